package eld.adapter

/**
 * Process-wide facts about the adapter in use: its type, MAC, name and firmware.
 * Written by DevicesService and the adapter wrappers, read by the records and UI code.
 */
object AdapterState {
    @Volatile
    var type: AdapterType = AdapterType.None

    fun getAdapterType(): AdapterType = type

    @Volatile
    var mac: String? = null

    @Volatile
    var deviceName: String = ""

    @Volatile
    private var firmware: String = ""

    @Volatile
    private var v5Adapter = false

    fun getFirmwareVersion(): String = firmware

    fun setFirmwareVersion(version: String?) {
        firmware = version ?: ""
    }

    fun isV5Adapter(): Boolean = v5Adapter

    fun setV5Adapter(v5: Boolean) {
        v5Adapter = v5
    }
}
