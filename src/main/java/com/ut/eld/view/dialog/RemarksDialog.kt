/*
 * Shows a dialog in which the user ticks predefined remarks, loaded from a string array as
 * checkboxes, or types a custom one. The chosen remarks are passed to the callback as one string.
 * The checkbox listener keeps a set of selected remarks, which the save button joins into that
 * string. If nothing is selected or typed, save shows an error instead of returning. When
 * mandatory, the cancel button is hidden and the dialog cannot be cancelled, so the user can only
 * close it by saving.
 */
package com.ut.eld.view.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText

import com.ut.eld.R
import com.ut.eld.setIsVisible

@SuppressLint("InflateParams")
fun showRemarksDialog(
    context: Context,
    mandatory: Boolean,
    function: (remarksStr: String) -> Unit,
): Dialog {
    // A set, so a remark counts once; the joined order follows HashSet iteration, not checkbox
    // order.
    val remarksList = HashSet<String>()

    val dialog = Dialog(context)
    val view = dialog.layoutInflater.inflate(R.layout.dialog_remarks, null)

    val edtCustomRemarks = view.findViewById<EditText>(R.id.edtCustomRemark)
    dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_shape)
    dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

    val chkContainerLeft = view.findViewById<ViewGroup>(R.id.checkBoxcontainerLeft)
    val chkContainerRight = view.findViewById<ViewGroup>(R.id.checkBoxContainerRight)

    val remarks = view.context.resources.getStringArray(R.array.remarks)
    val inflater = LayoutInflater.from(view.context)
    // Toggles the remark stored in the checkbox tag, so the tag must hold the remark string;
    // adding a remark also clears the error on the custom field.
    val checkedAction = CompoundButton.OnCheckedChangeListener { checkBox, _ ->
        val remark = checkBox.tag as String
        if (remarksList.contains(remark)) {
            remarksList.remove(remark)
        } else {
            view.findViewById<EditText>(R.id.edtCustomRemark).error = null
            remarksList.add(remark)
        }
    }
    for ((i, remark) in remarks.withIndex()) {
        val checkBox = inflater.inflate(R.layout.item_checkbox, null) as CheckBox
        checkBox.tag = remark
        checkBox.text = remark
        checkBox.setOnCheckedChangeListener(checkedAction)
        // Alternates columns: five remarks put indices 0, 2 and 4 on the left and 1 and 3 on the
        // right.
        if (i % 2 == 0)
            chkContainerLeft.addView(checkBox)
        else
            chkContainerRight.addView(checkBox)
    }

    view.findViewById<View>(R.id.btnCancel).setIsVisible(!mandatory)
    view.findViewById<View>(R.id.btnCancel).setOnClickListener {
        dialog.dismiss()
    }
    view.findViewById<View>(R.id.btnSave).setOnClickListener {
        val customRemark = edtCustomRemarks.text.toString().trim()
        // Blank or whitespace-only input is ignored; the trimmed text joins the same set as ticked
        // remarks.
        if (!TextUtils.isEmpty(customRemark)) {
            remarksList.add(customRemark)
            view.findViewById<EditText>(R.id.edtCustomRemark).error = ""
        }
        if (remarksList.isNotEmpty()) {
            // Each remark is followed by "; ", so {"A", "B"} yields "A; B; " with a trailing
            // separator.
            val remarksStr = StringBuilder()
            remarksList.forEach {
                remarksStr.append(it).append("; ")
            }
            function(remarksStr.toString())
            dialog.dismiss()
        } else {
            view.findViewById<EditText>(R.id.edtCustomRemark).error = context.getString(R.string.please_add_a_remark)
        }
    }

    dialog.setContentView(view)
    // Matches the hidden cancel button: a mandatory dialog ignores back and outside taps.
    dialog.setCancelable(!mandatory)
    dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

    dialog.window?.setLayout(context.resources.getDimensionPixelSize(R.dimen.warning_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT)
    dialog.show()
    return dialog
}
