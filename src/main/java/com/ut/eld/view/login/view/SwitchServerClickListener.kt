/*
 * Opens the server-switch screen from the login activity whenever the attached view is clicked.
 */
package com.ut.eld.view.login.view

import android.view.View

import com.ut.eld.view.settings.SwitchServerActivity

internal class SwitchServerClickListener constructor(private val activity: LoginActivity) :
    View.OnClickListener {

    override fun onClick(v: View) {
        SwitchServerActivity.start(activity)
    }
}
