/*
 * Sealed link states of one adapter, each naming its AdapterType; only AdapterConnected carries
 * extra data: firmware text and an update flag, empty and false by default.
 */
package states

import eld.adapter.AdapterType

/** Link state of one adapter wrapper (IOSiX, PacificTrack). */
sealed class AdapterState {
    abstract val device: AdapterType

    data class AdapterIdle(override val device: AdapterType) : AdapterState()
    data class AdapterConnecting(override val device: AdapterType) : AdapterState()
    data class AdapterConnected(
        override val device: AdapterType,
        val firmware: String = "",
        val updateAvailable: Boolean = false,
    ) : AdapterState()
    data class AdapterDisconnected(override val device: AdapterType) : AdapterState()
}
