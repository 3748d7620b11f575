package com.ut.eld.view

import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.ut.eld.hasBluetoothPermissions

/**
 * Watches the phone's Bluetooth for [service] from construction until [selfDestroy], and turns it
 * on or off for the adapter reconnect policy. The callback hears the state it is registered in, then
 * each change: ON when Bluetooth is on and OFF when it is turning off or off; the transient "turning
 * on" state is not reported.
 */
class BluetoothStatesReceiver(private val service: Service) : Loggable {

    fun interface Callback {
        fun onBluetoothStateChanged(state: BluetoothState)
    }

    private var callback: Callback? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                notifyState(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR))
            }
        }
    }

    init {
        service.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    private fun adapter(): BluetoothAdapter? =
        (service.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    private fun notifyState(state: Int) {
        log("bluetooth state $state")
        when (state) {
            BluetoothAdapter.STATE_ON -> callback?.onBluetoothStateChanged(BluetoothState.ON)
            BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF ->
                callback?.onBluetoothStateChanged(BluetoothState.OFF)
        }
    }

    fun registerCallback(callback: Callback) {
        this.callback = callback
        checkState()
    }

    /** Reports the current state to the callback. */
    fun checkState() {
        notifyState(adapter()?.state ?: BluetoothAdapter.STATE_OFF)
    }

    /** False when the permissions are missing (nothing is done then). */
    @SuppressLint("MissingPermission")
    fun turnOFFifHasBtPermissions(): Boolean {
        if (!service.hasBluetoothPermissions) return false
        @Suppress("DEPRECATION")
        adapter()?.disable()
        return true
    }

    /** False when the permissions are missing (nothing is done then). */
    @SuppressLint("MissingPermission")
    fun turnONifHasBtPermissions(): Boolean {
        if (!service.hasBluetoothPermissions) return false
        @Suppress("DEPRECATION")
        adapter()?.enable()
        return true
    }

    fun selfDestroy() {
        callback = null
        try {
            service.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            log("already unregistered")
        }
    }
}
