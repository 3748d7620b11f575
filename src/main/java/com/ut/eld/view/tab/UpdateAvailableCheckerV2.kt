package com.ut.eld.view.tab

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.ut.eld.App
import com.ut.eld.R

/**
 * Shows the blocking update dialog while App's ForceUpdateUseCase says this build is below the
 * minimum version; the dialog is handed back so the screen can dismiss it when it pauses.
 */
object UpdateAvailableCheckerV2 {

    fun checkForUpdates(activity: Activity, onDialogShown: (AlertDialog) -> Unit) {
        if (!App.getInstance().forceUpdateUseCase.isUpdateRequired()) return
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.update_required_title)
            .setMessage(R.string.update_required_message)
            .setCancelable(false)
            .setPositiveButton(R.string.update) { _, _ ->
                try {
                    activity.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}"))
                    )
                } catch (e: ActivityNotFoundException) {
                    // No store opens the link: the update stays required, so the dialog comes back.
                    checkForUpdates(activity, onDialogShown)
                }
            }
            .show()
        onDialogShown(dialog)
    }
}
