/*
 * Shows a PDF, one page per list item, in a vertical list that snaps page by page, and renders
 * each page to a bitmap on a background executor. On start it opens the rules file if it exists
 * and no download worker is running. Otherwise it starts a download worker and listens for local
 * broadcasts that report progress, completion or an error. Completion fills the adapter with one
 * page index per page. Binding either uses a cached bitmap or queues a render, and the finished
 * render notifies that item so it binds again.
 */
package com.ut.eld

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ut.eld.data.UserData
import databinding.ActivityPdfViewBinding
import databinding.PdfPageBinding
import com.ut.eld.shared.AbsAdapterKt
import com.ut.eld.shared.DialogsUtil
import com.ut.eld.shared.EldFileManager
import com.ut.eld.shared.PdfRenderer
import com.ut.eld.shared.Pref
import com.ut.eld.shared.view.EldViewHolder
import com.ut.eld.view.AbsEldActivity
import com.ut.eld.view.chat.SnapOnScrollListener
import com.ut.eld.threading.AppExecutors
import java.io.File
import java.lang.ref.SoftReference

class PdfViewActivity : AbsEldActivity<ActivityPdfViewBinding>(ActivityPdfViewBinding::inflate),
    PdfRenderer {

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, PdfViewActivity::class.java))
        }
    }

    /**
     * Items are page indices; holders read their bitmaps from pdfPagesCache by adapter position.
     */
    private val adapter = PdfPagesListAdapter()

    override var pageWidth: Int = 0

    override var pageHeight: Int = 0

    override var pagesCount: Int = 0

    /**
     * Keyed by page index. A key holding a null reference records a render that returned no
     * bitmap, so bind shows an empty image and does not retry that page.
     */
    private val pdfPagesCache = SparseArray<SoftReference<Bitmap?>>()

    /**
     * The queue check stops a page bound again while still rendering from being rendered twice.
     * The cache write and queue removal happen in runOnUiThread, so both collections change only
     * on the UI thread, where bind also reads them.
     */
    private fun getPdfPage(position: Int) {
        if (queue.contains(position).not()) {
            queue.add(position)
            AppExecutors.get().execute {
                log("getPdfPage :: begin for $position")
                val pageBitmap = fileToPdfBitmapByPage(getRulesFile(), position)
                log("getPdfPage :: done for $position")
                runOnUiThread {
                    pdfPagesCache.put(position, pageBitmap?.let { SoftReference<Bitmap?>(it) })
                    queue.remove(position)
                    // Rebinding the item lets the holder find the new cache entry.
                    adapter.notifyItemChanged(position)
                }
            }
        }
    }

    // Pages whose bitmaps are currently being rendered
    private val queue = HashSet<Int>()

    private var downloadPdfReceiver: BroadcastReceiver? = null

    /**
     * The adapter is attached before any pages exist and is filled later by initAdapter. The file
     * is used directly only while no worker is RUNNING, because a running download may still be
     * writing it.
     */
    override fun onInit() {
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        attachSnapHelperWithListener(
            binding.recyclerView,
            PagerSnapHelper(),
            SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL
        ) { }
        val file = getRulesFile()
        if (file.exists() && file.isFile && isDownloading().not()) {
            initAdapter(file)
        } else if (app.isNetworkAvailable()) {
            onDownloadRules()
        } else {
            showNoInternetDialog()
        }
    }

    private fun showNoInternetDialog() {
        DialogsUtil.showConfirmationDialog(
            this,
            R.string.connection_lost,
            R.string.connection_lost
        ) { _, _ ->
            finish()
        }
    }

    /**
     * The worker is started only if none is running, so reopening the screen during a download
     * just listens to the existing work.
     */
    private fun onDownloadRules() {
        binding.progress.visibility = View.VISIBLE
        if (isDownloading().not()) {
            FileDownloadWorker.start(this, UserData.driver.rulesDocumentPath.orEmpty())
        }
        registerDownloadPdfReceiver()
    }

    /**
     * get() blocks the calling thread until WorkManager answers. Only RUNNING work counts, so
     * enqueued work reads as not downloading.
     */
    private fun isDownloading(): Boolean {
        return WorkManager.getInstance(this)
            .getWorkInfosByTag("BASIC_RULES_DOWNLOADING_TAG")
            .get()
            .any { it.state == WorkInfo.State.RUNNING }
    }

    private fun registerDownloadPdfReceiver() {
        val tvLeftUntilDownloaded: TextView = findViewById(R.id.tvLeftUntilDownloaded)
        downloadPdfReceiver = object : BroadcastReceiver() {
            @SuppressLint("SetTextI18n")
            override fun onReceive(context: Context?, intent: Intent?) {
                // Broadcasts that arrive after finish() are ignored.
                if (isFinishing) return
                intent?.let {
                    // Extras are checked in the order finished, progress, error, so an intent that
                    // carries several is handled by the first match only.
                    if (it.hasExtra("ARG_DOWNLOAD_FINISHED")) {
                        initAdapter(getRulesFile())
                        log("onReceive :: ARG_DOWNLOAD_FINISHED")
                    } else if (it.hasExtra("ARG_PROGRESS_CHANGED")) {
                        val progress =
                            it.getIntExtra("ARG_PROGRESS_CHANGED", 100)
                        tvLeftUntilDownloaded.text = "$progress %"
                    } else if (it.hasExtra("ARG_DOWNLOAD_ERROR")) {
                        val error: String = it.getStringExtra("ARG_DOWNLOAD_ERROR").orEmpty()
                        // An empty error message closes the screen without a dialog.
                        if (error.isNotEmpty()) {
                            MaterialAlertDialogBuilder(this@PdfViewActivity)
                                .setMessage(error)
                                .setPositiveButton(R.string.ok) { _, _ -> finish() }
                                .show()
                        } else {
                            finish()
                        }
                    }
                }
            }
        }
        downloadPdfReceiver?.let {
            LocalBroadcastManager.getInstance(this).registerReceiver(it, FileDownloadWorker.filter())
        }
    }

    /**
     * The path is built again on each call from the current rulesDir and the stored file name.
     */
    private fun getRulesFile() =
        File(EldFileManager.rulesDir, Pref.basicRulesFileName)

    @SuppressLint("NotifyDataSetChanged")
    private fun initAdapter(file: File) {
        runOnUiThread {
            if (adapter.isEmpty) {
                log("init adapter")
                (0 until getPagesCount(file)).forEach { position ->
                    adapter.add(position)
                }
                adapter.notifyDataSetChanged()
                log("init adapter :: done ${adapter.itemCount}")
            }
            binding.progress.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops the LocalBroadcastManager from keeping this activity alive through
        // the receiver.
        if (downloadPdfReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadPdfReceiver!!)
            downloadPdfReceiver = null
        }
    }

    inner class PdfPagesListAdapter :
        AbsAdapterKt<Int, PdfPagesListAdapter.Holder>() {

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bind()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(PdfPageBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        inner class Holder(private val binding: PdfPageBinding) :
            EldViewHolder(binding.root) {
            fun bind() {
                // A key with a live bitmap uses that bitmap. A key holding a null reference yields
                // null without rendering. A missing key queues a render.
                val cachedPage = pdfPagesCache.get(absoluteAdapterPosition)
                val cachedBitmap = cachedPage?.get()
                // An entry whose SoftReference has been cleared under memory pressure is rendered
                // again.
                val pdfBitmap: Bitmap? = if (pdfPagesCache.indexOfKey(absoluteAdapterPosition) >= 0 &&
                    (cachedPage == null || cachedBitmap != null)
                ) {
                    cachedBitmap.apply {
                        this@PdfPagesListAdapter.log("bind :: have the bitmap for $absoluteAdapterPosition, $this")
                    }
                } else {
                    getPdfPage(absoluteAdapterPosition)
                    null
                }
                // Loading null clears the image while the page is rendering or when no bitmap was
                // produced.
                Glide.with(binding.image)
                    .load(pdfBitmap)
                    .into(binding.image)
            }
        }
    }
}
