/*
 * Base activity that defers all screen setup until a session check passes. onCreate first calls
 * onInit, then passes SessionChecker.checkIsSession a callback that does the rest. That callback
 * requests a full-screen untitled window, records the orientation and assigns app. It then
 * inflates the subclass's layout, wires the toolbar and finally calls onInflated. The remaining
 * helpers act on views found by fixed ids (toolbar, toolbar_title, frame, recycler_view,
 * progress_bar) for toasts, dialogs, progress and empty-state display.
 */
package com.ut.eld.shared

import android.app.ProgressDialog
import android.content.res.Configuration
import android.os.Bundle
import android.util.AndroidRuntimeException
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.LayoutRes
import androidx.annotation.NavigationRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.data.SessionChecker
import com.ut.eld.invisible
import com.ut.eld.setIsVisible
import com.ut.eld.view.Loggable
import com.ut.eld.visible

abstract class AbsActivityKt : AppCompatActivity(), Loggable {

    /**
     * Assigned inside the session callback in onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var app: App

    private var progressDialog: ProgressDialog? = null

    /**
     * Starts as LANDSCAPE and is switched to PORTRAIT in onCreate for any configuration
     * orientation other than landscape, including undefined.
     */
    protected var screenOrientation = ScreenOrientation.LANDSCAPE
        protected set

    /**
     * Tracks the empty-state view currently added to frame so it can be removed before
     * re-inflating or when hiding.
     */
    private var noDataView: View? = null

    @get:LayoutRes
    abstract val layout: Int

    /**
     * An override returning null makes setNoDataViewVisible do nothing at all.
     */
    @LayoutRes
    open fun getNoDataLayout(): Int? = R.layout.item_no_data_default

    private fun makeToast(@StringRes message: Int) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun makeToast(message: String?) {
        // Null or empty messages are dropped rather than shown as a blank toast.
        if (message.isNullOrEmpty())
            return
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun toolbarInit() {
        val toolbar: Toolbar? = findViewById(R.id.toolbar)
        val appbarlayout: AppBarLayout? = findViewById(R.id.appbarlayout)
        // The app bar gets its elevation even on screens that have no toolbar.
        appbarlayout?.let { ViewCompat.setElevation(it, 5f) }
        // Screens without an R.id.toolbar view skip action bar setup entirely.
        if (toolbar == null) return
        val view = findViewById<TextView>(R.id.toolbar_title)
        setSupportActionBar(toolbar)
        // The action bar's current title is copied into the custom toolbar_title view, then the
        // built-in title is hidden so it is not shown twice.
        supportActionBar!!.let {
            it.setDisplayHomeAsUpEnabled(true)

            //get a title
            val title = it.title
            if (title != null && title.isNotEmpty()) {
                view.text = title
            }

            it.setDisplayShowTitleEnabled(false)

            it.elevation = 3f
        }
        // The navigation (up) icon routes to onBackPressed.
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    /**
     * Runs function only when app reports a network; otherwise it shows the connection_lost toast
     * and the function is dropped, not queued.
     */
    fun doWithNetwork(function : () -> Unit) {
        if (app.isNetworkAvailable()) {
            function.invoke()
        } else {
            makeToast(R.string.connection_lost)
        }
    }

    protected fun enableToolbarScroll() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The cast requires the toolbar's parent to be an AppBarLayout.
        val paramsToolbar = toolbar.layoutParams as AppBarLayout.LayoutParams
        // The toolbar scrolls off with the content and reappears on any downward scroll.
        paramsToolbar.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the session check and before any content view exists, so overrides must not
        // touch views or app.
        onInit()
        SessionChecker.checkIsSession(this) {
            try{
                // requestWindowFeature must come before setContentView; Android throws
                // AndroidRuntimeException otherwise, which is caught and logged so setup
                // continues.
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            } catch (e: AndroidRuntimeException) {
                logToFile("AndroidRuntimeException while requesting window feature FLAG_FULLSCREEN, FEATURE_NO_TITLE")
            }
            if (this.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                screenOrientation = ScreenOrientation.PORTRAIT
            }
            app = application as App
            setContentView(layout)
            toolbarInit()
            onInflated()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any progress dialog still showing when the activity is destroyed.
        setIsProgressDialogVisible(false)
    }

    abstract fun onInflated()

    open fun onInit() {

    }

    @NavigationRes
    open fun getNavGraphId(): Int = -1

    fun setIsProgressDialogVisible(visible: Boolean) {
        if (visible) {
            // An existing dialog is dismissed first, so repeated true calls leave one dialog
            // rather than a stack.
            progressDialog?.dismiss()
            progressDialog = ProgressDialog.show(this, "", getString(R.string.loading))
            // Not cancelable by the user; only a later call with false closes it.
            progressDialog?.setCancelable(false)
            progressDialog?.show()
        } else {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    fun setNoDataViewVisible(visible: Boolean) {
        getNoDataLayout()?.let {
            if (visible) {
                // Removing the previous empty view first keeps repeated true calls from stacking
                // copies in frame.
                noDataView?.let { v -> findViewById<FrameLayout>(R.id.frame).removeView(v) }
                noDataView = LayoutInflater.from(this).inflate(it, null)
                findViewById<FrameLayout>(R.id.frame).addView(noDataView)
                val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
                recyclerView.invisible()
            } else {
                noDataView?.let {
                    findViewById<FrameLayout>(R.id.frame).removeView(noDataView)
                }
                val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
                recyclerView.visible()
            }
        }
    }

    open fun setProgressBarVisible(visible: Boolean) {
        // Nullable lookup: on screens without progress_bar the call is ignored.
        val progressBar: ProgressBar? = findViewById(R.id.progress_bar)
        progressBar?.setIsVisible(visible)
    }

    fun setToolbarTitle(@StringRes title: Int) {
        val view = findViewById<TextView>(R.id.toolbar_title)
        view?.text = getString(title)
    }

    fun setToolbarTitle(title: String?) {
        val view = findViewById<TextView>(R.id.toolbar_title)
        // A null title clears the text.
        view?.text = title ?: ""
    }

    protected fun showMessage(@StringRes message: Int) {
        showMessage(getString(message))
    }

    fun showMessage(message: String?) {
        if (message.isNullOrEmpty()) return
        makeToast(message)
    }

    protected fun showMessageDialog(s: String?, function : () -> Unit = {}) {
        // For null or empty text no dialog appears, so function never runs.
        if (s.isNullOrEmpty()) return
        AlertDialog.Builder(this)
                .setMessage(s)
                .setPositiveButton(R.string.ok) { _, _ -> function.invoke() }
                .show()
    }

    enum class ScreenOrientation {
        LANDSCAPE, PORTRAIT
    }
}
