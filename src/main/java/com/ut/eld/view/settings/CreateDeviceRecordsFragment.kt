/*
 * Shows a screen where the user builds a list of device records and sends it for processing. The
 * user picks a record type, a day, a time and an odometer value, and each valid add appends a
 * CachedRecord to an in-memory list that RecordsAdapter shows. The day must be chosen before the
 * time field is enabled, and the time picker builds its time on that chosen day. Sending runs the
 * list through RecordFilter.parseRecords, converts each result to an EldRecord and enqueues them
 * to EldRecordsService. The records list, chosen type, day, time and current picker are shared
 * state across these handlers.
 */
package com.ut.eld.view.settings

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ut.eld.AbsFragment
import com.ut.eld.services.EldRecordsService
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.view.EldTimePickerDialogFragment
import databinding.FragmentCreateDeviceRecordsBinding
import databinding.ItemRecordBinding
import app.record.EldRecord
import app.record.RecordType
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import records.CachedRecord
import records.RecordEventType
import records.RecordFilter

/**
 * This is the records viewer and generator page.
 * The user can add records through this page.
 * The user can send the new list of records for parsing to the service.
 */
class CreateDeviceRecordsFragment :
    AbsFragment<FragmentCreateDeviceRecordsBinding>(FragmentCreateDeviceRecordsBinding::inflate),
    EldTimePickerDialogFragment.OnTimeSetListener {

    /**
     * The records list is the same instance submitted to the adapter, so adding to it and
     * notifying redraws the screen.
     */
    private var adapter: RecordsAdapter? = null
    private val records = ArrayList<CachedRecord>()

    private var recordType: RecordEventType = RecordEventType.NA
    /**
     * Holds the last picker shown so that a second one is not opened while it is still visible.
     */
    private var pickerDialogFragment: DialogFragment? = null
    /**
     * Holds only the chosen day; the record's own time is taken from starTimeUtc, which the time
     * picker sets.
     */
    private var selectedStartDate: DateTime? = null
    private var starTimeUtc: DateTime? = null

    private fun chooseDate() {
        if (isShowingPicker()) return

        val vg =
            MaterialDatePicker.Builder.datePicker().build()
        // The picker reports midnight UTC of the chosen day in millis, so adding 14 hours stores
        // 14:00 UTC on that same day.
        vg.addOnPositiveButtonClickListener { unixTime ->
            //convert to UTC, we need to add 14 hours to selected date
            selectedStartDate =
                DateTime(unixTime, DateTimeZone.UTC).plusHours(14)
            log("[RecordsFragment] selectedStartDate : $selectedStartDate")

            //show date and enable time selection
            binding.startDate.text = selectedStartDate?.toString("MMM dd, yyyy") ?: ""
            // Time selection is enabled only here, after a day has been picked.
            binding.startTimeLayout.isEnabled = true
        }
        pickerDialogFragment = vg
        vg.show(childFragmentManager, "CreateDeviceRecordFragment")
    }

    private fun chooseType(context: Context) {
        val alerter = MaterialAlertDialogBuilder(context)
        alerter.setTitle("Choose Record Type")
        val items =
            arrayOf<CharSequence>(
                RecordEventType.NA.toString(),
                RecordEventType.StartEngine.toString(),
                RecordEventType.StartDriving.toString(),
                RecordEventType.Periodic.toString(),
                RecordEventType.StopDriving.toString(),
                RecordEventType.StopEngine.toString()
            )
        // The index matches the order of items above; any other index keeps the previous type.
        // Driving is not offered in this list.
        alerter.setItems(items) { _: DialogInterface?, which: Int ->
            recordType = when (which) {
                0 -> RecordEventType.NA
                1 -> RecordEventType.StartEngine
                2 -> RecordEventType.StartDriving
                3 -> RecordEventType.Periodic
                4 -> RecordEventType.StopDriving
                5 -> RecordEventType.StopEngine
                else -> recordType
            }
            binding.recordTypeText.setText(recordType.toString())
        }
        val alertDialog = alerter.create()
        alertDialog.show()
    }

    /**
     * NA and any type not listed here become RecordType.NA.
     */
    private fun convertRecordType(type: RecordEventType): RecordType {
        return when (type) {
            RecordEventType.StartEngine -> RecordType.StartEngine
            RecordEventType.StartDriving -> RecordType.StartDriving
            RecordEventType.Driving -> RecordType.Driving
            RecordEventType.Periodic -> RecordType.Periodic
            RecordEventType.StopDriving -> RecordType.StopDriving
            RecordEventType.StopEngine -> RecordType.StopEngine
            else -> RecordType.NA
        }
    }

    /**
     * Copies each field one to one; only the type needs converting between the two enums.
     */
    private fun convertToEldRecord(r: CachedRecord): EldRecord {
        val eldRecord = EldRecord()
        eldRecord.setTime(r.time())
        eldRecord.eldRecordNo = r.eldRecordNo()
        eldRecord.recordId = r.recordId()
        eldRecord.coordinates = r.coordinates()
        eldRecord.engineHours = r.engineHours()
        eldRecord.odometer = r.odometer()
        eldRecord.type = convertRecordType(r.type())
        eldRecord.mergedFrame = r.mergedFrame()
        eldRecord.speed = r.speed()
        return eldRecord
    }

    /**
     * A picker that has been dismissed is no longer visible, so a new one may be opened.
     */
    private fun isShowingPicker(): Boolean {
        return pickerDialogFragment?.isVisible == true
    }

    /**
     * The when stops at the first match, so at most one error is shown: with no time (-1) and
     * odometer 0, only the time error appears. Earlier errors are cleared first.
     */
    private fun isValidEventParams(start: Long, odometer: Float): Boolean {
        var isValid = true
        binding!!.startDateLayout.error = ""
        binding!!.startTimeLayout.error = ""
        binding!!.odometerLayout.error = ""
        when {
            start == -1L -> {
                isValid = false
                binding!!.startTimeLayout.error = "Required Field"
            }
            odometer <= 0 -> {
                isValid = false
                binding!!.odometerLayout.error = "Required Field"
            }
        }
        return isValid
    }

    /**
     * The callerId is passed back in onTimeSet, which uses it to tell which field the picked time
     * belongs to.
     */
    private fun showTimePicker(callerId: Int) {
        if (!isShowingPicker()) {
            val vg = EldTimePickerDialogFragment.showTimePicker(
                childFragmentManager, selectedStartDate, callerId
            )
            vg.listener = this@CreateDeviceRecordsFragment
            pickerDialogFragment = vg
        }
    }

    @SuppressLint("ClickableViewAccessibility", "NotifyDataSetChanged")
    override fun onInflated() {
        super.onInflated()

        adapter = RecordsAdapter()
        adapter!!.submitList(records)
        binding!!.recordsList.adapter = adapter
        binding!!.recordsList.layoutManager = LinearLayoutManager(activity)
        binding!!.recordsList.setHasFixedSize(true)

        // Returning false lets the touch continue to the view's default handling; the picker opens
        // only on ACTION_UP, so one tap opens it once.
        binding!!.startDate.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                chooseDate()
            }
            false
        }
        binding!!.startTime.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                showTimePicker(binding!!.startTimeLayout.id)
            }
            false
        }

        binding!!.recordTypeText.setOnClickListener {
            activity?.let {
                chooseType(it)
            }
        }
        binding!!.addRecordButton.setOnClickListener {
            binding!!.startDateLayout.error = ""
            binding!!.odometerLayout.error = ""

            // -1 marks that no day was picked yet.
            var start = -1L
            selectedStartDate?.let {
                start = it.millis
            }
            val s = binding!!.odometerInput.text.toString()
            // Null when the text is empty or not a number.
            val odometer = s.toFloatOrNull()
            when {
                (start == -1L) -> {
                    binding!!.startDateLayout.error = "Select start date of the record!"
                }
                (odometer == null) -> {
                    binding!!.odometerLayout.error = "Enter start odometer of the record!"
                }
                else -> {
                    log("start : $starTimeUtc")

                    // a missing start time is reported as a required field
                    if (isValidEventParams(starTimeUtc?.millis ?: -1L, odometer)) {
                        val record = CachedRecord()
                        record.setType(recordType)
                        // Every added record gets the same fixed coordinates string.
                        record.setCoordinates("49.83826, 24.02324")
                        record.setOdometer(odometer)
                        record.setTime(starTimeUtc!!)
                        records.add(record)
                        // The list was changed in place, so the adapter is told to redraw the
                        // whole list.
                        adapter?.notifyDataSetChanged()
                        log("[RecordsAdapter] add record $record")
                    }
                }
            }
        }
        binding!!.sendRecordsButton.setOnClickListener {
            // The full list is filtered on each send and is never cleared, so pressing send again
            // sends the same records again.
            val parsedRecords = RecordFilter.parseRecords(records)
            for (record in parsedRecords) {
                log("[RecordsAdapter] parred record: $record")
            }
            val arrayList = ArrayList<EldRecord>(parsedRecords.size)
            for (cachedRecord in parsedRecords) {
                arrayList.add(convertToEldRecord(cachedRecord))
            }
            for (eldRecord in arrayList) {
                log("[RecordsAdapter] eldRecords: $eldRecord")
            }
            activity?.let { act ->
                EldRecordsService.enqueue(act, arrayList)
                // The toast shows both counts because the filter may return a different number of
                // records than were added.
                Toast.makeText(
                    act,
                    "Total Records:" + records.size + " >> " + "Parsed Records: " + parsedRecords.size + ". \n Go to main and check UnidentifiedDriving event :)",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Only the start time field reacts; a null dateTime clears both the stored time and the shown
     * text.
     */
    override fun onTimeSet(dateTime: DateTime?, err: String?, callerId: Int) {
        if (callerId == binding!!.startTimeLayout.id) {
            starTimeUtc = dateTime
            log("starTimeUtc : $starTimeUtc")

            // The stored value stays in UTC; only the shown text is converted to the home terminal
            // time zone.
            val time = dateTime?.withZone(DateTimeUtil.getHomeTerminalTimeZone())
            binding!!.startTime.text = time?.toString("hh:mm:ss aa") ?: ""
        }
    }

    /**
     * This is the records adapter. It shows the cached records in recycler view
     *
     */
    private class RecordsAdapter : ListAdapter<CachedRecord, RecordsAdapter.RecordHolder>(DIFF_CALLBACK) {

        override fun onBindViewHolder(holder: RecordHolder, position: Int) {
            holder.bind(getItem(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordHolder {
            val b = ItemRecordBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return RecordHolder(b)
        }

        /**
         * View holder to show records
         *
         */
        class RecordHolder(private val binding: ItemRecordBinding) :
            RecyclerView.ViewHolder(binding.root) {

            fun bind(record: CachedRecord) {
                binding.recordText.text = record.description()
            }
        }

        companion object {
            /**
             * Records with the same time count as the same item, while their contents are compared
             * with equals.
             */
            private val DIFF_CALLBACK: DiffUtil.ItemCallback<CachedRecord> =
                object : DiffUtil.ItemCallback<CachedRecord>() {
                    override fun areContentsTheSame(oldItem: CachedRecord, newItem: CachedRecord): Boolean {
                        return oldItem == newItem
                    }

                    override fun areItemsTheSame(oldItem: CachedRecord, newItem: CachedRecord): Boolean {
                        return oldItem.time() == newItem.time()
                    }
                }
        }
    }
}
