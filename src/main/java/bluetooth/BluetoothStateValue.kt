package bluetooth

/** State of the phone's Bluetooth. */
sealed class BluetoothStateValue {
    object On : BluetoothStateValue() { override fun toString() = "On" }
    object Off : BluetoothStateValue() { override fun toString() = "Off" }
    object TurningOn : BluetoothStateValue() { override fun toString() = "TurningOn" }
    object TurningOff : BluetoothStateValue() { override fun toString() = "TurningOff" }
    /** The phone has no Bluetooth. */
    object Unavailable : BluetoothStateValue() { override fun toString() = "Unavailable" }
}
