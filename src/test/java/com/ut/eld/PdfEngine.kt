package com.ut.eld

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.LoadParams
import android.graphics.pdf.RenderParams
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.FileInputStream
import java.io.IOException

/**
 * A device's PDF engine (pdfium, behind the platform's android.graphics.pdf.PdfRenderer), which
 * Robolectric lacks: a plain stand-in of the host that reads a document's pages and their sizes
 * from its page objects and renders each as a white page. Registered in robolectric.properties.
 */
@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false, minSdk = 35)
class PdfEngine {

    /** Width and height of each page, in points. */
    private var pages: List<Pair<Int, Int>> = emptyList()

    @Implementation
    fun create(input: ParcelFileDescriptor, params: LoadParams?) {
        // The descriptor stays open: the renderer closes it.
        val document = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        pages = Regex("/Type\\s*/Page\\b([^>]*)").findAll(document).map { page ->
            val box = Regex("/MediaBox\\s*\\[([^\\]]*)\\]").find(page.groupValues[1])?.groupValues?.get(1)
                ?.trim()?.split(Regex("\\s+"))?.map { it.toDouble().toInt() }
            if (box == null) 612 to 792 else (box[2] - box[0]) to (box[3] - box[1])
        }.toList()
        if (!document.startsWith("%PDF") || pages.isEmpty()) throw IOException("not a PDF document")
    }

    @Implementation
    fun getNumPages(): Int = pages.size

    @Implementation
    fun getPageWidth(index: Int): Int = pages[index].first

    @Implementation
    fun getPageHeight(index: Int): Int = pages[index].second

    @Implementation
    fun retainPage(index: Int) {
    }

    @Implementation
    fun releasePage(index: Int) {
    }

    @Implementation
    fun renderPage(index: Int, bitmap: Bitmap, clip: Rect?, transform: Matrix?, params: RenderParams?, renderFormFields: Boolean) {
        bitmap.eraseColor(Color.WHITE)
    }

    @Implementation
    fun ensurePdfDestroyed() {
    }
}
