/*
 * Shows a dialog where the user picks a time of day with separate hour (0–11), minute, second and
 * AM/PM wheels. The fields are applied to a starting DateTime in the home terminal time zone, and
 * the result is reported to a listener in UTC. showTimePicker stores the start time and a caller
 * id as arguments, and onCreate reads them back. onCreateView fills the wheels and wires their
 * listeners. When the second or minute wheel wraps between 59 and 0, the change carries into the
 * next larger unit, and an hour wrap flips AM/PM. Every change rewrites the result label through
 * setResult.
 */
package com.ut.eld.shared.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Logger
import databinding.TimePickerDialogBinding
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.IllegalFieldValueException

class EldTimePickerDialogFragment : DialogFragment() {
    var listener: OnTimeSetListener? = null

    /**
     * Returned unchanged to the listener so the host can tell which request a result belongs to.
     * It stays -1 until onCreate reads the argument.
     */
    private var callerId: Int = -1
    private lateinit var timeZone: DateTimeZone
    private lateinit var dateTime: DateTime

    private lateinit var binding: TimePickerDialogBinding

    /**
     * Reads the AM/PM wheel on each call, so hour 0 is labelled "12" only while PM is selected.
     * For example, value 0 shows as "12" under PM and as "0" under AM.
     */
    private val hourFormatter = NumberPicker.Formatter { value ->
        val formValue = if (value == 0 && isPmSelected()) {
            "12"
        } else {
            Integer.toString(value)
        }
        log("FORMATTER RUN: $formValue")

        formValue
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is replaced only when the host implements the interface. Otherwise a
        // listener assigned directly is kept.
        if(context is OnTimeSetListener) listener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without an arguments bundle, as
        // showTimePicker always supplies.
        val argsBundle = requireArguments()
        callerId = argsBundle.getInt(ARG_CALLER_ID)
        timeZone = DateTimeUtil.getHomeTerminalTimeZone()

        // The start time is moved into the home terminal zone so the wheels show local fields.
        // Without the argument, the current time is used.
        dateTime = if (argsBundle.containsKey(ARG_DATE_TIME))
            (argsBundle.getSerializable(ARG_DATE_TIME) as DateTime).withZone(timeZone)
        else
            DateTimeUtil.utcNow().withZone(timeZone)
        log("onCreate :: $dateTime")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = TimePickerDialogBinding.inflate(inflater, container, false)

        // Twelve o'clock is stored as hour value 0, and the AM/PM half lives in its own wheel.
        binding.hour.minValue = 0;
        binding.hour.maxValue = 11;
        binding.minute.minValue = 0;
        binding.minute.maxValue = 59;
        binding.second.minValue = 0;
        binding.second.maxValue = 59;

        binding.amPm.minValue = 0;
        binding.amPm.maxValue = 1;
        binding.amPm.displayedValues = arrayOf(AM, PM)

        // Blocking descendant focus keeps the wheels' text fields from taking focus, so values are
        // scrolled rather than typed.
        binding.hour.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        binding.minute.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        binding.second.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        binding.amPm.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS

        //Hide AM/PM in normal hour picker
        val amPmPicker = binding.hour.getChildAt(0)
        amPmPicker?.visibility = View.INVISIBLE

        log("dateTime.hourOfDay ${dateTime.hourOfDay}, ${dateTime}")
        // For example, 15:07:30 local gives isPm true, hour wheel 3, minute 7, second 30 and amPm
        // 1.
        val isPm = dateTime.hourOfDay >= 12
        binding.hour.value = if (isPm) dateTime.hourOfDay - 12 else dateTime.hourOfDay
        binding.minute.value = dateTime.minuteOfHour
        binding.second.value = dateTime.secondOfMinute
        binding.amPm.value = if (isPm) 1 else 0

        //When hour change update the text result
        binding.hour.setOnValueChangedListener { _, _, _ ->
            setResult()
        }

        //when minute change update hour if necessary and update the text result
        binding.minute.setOnValueChangedListener { _, oldVal, newVal ->
            adjustPicker(binding.hour, oldVal, newVal)
            // adjustPicker runs first so the label includes any hour carried from a minute wrap.
            setResult()
        }

        //when second change update minute if necessary and update the text result
        binding.second.setOnValueChangedListener { _, oldVal, newVal ->
            adjustPicker(binding.minute, oldVal, newVal)
            setResult()
        }

        //when change AM/PM update the hour label and update the text result
        binding.amPm.setOnValueChangedListener { _, _, _ ->
            setResult()
            formatHour()
        }

        // Installs the AM/PM-aware formatter once at start, so a PM start time at hour 0 is
        // labelled 12.
        formatHour()

        // Cancel dismisses without calling the listener.
        binding.cancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
        binding.ok.setOnClickListener {
            try {
                // For example, wheel 3 with PM gives 15, and wheel 0 with AM gives 0.
                val hr = getNormalizedHour()
                log("ok : selected hr ${binding.hour.value}")
                // Only the hour, minute and second change; the date and millis come from the
                // original dateTime. The fields are set in the home terminal zone and then the
                // instant is expressed in UTC.
                val lpnDateTime = dateTime
                    .withZone(timeZone)
                    .withHourOfDay(hr)
                    .withMinuteOfHour(binding.minute.value)
                    .withSecondOfMinute(binding.second.value)
                    .withZone(DateTimeZone.UTC)

                log("OK ! : normalized $lpnDateTime")
                listener?.onTimeSet(lpnDateTime, "", callerId)
            } catch (e: IllegalFieldValueException) {
                log("OK ! : exception $e")
                listener?.onTimeSet(null, "Cannot insert due to time zone offset transition (daylight savings time 'gap')", callerId)
            }

            // Runs after either outcome, so the dialog closes once the listener has been called.
            dismissAllowingStateLoss()
        }

        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE);

        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference stops callbacks to a host that is no longer attached.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fills the label once for the initial wheel values, before any change listener has fired.
        setResult()
    }

    /**
     * Shifts the given picker when the smaller unit wraps around between 59 and 0
     */
    private fun adjustPicker(pickSrc: NumberPicker, oldVal: Int, newVal: Int) {
        // Only an exact 59→0 step counts as a forward wrap, and only 0→59 counts as a backward
        // one. Any other change leaves pickSrc untouched.
        var shiftVal = 0
        if (oldVal == 59 && newVal == 0) {
            shiftVal = 1
        } else if (oldVal == 0 && newVal == 59) {
            shiftVal = -1
        }

        if (shiftVal != 0) {
            val oldSrcVal = pickSrc.value
            // The hour goes through shiftHour so it wraps within 0–11 and toggles AM/PM. The
            // minute is set directly.
            if (pickSrc.id == binding.hour.id) shiftHour(shiftVal) else pickSrc.value = oldSrcVal + shiftVal

            // A carry from seconds into a minute that was already at 59 or 0 also moves the hour.
            // For example, 4:59:59 stepping the second to 0 advances the hour to 5.
            if (pickSrc.id == binding.minute.id) {
                //minute picker wrapped as well, carry over to the hour picker
                if ((oldSrcVal == 59 && shiftVal == 1) || (oldSrcVal == 0 && shiftVal == -1)) {
                    shiftHour(shiftVal)
                }
            }
        }
    }

    private fun shiftHour(shiftVal: Int) {
        val oldHour = binding.hour.value
        // Adding 12 keeps the remainder non-negative. For example, 0 - 1 + 12 = 11, and 11 + 1 +
        // 12 = 24 % 12 = 0.
        binding.hour.value = (oldHour + shiftVal + 12) % 12
        // Crossing between 11 and 0 in either direction flips AM/PM. For example, 11 AM plus one
        // step becomes 0, labelled 12 PM.
        if ((oldHour == 11 && shiftVal == 1) || (oldHour == 0 && shiftVal == -1)) {
            binding.amPm.value = 1 - binding.amPm.value
            formatHour()
        }
    }

    private fun isPmSelected(): Boolean {
        return binding.amPm.value == 1
    }

    /**
     * Goes from time picker to 24hs logic time compatible
     */
    private fun getNormalizedHour(): Int {
        val hour = binding.hour.value
        return if(binding.amPm.value == 1) {
            if (hour < 12) hour + 12 else hour
        } else {
            if (hour > 12) hour - 12 else hour
        }
    }

    /**
     * Maps hour 0 to 12 when PM is selected and 12 to 0 when AM is selected
     */
    private fun asHourBasingOnAmPm(hour: Int): Int {
        log("asHourBasingOnAmPm: isPmSelected ${isPmSelected()} ... THIS $hour")
        return if (hour == 0 && isPmSelected()) {
            12
        } else if (hour == 12 && !isPmSelected()) {
            0
        } else {
            hour
        }
    }

    private fun formatHour() {
        // Clearing and reinstalling the formatter forces the wheel to relabel with the current
        // AM/PM state, which hourFormatter reads.
        binding.hour.setFormatter(null)
        binding.hour.invalidate()
        binding.hour.setFormatter(hourFormatter)
        binding.hour.value = asHourBasingOnAmPm(binding.hour.value)
        binding.hour.invalidate()
    }

    @SuppressLint("SetTextI18n")
    private fun setResult() {
        val selectedHourValue = binding.hour.value
        val selectedMinutes = binding.minute.value
        val selectedSeconds = binding.second.value
        // Mirrors hourFormatter for the label. For example, hour 0, minute 5, second 9 under PM
        // renders "12:05:09 PM", while under AM the hour shows "00".
        val result = "${readableValue(
            if (binding.amPm.value == 1 && selectedHourValue == 0) {
                12
            } else {
                selectedHourValue
            }
        )}:${readableValue(selectedMinutes)}:${readableValue(selectedSeconds)} ${if (binding.amPm.value == 0) AM else PM}"
        binding.result.text = result
    }

    private fun readableValue(value: Int): String {
        // Pads single digits with a leading zero, so 7 becomes "07".
        return if (value < 10) "0$value" else "$value"
    }

    private fun log(msg: String) {
        Logger.d(EldTimePickerDialogFragment::class.java.simpleName, msg)
    }

    interface OnTimeSetListener {
        /**
         * On success dateTime is set and err is an empty string. On failure dateTime is null and
         * err holds the message.
         */
        fun onTimeSet(dateTime: DateTime?, err: String?, callerId: Int)
    }

    companion object {
        /**
         * commitAllowingStateLoss lets the dialog be added even after the host has saved its
         * state. The fragment is returned so the caller can assign the listener directly.
         */
        fun showTimePicker(fm: FragmentManager, dateTime: DateTime?, callerId: Int): EldTimePickerDialogFragment {
            val eldDatePicker = EldTimePickerDialogFragment()
            val argsBundle = Bundle()
            if(dateTime != null)
                argsBundle.putSerializable(ARG_DATE_TIME, dateTime)
            argsBundle.putInt(ARG_CALLER_ID, callerId)
            eldDatePicker.arguments = argsBundle
            fm.beginTransaction()
                    .add(eldDatePicker, EldTimePickerDialogFragment::class.java.simpleName)
                    .commitAllowingStateLoss()
            return eldDatePicker
        }

        /**
         * Bundle keys shared by showTimePicker and onCreate.
         */
        private const val ARG_DATE_TIME = "ARG_DATE_TIME"
        private const val ARG_CALLER_ID = "ARG_CALLER_ID"
        private const val AM = "AM"
        private const val PM = "PM"
    }
}
