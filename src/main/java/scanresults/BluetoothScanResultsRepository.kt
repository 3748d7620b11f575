package scanresults

import eld.adapter.AdapterType
import state.SharedKeyValueStorage

/**
 * What the Bluetooth scanner learnt (App: bluetoothScanResultsRepository, stored under "btd"): the
 * adapter type of each MAC it found, and the MAC of the adapter it handed out last (the "recent"
 * adapter, preferred on the next scan). DevicesService clears it once an adapter is connected.
 */
class BluetoothScanResultsRepository(private val storage: SharedKeyValueStorage) {

    fun save(mac: String, type: AdapterType) {
        storage.putString(KEY_TYPE_PREFIX + mac, type.name)
    }

    fun typeOf(mac: String): AdapterType? =
        storage.getString(KEY_TYPE_PREFIX + mac).takeIf { it.isNotEmpty() }
            ?.let { name -> AdapterType.values().firstOrNull { it.name == name } }

    fun setRecent(mac: String) {
        storage.putString(KEY_RECENT, mac)
    }

    fun recentMac(): String? = storage.getString(KEY_RECENT).takeIf { it.isNotEmpty() }

    fun forgetRecent() {
        storage.remove(KEY_RECENT)
    }

    /** Forgets the scan results; the recent adapter is kept. */
    fun clear() {
        val recent = recentMac()
        storage.clear()
        if (recent != null) setRecent(recent)
    }

    companion object {
        private const val KEY_TYPE_PREFIX = "type_"
        private const val KEY_RECENT = "recent_mac"
    }
}
