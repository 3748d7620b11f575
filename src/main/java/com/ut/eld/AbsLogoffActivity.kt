package com.ut.eld

import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import com.ut.eld.data.UserData
import com.ut.eld.view.AbsActivity
import com.ut.eld.view.login.view.LoginActivity
import com.ut.eld.view.main.view.LogOutWarningDialog

/**
 * Screen from which the driver can log off (the Up arrow of the vehicle confirmation). Subclasses
 * give their layout in onRequestLayout and set up in onCreateActivity.
 */
abstract class AbsLogoffActivity : AbsActivity() {

    private var logoffDialog: Dialog? = null

    private var logOutWarningDialog: LogOutWarningDialog? = null

    /**
     * True while this screen shows its progress or log-off dialog, so other dialogs wait.
     */
    fun isShowingDialogs(): Boolean =
        logoffDialog?.isShowing == true || logOutWarningDialog?.isShowing == true ||
            progressDialog?.isShowing == true

    /**
     * Asks for confirmation, then logs the driver off on the server and locally and returns to the
     * login screen. A driver who is not off duty is warned instead: he goes off duty or to the
     * sleeper berth as he logs off, or, from the sleeper berth, logs off as he is.
     */
    fun logoff() {
        if (isFinishing || isShowingDialogs()) return
        if (!UserData.getNextQueuedStatus().isOffDuty) {
            logOutWarningDialog = LogOutWarningDialog(this, object : LogOutWarningDialog.LogOutWarningCallback {
                override fun logOutClick() = performLogoff(null)

                override fun onChangeStatus(eldEventType: EldEventType) = performLogoff(eldEventType)
            }).apply { show() }
            return
        }
        logoffDialog = AlertDialog.Builder(this)
            .setMessage(R.string.logoff_confirmation)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { _, _ -> performLogoff(null) }
            .show()
    }

    /** Logs [status] first when one is given. */
    private fun performLogoff(status: EldEventType?) {
        showProgressDialog(R.string.performing_logout)
        EventsManager.logoff(status, "", "", app) {
            runOnUiThread {
                hideProgressDialog()
                if (!isDestroyed) {
                    LoginActivity.launchClearTop(this)
                    finishAffinity()
                }
            }
        }
    }

    override fun onDestroy() {
        logoffDialog?.dismiss()
        logoffDialog = null
        logOutWarningDialog?.dismiss()
        logOutWarningDialog = null
        super.onDestroy()
    }
}
