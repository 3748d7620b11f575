/*
 * Collects fused location fixes while the service is started and stores them in Realm in batches
 * on a background HandlerThread. The first start command requests high-accuracy updates on the
 * main looper. Each callback appends fixes to a list guarded by a lock, and at 30 entries a
 * message asks the handler thread to copy, clear and write them in one transaction. A start
 * command carrying ARG_STOP removes updates, marks the service as stopping and flushes the list.
 * The handler then posts stopSelf to the main thread after its write, and onDestroy shuts the
 * handler thread down.
 */
package com.ut.eld.services

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Process
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.ut.eld.RealmProvider
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.shared.Logger
import com.ut.eld.threading.AppExecutors
import com.ut.eld.view.Loggable

/**
 * A service to get and save locations!
 */
class LocationService : Service(), Loggable {

    /**
     * All three are assigned in onCreate, which runs before onStartCommand and onDestroy use them.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback
    private lateinit var locationRequest: LocationRequest

    /**
     * The location cache! We save all new entries here and save them to db on ARG_STOP or when the cache holds 30 entries
     */
    private val pendingLocations = ArrayList<Location>()

    /**
     * Service thread for processing
     */
    private var handlerThread: HandlerThread? = null

    /**
     * Set to null by stopAll, so a send after that is dropped by the safe call.
     */
    private var serviceHandler: ServiceHandler? = null

    /**
     * check if service is getting locations or not.
     */
    private var started: Boolean = false

    /**
     * We need to mark the service is still inserting before stopping it
     */
    private var inserting: Boolean = false

    /**
     * The stopping flow
     */
    private var stopping: Boolean = false

    /**
     * Runs at construction, before onCreate, so the handler thread exists for the whole life of
     * the service until stopAll quits it.
     */
    init {
        initServiceThread()
    }

    private fun initServiceThread() {
        // Background priority keeps the database writes from competing with the main thread.
        handlerThread = HandlerThread(HandlerThread::class.java.getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND)
        handlerThread!!.start()
        serviceHandler = ServiceHandler(handlerThread!!.looper)
    }

    private inner class ServiceHandler(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            // Only the presence of the key matters. The batch is taken from pendingLocations
            // itself, not from the bundle.
            if (msg.data.containsKey("ARG_LOCATIONS")) {
                log("handleMessage: save locations -> " + pendingLocations.size)
                // One transaction for the whole batch. The list is copied and cleared before the
                // transaction block.
                val batch = synchronized(pendingLocations) {
                    // Copying and clearing under the lock lets the main-thread callback keep
                    // appending while the transaction runs. Fixes that arrive after the copy wait
                    // for the next batch.
                    ArrayList(pendingLocations).also { pendingLocations.clear() }
                }
                RealmProvider.writeReadTransaction { realm ->
                    for (location in batch) {
                        val eldLocation = ELDLocation()
                        eldLocation.location = location
                        // Each fix is wrapped in a new ELDLocation and copied into Realm, giving
                        // one row per fix.
                        realm.copyToRealm(eldLocation)
                    }
                    log("handleMessage: locations inserted!")
                }
                // mark we done with the inserting
                inserting = false
                // stop the service once the pending locations are saved
                if (stopping) {
                    // stopSelf is posted to the main thread, and the onDestroy that follows quits
                    // this handler thread.
                    AppExecutors.mainThread().execute {
                        stopSelf()
                        log("handleMessage: Stop self called!")
                    }
                }
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        log("onCreate")
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // Asks for a fix about every 10 s and accepts them as often as every 5 s. At 10 s a batch
        // of 30 fills in about 5 minutes; at 5 s it fills in about 2.5 minutes.
        locationRequest = LocationRequest().apply {
            interval = 10000L
            fastestInterval = 5000L
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                locationResult?.let {
                    log("onLocationResult: received ${it.locations.size}, total by now ${pendingLocations.size}")
                    // Callbacks run on the main looper passed in startLocationTracking. The lock
                    // guards the list against the handler thread's copy-and-clear.
                    synchronized(pendingLocations) { pendingLocations.addAll(it.locations) }
                    // One result can hold several fixes, so the size can pass 30. For example, 29
                    // cached plus 3 new gives 32, and all of them go into that batch.
                    if (pendingLocations.size >= 30) {
                        sendLocationsToHandler()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        log("onDestroy. Having Location Cache size ${pendingLocations.size}")
        // Removes updates, drops the handler reference and quits the handler thread before the
        // foreground notification is removed.
        stopAll()
        stopForeground(true)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val msgToLog: String
        // if we are not started yet
        when {
            // A stop request that arrives before tracking has started stops the service without
            // starting tracking.
            !started && intent.hasExtra("ARG_STOP") -> {
                stopSelf()
                msgToLog = "onStartCommand: stop requested while not started"
            }
            !started -> {
                // started is never reset, so later starts without ARG_STOP only log.
                started = true
                ForegroundNotifier.onServiceStarted(this@LocationService)
                startLocationTracking()
                msgToLog = "onStartCommand: starting service"
            }
            intent.hasExtra("ARG_STOP") -> // if the stop is already called just return
                if (!stopping) {
                    // Tracking stops before the flush so no new fixes arrive after the final batch
                    // is requested. The handler sees stopping and calls stopSelf once the write is
                    // done.
                    stopping = true
                    log("onStartCommand: STOP.")
                    stopLocationTracking()
                    // flush cache
                    sendLocationsToHandler()
                    // Returns early, skipping the shared log call at the end of this method.
                    return Service.START_NOT_STICKY
                } else {
                    msgToLog = "onStartCommand: already stopping self!"
                }
            else -> msgToLog = "onStartCommand: service is already started"
        }
        log(msgToLog)
        // START_NOT_STICKY keeps Android from recreating the service after the system kills it.
        return Service.START_NOT_STICKY
    }

    private fun sendLocationsToHandler() {
        // While one batch message is outstanding, further requests are skipped and fixes keep
        // accumulating for the next batch. If a stop arrives then, the outstanding handler run
        // sees stopping and stops the service.
        if (!inserting) {
            inserting = true
            val msg = Message()
            // The list goes into the bundle only as the marker that handleMessage checks for.
            msg.data.putSerializable("ARG_LOCATIONS", pendingLocations)
            serviceHandler?.sendMessage(msg)
        } else {
            log("sendLocationsToHandler: already inserting")
        }
    }

    @SuppressLint("MissingPermission")
    private fun startLocationTracking() {
        log("startLocationTracking")
        // GPS must be on and fine-location permission granted. Otherwise the service stops itself
        // and logs to file instead of requesting updates.
        when {
            LocationChecks.isGpsEnabled(this) -> when {
                LocationChecks.hasPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) -> {
                    log("startLocationTracking: requesting location updates")
                    // Updates are delivered on the main looper, so pendingLocations is shared with
                    // the handler thread and is accessed under a lock.
                    fusedLocationClient.requestLocationUpdates(locationRequest,
                            locationCallback,
                            Looper.getMainLooper())
                }
                else -> {
                    stopSelf()
                    logToFile("startLocationTracking: ACCESS_FINE_LOCATION permission denied! Tracking won't start!")
                }
            }
            else -> {
                stopSelf()
                logToFile("startLocationTracking: GPS is off. Tracking won't start!")
            }
        }

    }

    private fun stopAll() {
        // stop tracking
        stopLocationTracking()
        // clean the handler
        serviceHandler = null
        // destroy the Handler thread
        handlerThread?.let {
            it.quit()
            it.interrupt()
            // Clearing the field makes a repeated stopAll skip the thread shutdown.
            handlerThread = null
            Logger.d(TAG, "stopAll :: destroyed HandlerThread")
        }
    }

    private fun stopLocationTracking() {
        // Runs on ARG_STOP and again from onDestroy with the same callback.
        fusedLocationClient.removeLocationUpdates(locationCallback)
        log("stopLocationTracking: done")
    }

    companion object {
        private val TAG = LocationService::class.java.simpleName

        /**
         * Start the tracking
         * @param context - Context
         */
        fun startService(context: Context) {
            val service = Intent(context, LocationService::class.java)
            // The first start begins tracking; later starts without ARG_STOP only log.
            context.startService(service)
        }

        /**
         * Stop the tracking
         * @param context - Context
         */
        fun stopService(context: Context) {
            val service = Intent(context, LocationService::class.java)
            // The stop request goes through startService with an extra rather than stopService.
            // This lets the service flush its cached fixes before it stops itself.
            service.putExtra("ARG_STOP", true)
            context.startService(service)
        }
    }

}
