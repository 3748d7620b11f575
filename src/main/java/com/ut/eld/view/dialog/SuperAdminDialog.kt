/*
 * Asks for an admin password and passes it, lowercased, to one of two callbacks chosen by
 * isBlueLink. The flag is kept across recreation through the saved state bundle. If the callback
 * was not set, it is taken from the host activity when it implements AdminCallback.
 */
package com.ut.eld.view.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import databinding.DialogSuperAdminBinding

class SuperAdminDialog : DialogFragment() {
    var isBlueLink = false

    var callback: AdminCallback? = null

    /**
     * Sets both fields on an existing instance; if it is never called, isBlueLink stays false and
     * the callback falls back to the activity.
     */
    fun newInstance(callback: AdminCallback, isBlueLink: Boolean) {
        this.callback = callback
        this.isBlueLink = isBlueLink
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isBlueLink", isBlueLink)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (savedInstanceState != null) {
            // The saved value wins, and the current field is used only as the default when the key
            // is missing.
            isBlueLink = savedInstanceState.getBoolean("isBlueLink", isBlueLink)
        }
        if (callback == null) {
            callback = activity as? AdminCallback
        }
        val binding = DialogSuperAdminBinding.inflate(layoutInflater)
        val alertDialog = MaterialAlertDialogBuilder(requireContext(), theme)
            .setView(binding.root) // Используем биндинг в качестве макета
            .create()
        binding.etPassword.transformationMethod = PasswordTransformationMethod()

        binding.btnCancel.setOnClickListener {
            dismiss()
        }
        binding.btnConfirm.setOnClickListener {
            if (!isBlueLink) {
                // Confirm always dismisses, even when the password is empty or no callback is set.
                callback?.credentialsIOSIX(binding.etPassword.text.toString().lowercase())
            } else {
                callback?.credentialBlueLink(binding.etPassword.text.toString().lowercase())
            }
            dismiss()
        }

        return alertDialog
    }

    interface AdminCallback {
        fun credentialsIOSIX(pass: String)
        fun credentialBlueLink(pass : String)
    }
}
