/*
 * Certifies daily logs. onInit checks the handed-in days, then shows them with every uncertified
 * day the use case reads, redrawing the list on each emission; the checked set survives redraws.
 * certify needs a drawn signature and at least one checked day, stores each day through a use case
 * scoped to the call, then starts the signature sync and finishes with RESULT_OK.
 */
package com.ut.eld.view.certification

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.ut.eld.EventsManager
import com.ut.eld.R
import com.ut.eld.api.model.signature.Signature
import com.ut.eld.services.SyncService
import com.ut.eld.view.AbsEldActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.joda.time.LocalDate

/**
 * Where the driver certifies daily logs: the days handed in come checked, the other days of the
 * last week that have events and no certification can be checked too. The driver signs in the box
 * and agrees; each checked day is certified (the app's CertificationListUseCase) and the
 * signatures are sent to the server.
 */
class CertificationSignatureActivity :
    AbsEldActivity<CertificationSignatureActivity.Binding>(Binding.Companion::inflate) {

    /** The views of activity_certification_signature. */
    class Binding private constructor(private val rootView: View) : ViewBinding {
        val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)
        val dates: LinearLayout = rootView.findViewById(R.id.dates)
        val signature: SignatureView = rootView.findViewById(R.id.signature)
        val clear: View = rootView.findViewById(R.id.clear)
        val certify: View = rootView.findViewById(R.id.certify)

        override fun getRoot(): View = rootView

        companion object {
            /**
             * Inflated with no parent; setContentView attaches the root afterwards.
             */
            fun inflate(inflater: LayoutInflater): Binding =
                Binding(inflater.inflate(R.layout.activity_certification_signature, null, false))
        }
    }

    sealed class ActivityResult {
        object Ok : ActivityResult()
        object Canceled : ActivityResult()
    }

    /** Opens the screen for the given days; Ok once they are certified. */
    class CertifyDatesContract : ActivityResultContract<ArrayList<DateToBeCertified>, ActivityResult>() {
        override fun createIntent(context: Context, input: ArrayList<DateToBeCertified>): Intent =
            Intent(context, CertificationSignatureActivity::class.java).putParcelableArrayListExtra(ARG_DATES, input)

        override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult =
            if (resultCode == Activity.RESULT_OK) ActivityResult.Ok else ActivityResult.Canceled
    }

    /**
     * Keys of the checked days, kept apart from the views so a redraw keeps them; being sorted,
     * certify passes them oldest first.
     */
    private val checked = sortedSetOf<String>()

    override fun onInit() {
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        setToolbarTitle(getString(R.string.certify_logs))
        val given = intent.getParcelableArrayListExtra<DateToBeCertified>(ARG_DATES).orEmpty().map { it.date }
        checked += given
        // Reads run in this screen's lifecycle scope on IO, so they stop with the screen.
        val list = app.certificationListUseCase(lifecycleScope + Dispatchers.IO)
        lifecycleScope.launch {
            // Handed-in days stay listed even when the read lacks them; distinct drops repeats and
            // sorted orders the keys oldest first, e.g. given [B] and read [C, A] shows A, B, C.
            list.uncertifiedDates.collect { dates -> showDates((given + dates).distinct().sorted()) }
        }
        // The state flow starts empty, so at first only the handed-in days show until this read
        // lands.
        list.refresh()
        binding.clear.setOnClickListener { binding.signature.clear() }
        binding.certify.setOnClickListener { certify() }
    }

    private fun showDates(dates: List<String>) {
        binding.dates.removeAllViews()
        dates.forEach { key ->
            val day = LocalDate.parse(key).toString(DAY_PATTERN)
            // Each day with its check box and the way to its details before it is certified.
            binding.dates.addView(LinearLayout(this).apply {
                addView(CheckBox(context).apply {
                    text = day
                    isChecked = key in checked
                    // Set after isChecked, so setting the initial state does not fire it.
                    setOnCheckedChangeListener { _, isOn -> if (isOn) checked += key else checked -= key }
                }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(Button(context).apply {
                    setText(R.string.certification_details)
                    setOnClickListener { CertificationDetailsActivity.launch(this@CertificationSignatureActivity, key, day) }
                })
            })
        }
    }

    private fun certify() {
        // showMessage returns Unit, so each early return shows the message and stops; an empty box
        // is reported before the day check.
        val bitmap = binding.signature.toBitmap() ?: return showMessage(R.string.certification_sign_first)
        if (checked.isEmpty()) return showMessage(R.string.certification_no_days)
        // Disabled so a second tap cannot start a second certification.
        binding.certify.isEnabled = false
        val signature = Signature(EventsManager.bitmapToBase64(bitmap), "", app.timeUseCase.now().millis)
        // A copy, so taps made while saving do not change what is certified.
        val dates = checked.toList()
        // The use case is built over the coroutineScope's own scope, so the launch inside certify
        // is its child and coroutineScope waits for it.
        lifecycleScope.launch {
            // Returns once the use case has stored every day.
            coroutineScope { app.certificationListUseCase(this + Dispatchers.IO).certify(dates, signature) }
            log("certified $dates")
            SyncService.start(this@CertificationSignatureActivity, SyncService.EldSyncItem.Signatures)
            // Read by CertifyDatesContract as Ok.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private companion object {
        const val ARG_DATES = "ARG_DATES"
        const val DAY_PATTERN = "EEE, MMM dd, yyyy"
    }
}
