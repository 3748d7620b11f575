package com.ut.eld.shared

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.ut.eld.R

object DialogsUtil {

    /**
     * A dialog with no title and a transparent window whose whole content is [view]; the caller
     * shows it.
     */
    @JvmStatic
    fun createDialog(view: View): Dialog = Dialog(view.context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(view)
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Shows a dialog that can only be closed by its OK button, which runs [onOk].
     */
    @JvmStatic
    fun showConfirmationDialog(
        context: Context,
        @StringRes title: Int,
        @StringRes message: Int,
        onOk: DialogInterface.OnClickListener
    ): AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(R.string.ok, onOk)
        .show()

    /**
     * Shows a progress dialog that cannot be cancelled; the caller dismisses it.
     */
    @JvmStatic
    fun showProgress(context: Context, @StringRes title: Int, @StringRes message: Int): ProgressDialog =
        ProgressDialog.show(context, context.getString(title), context.getString(message), true, false)

    /**
     * Asks whether to go on without the mechanic's signature: [positive] skips it, [negative]
     * does not.
     */
    @JvmStatic
    fun showSkipSignaturedialog(
        context: Context,
        positive: DialogInterface.OnClickListener,
        negative: DialogInterface.OnClickListener
    ): AlertDialog = AlertDialog.Builder(context)
        .setTitle(R.string.skip_mechanic_signature_title)
        .setMessage(R.string.skip_mechanic_signature_message)
        .setCancelable(false)
        .setPositiveButton(R.string.skip, positive)
        .setNegativeButton(R.string.cancel, negative)
        .show()
}
