package com.ut.eld

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding
import com.ut.eld.view.Loggable

/**
 * Dialog fragment whose content is a view binding. `binding` is valid from onCreateView until
 * onDestroyView.
 */
abstract class AbsBindingDialogFragment<VB : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB
) : DialogFragment(), Loggable {

    private var _binding: VB? = null

    val binding: VB
        get() = _binding ?: throw IllegalStateException("binding is used outside the dialog's view lifecycle")

    /**
     * Null while the dialog is not attached.
     */
    val app: App?
        get() = activity?.application as? App

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Runs [action] only while the network is available; otherwise tells the user it is lost.
     */
    fun doWithNetwork(action: () -> Unit) {
        if (app?.isNetworkAvailable() == true) {
            action.invoke()
        } else {
            context?.let { Toast.makeText(it, R.string.connection_lost, Toast.LENGTH_LONG).show() }
        }
    }
}
