/*
 * Drives the sign-in screen. The confirm button or the keyboard Done action passes a permission
 * check, validates both fields and requests a location; once onLocation is called, LoginViewModel
 * is asked to log in with the location, the credentials and the concurrent-logon flag. The login
 * LiveData observer then toggles controls and progress, shows errors, or on success runs the
 * session check and moves on to vehicle confirmation. The concurrent-logon panel acts as state as
 * well as UI: while it is visible, isConcurrentLogon() is true, so "continue anyway" resends the
 * login with that flag set, and back only hides the panel.
 */
package com.ut.eld.view.login.view

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.crashlytics.android.Crashlytics
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ut.eld.App
import com.ut.eld.BuildConfig
import com.ut.eld.R
import com.ut.eld.api.ResourceStatus
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.data.SessionChecker
import com.ut.eld.data.UserData
import com.ut.eld.enums.ResponseStatus
import com.ut.eld.loading
import com.ut.eld.services.LocationService
import com.ut.eld.setIsVisible
import com.ut.eld.shared.Pref
import com.ut.eld.shared.PermissionHelper
import com.ut.eld.shared.UrlHelper
import com.ut.eld.view.AbsActivity
import com.ut.eld.view.forgotPassword.view.ForgotPasswordActivity
import com.ut.eld.view.login.adapter.DriversAutocompleteAdapter
import com.ut.eld.view.vehicle.view.ConfirmVehicleActivityKt

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : AbsActivity(), TextView.OnEditorActionListener {

    // Created in onCreateActivity before either observer is registered, so every LiveData access
    // here depends on that order.
    private lateinit var viewModel: LoginViewModel

    // Holds the one open message dialog, so a new message replaces the old one and onDestroy can
    // dismiss it.
    private var messageDialog: AlertDialog? = null

    // Stays null until the first non-null driver list arrives; after that, later suggestion
    // emissions are ignored.
    private var driversAutocompleteAdapter: DriversAutocompleteAdapter? = null

    private fun handleConfirm() {
        btnConfirm.setOnClickListener {
            hideKeyboard()
            loginWithLocationPermission()
        }
    }

    // This link sits in the concurrent-logon panel, which is visible at click time, so the
    // resulting login call sends the concurrent flag as true.
    private fun handleContinueAnyway() {
        tvContinueAnyWay.setOnClickListener {
            loginWithLocationPermission()
        }
    }

    private fun handleForgotPassword() {
        tvForgotPass.setOnClickListener {
            ForgotPasswordActivity.launch(this)
        }
    }

    // Goes through onBackPressed, which hides the concurrent-logon panel instead of leaving the
    // screen.
    private fun handleReturnToLogin() {
        btnReturnToLogIn.setOnClickListener {
            onBackPressed()
        }
    }

    private fun handleSignUp() {
        tvSignUp.setOnClickListener {
            // With no network a toast is shown and no browser is opened; if no app can handle the
            // view intent, the click does nothing.
            if (App.getInstance().isNetworkAvailable()) {
                val uri = Uri.parse(UrlHelper.getSignUpUrl())
                val signupIntent = Intent(Intent.ACTION_VIEW, uri)
                if (signupIntent.resolveActivity(packageManager) != null) {
                    startActivity(signupIntent)
                }
            } else {
                Toast.makeText(this, R.string.connection_lost, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // The panel's visibility is the only record of concurrent-logon mode.
    private fun isConcurrentLogon(): Boolean = concurrentLogonView.visibility == View.VISIBLE

    private fun login() {
        val autocompleteUsrName = autocompleteUsrName.text.toString()
        val usrPassword = tedtUsrPass.text.toString()

        // Old errors are cleared so only the first failing field is marked; for example, if both
        // fields are empty, only the user name shows an error.
        tilUsrName.error = ""
        tilUsrPass.error = ""

        when {
            TextUtils.isEmpty(autocompleteUsrName) -> tilUsrName.error =
                getString(R.string.login_empty_user_name)
            TextUtils.isEmpty(usrPassword) -> tilUsrPass.error =
                getString(R.string.login_empty_password)
            else -> {
                // The login request is not sent here; it starts from onLocation once a location
                // result is delivered.
                loading(viewModel.loginLiveData)
                getLocation()
            }
        }
    }

    private fun loginWithLocationPermission() {
        // login runs only inside the PermissionHelper callback, so validation and the location
        // request wait for it.
        PermissionHelper.doWithPermissions(this) { login() }
    }

    // Runs after a successful login and session check. It marks user data as non-empty, opens
    // vehicle confirmation, stops the location service started in onCreateActivity, tags crash
    // reports with the driver id, and finishes so that back does not return here.
    fun openConfirmVehicleActivity() {
        UserData.empty = false
        ConfirmVehicleActivityKt.launch(this)
        LocationService.stopService(this)
        Crashlytics.setUserIdentifier(UserData.driverId.toString())
        finish()
    }

    private fun registerLoginLiveData() {
        viewModel.loginLiveData.observe(
            this,
            Observer { resource ->
                resource?.let { item ->
                    val status = item.status
                    val serverStatus = item.serverStatus

                    // While loading, the inputs are locked and progress is shown; any other
                    // status, including ERROR, unlocks them.
                    setControlsEnabled(status != ResourceStatus.LOADING)
                    setLoginProgressVisible(status == ResourceStatus.LOADING)

                    if (status == ResourceStatus.ERROR) {
                        if (serverStatus != null) {
                            when (serverStatus.status) {
                                // Switches to the concurrent-logon panel, from which the user can
                                // retry with the concurrent flag through "continue anyway".
                                ResponseStatus.ConcurrentLogon -> {
                                    setIsConcurrentLogonView(true)
                                }
                                ResponseStatus.FeatureAccessDenied -> {
                                    // showMessage drops a null or empty message, so in that case
                                    // nothing is shown.
                                    showMessage(serverStatus.message) {}
                                }
                                else -> {
                                    // The snackbar's retry action simulates a confirm click, which
                                    // reruns the full permission, validation and location path.
                                    root?.let { rootView ->
                                        showTryAgainSnackBar(
                                            rootView,
                                            R.string.try_again,
                                            serverStatus.message ?: "",
                                            View.OnClickListener { btnConfirm.performClick() })
                                    }
                                }
                            }
                        } else {
                            // Without a server status, a snackbar appears only when the network is
                            // unavailable.
                            if (!app.isNetworkAvailable()) {
                                showTryAgainSnackBar(
                                    root!!,
                                    R.string.try_again,
                                    getString(R.string.connection_lost),
                                    View.OnClickListener { btnConfirm.performClick() })
                            }
                        }
                    }

                    if (status == ResourceStatus.SUCCESS) {
                        // The re-certification flag is set and the screen is left only if the
                        // session check invokes this callback.
                        SessionChecker.checkIsSession(this) {
                            Pref.setNeedToShowReCertificatinDialog(true)
                            openConfirmVehicleActivity()
                        }
                    }
                }
            }
        )
    }

    private fun registerSuggestionsLiveData() {
        // Loading is requested before observing starts, and the adapter is built from the first
        // non-null list the LiveData holds.
        viewModel.loadAutocompleteSuggestions()
        viewModel.driversLiveData.observe(
            this,
            Observer { suggestions ->
                if (suggestions != null && driversAutocompleteAdapter == null) {
                    driversAutocompleteAdapter =
                        DriversAutocompleteAdapter(
                            this,
                            suggestions
                        )
                    autocompleteUsrName.setAdapter(driversAutocompleteAdapter)
                    // Suggestions start appearing after one typed character.
                    autocompleteUsrName.threshold = 1
                }
            }
        )
    }

    fun setControlsEnabled(enabled: Boolean) {
        btnConfirm.isEnabled = enabled
        autocompleteUsrName.isEnabled = enabled
        tedtUsrPass.isEnabled = enabled
        btnReturnToLogIn.isEnabled = enabled
        tvContinueAnyWay.isEnabled = enabled
    }

    fun setIsConcurrentLogonView(isConcurrentLogon: Boolean) {
        concurrentLogonView.setIsVisible(isConcurrentLogon)
        appBarLayout.setIsVisible(!isConcurrentLogon)
        inputArea.setIsVisible(!isConcurrentLogon)
    }

    fun setLoginProgressVisible(progressVisible: Boolean) {
        pb.setIsVisible(progressVisible)

        // In concurrent-logon mode a progress dialog is toggled as well as the bar.
        if (isConcurrentLogon()) {
            setProgressDiaVisile(progressVisible)
        }
    }

    private fun setSpannableToolbarLogoForEldOne() {
        // Only the eldOne build flavor shows the logo image; every other flavor shows the text
        // title.
        val isEldOne = BuildConfig.FLAVOR == "eldOne"
        ivLogo.setIsVisible(isEldOne)
        tvTitle.setIsVisible(!isEldOne)
    }

    fun showMessage(message: String?, function: () -> Unit) {
        // A null or empty message returns early and leaves any dialog already on screen untouched.
        if (message.isNullOrEmpty()) return
        messageDialog?.dismiss()
        messageDialog = MaterialAlertDialogBuilder(this)
            .setMessage(message)
            .setPositiveButton(
                R.string.ok
            ) { _: DialogInterface, _: Int ->
                function()
            }
            .show()
    }

    override fun onBackPressed() {
        // In concurrent-logon mode, back only returns to the input form and the activity stays
        // open.
        if (isConcurrentLogon()) {
            setIsConcurrentLogonView(false)
            return
        }
        super.onBackPressed()
    }

    override fun onCreateActivity() {
        super.onCreateActivity()

        setSpannableToolbarLogoForEldOne()
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        // The location service runs from here until openConfirmVehicleActivity stops it.
        LocationService.startService(this)

        registerSuggestionsLiveData()
        registerLoginLiveData()

        handleSignUp()
        handleConfirm()
        handleReturnToLogin()
        handleContinueAnyway()
        handleForgotPassword()

        tedtUsrPass.setOnEditorActionListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        messageDialog?.dismiss()
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?) =
        when (v?.id) {
            // Done on the password field takes the same path as the confirm button; returning
            // false leaves the event unconsumed, so default IME handling still runs.
            R.id.tedtUsrPass -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnConfirm.performClick()
                }
                false
            }
            else -> false
        }

    override fun onLocation(location: ELDLocation?) {
        super.onLocation(location)
        // The credentials are read again at delivery time, so edits made while the location was
        // pending are the ones that get sent.
        val autocompleteUsrName = autocompleteUsrName.text.toString()
        val usrPassword = tedtUsrPass.text.toString()

        // A location that arrives while the screen is finishing or destroyed is dropped instead of
        // starting a login.
        if (!isDestroyed && !isFinishing) {
            viewModel.login(location, autocompleteUsrName, usrPassword, isConcurrentLogon())
        }
    }

    // No login is sent without a location, so the controls and the progress bar are reset to let
    // the user try again.
    override fun onLocationDisabled() {
        setControlsEnabled(true)
        setLoginProgressVisible(false)
    }

    override fun onNoGpsHardware() {
        super.onNoGpsHardware()

        setLoginProgressVisible(false)
        setControlsEnabled(true)
    }

    override fun onRequestLayout(): Int = R.layout.activity_login

    companion object {

        fun launchClearTop(context: Context) {
            val starter = Intent(context, LoginActivity::class.java)
            // With CLEAR_TOP, any activities above an existing LoginActivity in the task are
            // cleared instead of a new copy being stacked on top.
            starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(starter)
        }
    }
}
