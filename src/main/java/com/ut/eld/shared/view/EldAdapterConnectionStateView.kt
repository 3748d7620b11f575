/*
 * Shows the ELD adapter's connection state as a colored text banner, driven by calls to
 * setDeviceState. Each new state sets the background color, text and visibility. Connected instead
 * posts a runnable on the main looper that hides the banner after CONNECTED_DELAY. Every other
 * state, and detaching from the window, cancels that pending hide. The current state survives
 * recreation through SavedState, and on restore a Connected state comes back hidden without
 * replaying the banner.
 */
package com.ut.eld.shared.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.ut.eld.R
import com.ut.eld.view.Loggable
import connection.ConnectionState

class EldAdapterConnectionStateView(context: Context, attrs: AttributeSet) :
    AppCompatTextView(context, attrs), Loggable {
    /**
     * Starts at NA, and because setDeviceState ignores repeats, an early call with NA leaves the
     * view as the layout inflated it.
     */
    private var eldDeviceState = ConnectionState.NA
    /**
     * Bound to the main looper, so the hide runnable runs on the UI thread.
     */
    private val connectedHandler = Handler(Looper.getMainLooper())
    private val connectedRunnable: Runnable = Runnable {
        visibility = View.GONE
        log("isVisible = false")
    }

    private fun cancelConnectedRunnable() {
        connectedHandler.removeCallbacks(connectedRunnable)
    }

    /**
     * Only sets the background color from the given color resource; no progress indicator is
     * involved.
     */
    private fun setProgress(@ColorRes colorId: Int) {
        setBackgroundColor(ContextCompat.getColor(context, colorId))
    }

    /**
     * Drops a pending hide so it cannot run against a view that has left the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelConnectedRunnable()
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        val savedState: SavedState? = state as? SavedState
        super.onRestoreInstanceState(savedState?.superState)
        // A null or foreign state falls back to NA.
        val restoredState = savedState?.state ?: ConnectionState.NA
        // A restored Connected state stays hidden instead of showing the banner again
        if (restoredState != ConnectionState.Connected) {
            setDeviceState(restoredState)
        } else {
            // Setting the field directly skips the Connected branch, so no text change or delayed
            // hide is scheduled, and a later Connected call is ignored as a repeat.
            eldDeviceState = ConnectionState.Connected
            visibility = View.GONE
        }

        log("onRestoreInstanceState: restoredState $restoredState eldDeviceState $eldDeviceState")
    }

    override fun onSaveInstanceState(): Parcelable {
        log("onSaveInstanceState")
        return SavedState(
            superState = super.onSaveInstanceState(),
            state = eldDeviceState
        )
    }

    fun setDeviceState(deviceState: ConnectionState) {
        log("setDeviceState $deviceState")
        // Repeated states are ignored, which also keeps a second Connected from restarting the
        // pending hide timer.
        if (eldDeviceState != deviceState) {
            eldDeviceState = deviceState
            when (deviceState) {
                ConnectionState.Scanning -> {
                    cancelConnectedRunnable()
                    setProgress(R.color.eldDeviceStateСonnecting)
                    visibility = View.VISIBLE
                    setText(R.string.scanning)
                }
                ConnectionState.Connecting -> {
                    cancelConnectedRunnable()
                    setProgress(R.color.eldDeviceStateСonnecting)
                    visibility = View.VISIBLE
                    setText(R.string.connecting)
                }
                // Visibility is left as it was: a banner showing Connecting turns green, reads
                // connected and disappears 2000 ms later, while a hidden banner stays hidden.
                ConnectionState.Connected -> {
                    setProgress(R.color.colorGreen)
                    cancelConnectedRunnable()
                    // Hide the banner shortly after a successful connection
                    connectedHandler.postDelayed(connectedRunnable, CONNECTED_DELAY)
                    setText(R.string.connected)
                }
                // These three states share one look, so the warning stays up until another state
                // arrives.
                ConnectionState.Disconnected, ConnectionState.Disabled, ConnectionState.NA -> {
                    cancelConnectedRunnable()
                    visibility = View.VISIBLE
                    setProgress(R.color.eldDeviceStateDisconnected)
                    setText(R.string.eld_not_connected)
                }
                // Shown green like Connected but without the timed hide, so it stays until the
                // next state.
                ConnectionState.EldRecordsRetrieval -> {
                    cancelConnectedRunnable()
                    setProgress(R.color.colorGreen)
                    visibility = View.VISIBLE
                    setText(R.string.eld_records)
                }
                else -> {}
            }
        }
    }

    private class SavedState : View.BaseSavedState {
        val state: ConnectionState

        constructor(superState: Parcelable?, state: ConnectionState) : super(superState) {
            this.state = state
        }

        /**
         * Fields must be read in the same order writeToParcel writes them: the view's own, then
         * the connection state.
         */
        constructor(parcel: Parcel) : super(parcel) {
            state = parcel.readSerializable() as ConnectionState
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeSerializable(state)
        }

        /**
         * Parcelable requires this CREATOR so the framework can rebuild SavedState from a parcel
         * during restore.
         */
        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                return SavedState(parcel)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * Milliseconds between reaching Connected and hiding the banner, which is two seconds.
         */
        private const val CONNECTED_DELAY = 2000L
    }
}
