/*
 * Lets the user view, clear or set the MAC address of the default device kept in Pref. A view
 * binding is wrapped in a Material alert dialog, and the label shows the stored MAC or a lowercase
 * "unavailable" text when no device is defined. Reset and a valid save both write Pref and pass
 * the new label text to callBack so the host can refresh its own view.
 */
package com.ut.eld.view.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ut.eld.R
import com.ut.eld.data.repository.MacRepo
import databinding.DialogDeviceAddressBinding
import com.ut.eld.shared.Pref

class DeviceAddressDialog : DialogFragment() {

    var callBack: AddressCallBack? = null

    /**
     * Despite its name, it returns nothing and creates no instance; it only sets callBack on an
     * existing dialog.
     */
    fun newInstance(callBack: AddressCallBack) {
        this.callBack = callBack
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = DialogDeviceAddressBinding.inflate(layoutInflater)
        val alertDialog = MaterialAlertDialogBuilder(requireContext(), theme)
            .setView(binding.root)
            .create()

        binding.tvMacAddress.text =
            if (!Pref.isDeviceDefinite()) getString(R.string.unavailable).lowercase()
            else Pref.getDeviceMac()

        binding.btnCancel.setOnClickListener { dismiss() }

        binding.btnReset.setOnClickListener {
            // Reset clears the stored MAC to an empty string and leaves the dialog open, unlike
            // save and cancel.
            Pref.setDeviceMac("")
            callBack?.uiMacAddressUpdate(getString(R.string.unavailable).lowercase())
            binding.tvMacAddress.text = getString(R.string.unavailable).lowercase()
            Toast.makeText(context, "Default device was reset", Toast.LENGTH_SHORT).show()
        }

        binding.btnSave.setOnClickListener {
            val enteredText = binding.etMacAddress.text?.toString().orEmpty().trim()
            // Blank input skips saving and just dismisses, so saving with nothing typed acts like
            // cancel.
            if (enteredText?.isNotEmpty()!!) {
                // Регулярное выражение для проверки MAC-адреса
                val macRegex = "^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})|([0-9a-fA-F]{4}\\.[0-9a-fA-F]{4}\\.[0-9a-fA-F]{4})$".toRegex()

                // The text is lowercased only for matching, e.g. AA-BB-CC-DD-EE-FF passes, but
                // Pref, MacRepo and the callback receive it exactly as typed.
                if (macRegex.matches(enteredText.lowercase())) {
                    Pref.setDeviceMac(enteredText)
                    MacRepo.saveMac(context?.applicationContext, enteredText)
                    callBack?.uiMacAddressUpdate(enteredText)
                } else {
                    Toast.makeText(context, "Invalid MAC address", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener // Прерываем выполнение метода, если MAC неправильный
                }
            }
            dismiss()
        }

        return alertDialog
    }

    interface AddressCallBack {
        fun uiMacAddressUpdate(txt: String)
    }
}
