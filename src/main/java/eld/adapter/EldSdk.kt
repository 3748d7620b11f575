package eld.adapter

import android.content.Context

/**
 * Entry point of the adapter layer that App builds once (App.getAdapterManager()). It opens the
 * adapter flags and routes the layer's log lines (Logger2) to the writers DevicesService adds.
 */
class EldSdk(context: Context) {

    init {
        FeatureFlags.init(context)
    }

    fun addLogWriter(writer: LogWriter) {
        Logger2.addWriter(writer)
    }

    fun removeLogWriter(writer: LogWriter) {
        Logger2.removeWriter(writer)
    }

    /** The driver and vehicle the adapters work for; kept for the adapters' own records. */
    fun setIds(driverId: String?, vehicleId: String?) {
        FeatureFlags.setIds(driverId, vehicleId)
        Logger2.logDevice("EldSdk", "setIds driver=$driverId vehicle=$vehicleId")
    }
}
