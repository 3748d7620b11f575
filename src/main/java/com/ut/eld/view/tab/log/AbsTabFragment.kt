package com.ut.eld.view.tab.log

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewbinding.ViewBinding
import com.ut.eld.AbsFragment
import com.ut.eld.NetworkState
import com.ut.eld.view.AbsActivity

/**
 * Base of MainActivity's tabs: their host screen, the app's push messages and the network state.
 */
abstract class AbsTabFragment<VB : ViewBinding>(
    inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB
) : AbsFragment<VB>(inflate) {

    private var fcmReceiver: BroadcastReceiver? = null

    /** The network came or went; the state at the start is told first. */
    open fun onNetworkStateChanged(state: NetworkState) {
    }

    /** The host screen; null while detached. */
    fun getAbsActivity(): AbsActivity? = activity as? AbsActivity

    /**
     * Listens, until the view is destroyed, for the app's push messages ("action_fcm" local
     * broadcasts); [onReceive] gets their extras.
     */
    fun registerFcmReceiver(onReceive: (Bundle?) -> Unit) {
        unregisterFcmReceiver()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) = onReceive(intent?.extras)
        }
        fcmReceiver = receiver
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, IntentFilter(ACTION_FCM))
    }

    private fun unregisterFcmReceiver() {
        fcmReceiver?.let { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
        fcmReceiver = null
    }

    override fun onDestroyView() {
        unregisterFcmReceiver()
        super.onDestroyView()
    }

    private companion object {
        const val ACTION_FCM = "action_fcm"
    }
}
