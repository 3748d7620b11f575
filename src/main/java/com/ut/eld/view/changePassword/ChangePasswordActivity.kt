/*
 * Screen for changing the account password. A Save tap clears old errors and checks both fields
 * locally, then sends ChangePasswordParams, as a request body plus checksum, from the network
 * executor. On success, the new password is written to the local database before the screen
 * closes. On failure, the server message is shown and Save is re-enabled. All view updates from
 * the background work go back through runOnUiThread.
 */
package com.ut.eld.view.changePassword

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.textfield.TextInputLayout
import com.ut.eld.R
import com.ut.eld.RealmProvider
import com.ut.eld.api.Resource
import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.body.ChangePasswordParams
import com.ut.eld.data.db.DBManager
import com.ut.eld.shared.AbsActivityKt
import com.ut.eld.shared.PasswordValidator
import com.ut.eld.threading.AppExecutors

class ChangePasswordActivity : AbsActivityKt() {

    override val layout: Int
        get() = R.layout.activity_change_password

    /**
     * Tags every log line from this screen so its entries can be filtered.
     */
    override fun log(msg : String) : Unit {
        super.log("[CHANGE_PASSWORD] :: $msg")
    }

    override fun onInflated() : Unit {
        setToolbarTitle(R.string.change_password)
        findViewById<Button>(R.id.save).setOnClickListener {
            // Checks run in order, and each return@doWithNetwork stops at the first failure, so at
            // most one field error shows per tap.
            doWithNetwork {
                // Clears errors from a previous attempt before checking again.
                findViewById<TextInputLayout>(R.id.til_current_password).setError("")
                findViewById<TextInputLayout>(R.id.til_new_password).setError("")
                // Both strings are read on the UI thread and captured by the background runnable.
                var currentPassword : String = findViewById<AppCompatEditText>(R.id.et_current_password).getText().toString()
                var newPassword : String = findViewById<AppCompatEditText>(R.id.et_new_password).getText().toString()
                if (currentPassword.isEmpty()) {
                    findViewById<TextInputLayout>(R.id.til_current_password).setError(getString(R.string.empty_current_password))
                    return@doWithNetwork
                }
                if (newPassword.isEmpty()) {
                            findViewById<TextInputLayout>(R.id.til_new_password).setError(getString(R.string.empty_new_password))
                            return@doWithNetwork
                        }
                // The strength check runs only after the empty check, so an empty field gets its
                // own message.
                if (!PasswordValidator.isPasswordStrong(newPassword)) {
                    findViewById<TextInputLayout>(R.id.til_new_password).setError(getString(R.string.password_week))
                    return@doWithNetwork
                }
                // Showing progress and disabling Save blocks repeat submissions while the request
                // is running. The failure branch restores both; the success branch finishes the
                // activity instead.
                setIsProgressDialogVisible(true)
                findViewById<Button>(R.id.save).setEnabled(false)
                log("start request")
                AppExecutors.instance.getNetworkIO().execute(java.lang.Runnable { ->
                    var params : ChangePasswordParams? = ChangePasswordParams()
                    params!!.setCurrent(currentPassword)
                    params!!.setNew(newPassword)
                    // The request body and the checksum are built from the same params, and the
                    // call runs on the network executor, off the UI thread.
                    var resource = Resource.fromCall(RetrofitManager.getApi()!!.changePassword(params!!.toRequestBody(), params!!.buildCheckSum()))
                    log(resource!!.inspect())
                    if (resource!!.isSuccessfull()) {
                        // The locally stored password changes only after the server reports
                        // success.
                        RealmProvider.readOnlyTransaction {
                            DBManager.updatePassword(it, newPassword)
                        }
                        runOnUiThread(java.lang.Runnable { ->
                            setIsProgressDialogVisible(false)
                            Toast.makeText(this@ChangePasswordActivity, R.string.password_changed, Toast.LENGTH_LONG).show()
                            finish()
                        })
                    } else {
                        runOnUiThread(java.lang.Runnable { ->
                            setIsProgressDialogVisible(false)
                            // Shows the server's message and re-enables Save so the user can
                            // retry.
                            showMessage(resource!!.message)
                            findViewById<Button>(R.id.save).setEnabled(true)
                        })
                    }
                })
            }
        }
        findViewById<Button>(R.id.cancel).setOnClickListener {
            // Cancel behaves the same as Back.
            onBackPressed()
        }
    }

    companion object {

        /**
         * Starts the screen with no extras; it needs no input.
         */
        fun launch(activity : Activity) : Unit {
            activity.startActivity(Intent(activity, ChangePasswordActivity::class.java))
        }
    }
}
