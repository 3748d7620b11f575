package com.ut.eld.view.bluelink

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.Button
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.wireless.ConfigController
import com.ut.eld.R
import com.ut.eld.shared.AbsActivityKt
import com.ut.eld.shared.Pref

/**
 * The WirelessLink (BlueLink) adapter's configuration screen, opened from Settings behind the
 * super-admin key. While it is open the adapter's ConfigController is in config mode and passes no
 * vehicle data on; Apply flashes the adapter's bus configuration again. The controller reports each
 * step in the blue-link status broadcast, which this screen shows.
 */
class BlueLinkActivity : AbsActivityKt() {

    override val layout: Int
        get() = R.layout.activity_blue_link

    private val statusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val status = intent.getStringExtra(ARG_STATUS)
            findViewById<TextView>(R.id.status).text = status
            findViewById<Button>(R.id.apply).isEnabled =
                status == ConfigController.STATUS_DONE || status == ConfigController.STATUS_FAIL
        }
    }

    override fun onInflated() {
        setToolbarTitle(R.string.blue_link_configuration)
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, IntentFilter(ACTION_STATUS))
        Pref.signal(KEY_INTO_CONFIG_MODE)
        findViewById<Button>(R.id.apply).setOnClickListener {
            it.isEnabled = false
            Pref.signal(KEY_NEW_CONFIG_AVAILABLE)
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver)
        Pref.signal(KEY_OUT_OF_CONFIG_MODE)
        super.onDestroy()
    }

    companion object {
        private const val ACTION_STATUS = "com.ut.eld.action.blue.link.status"
        private const val ARG_STATUS = "arg_blue_link_status_"
        private const val KEY_INTO_CONFIG_MODE = "KEY_INTO_CONFIG_MODE"
        private const val KEY_OUT_OF_CONFIG_MODE = "KEY_OUTO_CONFIG_MODE"
        private const val KEY_NEW_CONFIG_AVAILABLE = "KEY_NEW_CONFIG_AVAILABLE"

        fun launch(context: Context) {
            context.startActivity(Intent(context, BlueLinkActivity::class.java))
        }
    }
}
