/*
 * Builds one unidentified driving event from picked dates, times and typed locations, then hands
 * it to the unidentified driving use case on a background thread. Touches on the date and time
 * fields open either a Material date picker or the time picker dialog, and pickerDialogFragment
 * keeps a second picker from opening over the first. Picked dates land in selectedStartDate and
 * selectedEndDate, while picked times return through onTimeSet into starTimeUtc and endTimeUtc,
 * routed by the layout id passed as callerId. Save checks the dates, then the times, builds the
 * DTO, locks the form while processing runs and reports Synced or NoEvents.
 */
package com.ut.eld.view.settings

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ut.eld.AbsFragment
import com.ut.eld.api.model.UnidentifiedDrivingEventDto
import com.ut.eld.data.UserData
import com.ut.eld.setIsVisible
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.view.EldTimePickerDialogFragment
import databinding.FragmentCreateUnidentifiedDrivingBinding
import databinding.ProgressLayoutBinding
import app.unidentified.UnidentifiedProcessor
import com.ut.eld.threading.AppExecutors
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class CreateUnidentifiedDrivingFragment : AbsFragment<FragmentCreateUnidentifiedDrivingBinding>(
    FragmentCreateUnidentifiedDrivingBinding::inflate
), EldTimePickerDialogFragment.OnTimeSetListener {

    /**
     * Midnight UTC of the picked day; these values only prove a date was picked and seed the time
     * picker, while the event's start and end come from starTimeUtc and endTimeUtc.
     */
    internal var selectedStartDate: DateTime? = null
    internal var selectedEndDate: DateTime? = null

    /**
     * True only while the most recently opened picker is still visible, so repeated taps cannot
     * stack dialogs.
     */
    private val isShowingPicker get() = pickerDialogFragment?.isVisible == true

    /**
     * Set only by onTimeSet; these full timestamps, not the selected dates, become the event's
     * startTime and endTime.
     */
    private var starTimeUtc: DateTime? = null
    private var endTimeUtc: DateTime? = null

    /**
     * Holds whichever picker was opened last, the date picker or the time picker, for the
     * visibility guard and for dismissal in onDestroy.
     */
    private var pickerDialogFragment: DialogFragment? = null

    private val container: LinearLayout get() = binding.container
    private val date_end: AutoCompleteTextView get() = binding.dateEnd
    private val date_start: AutoCompleteTextView get() = binding.dateStart
    private val end_time: AutoCompleteTextView get() = binding.endTime
    private val location_from: TextInputEditText get() = binding.locationFrom
    private val location_to: TextInputEditText get() = binding.locationTo
    private val progress: ProgressLayoutBinding get() = binding.progress
    private val save_test_event: MaterialButton get() = binding.saveTestEvent
    private val start_time: AutoCompleteTextView get() = binding.startTime
    private val til_end_time: TextInputLayout get() = binding.tilEndTime
    private val til_start_time: TextInputLayout get() = binding.tilStartTime

    @SuppressLint("ClickableViewAccessibility")
    override fun onInflated() {
        super.onInflated()
        // The picker opens on ACTION_UP only, so one tap opens one picker; returning false leaves
        // the touch unconsumed for the field itself.
        binding.dateStart.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                chooseDate(true)
            }
            false
        }

        binding.dateEnd.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                chooseDate(false)
            }
            false
        }

        binding.startTime.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                // The layout id serves as callerId so onTimeSet can tell which field the picked
                // time belongs to.
                MotionEvent.ACTION_UP -> showTimePicker(binding.tilStartTime.id)
            }
            return@setOnTouchListener false
        }

        binding.endTime.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_UP -> showTimePicker(binding.tilEndTime.id)
            }
            return@setOnTouchListener false
        }

        binding.saveTestEvent.setOnClickListener {
            binding.tilEndDate.error = ""
            binding.tilStartDate.error = ""
            // -1 marks an unpicked date; the start date is checked first, so only one date error
            // shows per tap.
            val startDate = selectedStartDate?.millis ?: -1L
            val endDate = selectedEndDate?.millis ?: -1L

            if (startDate == -1L) {
                binding.tilStartDate.error = "Select start date of the event!"
                return@setOnClickListener
            }
            if (endDate == -1L) {
                binding.tilEndDate.error = "Select end date of the event!"
                return@setOnClickListener
            }
            val start = starTimeUtc
            val end = endTimeUtc

            log("start : $start")
            log("end : $end")

            // A missing time is reported as a required field
            if (!isValidEventParams(start?.millis ?: -1L, end?.millis ?: -1L) || start == null || end == null) {
                return@setOnClickListener
            }

            // Driver and vehicle come from UserData at save time; locations are taken as typed and
            // may be empty.
            val userData = UserData
            val event = UnidentifiedDrivingEventDto(
                driverId = userData.driverId,
                startTime = start.millis,
                endTime = end.millis,
                vehicleInternalId = userData.currentVehicleId,
                vehicleDisplayId = userData.currentVehicle.name(),
                locationFrom = binding.locationFrom.text.toString(),
                locationTo = binding.locationTo.text.toString()
            )

            // The event is flagged for sync, and the odometer, engine hours, distance and
            // coordinates below are fixed values that the form does not supply.
            event.needSync = true
            event.odometerStart = 1.1
            event.odometerEnd = 5.2
            event.engineHoursStart = 2.2
            event.engineHoursEnd = 34.2
            event.distance = 4.1F
            event.coordinatesStart = "49.83826, 24.02324"
            event.coordinatesEnd = "41.85003, -87.65005"

            // The form stays locked until the result is posted back on the main thread; a result
            // other than Synced or NoEvents unlocks it without any message.
            setIsLoading(true)
            AppExecutors.ExecutorHolder.background().execute {
                val proceeded = app.unidentifiedDrivingUseCase.process(listOf(event))
                AppExecutors.ExecutorHolder.mainThread().execute {
                    setIsLoading(false)
                    when(proceeded) {
                        UnidentifiedProcessor.ProcessResult.Synced -> showMessage("Event Created!")
                        UnidentifiedProcessor.ProcessResult.NoEvents -> showMessage("Event Not Created! $proceeded")
                        else -> {}
                    }
                }
            }
            // Runs right after the work is queued, before processing has finished.
            log("save: $event")
        }
    }

    /**
     * Clears all four field errors, then reports only the first failing check; for example start
     * 10:00 and end 09:30 trips start > end, and equal times trip the zero-duration case. Only the
     * time millis are compared, so the selected dates play no part here.
     */
    private fun isValidEventParams(start: Long, end: Long): Boolean {
        til_end_time.error = ""
        binding.tilEndDate.error = ""
        binding.tilStartDate.error = ""
        til_start_time.error = ""
        when {
            start == -1L -> {
                til_start_time.error = "Required Field"
                return false
            }
            end == -1L -> {
                til_end_time.error = "Required Field"
                return false
            }
            start > end -> {
                til_end_time.error = "Incorrect selection! End cannot be less than start."
                return false
            }
            start == end -> {
                til_end_time.error = "Incorrect selection! Duration is 0"
                return false
            }
            else -> return true
        }
    }

    /**
     * Shows the progress view, disables every input and the save button, and dims the container to
     * 0.35 alpha while loading.
     */
    private fun setIsLoading(isLoading: Boolean) {
        progress.progress.setIsVisible(isLoading)
        date_start.isEnabled = !isLoading
        date_end.isEnabled = !isLoading
        start_time.isEnabled = !isLoading
        end_time.isEnabled = !isLoading
        location_from.isEnabled = !isLoading
        location_to.isEnabled = !isLoading
        save_test_event.isEnabled = !isLoading
        container.alpha = if (isLoading) 0.35F else 1F
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing with state loss allowed keeps this from throwing if the fragment's state has
        // already been saved.
        pickerDialogFragment?.dismissAllowingStateLoss()
    }

    private fun chooseDate(isStart: Boolean) {
        if (!isShowingPicker) {
            MaterialDatePicker.Builder.datePicker()
                .build()
                .apply {
                    addOnPositiveButtonClickListener { selection ->
                        val date = DateTime(selection, DateTimeZone.UTC)
                        if (isStart) {
                            selectedStartDate = date
                            binding.dateStart.setText(date.toString("MM/dd/yyyy"))
                        } else {
                            selectedEndDate = date
                            binding.dateEnd.setText(date.toString("MM/dd/yyyy"))
                        }
                    }
                    // Stored before show so isShowingPicker can block another picker from opening.
                    pickerDialogFragment = this
                    show(this@CreateUnidentifiedDrivingFragment.childFragmentManager, "CreateUnidentifiedDrivingFragment")
                }
        }
    }

    private fun showTimePicker(callerId: Int) {
        if (!isShowingPicker) {
            // The picker is seeded with the matching selected date, which is null if none was
            // picked yet, and callerId is handed back in onTimeSet.
            pickerDialogFragment = EldTimePickerDialogFragment.showTimePicker(
                childFragmentManager,
                if (callerId == til_start_time.id) {
                    selectedStartDate
                } else {
                    selectedEndDate
                },
                callerId
            ).apply {
                listener = this@CreateUnidentifiedDrivingFragment
            }
        }
    }

    /**
     * err is ignored and a null dateTime clears the field; the text is shown in the home terminal
     * zone as 12-hour time, while the stored value keeps the zone it arrived in.
     */
    override fun onTimeSet(dateTime: DateTime?, err: String?, callerId: Int) {
        if (callerId == til_start_time.id) {
            starTimeUtc = dateTime

            log("starTimeUtc : $starTimeUtc")
            start_time.setText(dateTime?.withZone(DateTimeUtil.getHomeTerminalTimeZone())?.toString("hh:mm:ss aa") ?: "")
        } else if (callerId == til_end_time.id) {
            endTimeUtc = dateTime
            end_time.setText(dateTime?.withZone(DateTimeUtil.getHomeTerminalTimeZone())?.toString("hh:mm:ss aa") ?: "")
            log("endTimeUtc : $endTimeUtc")
        }
    }
}
