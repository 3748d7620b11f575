/*
 * Sets up a toolbar-based screen for subclasses, gates actions on network availability and holds
 * one progress dialog to close later. During onCreateActivity it sets the toolbar title from the
 * subclass and makes the toolbar the action bar. The toolbar's back arrow finishes the screen.
 * Subclasses call registerProgressDialog, and onDestroy dismisses whatever dialog was registered
 * last.
 */
package com.ut.eld.view.dutystatus

import android.app.ProgressDialog
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar

import com.ut.eld.R
import com.ut.eld.view.AbsActivity

abstract class AbsEldToolbarActivity: AbsActivity() {

    private var pd: ProgressDialog? = null

    /**
     * Subclasses return a string resource id for the toolbar title; returning -1 leaves the title
     * view's existing text unchanged.
     */
    @StringRes
    abstract fun onRequestToolbarTitle(): Int

    override fun onCreateActivity() {
        super.onCreateActivity()
        setupToolbar()
    }

    /**
     * The block runs only when the app reports a network; otherwise a short toast appears and the
     * block is dropped, not queued for later.
     */
    fun doWithNetwork(function: () -> Unit) {
        val app = app
        if (app.isNetworkAvailable()) {
            function()
        } else {
            Toast.makeText(this, R.string.connection_lost, Toast.LENGTH_SHORT).show()
        }
    }

    // SHOW CURRENT TIME
    fun showTime(time: String) {
        findViewById<TextView>(R.id.clock).text = time
    }

    // SETUP TOOLBAR
    private fun setupToolbar() {
        onRequestToolbarTitle().let {
            if (it != -1) {
                findViewById<TextView>(R.id.toolbarTitle).setText(it)
            }
        }
        setSupportActionBar(findViewById(R.id.toolBar))
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The navigation click hides the keyboard before finishing, so it does not stay open over
        // the previous screen.
        findViewById<Toolbar>(R.id.toolBar).setNavigationOnClickListener(View.OnClickListener {
                hideKeyboard()
                finish()
            }
        )
    }

    // REGISTER A PROGRESS DIALOG TO DISMISS IT
    open fun registerProgressDialog(pd: ProgressDialog?) {
        // Only one dialog reference is kept; registering a new one replaces the old reference
        // without dismissing the old dialog.
        this.pd = pd
    }

    // DISMISS PD IF SHOWED
    fun dismissProgressDialog() {
        pd?.dismiss()
    }

    // DISMISS PD IF SHOWED
    override fun onDestroy() {
        super.onDestroy()
        dismissProgressDialog()
    }
}
