package com.ut.eld

import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import com.ut.eld.view.AbsActivity
import com.ut.eld.view.login.view.LoginActivity

/**
 * Screen from which the driver can log off (the Up arrow of the vehicle confirmation). Subclasses
 * give their layout in onRequestLayout and set up in onCreateActivity.
 */
abstract class AbsLogoffActivity : AbsActivity() {

    private var logoffDialog: Dialog? = null

    /**
     * True while this screen shows its progress or log-off dialog, so other dialogs wait.
     */
    fun isShowingDialogs(): Boolean =
        logoffDialog?.isShowing == true || progressDialog?.isShowing == true

    /**
     * Asks for confirmation, then logs the driver off on the server and locally and returns to the
     * login screen.
     */
    fun logoff() {
        if (isFinishing || isShowingDialogs()) return
        logoffDialog = AlertDialog.Builder(this)
            .setMessage(R.string.logoff_confirmation)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { _, _ -> performLogoff() }
            .show()
    }

    private fun performLogoff() {
        showProgressDialog(R.string.performing_logout)
        EventsManager.logoff(null, "", "", app) {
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
        super.onDestroy()
    }
}
