/*
 * Debug screen whose controls change stored settings or trigger test actions. Each switch and
 * radio group is first set from its stored value and only then given a listener, so the initial
 * `check`/`isChecked` calls don't write back. Buttons log an engine power-off event, reset time,
 * open other screens, start the HOS calculator service, or send fixed diagnostic messages through
 * one `DiagnosticCommandSender`. The three stats switches keep one rule between them: turning
 * cycle calculations on clears device and telematics stats, and turning either of those on clears
 * cycle calculations.
 */
package com.ut.eld.view.settings

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.eld.DiagnosticCommandSender
import eventsusecase.LogEldEventUseCase
import app.notification.TripState
import com.ut.eld.R
import com.ut.eld.SinglePaneActivity
import com.ut.eld.data.UserData
import databinding.ActivityDebugBinding
import com.ut.eld.hos.HosCalculatorService
import duty.DutyStatus
import com.ut.eld.shared.Pref
import storagemonitor.StorageCapacitySettings
import com.ut.eld.view.AbsEldActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DebugActivity : AbsEldActivity<ActivityDebugBinding>(ActivityDebugBinding::inflate) {

    companion object {
        /**
         * Needs no extras; any `Context` can start the screen.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, DebugActivity::class.java))
        }
    }

    // Guards against logging several engine power-off events at once
    private var isLoggingPowerOff: Boolean = false

    /**
     * Wires every control once at init; listeners capture `debugSettingsUseCase` and `app` use
     * cases.
     */
    override fun onInit() {
        super.onInit()

        val debugSettingsUseCase = app.debugSettingsUseCase
        binding.btnLogEnginePowerOff.setOnClickListener {
            // The click listener and the Main-dispatched reset both run on the main thread, so a
            // plain Boolean is enough for this check.
            if (!isLoggingPowerOff) {
                isLoggingPowerOff = true
                // Logging runs on IO with the current time, last known location, and trip speed
                // and distance read at click time.
                lifecycleScope.launch(Dispatchers.IO) {
                    val result = app.logEldEventUseCase.logEvent(
                        DutyStatus.EnginePowerOff,
                        app.timeUseCase.now(),
                        UserData.lastLocation,
                        TripState.speed,
                        TripState.distance
                    )
                    // Switches back to Main because a Toast must be shown from the UI thread; the
                    // result is reported only as success or not.
                    lifecycleScope.launch(Dispatchers.Main) {
                        Toast.makeText(
                            this@DebugActivity,
                            "${if (result is LogEldEventUseCase.LogEldEventResult.LogEldEventSuccess) "Logged" else "Error!"} ",
                            Toast.LENGTH_SHORT
                        ).show()
                        // Cleared only after the result is shown, so clicks made while a log is in
                        // flight are ignored rather than queued.
                        isLoggingPowerOff = false
                    }
                }
            }
        }
        // The UI shows 'disabled', so the switch holds the inverse of the enabled flag, and the
        // listener passes `isChecked` straight to the matching set…Disabled call.
        binding.switchDisableTimeValidation.isChecked = !debugSettingsUseCase.isTimeValidationEnabled()
        binding.switchDisableTimeValidation.setOnCheckedChangeListener { _, isChecked ->
            debugSettingsUseCase.setTimeValidationDisabled(isChecked)
        }
        binding.switchDisablePowerUps.isChecked = !debugSettingsUseCase.isPowerUpsEnabled()
        binding.switchDisablePowerUps.setOnCheckedChangeListener { _, isChecked ->
            debugSettingsUseCase.setPowerUpsRecordingDisabled(isChecked)
        }
        binding.switchDisablePowerDowns.isChecked = !debugSettingsUseCase.isPowerDownsEnabled()
        binding.switchDisablePowerDowns.setOnCheckedChangeListener { _, isChecked ->
            debugSettingsUseCase.setPowerDownsRecordingDisabled(isChecked)
        }
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        binding.btnSwitchServer.setOnClickListener { SwitchServerActivity.start(this) }
        binding.btnHosCalculator.setOnClickListener { HosCalculatorService.start(this) }
        binding.switchDeviceStats.isChecked = Pref.isDeviceStatsDebugOn()
        binding.switchTelematicsStats.isChecked = Pref.isTelematicStatsDebugOn()
        binding.switchCycleCalculations.isChecked = Pref.isCycleCalculationsDebugOn()
        binding.btnResetTime.setOnClickListener {
            // `launchWhenResumed` holds the reset until the activity is resumed; the reset itself
            // then runs on IO.
            lifecycleScope.launchWhenResumed {
                launch(Dispatchers.IO) {
                    app.timeUseCase.reset()
                }
            }
        }
        // Setting `isChecked` in code fires the other switches' listeners too, so clearing device
        // and telematics stats here also saves their prefs and updates `debugView`. Their
        // `switchOffCycle(false)` calls then do nothing, so there is no loop.
        binding.switchCycleCalculations.setOnCheckedChangeListener { _, isChecked ->
            Pref.setCycleCalculationsDebugOn(isChecked)
            debugView?.setIsCycleStats()
            if (isChecked) {
                if (binding.switchDeviceStats.isChecked) {
                    binding.switchDeviceStats.isChecked = false
                }
                if (binding.switchTelematicsStats.isChecked) {
                    binding.switchTelematicsStats.isChecked = false
                }
            }
        }

        // Device and telematics stats can both be on at once; only cycle calculations excludes
        // them.
        binding.switchDeviceStats.setOnCheckedChangeListener { _, isChecked ->
            Pref.setDeviceStatsDebugOn(isChecked)
            debugView?.setIsDeviceStats()
            // Only a switch turning on clears cycle calculations; turning it off leaves the other
            // switches alone.
            switchOffCycle(isChecked)
        }

        binding.switchTelematicsStats.setOnCheckedChangeListener { _, isChecked ->
            Pref.setTelematicStatsDebugOn(isChecked)
            debugView?.setIsTelemticsStats()
            switchOffCycle(isChecked)
        }

        binding.btnCreateUnidentifiedDriving.setOnClickListener { SinglePaneActivity.startCreateUnidentifiedDriving(this) }
        binding.btnCreateUnidentifiedDeviceRecord.setOnClickListener { SinglePaneActivity.startCreateUnidentifiedDeviceRecord(this) }

        // Sample diagnostic messages sent as if they came from the device
        val diagnosticCommandSender = DiagnosticCommandSender()
        // Each diagnostic button sends its own fixed message with the same second argument; the
        // message text is passed on unchanged.
        binding.btnDiagnosticActiveMultiple.setOnClickListener {
            diagnosticCommandSender.send(
                "Diagnostic: 3AKJHHDR0KSKC2259,1,10," +
                    "01,0001,01011544,01,0021,26FFF005,01,003D,780A0C90,01,00ED,7F000000,01,0001,01011544,01,0013,7F000000," +
                    "01,0019,7F000000,01,002A,01EDFAFD,01,003A,7F000000,01,0045,7F000000", "30AEA4826D5A"
            )
        }
        binding.btnDiagnosticInactive.setOnClickListener {
            diagnosticCommandSender.send(
                "Diagnostic: 3AKJHHDR0KSKC2259,0,10," +
                    "01,0013,7F000000,01,0019,7F000000,01,002A,7F000000,01,003A,7F000000,01,0045,7F000000," +
                    "01,004A,7F000000,01,007F,7F000000,01,0085,7F000000,01,00EC,7F000000,01,00ED,7F000000", "30AEA4826D5A"
            )
        }
        binding.btnDiagnosticActiveSpn1.setOnClickListener {
            diagnosticCommandSender.send(
                "Diagnostic: 3AKJHHDR0KSKC2259,1,10," +
                    "01,0013,7F000000,01,0019,7F000000,01,003A,7F000000,01,0045,7F000000,01,004A,7F000000," +
                    "01,007F,7F000000,01,0085,7F000000,01,00EC,7F000000,01,00ED,7F000000," +
                    "01,0001,01011544", "30AEA4826D5A"
            )
        }
        binding.btnDiagnosticInactiveSpn21.setOnClickListener {
            diagnosticCommandSender.send(
                "Diagnostic: 3AKJHHDR0KSKC2259,0,10," +
                    "01,0013,7F000000,01,0019,7F000000,01,003A,7F000000,01,0045,7F000000,01,004A,7F000000,01,007F,7F000000," +
                    "01,0085,7F000000,01,00EC,7F000000,01,00ED,7F000000,01,0021,26FFF005", "30AEA4826D5A"
            )
        }
        binding.btnDiagnosticActiveSpn3D.setOnClickListener {
            diagnosticCommandSender.send(
                "Diagnostic: 3AKJHHDR0KSKC2259,1,10," +
                        "01,00EC,7F000000,01,00ED,7F000000,01,0013,7F000000,01,0019,7F000000,01,003D,780A0C90," +
                        "01,0001,11140C90,01,003A,7F000000,01,0045,7F000000,01,004A,7F000000,01,007F,7F000000", "30AEA4826D5A"
            )
        }

        // Only 3, 5 and 10 select a matching button; any other stored value, such as the 60
        // written for 'none', selects the 'none' button.
        val intermediateStepMinutes = Pref.intermediateStepMinutes()
        val buttonId = when (intermediateStepMinutes) {
            3 -> R.id.rb_intermediate_3
            5 -> R.id.rb_intermediate_5
            10 -> R.id.rb_intermediate_10
            else -> R.id.rb_intermediate_none
        }
        binding.rgIntermediateStep.check(buttonId)
        binding.rgIntermediateStep.setOnCheckedChangeListener { _, buttonId ->
            val minutes = when (buttonId) {
                R.id.rb_intermediate_3 -> 3
                R.id.rb_intermediate_5 -> 5
                R.id.rb_intermediate_10 -> 10
                // 'None' is stored as 60 minutes, which reads back through the else branch above
                // as 'none' again.
                R.id.rb_intermediate_none -> 60
                else -> return@setOnCheckedChangeListener
            }
            Pref.setIntermediateStepMinutes(minutes)
        }
        // Stored capacity picks a button only on an exact match. For example, 30000 selects
        // `rb_storage_capacity_3000`, and any value not listed falls to the else branch.
        val storageCapacity = StorageCapacitySettings.storageCapacity.getCapacity()
        val capacityButtonId = when (storageCapacity) {
            100 -> R.id.rb_storage_capacity_def
            10000 -> R.id.rb_storage_capacity_1000
            30000 -> R.id.rb_storage_capacity_3000
            50000 -> R.id.rb_storage_capacity_5000
            100000 -> R.id.rb_storage_capacity_10000
            else -> R.id.rb_intermediate_none
        }
        binding.rgStorageCapacity.check(capacityButtonId)
        // Each button writes the capacity listed beside it, so choosing `rb_storage_capacity_5000`
        // stores 50000.
        binding.rgStorageCapacity.setOnCheckedChangeListener { _, buttonId ->
            val newCapacity = when (buttonId) {
                R.id.rb_storage_capacity_def -> 100
                R.id.rb_storage_capacity_1000 -> 10000
                R.id.rb_storage_capacity_3000 -> 30000
                R.id.rb_storage_capacity_5000 -> 50000
                R.id.rb_storage_capacity_10000 -> 100000
                else -> return@setOnCheckedChangeListener
            }
            StorageCapacitySettings.storageCapacity.setCapacity(newCapacity)
        }

        // Stored idle minutes of 1, 2 or 3 pick their button; anything else, including the 5
        // written for 'none', shows 'none'.
        val idleMinutes = Pref.idleMinutes()
        val idleButtonId = when {
            idleMinutes == 3L -> R.id.rb_idle_3
            idleMinutes == 2L -> R.id.rb_idle_2
            idleMinutes == 1L -> R.id.rb_idle_1
            else -> R.id.rb_idle_none
        }
        binding.rgIdleMinutes.check(idleButtonId)
        binding.rgIdleMinutes.setOnCheckedChangeListener { _, buttonId ->
            val minutes = when (buttonId) {
                R.id.rb_idle_3 -> 3L
                R.id.rb_idle_2 -> 2L
                R.id.rb_idle_1 -> 1L
                // 'None' is saved as 5 minutes rather than being cleared, so a stored value is
                // always present after any choice.
                R.id.rb_idle_none -> 5L
                else -> return@setOnCheckedChangeListener
            }
            Pref.setIdleMinutes(minutes)
        }
    }

    /**
     * Called by the device and telematics switch listeners; clears cycle calculations only when
     * the caller was just turned on and cycle is currently on, which in turn fires the cycle
     * listener with false.
     */
    private fun switchOffCycle(isChecked: Boolean) {
        if (isChecked) {
            if (binding.switchCycleCalculations.isChecked) {
                binding.switchCycleCalculations.isChecked = false
            }
        }
    }
}
