package com.ut.eld.shared

import android.graphics.Bitmap
import android.graphics.Color
import android.os.ParcelFileDescriptor
import android.util.Base64
import com.ut.eld.App
import java.io.File

/**
 * Turns PDF files into page bitmaps with the platform's android.graphics.pdf.PdfRenderer. The
 * implementer keeps the page size and the page count of the last file it read.
 */
interface PdfRenderer {

    var pageWidth: Int

    var pageHeight: Int

    var pagesCount: Int

    /** Where decoded files go: the app's cache directory. */
    fun requireCacheDir(): File? = App.getInstance().cacheDir

    /** Writes the decoded [base64] to [fileName] in the cache directory; null when that fails. */
    fun base64ToFile(fileName: String, base64: String): File? = runCatching {
        File(requireCacheDir(), fileName).apply { writeBytes(Base64.decode(base64, Base64.DEFAULT)) }
    }.getOrNull()

    fun getPagesCount(file: File): Int = read(file) { it.pageCount } ?: 0

    /** The page at [page] (from 0), or null when the file or the page can't be read. */
    fun fileToPdfBitmapByPage(file: File, page: Int): Bitmap? =
        read(file) { if (page in 0 until it.pageCount) render(it, page) else null }

    /** Every page of the file, in order. */
    fun fileToPdfBitmapArray(file: File): Array<Bitmap>? =
        read(file) { renderer -> Array(renderer.pageCount) { render(renderer, it) } }

    private fun <T> read(file: File, block: (android.graphics.pdf.PdfRenderer) -> T): T? = runCatching {
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
            android.graphics.pdf.PdfRenderer(descriptor).use {
                pagesCount = it.pageCount
                block(it)
            }
        }
    }.getOrNull()

    /** A page at twice its size in points, on white. */
    private fun render(renderer: android.graphics.pdf.PdfRenderer, index: Int): Bitmap =
        renderer.openPage(index).use { page ->
            pageWidth = page.width * 2
            pageHeight = page.height * 2
            Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888).apply {
                eraseColor(Color.WHITE)
                page.render(this, null, null, android.graphics.pdf.PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            }
        }
}
