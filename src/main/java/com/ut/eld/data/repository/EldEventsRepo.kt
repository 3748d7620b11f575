/*
 * Records ELD events (duty statuses, engine power on/off, intermediate locations and adverse
 * driving conditions) in the Room database and pushes the unsynced ones to the backend through
 * RetrofitModule.eldApi, clearing needSync on success. The public entry points that log an event
 * all end in createAndSaveEvent. That method refreshes UserData, checks the vehicle id and time
 * order, inserts the event, updates the matching UserData "last" field and starts the sync for
 * that type. The read side loads a day's events and passes them through transformEventsToList to
 * build the display list. Shared state includes a duty-status sync throttle timestamp, a flag that
 * stops overlapping intermediate-location syncs, and one display list that is reused on every
 * LiveData emission.
 */
package com.ut.eld.data.repository

import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.os.Looper
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.ut.eld.App
import com.ut.eld.EldEventType
import com.ut.eld.api.Resource
import com.ut.eld.api.body.AdverseDrivingConditionsParams
import com.ut.eld.api.body.BaseEldResponse
import com.ut.eld.api.body.DutyStatusParams
import com.ut.eld.api.body.DutyStatusResponse
import com.ut.eld.api.body.EngineStatusParams
import com.ut.eld.api.body.IntermediateLocationParams
import com.ut.eld.api.body.LogIntermediateLocationResponse
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.api.model.EldEvent
import com.ut.eld.data.UserData
import com.ut.eld.rules.HosService
import com.ut.eld.services.EldCalculationsService
import vehicle.VehicleStats
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Logger
import com.ut.eld.shared.Pref
import com.ut.eld.shared.time.TimeChecker
import com.ut.eld.threading.AppExecutors
import com.ut.eld.threading.LocationFetchTask
import com.ut.eld.view.chat.core.network.RetrofitModule
import com.ut.eld.view.chat.core.room.EldDatabase
import com.ut.eld.view.tab.signredesign.SignRepo
import io.realm.Realm
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

object EldEventsRepo {
  
  /**
   * Minimum gap in milliseconds between two duty-status sync requests, checked against
   * lastDutyStatusEventsSyncMillis in the private syncDutyStatusEvents.
   */
  private const val SYNC_DELAY = 5000L
  
  /**
   * Copy of UserData.dutyStatusTypes taken once, when the object is first initialized.
   */
  private val dutyStatusTypes = UserData.dutyStatusTypes.toList()
  
  /**
   * One shared list that transformEventsList clears and refills on every emission, so every
   * observer of getEventsLiveData receives this same instance; copy it before keeping its
   * contents.
   */
  internal val displayDutyStatusEventsList =
    ArrayList<EldEvent>()
  
  /**
   * Duty-status types plus AdverseDrivingConditions, passed as the type filter of the live display
   * query.
   */
  private val dutyStatusPlusAdc: MutableList<EldEventType> =
    dutyStatusTypes.toMutableList()
      .apply {
        add(EldEventType.AdverseDrivingConditions)
      }
  
  /**
   * Time of the last duty-status sync attempt; -1 means no attempt yet, or a reset by
   * createShutDownStatusAsync, and disables the throttle.
   */
  private var lastDutyStatusEventsSyncMillis = -1L
  
  /**
   * Builds an event from the given location and the current VehicleStats, stores it, and starts
   * the sync for its type. Returns null for NA or when no vehicle is selected. Returns the built
   * event otherwise, including when the time check rejects it.
   */
  internal fun createAndSaveEvent(
    app: App,
    startTime: DateTime,
    value: EldEventType,
    location: ELDLocation?,
    remarks: String,
  ): EldEvent? {
    // Read before the refresh, so the time check and the queued-status resets use the status that
    // was current on entry.
    val lastEvent = UserData.lastDriverStatus
    UserData.refresh(
      Realm.getDefaultInstance(),
      app.database
    )
    // NA means no event: nothing is built and null is returned.
    if (value != EldEventType.NA) {
      val selectedVehicleId = Pref.getSelectedVehicleId()
      // The vehicle id is needed for vehicleId below. The queued status is rolled back to the last
      // status so that logDutyStatusEvent does not block a retry of the same status.
      if (selectedVehicleId.isEmpty()) {
        log(
          "[LOG_ELD_EVENT]: empty vehicle id, is session id? -> ${UserData.isSession}, " +
              "currentVehicle vehicle internalId ${UserData.currentVehicle.internalId}"
        )
        UserData.nextQueuedStatus = lastEvent.type // reset queued status
        return null
      }
      val newEvent = EldEvent()
      newEvent.apply {
        type = value
        // Milliseconds are dropped and seconds are kept, e.g. 12:00:07.450 is stored as
        // 12:00:07.000.
        time = startTime.withMillisOfSecond(0).millis
        this.location = location?.geoCodedName ?: ""
        coordinates = location?.eldFormattedCoordinates ?: ""
        // A 0,0 fix is stored as having no coordinates.
        if (
          coordinates == "0.0, 0.0"
        ) {
          coordinates = ""
        }
        // A null location counts as not automatic.
        isLocationAutomatic = location != null && location.isAutomatic
        notes = remarks.trim()
        odometer = VehicleStats.odometer
        engineHours = VehicleStats.engineHours
        needSync = true
        vehicleId = selectedVehicleId.toLong()
        // For personal conveyance and yard moves, the notes from UserData.settings replace the
        // trimmed remarks.
        if (
          newEvent.type.isPersonalConveyance || newEvent.type.isYardMoves
        ) {
          notes = UserData.settings.notes
        }
      }
      log("[LOG_ELD_EVENT] :: --------")
      log("[LOG_ELD_EVENT] :: APP -> 3.8.2")
      logBatteryLevel(app)
      log("[LOG_ELD_EVENT] :: [${newEvent.type}]")
      log("[LOG_ELD_EVENT] :: [${newEvent.dateTime}]")
      log("[LOG_ELD_EVENT] :: SPEED -> ${VehicleStats.speed}")
      log("[LOG_ELD_EVENT] :: ODOMETER -> ${newEvent.odometer}")
      log("[LOG_ELD_EVENT] :: ENGINE HOURS -> ${newEvent.engineHours}")
      log(
        "[LOG_ELD_EVENT] :: LOCATION -> ${newEvent.location}, " +
            "coordinates: (${newEvent.coordinates}), " +
            "provider(${location?.provider}), isAutomaticLocation ${location?.isAutomatic}"
      )
      log("[LOG_ELD_EVENT] :: --------")
      // Events that start before the last driver status are neither stored nor synced. For
      // example, last 10:05:00 and new 10:04:30 is rejected and the queued status is reset. The
      // comparison uses startTime before its milliseconds are dropped.
      if (startTime.millis < lastEvent.time) {
        log(
          "[CHANGE_STATUS] :: incorrect time values." +
              " Last ${lastEvent.dateTime} is greater than current ${newEvent.dateTime}"
        )
        UserData.nextQueuedStatus = lastEvent.type // reset queued status
      } else {
        // For duty statuses only, a Realm transaction saves the odometer and invalidates
        // signatures for today's home-terminal day key before the Room insert.
        Realm.getDefaultInstance().use { realm ->
          realm.executeTransaction {
            if (newEvent.isDutyStatus()) {
              log("[LOG_ELD_EVENT] $lastEvent")
              ProfileRepo.saveOdometer(
                app.database,
                it,
                UserData.lastDriverStatus,
                newEvent,
                DateTimeUtil.homeTimeNowAsStringKey()
              )
              SignRepo.invalidateSignForDateKeys(
                it,
                DateTimeUtil.homeTimeNowAsStringKey()
              )
            }
          }
        }
        app.database.eldEventsDao()
          .insert(newEvent)
        // Each branch updates its own UserData "last" field and syncs only its own kind of event.
        if (value == EldEventType.IntermediateLocation) {
          UserData.lastIntermediateLocation = newEvent
          syncIntLocations(app.database)
        } else if (value == EldEventType.EnginePowerOn || value == EldEventType.EnginePowerOff) {
          UserData.lastEngineStatus = newEvent
          syncEngineStatuses(app.database)
        } else if (value == EldEventType.AdverseDrivingConditions) {
          UserData.lastAdverseDrivingCondition = newEvent
          //HOS
          HosService.calculateAfterAdverseDriving(app)
          // Adverse driving events are sent only after the pending duty statuses are confirmed.
          // syncDutyStatuses returns true when nothing is pending or when the server returned as
          // many items as were pending.
          val dutySync = syncDutyStatuses(app.database)
          if (dutySync) {
            syncAdverseDrivingConditionsEvents(app.database)
          }
        } else {
          // Any type not matched above, duty statuses included, becomes lastDriverStatus.
          UserData.lastDriverStatus = newEvent
          syncDutyStatusEvents(app.database)
        }
        
        log("[LOG_ELD_EVENT] :: DONE...")
        
        // Only duty-status and adverse-driving events trigger a calculations refresh; engine and
        // intermediate-location events do not.
        if (
          newEvent.type.isDutyStatus || newEvent.type.isAdverseDrivingConditions
        ) {
          EldCalculationsService.startRefresh(app)
        }
      }
      return newEvent
    }
    return null
  }
  
  internal fun log(msg: String) {
    Logger.logToFileNew("EldEventsRepo", msg)
  }
  
  /**
   * isCharging is read only on API 23 and above and is logged as null below that.
   */
  private fun logBatteryLevel(app: App) {
    val batteryManager = app.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
    val isCharging =
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        batteryManager.isCharging
      } else {
        null
      }
    val batLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    log("[BATTERY] :: isCharging $isCharging, level $batLevel%")
  }
  
  /**
   * Sends the given events in one request. If the last attempt was less than SYNC_DELAY ago, it
   * returns null without calling the server, e.g. 3000 ms ago is skipped and 6000 ms ago is sent.
   */
  @WorkerThread
  private fun syncDutyStatusEvents(
    eldDatabase: EldDatabase,
    eventItems: List<EldEvent>
  ): Resource<DutyStatusResponse>? {
    if (lastDutyStatusEventsSyncMillis != -1L) {
      val lastSyncMillisAgo =
        System.currentTimeMillis() - lastDutyStatusEventsSyncMillis
      log("[SYNC] : lastSync was $lastSyncMillisAgo ms ago")
      if (lastSyncMillisAgo < SYNC_DELAY) {
        log("[SYNC] : SKIP sync...")
        return null
      }
    }
    var result: Resource<DutyStatusResponse>?
    val nowUtc = DateTimeUtil.getUtcNowIsoString()
    // The same nowUtc goes into the params and is passed as a separate argument, along with the
    // checksum of the params.
    val params: DutyStatusParams =
      DutyStatusParams(nowUtc, eventItems)
    log("[SYNC] :: " + params.logXmlString())
    result = Resource.fromCall(
      RetrofitModule.eldApi
        .logDutyStatus(
          params.toRequestBody(),
          nowUtc,
          params.buildCheckSum()
        )
    )
    log("[SYNC] :: " + result.inspect())
    // Response items are paired with request events by position: the i-th response item gives the
    // server id and location of the i-th event.
    if (result.isSuccesfullAndHasData()) {
      val statusResultItems =
        result.data!!
          .getStatusItems()
      for (ind in statusResultItems.indices) {
        val responseItem =
          statusResultItems[ind]
        if (!eventItems.isNullOrEmpty()) {
          val item = eventItems[ind]
          item.id = responseItem.id
          item.location = responseItem.location
          item.needSync = false
          log(
            "[SYNC] :: ${item.type} -> DONE! " +
                "->" +
                " ${responseItem.id}, TIME -> ${item.dateTime}"
          )
        }
      }
      // The whole list is written back, including events no response item matched.
      eldDatabase.eldEventsDao()
        .update(eventItems)
    }
    // Stamped after every call that reaches the server, whether it succeeded or failed.
    lastDutyStatusEventsSyncMillis = System.currentTimeMillis()
    return result
  }
  
  /**
   * Unlike duty statuses, engine statuses are marked synced on any successful response, even one
   * without data.
   */
  @WorkerThread
  private fun syncEngineStatuses(
    eldDatabase: EldDatabase,
    engineStatuses: List<EldEvent>
  ): Resource<BaseEldResponse> {
    val nowUtc =
      DateTimeUtil.getUtcNowIsoString()
    val params = EngineStatusParams(nowUtc, engineStatuses)
    log("[LOG_ENGINE_STATUS] : " + params.logXmlString())
    val result = Resource.fromCall(
      RetrofitModule.eldApi.logEngineStatus(
        params.toRequestBody(),
        nowUtc,
        params.buildCheckSum()
      )
    )
    log("[LOG_ENGINE_STATUS] : " + result.inspect())
    if (result.isSuccessfull()) {
      for (engineStatus in engineStatuses) {
        engineStatus.needSync = false
      }
      eldDatabase.eldEventsDao()
        .update(engineStatuses)
      log("[LOG_ENGINE_STATUS] : updated in DB")
    }
    return result
  }
  
  /**
   * True while an intermediate-location request is in flight. The public syncIntLocations sets it
   * under a lock, and the private overload clears it when done.
   */
  @Volatile
  private var isSyncingIntLocations: Boolean = false
  
  /**
   * Sends the given intermediate locations when IntermediateLocationParams keeps any items;
   * otherwise returns null without a request.
   */
  @WorkerThread
  private fun syncIntLocations(
    eldDatabase: EldDatabase,
    locations: List<EldEvent>
  ): Resource<LogIntermediateLocationResponse>? {
    isSyncingIntLocations = true
    var result: Resource<LogIntermediateLocationResponse>? = null
    val nowUtc = DateTimeUtil.getUtcNowIsoString()
    val params =
      IntermediateLocationParams(nowUtc, locations)
    // Checks params.items rather than locations, so the filtering inside
    // IntermediateLocationParams decides whether a request is made.
    if (params.items.isNotEmpty()) {
      log("[LOG_INT_LOCATION] : [SYNC] : " + params.logXmlString())
      result = Resource.fromCall(
        RetrofitModule.eldApi.logIntermediateLocation(
          params.toRequestBody(),
          nowUtc,
          params.buildCheckSum()
        )
      )
      log("[LOG_INT_LOCATION] : [SYNC] : " + result.inspect())
      if (result.isSuccesfullAndHasData()) {
        for (location in locations) {
          location.needSync = false
        }
        eldDatabase.eldEventsDao()
          .update(locations)
        log("[LOG_INT_LOCATION] : [SYNC] : updated in DB")
      }
    }
    // Cleared on both paths, so the next public syncIntLocations call can proceed.
    isSyncingIntLocations = false
    return result
  }
  
  /**
   * Maps each database emission through transformEventsToList into the shared
   * displayDutyStatusEventsList.
   */
  private fun transformEventsList(
    dayStartUtcMs: Long,
    liveData: LiveData<List<EldEvent>>
  ): LiveData<List<EldEvent>> {
    return liveData.map { events ->
      displayDutyStatusEventsList.clear()
      displayDutyStatusEventsList.addAll(
        transformEventsToList(
          events,
          dayStartUtcMs
        )
      )
      displayDutyStatusEventsList
    }
  }
  
  /**
   * Builds the display list for one day. Example with the day starting at 00:00 and events Driving
   * 22:00 (previous day), IntLoc 23:00 (previous day), OnDuty 01:00, OnDuty 02:00, Off 03:00: the
   * result is a clone of the Driving event carrying the 23:00 location data, then OnDuty 01:00,
   * then Off 03:00.
   */
  internal fun transformEventsToList(
    events: List<EldEvent>?,
    dayStartUtcMs: Long
  ): List<EldEvent> {
    val transformedEvents = mutableListOf<EldEvent>()
    
    var lastEvent: EldEvent? = null
    var lastEventType: EldEventType? = null
    
    // Writes into lastEvent, not into the receiver. It is only called on lastEvent, so they are
    // the same object. Empty or non-positive values do not overwrite.
    fun EldEvent.appendToDriving(event: EldEvent) {
      if (event.location.isNotEmpty()) {
        lastEvent?.location = event.location
      }
      if (event.odometer > 0.0) {
        lastEvent?.odometer = event.odometer
      }
      if (event.engineHours > 0.0) {
        lastEvent?.engineHours = event.engineHours
      }
    }
    
    // Duration runs to the next event's start, with the current start clamped to the day start. It
    // is -1 for the last event, or when the next event starts exactly at the day start.
    events?.forEachIndexed { index, evn ->
      val duration =
        (if (index + 1 < events.size &&
          events[index + 1].time != dayStartUtcMs
        ) {
          val currStartMs =
            if (evn.time < dayStartUtcMs) dayStartUtcMs else evn.time
          val nextStartMs =
            events[index + 1].time
          nextStartMs - currStartMs
        } else {
          -1
        })
      // Zero-length events are dropped, e.g. the first of two events with the same time.
      if (duration == 0L) {
        return@forEachIndexed
      }
      // Before the day start, the latest driving event is kept as a candidate (never for AOBRD
      // drivers), intermediate locations fold into it, and other types are appended as they are.
      if (evn.time < dayStartUtcMs) { //fix previous day
        when {
          evn.type.isDriving -> ///CAN BE MULTIPLE DRIVING EVENTS
            if (!UserData.driver.isAOBRD) {
              lastEvent = evn
            }
          evn.type == EldEventType.IntermediateLocation -> {
            if (lastEvent != null) {
              lastEvent?.appendToDriving(evn)
            }
          }
          else -> {
            lastEventType =
              evn.type
            transformedEvents.add(evn)
          }
        }
      } else if (evn.type == EldEventType.IntermediateLocation) {
        if (lastEvent != null) {
          lastEvent?.appendToDriving(evn)
        }
      } else {
        // Compares with the raw previous element of events, not the last added one. OnDuty,
        // IntLoc, OnDuty therefore lists both OnDuty events, while OnDuty 01:00 followed by OnDuty
        // 02:00 lists only the first.
        lastEventType =
          events.getOrNull(
            index - 1
          )
            ?.type ?: EldEventType.NA
        if (lastEventType != evn.type) {
          transformedEvents.add(evn)
        }
      }
    }
    // The pre-day driving candidate goes first, as a clone.
    lastEvent?.let {
      transformedEvents.add(
        0, it.clone()
      )
      lastEvent = null
    }
    return transformedEvents
  }
  
  /**
   * Stores an OnDuty "Mobile Device Shut Down" event on the disk IO executor and resets the
   * throttle so its sync is not skipped. It bypasses createAndSaveEvent, so there is no vehicle-id
   * or time-order check and no UserData update or calculations refresh. The timestamp is taken on
   * the calling thread.
   */
  fun createShutDownStatusAsync(app: App) {
    lastDutyStatusEventsSyncMillis = -1
    val now = DateTimeUtil.utcNowForObjectCreation()
    val nowTerminal = DateTimeUtil.homeTimeNow()
    logBatteryLevel(app)
    log("[SHUTDOWN] :: UTC -> $now")
    log(
      "[SHUTDOWN] :: ${DateTimeUtil.getHomeTerminalTimeZone().getShortName(System.currentTimeMillis())} -> $nowTerminal"
    )
    log(
      "[SHUTDOWN] :: SPEED -> ${VehicleStats.speed} ODOMETER -> ${VehicleStats.odometer}"
    )
    AppExecutors.diskIO()
      .execute {
        val newEvent = EldEvent()
        newEvent.apply {
          type = EldEventType.OnDuty
          time = now.millis
          needSync = true
          odometer = VehicleStats.odometer
          engineHours = VehicleStats.engineHours
          vehicleId = UserData.currentVehicleId
          notes = "Mobile Device Shut Down"
          location = UserData.lastLocation?.geoCodedName ?: ""
          coordinates = UserData.lastLocation?.eldFormattedCoordinates ?: ""
          isLocationAutomatic = true
        }
        app.database.eldEventsDao()
          .insert(newEvent)
        syncDutyStatusEvents(app.database)
        log("[SHUTDOWN] :: SAVED!")
      }
  }
  
  /**
   * One-shot load of duty-status types for a UTC day range, transformed for display.
   */
  fun getDutyStatusEvents(database: EldDatabase, dayStartUtcMs: Long, dayEndUtcMs: Long): List<EldEvent> {
    return getEvents(database, dayStartUtcMs, dayEndUtcMs, dutyStatusTypes)
  }
  
  /**
   * The exact row filter is set by the DAO query. The rows are then collapsed by
   * transformEventsToList using the same day start.
   */
  fun getEvents(
    database: EldDatabase,
    dayStartUtcMs: Long,
    dayEndUtcMs: Long,
    types: List<EldEventType>
  ): List<EldEvent> {
    return transformEventsToList(
      database.eldEventsDao()
        .loadDisplayDutyStatusEventsList(
          UserData.driverId,
          dayStartUtcMs,
          dayEndUtcMs,
          dutyStatusTypes,
          EldEventType.IntermediateLocation,
          types
        ),
      dayStartUtcMs
    )
  }
  
  /**
   * Live version of the day load. Its type filter includes adverse driving conditions, and every
   * emission is the shared display list.
   */
  fun getEventsLiveData(
    app: App,
    dayStartUtcMs: Long,
    dayEndUtcMs: Long
  ): LiveData<List<EldEvent>> {
    log(
      "getEventsLiveData: ${DateTime(
        dayStartUtcMs,
        DateTimeZone.UTC
      )} ${DateTime(dayEndUtcMs, DateTimeZone.UTC)}"
    )
    return transformEventsList(
      dayStartUtcMs,
      app.database.eldEventsDao()
        .loadDisplayDutyStatusEvents(
          UserData.driverId,
          dayStartUtcMs,
          dayEndUtcMs,
          dutyStatusTypes,
          EldEventType.IntermediateLocation, dutyStatusPlusAdc
        )
    )
  }
  
  /**
   * Most recent event of any duty-status type for the given driver, or null if there is none.
   */
  fun getLastDutyStatusEvent(driverId: Long, eldDatabase: EldDatabase): EldEvent? {
    return eldDatabase.eldEventsDao()
      .lastEventForTypesOrNull(
        driverId,
        *UserData.dutyStatusTypes
      )
  }
  
  fun logAdverseDrivingConditionsEvent(
    app: App,
    location: ELDLocation?,
    notes: String
  ) {
    val now =
      DateTimeUtil.utcNow()
    log("[LOG_ADVERSE_DRIVING] : $now")
    createAndSaveEvent(
      app,
      now,
      EldEventType.AdverseDrivingConditions,
      location,
      notes
    )
  }
  
  /**
   * Log single duty status event and invoke calculations.
   *
   * @param app        Application
   * @param value      event type
   * @param eldLocation      location object
   * @param remarks    notes string
   * @param afterCallback action to invoke when processing finish
   */
  @JvmOverloads
  fun logDutyStatusEvent(
    app: App,
    value: EldEventType,
    eldLocation: ELDLocation?,
    remarks: String,
    afterCallback: (Boolean) -> Unit = {}
  ) {
    // A request equal to nextQueuedStatus is blocked, but the callback still receives true. The
    // queued status is set before saving, and createAndSaveEvent rolls it back when the save is
    // refused.
    if (UserData.nextQueuedStatus != value) {
      UserData.nextQueuedStatus = value
      // Without a location, LocationFetchTask supplies one, possibly null, together with the time
      // used as the event start.
      if (eldLocation == null) {
        log("[LOG_ELD_EVENT] :: wait for location")
        LocationFetchTask(
          false,
          false,
          object :
            LocationFetchTask.LocationFetchCallback<ELDLocation> {
            override fun doInBackground(
              location: ELDLocation?,
              now: DateTime
            ): ELDLocation? {
              createAndSaveEvent(
                app,
                now,
                value,
                location,
                remarks
              )
              AppExecutors.mainThread()
                .execute {
                  afterCallback(true)
                }
              return location
            }
          },
          null
        )
      } else {
        // Called from the main thread, the work moves to disk IO and takes the time there.
        // Otherwise it runs inline with utcNow. In both cases the callback is posted to the main
        // thread with true, whether or not an event was stored.
        if (Looper.getMainLooper()
            .getThread() === Thread.currentThread()
        ) {
          AppExecutors.diskIO()
            .execute {
              val now =
                DateTimeUtil.utcNowForObjectCreation()
              createAndSaveEvent(
                app,
                now,
                value,
                eldLocation,
                remarks
              )
              AppExecutors.mainThread()
                .execute {
                  afterCallback(true)
                }
            }
        } else {
          val now =
            DateTimeUtil.utcNow()
          createAndSaveEvent(
            app,
            now,
            value,
            eldLocation,
            remarks
          )
          AppExecutors.mainThread()
            .execute {
              afterCallback(true)
            }
        }
      }
    } else {
      log("[LOG_ELD_EVENT] :: attempt to log same type of event $value. BLOCK!")
      AppExecutors.mainThread()
        .execute {
          afterCallback(true)
        }
    }
  }
  
  /**
   * Skipped when TimeChecker rejects the device time. An event is created only when the type
   * differs from lastEngineStatus, so a repeated power-on is ignored.
   */
  fun logEngineStatus(app: App, type: EldEventType, location: ELDLocation?, time: DateTime) {
    if (!TimeChecker.isTimeOkay()) {
      return
    }
    if (UserData.lastEngineStatus.type != type) {
      log("[ENGINE_STATUS]: begin")
      val result = createAndSaveEvent(app, time, type, location, "")
      if (result != null) {
        log("[ENGINE_STATUS]: created!")
      }
    }
  }
  
  /**
   * Logs an intermediate location every whole hour of Driving or PersonalConveyance, measured from
   * the last driver status or from a newer intermediate location.
   */
  fun logIntermediateLocation(app: App) {
    if (!TimeChecker.isTimeOkay()) {
      log("logIntermediateLocation: time not okay")
      return
    }
    if (UserData.lastDriverStatus.type == EldEventType.NA) {
      log("logIntermediateLocation: NA driver status")
      return
    }
    val now = DateTimeUtil.utcNowForObjectCreation()
    val minutesPerHour: Long = 60
    // The seconds of the driver-status time are reused for the intermediate location time, e.g.
    // Driving at 08:15:40 gives locations at 09:15:40 and 10:15:40.
    val secondOfMinute = UserData.lastDriverStatus.dateTime.secondOfMinute
    
    val last =
      UserData.lastIntermediateLocation
    // An intermediate location older than the current driver status is ignored, so counting
    // restarts with each new status.
    val lastIntermediateLocation =
      last
        ?.takeIf { it.time > UserData.lastDriverStatus.time }
    val previousEventStartTime = DateTimeUtil.removeSecondsAndMillis(
      (lastIntermediateLocation?.dateTime ?: UserData.lastDriverStatus.dateTime)
    )
    // Both sides have seconds removed. Driving 08:15:40 and now 09:15:05 give 60 minutes.
    val nowMinusLast = TimeUnit.MILLISECONDS.toMinutes(
      now.millis - previousEventStartTime.millis
    )
    log(
      "[LOG_INT_LOCATION]: ${UserData.lastDriverStatus.type} -> ${nowMinusLast % minutesPerHour}"
    )
    
    /// Now - Last >= 60 (1 hour passed) AND
    ///  previousEventType == DRIVING || previousEventType == PC
    ///  AND a whole number of hours has passed
    if (
      (UserData.lastDriverStatus.type == EldEventType.Driving
        || UserData.lastDriverStatus.type == EldEventType.PersonalConveyance)
      && nowMinusLast >= minutesPerHour
      && nowMinusLast % minutesPerHour == 0L
    ) {
      log("[LOG_INT_LOCATION]: [PERIOD_NOW] : $nowMinusLast")
      log("[LOG_INT_LOCATION]: [NOW_UTC] : $now ")
      log("[LOG_INT_LOCATION]: [LAST] : $lastIntermediateLocation")
      log("[LOG_INT_LOCATION]: [PREVIOUS_EVENT_START_TIME] : $previousEventStartTime")
      log("[LOG_INT_LOCATION]: start fetching location")
      LocationFetchTask(
        true,
        false,
        object :
          LocationFetchTask.LocationFetchCallback<ELDLocation> {
          override fun doInBackground(
            location: ELDLocation?,
            time: DateTime
          ): ELDLocation? {
            var fixedTime =
              time.withSecondOfMinute(secondOfMinute)
            // The next home-terminal midnight, expressed in UTC. A location landing exactly on it
            // is moved back one second so it stays in the day that is ending.
            val dayEndNextDay =
              time.withZone(DateTimeUtil.getHomeTerminalTimeZone())
                .withTimeAtStartOfDay()
                .plusDays(1)
                .withZone(DateTimeZone.UTC)
            if (fixedTime.millis == dayEndNextDay.millis) {
              log("[LOG_INT_LOCATION]: INT time $fixedTime")
              log("[LOG_INT_LOCATION]: Midnight location. -1 sec")
              fixedTime = fixedTime.minusSeconds(1)
              log("[LOG_INT_LOCATION]: Normalized int time $fixedTime")
            }
            log("[LOG_INT_LOCATION]: dayEnd $dayEndNextDay")
            createAndSaveEvent(
              app,
              fixedTime,
              EldEventType.IntermediateLocation,
              location,
              ""
            )
            return location
          }
        }, null
      )
    }
  }
  
  /**
   * Loads this driver's unsynced adverse driving events and marks them synced on any successful
   * response. Returns null when none are pending.
   */
  @WorkerThread
  fun syncAdverseDrivingConditionsEvents(database: EldDatabase): Resource<DutyStatusResponse>? {
    val items = database.eldEventsDao()
      .loadNotSyncedEventsOfType(
        UserData.driverId,
        EldEventType.AdverseDrivingConditions
      )
    if (items.isNotEmpty()) {
      val nowUtc = DateTimeUtil.getUtcNowIsoString()
      val params = AdverseDrivingConditionsParams(nowUtc, items)
      log("[SYNC] :: " + params.logXmlString())
      val result = Resource.fromCall(
        RetrofitModule.eldApi.logAdverseDrivingConditions(
          params.toRequestBody(),
          nowUtc,
          params.buildCheckSum()
        )
      )
      log("[SYNC] :: " + result.inspect())
      if (result.isSuccessfull()) {
        for (eldEvent in items) {
          eldEvent.needSync = false
        }
        database.eldEventsDao()
          .update(items)
      }
      return result
    }
    return null
  }
  
  /**
   * Sync all possible records to the backend
   *
   * @param app application
   * @return response status
   */
  @Suppress("UnnecessaryVariable")
  fun syncAll(app: App): Resource<out BaseEldResponse> {
    // Syncs duty statuses (then adverse driving events), intermediate locations and engine
    // statuses. It returns the first error in that order, or success. The adverse driving result
    // is not part of the returned status.
    log("[SYNC_ALL] : begin")
    var status: Resource<out BaseEldResponse>
    val unsyncedDutyStatusEvents =
      app.database.eldEventsDao()
        .loadNotSyncedEventsOfType(
          UserData.driverId,
          *UserData.dutyStatusTypes
        )
    val unsyncedIntLocations =
      app.database.eldEventsDao()
        .loadNotSyncedEventsOfType(
          UserData.driverId,
          EldEventType.IntermediateLocation
        )
    val unsyncedEngineStatuses =
      app.database.eldEventsDao()
        .loadNotSyncedEventsOfType(
          UserData.driverId,
          EldEventType.EnginePowerOn, EldEventType.EnginePowerOff
        )
    log(
      "[SYNC_ALL] : Duty Statuses [${unsyncedDutyStatusEvents.size}]," +
        " Int. locations [${unsyncedIntLocations.size}]," +
        " Engine Statuses [${unsyncedEngineStatuses.size}]"
    )
    // A throttled duty-status sync returns null here and does not count as an error.
    val dutyStatusStatus =
      if (unsyncedDutyStatusEvents.isNotEmpty()) {
        val result =
          syncDutyStatusEvents(app.database)
        if (result?.isSuccesfullAndHasData() == true) {
          syncAdverseDrivingConditionsEvents(app.database)
        }
        result
      } else {
        null
      }
    val locationsStatus: Resource<LogIntermediateLocationResponse>? =
      if (unsyncedIntLocations.isNotEmpty()) {
        syncIntLocations(app.database)
      } else {
        null
      }
    val engineStatus =
      if (unsyncedEngineStatuses.isNotEmpty()) {
        syncEngineStatuses(app.database)
      } else {
        null
      }
    if (dutyStatusStatus != null && dutyStatusStatus.isError) {
      status =
        dutyStatusStatus
    } else if (locationsStatus != null && locationsStatus.isError) {
      status =
        locationsStatus
    } else if (engineStatus != null && engineStatus.isError) {
      status =
        engineStatus
    } else {
      status = Resource.success()
    }
    return status
  }
  
  /**
   * @param database local db
   * @return response status. Resource.status == Status.ERROR on any error. Null if there is nothing to sync.
   */
  @WorkerThread
  fun syncDutyStatusEvents(database: EldDatabase): Resource<DutyStatusResponse>? {
    // Loads this driver's unsynced duty statuses and sends them through the throttled overload. It
    // returns null when none are pending or when the throttle skips the request.
    val unsyncedEventItems = database.eldEventsDao()
      .loadNotSyncedEventsOfType(
        UserData.driverId,
        *UserData.dutyStatusTypes
      )
    return if (unsyncedEventItems.isNotEmpty()) {
      log("[SYNC] :: " + unsyncedEventItems.size)
      syncDutyStatusEvents(
        database,
        unsyncedEventItems
      )
    } else null
  }
  
  /**
   * True when nothing is pending, or when the response has as many items as were pending. It is
   * false on failure, on a throttle skip, or on a count mismatch.
   */
  @WorkerThread
  fun syncDutyStatuses(database: EldDatabase): Boolean {
    val unsyncedStatuses = database.eldEventsDao()
      .loadNotSyncedEventsOfType(
        UserData.driverId,
        *UserData.dutyStatusTypes
      )
    if (unsyncedStatuses.isEmpty()) {
      return true
    }
    val response = syncDutyStatusEvents(database)
    return if (response == null || !response.isSuccesfullAndHasData()
    ) {
      false
    } else response.data!!.statusItems.size == unsyncedStatuses.size
  }
  
  /**
   * Loads pending power-on and power-off events and sends them, or returns null when none are
   * pending.
   */
  @WorkerThread
  fun syncEngineStatuses(database: EldDatabase): Resource<BaseEldResponse>? {
    val items = database.eldEventsDao()
      .loadNotSyncedEventsOfType(
        UserData.driverId,
        EldEventType.EnginePowerOn, EldEventType.EnginePowerOff
      )
    return if (items.isNotEmpty()) syncEngineStatuses(
      database,
      items
    ) else null
  }
  
  /**
   * The synchronized check-and-set allows one intermediate-location request at a time. A second
   * caller gets null while the first is in flight.
   */
  @WorkerThread
  fun syncIntLocations(
    eldDatabase: EldDatabase
  ): Resource<LogIntermediateLocationResponse>? {
    val items = eldDatabase.eldEventsDao()
      .loadNotSyncedEventsOfType(
        UserData.driverId,
        EldEventType.IntermediateLocation
      )
    if (items.isNotEmpty()) {
      log("[LOG_INT_LOCATION]: size " + items.size)
      synchronized(this) {
        if (isSyncingIntLocations) {
          return null
        }
        isSyncingIntLocations = true
      }
      return syncIntLocations(
        eldDatabase,
        items
      )
    }
    return null
  }
}
