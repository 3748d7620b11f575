/*
 * Builds a draggable debug overlay that shows up to three text blocks: adapter and trip values,
 * telematics readings, and cycle, shift, driving and break figures for the selected day. Three
 * Pref switches decide what is shown. When any switch is on, a scheduled executor ticks every
 * second and posts a refresh to the main thread, which rebuilds device, telematics and then cycle
 * text in that order. Because the cycle step runs last and writes into the first text view, it
 * replaces the device text and hides the second section whenever the cycle switch is on. The timer
 * stops when all switches are off or the view leaves the window.
 */
package com.ut.eld.shared

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.ut.eld.App
import com.ut.eld.data.UserData
import com.ut.eld.setIsVisible
import com.ut.eld.shared.DateTimeUtil.formatHhMmSs
import databinding.LayoutDebugBinding
import eld.adapter.AdapterState
import app.notification.TripState
import com.ut.eld.threading.AppExecutors
import telemetry.TelematicsData
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Shows debug info on the cycle calculations, device stats and telematics stats
 */
class DebugView : LinearLayout, View.OnTouchListener {
    /**
     * Offset from the finger's raw screen position to the view's x and y. It is captured on
     * ACTION_DOWN and reused on every move, so the view keeps the same grab point.
     */
    private var dX = 0f
    private var dY = 0f
    /**
     * Holds the running refresh timer, or null when none runs; initTimer and shutDownTimer
     * together keep at most one alive.
     */
    private var scheduleTaskExecutor: ScheduledExecutorService? = null
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    /**
     * Assigned in init, which every constructor calls, so it is ready before any refresh can run.
     */
    private lateinit var binding: LayoutDebugBinding

    /**
     * Inflates without a parent and then adds the root, so the layout becomes a child of this
     * LinearLayout. checkVisibility may already start the timer here.
     */
    private fun init() {
        binding = LayoutDebugBinding.inflate(LayoutInflater.from(context))
        setOnTouchListener(this)
        checkVisibility(true)
        addView(binding.root)
    }

    /**
     * The view is shown if any of the three debug switches is on. With all switches off the timer
     * is stopped; with any on and reinit true, the timer is recreated. Every caller in this class
     * passes true, so each call restarts the one-second cycle.
     */
    private fun checkVisibility(reinit:Boolean) {
        val isOn = Pref.isTelematicStatsDebugOn() || Pref.isDeviceStatsDebugOn() || Pref.isCycleCalculationsDebugOn()
        setIsVisible(isOn)
        if (!isOn) {
            shutDownTimer()
        } else if (reinit){
            initTimer()
        }
    }

    private fun initTimer() {
        // Stops any previous executor first, so repeated calls do not leave several timers posting
        // refreshes.
        shutDownTimer()
        /**
         * Timers
         */
        scheduleTaskExecutor = Executors.newScheduledThreadPool(5)

        // Refreshes the stats every second, the views are updated through the executor
        scheduleTaskExecutor!!.scheduleAtFixedRate({
           // The tick runs on a pool thread, so the view updates are handed to the main thread,
           // where Android requires UI changes to happen.
           AppExecutors.mainThread().execute(Runnable {
               Log.d(TAG, "time runs")
               setDeviceStats()
               setTelematicStats()
               setCycleStats()
           })
        }, 0, 1, TimeUnit.SECONDS)
    }

    /**
     * Fixed text: the cycle start line always shows NA.
     */
    private val cycleRestart: String
        get() {
            return "NA"
        }

    /**
     * Turns a missing value, for example when getSelectedDayHos returns null, into N/A; otherwise
     * it defers to formatHhMmSs.
     */
    private fun formattedLong(long: Long?): String {
        return if (long == null) {
            "N/A"
        } else {
            formatHhMmSs(long)
        }
    }

    /**
     * Concatenates the selected date, a blank line and one labelled line per value. Every value
     * goes through formattedLong, so a null day object yields N/A on each line. The current-day
     * recap line carries no value.
     */
    private val cycleStats: CharSequence
        get() {
            var greenUp: CharSequence = ""
            val selectedDayHos = UserData.getSelectedDayHos()
            greenUp = TextUtils.concat(greenUp, App.getSelectedDateString())
            greenUp = TextUtils.concat(greenUp, "\n\n")
            greenUp = TextUtils.concat(greenUp, "Cycle start time: " + cycleRestart + "\n")
            greenUp = TextUtils.concat(greenUp, "Left in Cycle: " + formattedLong(selectedDayHos?.leftInCycle) + "\n")
            greenUp = TextUtils.concat(greenUp, "Left in Shift: " + formattedLong(selectedDayHos?.leftInShift) + "\n")
            greenUp = TextUtils.concat(greenUp, "Left in Driving: " + formattedLong(selectedDayHos?.leftInDriving) + "\n")
            greenUp = TextUtils.concat(greenUp, "Left till Break: " + formattedLong(selectedDayHos?.leftTillBreak) + "\n")
            greenUp = TextUtils.concat(greenUp, "Recap for current day: \n")
            greenUp = TextUtils.concat(greenUp, "Recap for the next day: +" + formattedLong(selectedDayHos?.recapForNextDay))
            return greenUp
        }

    /**
     * Shows the second text view only while the telematics switch is on; setCycleStats may hide it
     * again later in the same tick.
     */
    private fun setTelematicStats() {
        if (Pref.isTelematicStatsDebugOn()) {
            binding.tvSecondSection.setIsVisible(true)
            binding.tvSecondSection.setText(telematicsStats)
        } else {
            binding.tvSecondSection.setIsVisible(false)
        }
    }

    private val telematicsStats: CharSequence
        get() {
            var greenUp : CharSequence = ""
            greenUp = TextUtils.concat(greenUp, "Fault codes: " + TelematicsData.getFaultCodes() + "\n")
            greenUp = TextUtils.concat(greenUp, "Alerts: " + "SAM TO DO" + "\n")
            // Divides by 1000f, so a reading of 1500 prints as 1.5 seconds.
            greenUp = TextUtils.concat(greenUp, "Total driving time: " + TelematicsData.getDrivingTime() / 1000f + " seconds" + "\n")
            greenUp = TextUtils.concat(greenUp, "Total idle time: " + TelematicsData.getIdleTime() / 1000f + " seconds" + "\n")
            greenUp = TextUtils.concat(greenUp, "Fuel economy: " + "---" + "\n")
            greenUp = TextUtils.concat(greenUp, "Fuel gallon used: " + TelematicsData.getFuelGallonsUsed() + "\n")
            greenUp = TextUtils.concat(greenUp, "Fuel level: " + TelematicsData.getFuelLevel() + "\n")
            greenUp = TextUtils.concat(greenUp, "Engine coolant temperature: " + TelematicsData.getEngineCoolantTemperature() + "\n")
            greenUp = TextUtils.concat(greenUp, "Engine coolant level: " + TelematicsData.getEngineCoolantLevel() + "\n")
            greenUp = TextUtils.concat(greenUp, "Engine ios temperature: " + TelematicsData.getEngineOilTemperature() + "\n")
            greenUp = TextUtils.concat(greenUp, "Engine oil pressure: " + TelematicsData.getEngineOilPressure() + "\n")
            greenUp = TextUtils.concat(greenUp, "Battery voltage: " + TelematicsData.getBatteryVoltage() + "\n")
            greenUp = TextUtils.concat(greenUp, "Transmission oil temperature: " + TelematicsData.getTransmissionOilTemperature())

            return greenUp
        }

    /**
     * Writes to the first text view through setText, which setCycleStats also uses, so whichever
     * runs last in a tick decides the text.
     */
    private fun setDeviceStats() {
        val isOn = Pref.isDeviceStatsDebugOn()
        if (isOn) {
            binding.tvFirstSection.setIsVisible(true)
            setText(deviceStats)
        } else {
            binding.tvFirstSection.setIsVisible(false)
        }
    }

    /**
     * Reads adapter and trip values fresh at each tick; nothing is cached between refreshes.
     */
    private val deviceStats: CharSequence
        get() {
            var greenUp: CharSequence = ""
            greenUp = TextUtils.concat(greenUp, "Plug: " + AdapterState.getAdapterType() + "\n")
            greenUp = TextUtils.concat(greenUp, "Firmware: " + AdapterState.getFirmwareVersion() + "\n")
            greenUp = TextUtils.concat(greenUp, "Engine Hours: " + TripState.distance + "\n")
            greenUp = TextUtils.concat(greenUp, "Odometer: " + TripState.count + "\n")
            greenUp = TextUtils.concat(greenUp, "Speed: " + TripState.accuracy + "\n")
            greenUp = TextUtils.concat(greenUp, "RPM: " + TripState.heading + "\n")
            greenUp = TextUtils.concat(greenUp, "Engine State: " + TripState.drivingStatus + "\n ")
            return greenUp
        }

    /**
     * Only touches the first section; setTelematicStats sets the second section directly.
     */
    private fun setText(text: CharSequence) {
        binding.tvFirstSection.text = text
    }

    /**
     * shutdownNow interrupts a running tick and drops pending ones. Clearing the field lets
     * initTimer and checkVisibility treat the timer as absent. Does nothing when no timer exists.
     */
    private fun shutDownTimer() {
        scheduleTaskExecutor?.let {
            it.shutdownNow()
            scheduleTaskExecutor = null
            Log.d(TAG, "shut down the timer")
        }
    }

    /**
     * Each invalidate re-reads the switches and, when any is on, recreates the timer. It then
     * fills the cycle text at once instead of waiting for the first tick.
     */
    override fun invalidate() {
        super.invalidate()
        checkVisibility(true)
        setCycleStats()
    }

    /**
     * Stops the timer so it no longer posts refreshes to a detached view. Nothing restarts it
     * until a method that calls checkVisibility runs again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        shutDownTimer()
        Log.d(TAG, "onDetachedFromWindow: detached")
    }

    /**
     * Example: a view at x 100 pressed at raw x 150 gives dX -50; dragging to raw x 220 moves the
     * view to 170. A zero-duration animation applies the position at once. Returning true for down
     * keeps move events coming; every other action returns false.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                dX = view.x - event.rawX
                dY = view.y - event.rawY
            }

            MotionEvent.ACTION_MOVE -> view.animate()
                .x(event.rawX + dX)
                .y(event.rawY + dY)
                .setDuration(0)
                .start()

            else -> return false
        }
        return true
    }

    /**
     * When the cycle switch is on, this hides the telematics section and overwrites the first
     * section. When the switch is off, it leaves both sections untouched.
     */
    private fun setCycleStats() {
        if (Pref.isCycleCalculationsDebugOn()) {
            binding.tvSecondSection.setIsVisible(false)
            binding.tvFirstSection.setIsVisible(true)
            setText(cycleStats)
        }
    }

    /**
     * All three public setters only re-read the switches through checkVisibility, so they have the
     * same effect; none of them changes a Pref.
     */
    fun setIsTelemticsStats() {
        checkVisibility(true)
    }

    fun setIsDeviceStats() {
        checkVisibility(true)
    }

    fun setIsCycleStats() {
        checkVisibility(true)
    }

    companion object {
        private const val TAG = "DebugView"
    }
}
