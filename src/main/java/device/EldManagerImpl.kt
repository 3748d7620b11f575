package device

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.notification.EldDevicesListener
import com.ut.eld.shared.Logger
import connection.ConnectionState
import vehicle.DeviceMode
import vehicle.MotionState

/**
 * Listens to what DevicesService reports about the adapter (App hands it out as the
 * EldDevicesListener): keeps the truck's motion state, refreshes the screens on adapter and engine
 * changes, and opens the driving screen when the truck starts moving ([DRIVING_SPEED] mph or more
 * with the adapter connected). Driving ends, and the driving screen is told to close, when the
 * speed drops to 0, the engine stops or the adapter goes away.
 */
class EldManagerImpl(
    private val appListener: AppNotificationListener,
    private val motionRepository: TruckMotionStateRepository,
) : EldManager, EldDevicesListener {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var context: Context? = null

    @Volatile private var connectionState: ConnectionState = ConnectionState.NA
    @Volatile private var engineState: DeviceMode = DeviceMode.Na
    @Volatile private var speed: Float = 0f
    @Volatile private var odometer: Float = 0f
    @Volatile private var engineHours: Float = 0f
    @Volatile private var driving = false

    override fun init(context: Context) {
        this.context = context.applicationContext
        invalidate()
    }

    override fun invalidate() {
        connectionState = ConnectionState.NA
        engineState = DeviceMode.Na
        speed = 0f
        odometer = 0f
        engineHours = 0f
        driving = false
        motionRepository.clear()
    }

    override fun onDeviceStateChanged(state: ConnectionState) {
        if (connectionState == state) return
        connectionState = state
        if (state != ConnectionState.Connected) stopDriving()
        notifyViews()
    }

    override fun onEngineHoursChanged(engineHours: Float) {
        this.engineHours = engineHours
    }

    override fun onEngineStateChanged(mode: DeviceMode) {
        if (engineState == mode) return
        engineState = mode
        if (mode == DeviceMode.PowerOff) stopDriving()
        notifyViews()
    }

    override fun onOdometerChanged(odometer: Float) {
        this.odometer = odometer
    }

    override fun onSpeedChanged(speed: Float) {
        this.speed = speed
        when {
            speed >= DRIVING_SPEED && connectionState == ConnectionState.Connected && engineState != DeviceMode.PowerOff -> {
                motionRepository.save(MotionState.InMotion)
                if (!driving) {
                    driving = true
                    Logger.logToFileDriving(TAG, "driving started at $speed mph, odometer $odometer")
                    mainHandler.post { appListener.startDriving() }
                }
            }
            speed <= 0f -> stopDriving()
        }
    }

    private fun stopDriving() {
        motionRepository.save(MotionState.Na)
        if (driving) {
            driving = false
            Logger.logToFileDriving(TAG, "driving stopped, odometer $odometer")
            notifyViews()
            // The screens' base (AbsActivity) hears it as finishDriving: the driving screen closes.
            context?.let {
                LocalBroadcastManager.getInstance(it).sendBroadcast(
                    Intent("com.ut.eld.driving.state").putExtra("com.ut.eld.engine.finish.driving", true)
                )
            }
        }
    }

    private fun notifyViews() {
        mainHandler.post {
            appListener.sendUpdateViewsBroadcast()
        }
    }

    companion object {
        private const val TAG = "EldManager"
        const val DRIVING_SPEED = 5f
    }
}
