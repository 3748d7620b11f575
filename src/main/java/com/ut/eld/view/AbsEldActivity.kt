package com.ut.eld.view

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.shared.DebugView

/**
 * Base of the view-binding screens: inflates the binding, sets it as the content view and then
 * calls onInit and onInflated. `app` and `binding` are valid from onInit on.
 */
abstract class AbsEldActivity<VB : ViewBinding>(
    private val inflate: (LayoutInflater) -> VB
) : AppCompatActivity(), Loggable {

    lateinit var app: App

    lateinit var binding: VB

    /**
     * The debug overlay of the layout, or null when the layout has none.
     */
    protected var debugView: DebugView? = null

    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        app = application as App
        binding = inflate(layoutInflater)
        setContentView(binding.root)
        debugView = findDebugView(binding.root)
        onInit()
        onInflated()
    }

    override fun onResume() {
        super.onResume()
        debugView?.invalidate()
    }

    override fun onDestroy() {
        // Closes an open progress dialog so it never outlives the window.
        setIsProgressDialogVisible(false)
        super.onDestroy()
    }

    /**
     * Runs once, right after the binding became the content view.
     */
    open fun onInit() {
    }

    /**
     * Runs right after onInit.
     */
    open fun onInflated() {
    }

    /**
     * Shows [title] in the layout's `toolbar_title`, or as the window title when there is none.
     */
    fun setToolbarTitle(title: String?) {
        val titleView: TextView? = findViewById(R.id.toolbar_title)
        if (titleView != null) {
            titleView.text = title.orEmpty()
        } else {
            setTitle(title.orEmpty())
        }
    }

    /**
     * Runs [action] only while the network is available; otherwise tells the user it is lost.
     */
    fun doWithNetwork(action: () -> Unit) {
        if (app.isNetworkAvailable()) {
            action.invoke()
        } else {
            showMessage(R.string.connection_lost)
        }
    }

    fun showMessage(@StringRes message: Int) {
        showMessage(getString(message))
    }

    fun showMessage(message: String?) {
        if (message.isNullOrEmpty()) return
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    fun setIsProgressDialogVisible(visible: Boolean) {
        progressDialog?.dismiss()
        progressDialog = null
        if (visible && !isFinishing) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait)).apply {
                setCancelable(false)
            }
        }
    }

    private fun findDebugView(view: View): DebugView? {
        if (view is DebugView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findDebugView(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }
}
