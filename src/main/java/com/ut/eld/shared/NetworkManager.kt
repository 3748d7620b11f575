package com.ut.eld.shared

import android.content.Context
import android.net.ConnectivityManager

/**
 * Tells whether the device has a connected network.
 */
class NetworkManager(context: Context) {

    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    /**
     * False when there is no ConnectivityManager, no active network, or an active network that is
     * not connected.
     */
    fun isNetworkAvailable(): Boolean = connectivityManager?.activeNetworkInfo?.isConnected == true
}
