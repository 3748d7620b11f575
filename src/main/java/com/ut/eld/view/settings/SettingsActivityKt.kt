/*
 * Builds the settings screen: it binds each switch and row to a stored preference, shows
 * adapter-dependent sections and opens password-gated IOSiX diagnostics or BlueLink configuration
 * screens. onInit wires every listener and then calls showState, which copies stored preferences
 * and feature flags into the views. Toggles write the preference first and then pass the value to
 * the view model. A long press opens SuperAdminDialog, which calls back into credentialsIOSIX or
 * credentialBlueLink. Both compare the typed key with GENERATED_KEY and share one warningCounter.
 * The cache-invalidation flow is driven by the view model's state stream and ends by restarting at
 * the splash screen.
 */
package com.ut.eld.view.settings

import eld.adapter.AdapterState
import eld.adapter.AdapterType
import eld.adapter.FeatureFlags
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.SinglePaneActivity
import com.ut.eld.databinding.ActivitySettingsBinding
import com.ut.eld.services.DevicesService
import com.ut.eld.shared.DialogsUtil
import com.ut.eld.shared.Logger
import com.ut.eld.shared.Pref
import com.ut.eld.view.AbsEldActivity
import com.ut.eld.view.bluelink.BlueLinkActivity
import com.ut.eld.view.dialog.DeviceAddressDialog
import com.ut.eld.view.dialog.SuperAdminDialog
import com.ut.eld.view.changePassword.ChangePasswordActivity
import com.ut.eld.view.splash.view.SplashActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SettingsActivityKt : AbsEldActivity<ActivitySettingsBinding>(ActivitySettingsBinding::inflate), SuperAdminDialog.AdminCallback {

    private var generalSyncBroadcast: BroadcastReceiver? = null

    private val viewModel: SettingsActivityViewModel by viewModels()

    private var clearDataDialog: Dialog? = null
    private var loadingProgress: ProgressDialog? = null
    private var timeMessageDialog: AlertDialog? = null
    /**
     * Both credential paths compare the typed key with this value, ignoring case.
     */
    private val GENERATED_KEY = "SUPER_ADMIN_KEY_PLACEHOLDER"
    /**
     * Counts wrong keys across the IOSiX and BlueLink paths together. It is reset only by a
     * correct key. As an instance field it starts again at 0 whenever the activity is recreated.
     */
    private var warningCounter = 0
    private var superAdminDialog: Dialog? = null
    private var isWaitingForSyncFinish = false

    @Suppress("PropertyName")
    companion object {
        private const val TAG = "SettingsActivityKt"
        private const val IOSIX_DIAGNOSTICS_PASSWORD_SKIP_ON = true
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingsActivityKt::class.java))
        }
    }

    /**
     * Registered as a property initializer so the launcher exists before the activity starts,
     * which the Activity Result API requires.
     */
    private val iosixDiagnosticsLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // An OK result from the diagnostics screen closes this screen as well.
                finish()
            }
        }

    override fun onInit() {
        super.onInit()
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        switchHighlightViolations()
        invalidateAndRestartClick()
        showHiddenSettingsBlueLink()
        switchSixPin()
        switchSound()
        diagnosticDataIOSiX()
        defDeviceMac()
        // Listeners are attached before this call. If a stored value differs from the layout's
        // initial checked state, restoring it runs the matching listener, which writes the same
        // value back.
        showState()
        binding.debug.visibility = View.GONE
        binding.dividerDebugBottom.visibility = View.GONE
        binding.debug.setOnClickListener { DebugActivity.launch(this) }
        binding.changePassword.setOnClickListener { ChangePasswordActivity.launch(this) }
        viewModel.invalidateCachesStateObservable.observe(this) {
            // The first pass shows the progress dialog only while Loading and dismisses it on any
            // other state. The second pass handles the outcome: Success restarts the app, and each
            // error shows a toast.
            when (it) {
                is InvalidateCacheUseCase.State.Loading -> {
                    loadingProgress = DialogsUtil.showProgress(this, R.string.performing_logout, R.string.please_wait)
                }
                else -> loadingProgress?.dismiss()
            }
            when (it) {
                is InvalidateCacheUseCase.State.Success -> launchLogin()
                is InvalidateCacheUseCase.State.LogoffError ->
                    Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
                is InvalidateCacheUseCase.State.NetworkError ->
                    Toast.makeText(this, getString(R.string.connection_lost), Toast.LENGTH_SHORT).show()
                else -> {}
            }
        }

        binding.timeMessage.setOnClickListener {
            // The message is null if the application isn't App or has no timeUseCase. The dialog
            // is still shown, just without text.
            val message = (application as? App)?.timeUseCase?.buildMessage()
            // Any earlier time dialog is dismissed first, so repeated taps replace it rather than
            // stack copies.
            timeMessageDialog?.dismiss()
            timeMessageDialog = MaterialAlertDialogBuilder(this)
                .setMessage(message)
                .show()
        }
    }

    private fun setStatusDiagnosticMode(enabled: Boolean) {
        statusDiagnosticModeIOSiX.text = if (enabled) {
            "ON"
        } else {
            "OFF"
        }
    }


    private fun setStatusAutodetectOdometer(enabled: Boolean) {
        var text: String = if (enabled) {
            "ON"
        } else {
            "OFF"
        }
        // For example, enabled with the extended flag gives " ON Extended", including the leading
        // space.
        if (FeatureFlags.isOdometerAutodetectExtended()) {
            text = " $text Extended"
        }
        statusAutodetectOdometer.text = text
    }

    private fun diagnosticDataIOSiX() {
        diagnosticModeIOSiX.setOnClickListener {
            // A short tap only pushes the request. The long press below opens the password dialog
            // in IOSiX mode.
            Pref.pushRequestDebugIOSiX()
        }
        diagnosticModeIOSiX.setOnLongClickListener {
            showLoginUnderSuperAdminDialog(false)
            true
        }
    }


    private fun showState() {
        switchHighlight.isChecked = Pref.isHighlightsOn()
        switchSound.isChecked = Pref.isSoundOn()
        setStatusAutodetectOdometer(FeatureFlags.isOdometerAutodetectOn())
        switchTo6pin.isChecked = Pref.is6PinOn()
        setStatusDiagnosticMode(FeatureFlags.isDiagnosticModeOn())
        // The odometer-autodetect section is shown only for the WirelessLink adapter, and the
        // IOSiX diagnostic section only for the IOSiX adapter.
        settingContainerOdometerAutodetect.visibility =
            if (AdapterState.getAdapterType() == AdapterType.WirelessLink) View.VISIBLE else View.GONE
        settingContainerIOSiXDiagnostic.visibility =
            if (AdapterState.getAdapterType() != AdapterType.IOSiX) View.GONE else View.VISIBLE
        // The saved MAC is shown only when the device is marked definite. Otherwise the row shows
        // the lower-cased "unavailable" string.
        defDeviceMacAddress.text =
            if (Pref.isDeviceDefinite()) Pref.getDeviceMac()
            else getString(R.string.unavailable).lowercase()
    }

    private fun switchHighlightViolations() {
        binding.switchHighlight.setOnCheckedChangeListener { _, checked ->
            log("switchHighlightViolations -> $checked")
            Pref.setHighlightsOn(checked)
            viewModel.setHighlightViolations(checked)
        }
    }

    private fun invalidateAndRestartClick() {
        binding.invalidateAndRestartClick.setOnClickListener {
            viewModel.invalidateCachesAndRestart()
        }
    }

    private fun showHiddenSettingsBlueLink() {
        showHiddenSettings.setOnLongClickListener {
            showLoginUnderSuperAdminDialog(true)
            Logger.logToFilDevice("[JBusConfig]", "OnLongClick>>>")
            true
        }
    }

    private fun switchSixPin() {
        binding.switchTo6pin.setOnCheckedChangeListener { _, checked ->
            lifecycleScope.launch {
                // The switch stays disabled for the 1000 ms delay below, which limits how quickly
                // it can be toggled again.
                binding.switchTo6pin.isEnabled = false
                // The old value is read before it is overwritten, so the service restart happens
                // only on a real change.
                val previous = Pref.is6PinOn()
                Pref.set6PinOn(checked)
                // Both adapter-dependent sections are hidden here and are not restored in this
                // handler.
                settingContainerOdometerAutodetect.visibility = View.GONE
                settingContainerIOSiXDiagnostic.visibility = View.GONE
                viewModel.setSixPin(checked)
                if (previous != checked) {
                    DevicesService.restartDevicesService(this@SettingsActivityKt)
                }
                delay(1000)
                binding.switchTo6pin.isEnabled = true
                log("switchSixPin -> $checked, previous $previous")
            }
        }
    }

    private fun switchSound() {
        binding.switchSound.setOnCheckedChangeListener { _, checked ->
            log("switchSound -> $checked")
            Pref.setSoundOn(checked)
            viewModel.setEnableSound(checked)
        }
    }

    private fun defDeviceMac() {
        defMacConfig.setOnClickListener {
            showDeviceAddressDialog()
        }
    }

    private fun showDeviceAddressDialog() {
        runOnUiThread {
            val dialog = DeviceAddressDialog()
            dialog.newInstance(object : DeviceAddressDialog.AddressCallBack {
                override fun uiMacAddressUpdate(txt: String) {
                    // The passed text is ignored. The whole screen is reloaded from preferences,
                    // including the MAC row.
                    showState()
                }
            })
            dialog.show(supportFragmentManager, "DeviceAddressDialog")
        }
    }

    @SuppressLint("InflateParams")
    private fun showLoginUnderSuperAdminDialog(isBluelink: Boolean) {
        runOnUiThread {
            val dialog = SuperAdminDialog()
            // The screen itself is the callback, so a dialog the system recreates finds it again.
            dialog.newInstance(this, isBluelink)
            dialog.show(supportFragmentManager, "SuperAdminDialog")
        }
    }

    /**
     * Reached when the dialog was opened with isBluelink = true, from the long press on
     * showHiddenSettings.
     */
    override fun credentialBlueLink(pass: String) {
        showBlueLinkAdmin(pass)
    }

    /**
     * Reached when the dialog was opened with isBluelink = false, from the long press on
     * diagnosticModeIOSiX.
     */
    override fun credentialsIOSIX(pass: String) {
        checkCredentialsIOSIX(pass)
    }

    fun checkCredentialsIOSIX(pass: String) {
        // The trim only rejects blank input. The comparison uses the untrimmed text, so a key with
        // surrounding spaces does not match.
        if (!TextUtils.isEmpty(pass.trim())) {
            if (pass.equals(GENERATED_KEY, ignoreCase = true)) {
                warningCounter = 0
                showDiagnosticModeDialog()
            } else {
                var msg = ""
                // The counter is checked before it is incremented. Attempts at counter 0 to 2 show
                // "Wrong credentials", counter 3 shows the restored warning and counter 4 or more
                // shows the forbidden warning.
                msg = if (warningCounter > 2) "WARNING!!! device were restored " else "Wrong credentials"
                if (warningCounter > 3) msg = "WARNING!!! cheating is strictly forbidden there are detectors... "
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                Logger.logToFileIOSiX("[JBusConfig]", "WRONG CREDENTIAL] :: $msg")
                warningCounter++
            }
        } else {
            Toast.makeText(this, "Enter you key", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showDiagnosticModeDialog() {
        runOnUiThread {
            // The diagnostics screen is opened for a result, so iosixDiagnosticsLauncher decides
            // whether this screen closes afterwards.
            iosixDiagnosticsLauncher.launch(
                SinglePaneActivity.getIosixDiagnosticsIntent(this)
            )
        }
    }

    fun showBlueLinkAdmin(pass: String) {
        if (!TextUtils.isEmpty(pass.trim())) {
            if (pass.equals(GENERATED_KEY, ignoreCase = true)) {
                warningCounter = 0
                // On a correct key, the BlueLink screen opens and this screen finishes.
                BlueLinkActivity.launch(this)
                superAdminDialog?.dismiss()
                superAdminDialog = null
                finish()
            } else {
                var msg = ""
                // The same thresholds apply as on the IOSiX path, using the same shared counter.
                msg = if (warningCounter > 2) "WARNING!!! device were restored " else "Config was applied"
                if (warningCounter > 3) msg = "WARNING!!! cheating is strictly forbidden there are detectors... "
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                Logger.logToFilDevice("[JBusConfig]", "WRONG CREDENTIAL] :: $msg")
                warningCounter++
                superAdminDialog?.dismiss()
                superAdminDialog = null
            }
        } else {
            Toast.makeText(this, "Enter you key", Toast.LENGTH_SHORT).show()
        }
    }

    private fun launchLogin() {
        // Every activity in this task is finished before the splash screen starts, so back
        // navigation cannot return to the old screens.
        finishAffinity()
        SplashActivity.start(this)
    }

    private fun hideDialogs() {
        clearDataDialog?.dismiss()
        clearDataDialog = null
        loadingProgress?.dismiss()
        loadingProgress = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Open dialogs are dismissed here so none stays attached to the destroyed window.
        timeMessageDialog?.dismiss()
        superAdminDialog?.dismiss()
        superAdminDialog = null
        hideDialogs()
    }

    override fun onResume() {
        super.onResume()
        // The diagnostic-mode flag is re-read on every return to the screen, so a change made
        // while another screen was on top shows here.
        setStatusDiagnosticMode(FeatureFlags.isDiagnosticModeOn())
    }

    /**
     * Each accessor reads through binding on every call, so it is usable only once binding has
     * been inflated, as it is in onInit.
     */
    val switchHighlight get() = binding.switchHighlight
    val invalidateAndRestartClick get() = binding.invalidateAndRestartClick
    val showHiddenSettings get() = binding.showHiddenSettings
    val switchTo6pin get() = binding.switchTo6pin
    val diagnosticModeIOSiX get() = binding.diagnosticModeIOSiX
    val statusAutodetectOdometer get() = binding.statusAutodetectOdometer
    val statusDiagnosticModeIOSiX get() = binding.statusDiagnosticModeIOSiX
    val settingContainerIOSiXDiagnostic get() = binding.settingContainerIOSiXDiagnostic
    val settingContainerOdometerAutodetect get() = binding.settingContainerOdometerAutodetect
    val defDeviceMacAddress get() = binding.defDeviceMacAddress
    val defMacConfig get() = binding.defDeviceMac
    val switchSound get() = binding.switchSound
}
