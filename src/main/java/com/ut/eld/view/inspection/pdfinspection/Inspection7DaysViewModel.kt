/*
 * Loads a driver's log reports from the server and turns each day's PDF report into page bitmaps
 * on demand. getServerReports fills serverReportsLiveData, and getPdfByPagePosition then reads
 * that data, renders the chosen day on a background executor and reports the day position through
 * bitmapReadyLiveData. Rendered pages are held in cachedPDFs behind soft references, and the queue
 * set stops a day from being rendered twice at once. Both are used from several threads and are
 * guarded by synchronized blocks. onCleared empties both and deletes the files in the cache
 * directory.
 */
package com.ut.eld.view.inspection.pdfinspection

import android.app.Application
import android.graphics.Bitmap
import android.util.SparseArray
import androidx.lifecycle.MutableLiveData
import com.ut.eld.api.Resource
import com.ut.eld.api.body.LogReportResponse
import com.ut.eld.data.repository.LogReportRepository
import com.ut.eld.deleteUnit
import com.ut.eld.error
import com.ut.eld.loading
import com.ut.eld.shared.EldViewModel
import com.ut.eld.shared.PdfRenderer
import com.ut.eld.success
import com.ut.eld.view.Loggable
import com.ut.eld.threading.AppExecutors
import java.io.File
import java.lang.ref.SoftReference

class Inspection7DaysViewModel(application: Application) : EldViewModel(application), Loggable, PdfRenderer {

    /**
     * Keyed by day position. A key whose soft reference has been cleared, or whose array is empty,
     * counts as a miss and starts a new render.
     */
    val cachedPDFs: SparseArray<SoftReference<Array<Bitmap>?>> = SparseArray()

    override var pageWidth: Int = -1
    override var pageHeight: Int = -1
    override var pagesCount: Int = -1

    /* holds the day positions whose PDFs are currently being prepared, so the same one is not requested twice */
    private val queue = hashSetOf<Int>()

    val serverReportsLiveData = MutableLiveData<Resource<LogReportResponse>>()

    /**
     * Carries the day position whose bitmaps are ready, and observers look that key up in
     * cachedPDFs.
     */
    val bitmapReadyLiveData = MutableLiveData<Resource<Int>>()

    fun getPdfByPagePosition(dayPosition: Int) {
        val reports = serverReportsLiveData.value?.data?.reports

        bitmapReadyLiveData.loading()

        if (reports.isNullOrEmpty()) return

        val containsKey = synchronized(cachedPDFs) { cachedPDFs.indexOfKey(dayPosition) >= 0 }

        if (containsKey) {
            val bitmap = synchronized(cachedPDFs) { cachedPDFs[dayPosition].get() }

            if (!bitmap.isNullOrEmpty()) {
                log("getPdfByPagePosition: cachedPDFs contains bitmap: $dayPosition")
                bitmapReadyLiveData.success(dayPosition)

                return
            } else {
                log("getPdfByPagePosition: re-generate bitmap for $dayPosition")
                // A finished render leaves its position in the queue, so it must be removed here
                // or the busy check below would block the re-render.
                synchronized(queue) { queue.remove(dayPosition) }
            }
        }

        if (!synchronized(queue) { queue.contains(dayPosition) }) {
            synchronized(queue) { queue.add(dayPosition) }
        } else {
            log("getPdfByPagePosition: queue busy at $dayPosition")
            return
        }

        // dayPosition must be a valid index into reports, and it is read on the calling thread
        // before the background task starts.
        val report = reports[dayPosition]

        AppExecutors.backgroundExecutor().execute {
            log("getPdfByPagePosition: prepare PDF for $dayPosition")

            val file = base64ToFile(fileName = report.date ?: "", base64 = report.report
                    ?: "")

            log("getPdfByPagePosition: prepare pdf. file ${file?.absolutePath}")

            if (file != null) {
                // Days render at once on several threads; SparseArray is not thread-safe.
                val pages = SoftReference(fileToPdfBitmapArray(file = file))
                synchronized(cachedPDFs) { cachedPDFs.put(dayPosition, pages) }

                bitmapReadyLiveData.success(dayPosition)
                log("getPdfByPagePosition: prepare pdf. done postValue success")
            } else {
                // Freeing the position on failure lets a later call retry this day.
                synchronized(queue) { queue.remove(dayPosition) }
                bitmapReadyLiveData.error("Failed to render PDF bitmap!")
            }
        }
    }

    fun getServerReports() {
        LogReportRepository.getLogReports(liveData = serverReportsLiveData)
    }

    override fun onCleared() {
        super.onCleared()

        cachedPDFs.clear()
        queue.clear()

        requireCacheDir()?.listFiles()?.forEach {
            it.deleteUnit()
        }
    }
}
