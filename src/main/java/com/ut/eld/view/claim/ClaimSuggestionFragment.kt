/*
 * Shows a suggestion for one date as two PDF pages, the original and the suggested one, and lets
 * the user accept or reject it. onInflated stores the date key in SuggestionViewModel, wires the
 * tabs and buttons, then calls getPdf. getPdf fetches both documents, and parsePDFs decodes them
 * off the main thread into bitmaps held on the view model. showPage picks which bitmap to display
 * by tab index. Reject finishes at once, while accept first starts an HOS recalculation and
 * finishes only when the matching completion callback arrives.
 */
package com.ut.eld.view.claim

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import androidx.viewbinding.ViewBinding
import com.ut.eld.AbsFragment
import com.ut.eld.R
import com.ut.eld.SinglePaneActivity
import com.ut.eld.api.ResourceStatus
import com.ut.eld.api.body.SuggestionPdfResponse
import com.ut.eld.isNotObserved
import com.ut.eld.rules.HosService
import com.ut.eld.shared.PdfRenderer
import com.ut.eld.shared.Validator
import com.ut.eld.threading.AppExecutors
import java.io.File

class ClaimSuggestionFragment: AbsFragment<ViewBinding>(), PdfRenderer {

    private lateinit var viewModel: SuggestionViewModel

    override var pageHeight: Int = 0
    override var pageWidth: Int = 0
    override var pagesCount: Int = 0

    override fun getLayout() = R.layout.fragment_claim_suggestion

    private fun getPdf(){
        val pdf = viewModel.getPdf()
        log("getPdf :: start")
        setProgressDialogVisible(true)
        // The observer is attached only when isNotObserved allows it, so a repeated call does not
        // stack a second observer on the same LiveData.
        if (pdf.isNotObserved()){
            pdf.observe(this) {
                log("getPdf :: ${it.status}")
                if (it.isSuccessfull()) {
                    // The progress dialog stays visible here, because parsePDFs is the one that
                    // hides it once rendering ends.
                    parsePDFs(it.data)
                } else if (it.isError()) {
                    log("getPdf :: error ${it.message}")
                    setProgressDialogVisible(false)
                    showMessage(it.message)
                }
            }
        }
    }

    private fun parsePDFs(data: SuggestionPdfResponse?) {
        // A successful response with no payload just hides the progress dialog and leaves the
        // image empty.
        if(data == null){
            setProgressDialogVisible(false)
            return
        }

        val original = Validator.getValidString(data.original)
        val suggested = Validator.getValidString(data.suggested)
        // Decoding and rendering run on the disk IO executor, and every UI change is posted back
        // to the main thread.
        AppExecutors.diskIO().execute {
            // If either string is empty, nothing is rendered, but the progress dialog is still
            // hidden by the final post.
            if(original.isNotEmpty() && suggested.isNotEmpty()) {
                val fileOriginal = base64ToFile("original", original)
                val fileSuggested = base64ToFile("suggested", suggested)
                if(fileOriginal != null && fileSuggested != null) {
                    // Both files are rendered with PAGE_SUGGESTED, which is 0, as the page
                    // argument.
                    viewModel.originalPdfBitmap = fileToPdfBitmapByPage(fileOriginal, PAGE_SUGGESTED)
                    viewModel.suggestedPdfBitmap = fileToPdfBitmapByPage(fileSuggested, PAGE_SUGGESTED)
                    AppExecutors.mainThread().execute {
                        // The view may be gone by the time decoding finishes, and showPage would
                        // throw on requireView.
                        if (view != null) {
                            showPage(PAGE_SUGGESTED)
                        }
                    }
                } else {
                    logToFile("getPdf :: couldn't create files!!!")
                }
            }
            // This runs on every path, so the dialog closes whether or not rendering succeeded.
            AppExecutors.mainThread().execute {
                setProgressDialogVisible(false)
            }
        }
    }

    override fun logToFile(msg: String) {
        super.logToFile("[SUGGESTION_UI]: $msg")
    }

    private fun operationCompleted() {
        log("operationCompleted")
        setProgressDialogVisible(false)
        val activity = requireActivity()
        val data = Intent()
        // The caller receives the date key with RESULT_OK, so it can tell which day changed.
        data.putExtra(ARG_DATE, viewModel.dateKey)
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }

    private fun setStatus(isAccepted: Boolean) {
        log("setStatus accept? -> $isAccepted")
        // Both buttons are disabled before the request, so a double tap cannot send two status
        // changes. The observer re-enables them once the result stops loading.
        requireView().findViewById<MaterialButton>(R.id.accept).isEnabled = false
        requireView().findViewById<MaterialButton>(R.id.reject).isEnabled = false
        setProgressDialogVisible(true)
        val data = viewModel.setSuggestionStatus(isAccepted)
        if(data.isNotObserved()){
            data.observe(this){
                requireView().findViewById<MaterialButton>(R.id.accept).isEnabled = !it.isLoading()
                requireView().findViewById<MaterialButton>(R.id.reject).isEnabled = !it.isLoading()
                if(it.status == ResourceStatus.SUCCESS){
                    // call hos service as well
                    if(isAccepted){
                        // On accept, finishing waits for this recalculation;
                        // onHosServiceCompletedCalculation matches the same key and then calls
                        // operationCompleted.
                        HosService.startWithRequestKey(requireContext(), true,
                            HOS_RECALCULATE_REQUEST_SUGGESTION)
                    } else {
                        operationCompleted()
                    }
                }
                if(it.status == ResourceStatus.ERROR){
                    setProgressDialogVisible(false)
                    // On error, the activity is finished only after the message is dismissed, and
                    // no result is set.
                    showMessage(it.message) {
                        requireActivity().finish()
                    }
                }
            }
        }
    }

    override fun onHosServiceCompletedCalculation(requestKey: String) {
        super.onHosServiceCompletedCalculation(requestKey)
        // Completions for other request keys are ignored, so only this screen's recalculation
        // closes it.
        if(requestKey == HOS_RECALCULATE_REQUEST_SUGGESTION){
            log("onHosServiceCompletedCalculation for $requestKey")
            operationCompleted()
        }
    }

    private fun showPage(page: Int) {
        val imageView = requireView().findViewById<ImageView>(R.id.iv_suggestions)
        // Tab position 0 equals PAGE_SUGGESTED and shows the suggested bitmap; any other position,
        // for example 1, shows the original.
        val bitmap = if(page == PAGE_SUGGESTED){
            viewModel.suggestedPdfBitmap
        } else {
            viewModel.originalPdfBitmap
        }
        imageView.setImageBitmap(bitmap)
    }

    override fun getPagesCount(file: File): Int {
        return super.getPagesCount(file)
    }

    override fun onInflated() {
        super.onInflated()
        viewModel = ViewModelProvider(this).get(SuggestionViewModel::class.java)
        // A missing argument is passed through Validator.getValidString before it is used as the
        // date key and the toolbar title.
        val dateKey = Validator.getValidString(arguments?.getString(ARG_DATE))
        viewModel.dateKey = dateKey
        val activity = requireActivity()
        if(activity is SinglePaneActivity){
            activity.setToolbarTitle(dateKey)
        }

        // nothing to do when HOS data is refreshed
        registerHosRefreshedReceiver {

        }

        requireView().findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            // The page is chosen from the layout's selectedTabPosition, not from the tab
            // parameter, which may be null.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val tabLayout = requireView().findViewById<TabLayout>(R.id.tab_layout)
                showPage(tabLayout.selectedTabPosition)
            }
        })
        getPdf()

        requireView().findViewById<MaterialButton>(R.id.reject).setOnClickListener{
            doWithNetwork {
                log("User clicked REJECT")
                setStatus(false)
            }
        }

        requireView().findViewById<MaterialButton>(R.id.accept).setOnClickListener{
            doWithNetwork {
                log("User clicked ACCEPT!")
                setStatus(true)
            }
        }
    }

    companion object {

        /**
         * The same key is passed to HosService.startWithRequestKey and compared in
         * onHosServiceCompletedCalculation.
         */
        private const val HOS_RECALCULATE_REQUEST_SUGGESTION = "HOS_RECALCULATE_REQUEST_SUGGESTION"
        private const val PAGE_SUGGESTED = 0

        fun newInstance(args: Bundle): ClaimSuggestionFragment {
            val fragment = ClaimSuggestionFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * The bundle built here is meant for newInstance, and onInflated reads the date back from
         * it under ARG_DATE.
         */
        fun newBundle(date: String): Bundle {
            val bundle = Bundle()
            bundle.putString(ARG_DATE, date)
            return bundle
        }

        const val ARG_DATE = "ARG_DATE"

    }
}
