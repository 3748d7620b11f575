package com.ut.eld

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewbinding.ViewBinding
import com.ut.eld.view.Loggable

/**
 * Base fragment of both kinds of screens:
 * - binding screens pass the binding's inflate function (`AbsFragment<XBinding>(XBinding::inflate)`)
 *   and use `binding`;
 * - layout screens use the no-argument constructor (`AbsFragment<ViewBinding>()`) and return
 *   their layout from [getLayout]; they have no `binding`.
 * After the view is created, [onInit] runs and then [onInflated].
 */
abstract class AbsFragment<VB : ViewBinding>(
    private val inflate: ((LayoutInflater, ViewGroup?, Boolean) -> VB)?
) : Fragment(), Loggable {

    constructor() : this(null)

    private var _binding: VB? = null

    val binding: VB
        get() = _binding ?: throw IllegalStateException("binding is used outside the view lifecycle or by a layout screen")

    val app: App
        get() = requireActivity().application as App

    private var progressDialog: ProgressDialog? = null

    private var hosRefreshedReceiver: BroadcastReceiver? = null

    /**
     * The layout of a screen without binding; unused when an inflate function was given.
     */
    @LayoutRes
    open fun getLayout(): Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflate ?: return inflater.inflate(getLayout(), container, false)
        return inflate(inflater, container, false).also { _binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onInit()
        onInflated()
    }

    override fun onDestroyView() {
        hosRefreshedReceiver?.let { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
        hosRefreshedReceiver = null
        setProgressDialogVisible(false)
        super.onDestroyView()
        _binding = null
    }

    open fun onInit() {
    }

    open fun onInflated() {
    }

    /**
     * Makes the view's `toolbar` go back on its navigation button.
     */
    fun initToolbar() {
        view?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            requireActivity().onBackPressed()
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

    fun setProgressDialogVisible(visible: Boolean, message: String? = null) {
        progressDialog?.dismiss()
        progressDialog = null
        val context = context ?: return
        if (visible) {
            progressDialog = ProgressDialog.show(context, "", message ?: getString(R.string.please_wait)).apply {
                setCancelable(false)
            }
        }
    }

    fun showMessage(@StringRes message: Int, onOk: (() -> Unit)? = null) {
        showMessage(getString(message), onOk)
    }

    /**
     * Without [onOk] the message is a toast; with it, a dialog whose OK runs [onOk]. A null or
     * empty message shows nothing and never runs [onOk].
     */
    fun showMessage(message: String?, onOk: (() -> Unit)? = null) {
        val context = context ?: return
        if (message.isNullOrEmpty()) return
        if (onOk == null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        } else {
            AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok) { _, _ -> onOk.invoke() }
                .show()
        }
    }

    /**
     * Listens, until the view is destroyed, for the HOS service's "refreshed" broadcast: runs
     * [onRefreshed] and, when the refresh answered a request, [onHosServiceCompletedCalculation].
     */
    fun registerHosRefreshedReceiver(onRefreshed: () -> Unit) {
        hosRefreshedReceiver?.let { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                onRefreshed.invoke()
                intent?.getStringExtra(ARG_REQUEST_KEY)?.let { onHosServiceCompletedCalculation(it) }
            }
        }
        hosRefreshedReceiver = receiver
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, IntentFilter(ACTION_HOS_REFRESHED))
    }

    open fun onHosServiceCompletedCalculation(requestKey: String) {
    }

    companion object {
        private const val ACTION_HOS_REFRESHED = "ACTION_HOS_REFRESHED"
        private const val ARG_REQUEST_KEY = "ARG_REQUEST_KEY"
    }
}
