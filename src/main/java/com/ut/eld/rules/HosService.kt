/*
 * Recomputes per-day hours-of-service records for the current driver on one background
 * HandlerThread and sends a local ACTION_HOS_REFRESHED broadcast after each pass. onStartCommand
 * stores the requested scope (all days, a range from a date, or the current day) in shared fields
 * and posts a message, and a minute clock receiver posts further messages while idle. HosHandler
 * reads that scope and runs calculateAllDays, calculateCurrentDay or calculateRange, and each of
 * these reaches calculateDay once per day. It then deletes ADC events that fail AdcRules and
 * recalculates if any were removed. The volatile working flag is set on the main thread and
 * cleared by the handler once no keyed request is pending.
 */
package com.ut.eld.rules

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message

import androidx.annotation.WorkerThread
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.ut.eld.EldEventType
import com.ut.eld.EldEventType.AdverseDrivingConditions
import com.ut.eld.RealmProvider
import com.ut.eld.api.model.DutyStatusHosEvent
import com.ut.eld.api.model.EldEvent
import com.ut.eld.data.UserData
import com.ut.eld.shared.AbsService
import com.ut.eld.shared.Const.HRS_INCREASE_ON_ADVERSE_DRIVING
import com.ut.eld.shared.Const.HRS_RESTART_SHIFT
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.DateTimeUtil.formatHhMmSs
import com.ut.eld.shared.Logger
import com.ut.eld.view.chat.core.room.EldDatabase

import hos.DayHos

import io.realm.Realm

import java.util.concurrent.TimeUnit

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.DurationFieldType

class HosService : AbsService() {

    /**
     * Created in onCreate and stopped in onDestroy; before onCreate the handler is null, so
     * handler?. posts do nothing.
     */
    private var handlerThread: HandlerThread? = null
    private var handler: HosHandler? = null
    private lateinit var clockReceiver: BroadcastReceiver

    /**
     * Stays -1 until the first pass ends, so the first clock tick sees a large positive diff and
     * recalculates.
     */
    private var lastRecalcMillis = -1L
    /**
     * Volatile because onStartCommand and the clock receiver use it on the main thread while
     * HosHandler writes it on the worker thread.
     */
    @Volatile
    private var working: Boolean = false

    /**
     * Read again on every start and reset to -1 in onDestroy.
     */
    private var driverId: Long = -1

    private var homeTimeZone: DateTimeZone = DateTimeUtil.getHomeTerminalTimeZone()
    /**
     * Set by onStartCommand and taken by HosHandler; calculateAll is cleared once used, and
     * requestKey is cleared only when the matching message finishes.
     */
    private var calculateAll = false
    private var requestKey: String = ""

    /**
     * Null means current day only; otherwise it is the first day of the range to rebuild.
     */
    private var rangeStart: DateTime? = null

    private fun broadcastHosRefreshed(message: Message) {
        val intent = Intent("ACTION_HOS_REFRESHED")
        // Echoes the key of the message that started the pass so a caller can match its own
        // request; a keyless pass broadcasts with no key.
        if (message.data.containsKey("ARG_REQUEST_KEY")) {
            intent.putExtra("ARG_REQUEST_KEY", message.data.getString("ARG_REQUEST_KEY"))
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        startHandlerThread()
        registerClockReceiver()
        log("onCreate... done")
    }

    override fun onDestroy() {
        super.onDestroy()
        driverId = -1
        // clockReceiver is always initialised here because onCreate called registerClockReceiver.
        unregisterReceiver(clockReceiver)
        stopHandlerThread()
        log("onDestroy... done")
    }

    private fun registerClockReceiver() {
        clockReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                log("[CLOCK] : tick")
                if (!working) {
                    val diff = System.currentTimeMillis() - lastRecalcMillis
                    // Threshold is 60000 - 10000 = 50000 ms: a tick 55 s after the last pass
                    // recalculates, one 30 s after a request-driven pass is skipped, and a
                    // negative diff (wall clock set back) also recalculates.
                    if (diff < 0 || diff >= TimeUnit.MINUTES.toMillis(1) - 10000) {
                        log("[CLOCK] : schedule next recalculate after diff $diff ms")
                        // working is not set on this path, so a start command arriving during a
                        // tick-driven pass posts another message that runs after it on the same
                        // thread.
                        handler?.sendEmptyMessage(1)
                    } else log("[CLOCK] : diff is too small $diff. Skip clock scheduled recalculation")
                } else log("[CLOCK] : working now. Skip.")
            }
        }
        // ACTION_TIME_TICK fires once a minute and is delivered only to receivers registered at
        // runtime like this one.
        registerReceiver(clockReceiver,
                IntentFilter(Intent.ACTION_TIME_TICK))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Time zone and driver are re-read on each start so the next pass uses the current values.
        homeTimeZone = DateTimeUtil.getHomeTerminalTimeZone()
        driverId = UserData.getDriverId()
        // With a null intent the scope fields keep whatever the previous start left in them.
        if (intent == null) {
            // Service restarted by system, intent is null
            log("onStartCommand: intent is null! Looks like the service was restarted")
        } else {
            // A missing extra gives false and "", so a plain start overwrites an all-days flag
            // that has not yet been taken.
            calculateAll = intent.getBooleanExtra("ARG_IS_ALL", false)
            requestKey = intent.getStringExtra("ARG_REQUEST_KEY") ?: ""

            // Without ARG_DATE_TIME, rangeStart keeps its previous value.
            if (intent.hasExtra("ARG_DATE_TIME")) {
                val time = intent.getSerializableExtra("ARG_DATE_TIME") as DateTime
                rangeStart = time

                // Compared in the date's own zone: a past date starts the range one day earlier in
                // UTC, so its previous day is rebuilt too, and today's date gives null (current
                // day only).
                rangeStart = if (time.toString("yyyy-MM-dd") != DateTimeUtil.homeTimeNowAsStringKey()) {
                    time.withZone(DateTimeZone.UTC).minusDays(1)
                } else {
                    // Recalculate current day only
                    null
                }
            }
        }

        // working is set here on the main thread and cleared only by HosHandler. A request
        // arriving mid-pass only overwrites calculateAll, rangeStart and requestKey, and a later
        // tick picks them up; one with a request key runs right after the pass.
        if (!working) {
            working = true

            handler?.let {
                val message = Message()
                // The key travels in the message so HosHandler can clear it and echo it in the
                // broadcast.
                if (requestKey.isNotEmpty()) {
                    message.data = bundleOf("ARG_REQUEST_KEY" to requestKey)
                }
                message.what = 1
                it.sendMessage(message)
            }
        } else log("onStartCommand: currently working. Continue work after current is finished")

        // If the process is killed, the system restarts the service and redelivers the last
        // intent.
        return START_REDELIVER_INTENT
    }

    /*
        END OF SERVICE LOGIC SECTION
     */

    @WorkerThread
    private fun calculateAllDays(database: EldDatabase) {
        val eldEventsDao = database.eldEventsDao()
        // With no duty-status event for this driver nothing is computed and the pass goes on to
        // the ADC check.
        val firstEvent: EldEvent? = eldEventsDao.getFirstEventOfType(driverId, *UserData.getDutyStatusTypes())

        firstEvent?.let { firstEvent ->
            log("calculateAllDays : calculating everything starting from ${firstEvent.dateTime.withZone(homeTimeZone)}")

            // Starts at home-zone midnight of the first event's day so the first day is calculated
            // whole.
            val start: DateTime = firstEvent.dateTime.withZone(homeTimeZone).withTimeAtStartOfDay()

            calculateRange(start, database)
        }
    }

    @WorkerThread
    private fun calculateCurrentDay(database: EldDatabase) {
        val currentDay: DateTime = DateTimeUtil.homeTimeNow()

        Realm.getDefaultInstance().use { realm ->
            val dao = database.hosDao()
            // A missing record for yesterday leaves today with nothing to carry from, so every day
            // is rebuilt from the first event.
            val hosYesterday: DayHos? = dao.loadForDateKey(driverId, currentDay.minusDays(1).toString("yyyy-MM-dd"))

            if (hosYesterday == null) {
                log("calculateCurrentDay : no previous day detected! Calculate all")
                // Calculate all days
                calculateAllDays(database)
            } else {
                log("calculateCurrentDay : calculating last 2 days")
                // Yesterday goes first because today's calculateDay loads yesterday's stored
                // record as its previous day.
                calculateDay(driverId, currentDay.minusDays(1), database, realm)
                calculateDay(driverId, currentDay, database, realm)
            }
        }
    }

    @WorkerThread
    private fun calculateDay(driverId: Long, time: DateTime, database: EldDatabase, realm: Realm): DayHos {
        // Midnight of this day and of the next in time's own zone, expressed in UTC; callers pass
        // home-zone times, so the bounds are home-terminal midnights.
        val dailyDutyStart: DateTime = time.withTimeAtStartOfDay().withZone(DateTimeZone.UTC)
        val dailyDutyEnd: DateTime = time.plusDays(1).withTimeAtStartOfDay().withZone(DateTimeZone.UTC)
        val key = time.toString("yyyy-MM-dd")

        val isToday = key == DateTimeUtil.homeTimeNowAsStringKey()

        log("[CC] : dayStart $dailyDutyStart, dayEnd $dailyDutyEnd, isToday $isToday")

        val yesterdayHos: DayHos? = database.hosDao().loadForDateKey(userId = driverId, dateKey = time.minusDays(1).toString("yyyy-MM-dd"))

        var todayHos: DayHos? = database.hosDao().loadForDateKey(userId = driverId, dateKey = key)

        // A missing row is inserted first so the update at the end has a row to write.
        if (null == todayHos) {
            // Insert missing
            todayHos = DayHos(date = key)
            database.hosDao().insert(todayHos)
            log("[CC] : inserted missing HOS ${todayHos.describe()}")
        }

        // yesterdayHos is null on the first day that has no record before it.
        todayHos.setPreviousDay(yesterdayHos)
        todayHos.prepare(database)

        val eventsDao = database.eldEventsDao()
        // The end bound is one millisecond before the next midnight, so an event exactly at
        // midnight falls to the next day.
        val dutyStatusHosEvents: MutableList<DutyStatusHosEvent> =
                eventsDao.loadDutyStatusHosEventsForRangeTakingIntoAccountAdc(driverId,
                        startTimeMs = dailyDutyStart.millis,
                        endTimeMs = dailyDutyEnd.minusMillis(1).millis,
                        eventsTypes = EldEventType.notEldEvents,
                        adcEventsTypes = EldEventType.eldEventsWithAdc)

        log("[CC]: FETCHED SIZE: ${dutyStatusHosEvents.size} FOR $key")

        // The last non-ADC event of the day is taken as the active duty status; null if the day
        // has none.
        val currentDutyStatus: DutyStatusHosEvent? = dutyStatusHosEvents.findLast {
            it.type != AdverseDrivingConditions
        }

        if (isToday) {
            // Only for today, and only when nothing is queued (NA), the active status seeds the
            // queued status.
            if (UserData.getNextQueuedStatus() == EldEventType.NA) {
                if (currentDutyStatus != null) {
                    log("[CC]: CURRENT DUTY STATUS: ${currentDutyStatus}")
                    UserData.setNextQueuedStatus(currentDutyStatus.type)
                }
            }
        }

        for ((i: Int, currentEvent: DutyStatusHosEvent) in dutyStatusHosEvents.withIndex()) {
            val nextEvent: DutyStatusHosEvent? = dutyStatusHosEvents.let {
                if ((i + 1) < it.size) {
                    it[i + 1]
                } else null
            }

            // An event is matched to the active status by time alone.
            val isCurrentDutyStatusActive = currentDutyStatus != null && currentEvent.time == currentDutyStatus!!.time

            // An event that started before this day (for example a status carried over from
            // yesterday) only counts from day start.
            val eventStartMs = if (currentEvent.time < dailyDutyStart.millis) dailyDutyStart.millis else currentEvent.time
            // Each span ends at the next event; the last one ends now for today and at the day end
            // for a past day.
            val eventEndMs = nextEvent?.time ?: if (isToday)
                DateTimeUtil.utcNow().millis
            else dailyDutyEnd.millis

            val isNextAdc = nextEvent != null && nextEvent.type.isAdverseDrivingConditions

            if (!currentEvent.type.isAdverseDrivingConditions) {

                todayHos.processEvent(database, isCurrentDutyStatus = isCurrentDutyStatusActive,
                        isNextAdc = isNextAdc, timeZone = homeTimeZone, currentEvent = currentEvent,
                        nextEvent = nextEvent, eventStartMs = eventStartMs, eventEndMs = eventEndMs)

                // After a non-ADC event, if the day has an active SPB record and an ADC event lies
                // within its start and end, shift and drive each grow by
                // HRS_INCREASE_ON_ADVERSE_DRIVING.
                if (todayHos.isSpbActive()) {
                    // if active SPB, increase D, SH driving
                    val spbRecord: SpbRecord? = todayHos.getSpbRecord()
                    spbRecord?.let { spbRecord ->
                        database.eldEventsDao().getLastEventBetween(driverId = UserData.getDriverId(),
                                timeFrom = spbRecord.getStartTime(), timeTo = spbRecord.getEndTime(),
                                type = EldEventType.AdverseDrivingConditions)
                    }?.let {
                        // ADC found within the SPB period: extend shift and drive
                        todayHos.setShift(todayHos.getShift() + HRS_INCREASE_ON_ADVERSE_DRIVING)
                        todayHos.setDrive(todayHos.getDrive() + HRS_INCREASE_ON_ADVERSE_DRIVING)
                    }
                }
            } else {
                // For ADC, recalculate using the duty status event preceding it

                var isActiveSpbLogic = true
                // Once rest reaches HRS_RESTART_SHIFT the ADC is removed from storage and neither
                // increase below applies.
                if (todayHos.restDuration >= HRS_RESTART_SHIFT) {
                    isActiveSpbLogic = false
                    // Restart threshold reached: delete this ADC record
                    database.eldEventsDao().deleteByTypeAndTime(driverId, AdverseDrivingConditions, currentEvent.time)
                }

                // The ADC span is processed as a continuation of the event before it, over the
                // ADC's own start and end times.
                val precedingEvent = dutyStatusHosEvents[i - 1]

                if (isActiveSpbLogic) {
                    // Increase HOS
                    todayHos.setShift(todayHos.getShift() + HRS_INCREASE_ON_ADVERSE_DRIVING)
                    todayHos.setDrive(todayHos.getDrive() + HRS_INCREASE_ON_ADVERSE_DRIVING)
                    log("[CC]: Renew SHIFT ${formatHhMmSs(todayHos.getShift())} and drive ${formatHhMmSs(todayHos.getDrive())} on AdverseDriving")
                }

                val nextAdcEvent: DutyStatusHosEvent? = precedingEvent

                val isNextAdcEventActiveSpbLogic = isActiveSpbLogic

                // isNextAdc is false here because the preceding event is processed over the ADC
                // span itself.
                todayHos.processEvent(database,
                        isCurrentDutyStatus = currentDutyStatus != null && nextAdcEvent!!.time == currentDutyStatus!!.time,
                        isNextAdc = false,
                        timeZone = homeTimeZone,
                        currentEvent = precedingEvent, nextEvent = nextEvent, eventStartMs = eventStartMs, eventEndMs = eventEndMs)

                // When SPB is active after processing, a second increase is applied and the SPB
                // record receives the new totals as well as the day.
                if (todayHos.isSpbActive() && isNextAdcEventActiveSpbLogic) {
                    // Increase HOS
                    todayHos.setShift(todayHos.getShift() + HRS_INCREASE_ON_ADVERSE_DRIVING)
                    todayHos.setDrive(todayHos.getDrive() + HRS_INCREASE_ON_ADVERSE_DRIVING)

                    log("[CC]: didFoundSpb !!!")

                    todayHos.getSpbRecord()?.setShift(todayHos.getShift())
                    todayHos.getSpbRecord()?.setDrive(todayHos.getDrive())
                }

                log("[CC]: DONE renewal shift ${formatHhMmSs(todayHos.getShift())} and drive ${formatHhMmSs(todayHos.getDrive())} on AdverseDriving")
            }
        }

        // Save
        todayHos.save(database, realm)

        if (isToday) {
            UserData.setCurrentDayHos(todayHos)
        }

        database.hosDao().update(todayHos)

        log("[CC] : $todayHos")

        return todayHos
    }

    @WorkerThread
    private fun calculateRange(time: DateTime, database: EldDatabase) {
        // A UTC start, as onStartCommand produces, is moved into the home zone; starts in any
        // other zone are used as they are.
        val start = if (time.zone.id == DateTimeZone.UTC.id) {
            time.withZone(homeTimeZone) // Use home terminal time zone for calculations
        } else time

        // Calculate until the start of tomorrow
        val end: DateTime = DateTimeUtil.utcNow().withZone(homeTimeZone).withTimeAtStartOfDay().plusDays(1)
        // Example: a start of yesterday at home midnight gives daysBetween(yesterday 00:00,
        // day-after-tomorrow 00:00 minus 1 s) = 2, so yesterday and today are computed.
        val days = Days.daysBetween(start.withTimeAtStartOfDay(),
                end.withTimeAtStartOfDay().plusDays(1).minusSeconds(1))

        val dayCount: Int = days.days
        val dayFieldType: DurationFieldType = DurationFieldType.days()

        log("calculateRange : driverId $driverId, rangeStart $start, rangeEnd $end, days $dayCount")

        // All days in the range share one Realm instance from a single read-only transaction.
        RealmProvider.readOnlyTransaction { realm ->
            for (i in 0 until dayCount) {
                // Adding whole days keeps the local time of start; calculateDay moves each date to
                // its start of day itself.
                val date = start.withFieldAdded(dayFieldType, i)
                calculateDay(driverId, date, database, realm)
            }
        }
    }

    private fun stopHandlerThread() {
        // quitSafely finishes messages already due and drops later ones before the looper stops.
        handlerThread?.quitSafely()
        handlerThread?.interrupt()
    }

    private fun startHandlerThread() {
        handlerThread = HandlerThread(HosService::class.java.simpleName, 10).apply {
            start()
            // The handler is bound to this thread's looper, so passes run one at a time and in
            // order.
            handler = HosHandler(looper)
        }
    }

    private inner class HosHandler(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            /**
             * Here we do work in background
             */

            fun processPendingRecalc() {
                // Snapshot taken before the work so a new rangeStart set by onStartCommand during
                // the pass is not cleared below.
                val start = rangeStart
                if (calculateAll) {
                    // calculateAll is a one-shot request and is cleared as it is taken.
                    calculateAll = false
                    val database = app.database
                    calculateAllDays(database)
                } else {
                    if (start == null) {
                        log("handleMessage: recalculate current day")
                        val database = app.database
                        calculateCurrentDay(database)
                    } else {
                        log("handleMessage: recalculate starting from: $start")
                        val database = app.database
                        calculateRange(start, database)
                    }
                }

                // Cleared only if no newer range arrived while the work ran (identity comparison).
                if (rangeStart === start) rangeStart = null
            }

            processPendingRecalc()
            val database = app.database
            // Recalculate once more if invalid ADC events were removed
            if (removeInvalidAdc(database)) processPendingRecalc()

            val requestKey = msg.data.getString("ARG_REQUEST_KEY")
            // The shared key is cleared only if it still equals this message's key; a newer key
            // stays set and is handled below.
            if (null != requestKey && msg.data.containsKey("ARG_REQUEST_KEY")) {
                if (requestKey == this@HosService.requestKey) {
                    log("handleMessage: invalidate request key $requestKey")
                    this@HosService.requestKey = ""
                }
            }


            // Recorded after the work so the clock receiver measures its 50 s gap from the end of
            // this pass.
            lastRecalcMillis = System.currentTimeMillis()
            // A request with a key that came in during this pass continues now with its key, so
            // that its caller hears when it is done.
            val pendingKey = this@HosService.requestKey
            // working stays true while a keyed follow-up is queued, so starts in between only
            // update the scope fields.
            if (pendingKey.isNotEmpty()) {
                sendMessage(Message().apply { what = 1; data = bundleOf("ARG_REQUEST_KEY" to pendingKey) })
            } else {
                working = false
            }
            // The broadcast follows the working update and carries this message's key.
            broadcastHosRefreshed(msg)

            log("handleMessage: done!")
        }

    }

    private fun removeInvalidAdc(database: EldDatabase): Boolean {
        var adcRemoved = false

        // Every stored ADC event of the driver is checked; each one AdcRules rejects is deleted by
        // type and time, and true is returned if any were deleted.
        val adcEvents = database.eldEventsDao().loadAllDutyStatusHosEventsOfType(driverId, AdverseDrivingConditions)
        log("[ADC]: check count ${adcEvents.size}")

        adcEvents.forEach {
            if (!AdcRules.isValid(database, it)) {
                log("[ADC]: FOUND INVALID ADC !!! $it")
                database.eldEventsDao().deleteByTypeAndTime(driverId, AdverseDrivingConditions, it.time)
                adcRemoved = true
            } else log("[ADC]: ADC IS VALID: $it")
        }

        return adcRemoved
    }

    private fun log(msg: String) {
        Logger.d("HosService", "[CC] : $msg")
    }

    companion object {
        fun startDefault(context: Context) {
            startService(context = context, isAll = null, requestKey = null, time = null)
        }

        /**
         * A null argument adds no extra, so onStartCommand falls back to false, an empty key, or
         * the existing range.
         */
        fun startService(context: Context, isAll: Boolean?, requestKey: String?, time: DateTime?) {
            val intent = Intent(context, HosService::class.java).apply {

                isAll?.let {
                    putExtra("ARG_IS_ALL", it)
                }

                requestKey?.let {
                    putExtra("ARG_REQUEST_KEY", it)
                }

                time?.let {
                    putExtra("ARG_DATE_TIME", time)
                }
            }
            ContextCompat.startForegroundService(context, intent)
        }

        // An adverse driving conditions event extends today's shift and drive time
        fun calculateAfterAdverseDriving(context: Context) {
            startDefault(context)
        }

        // Only request HOS recalculation for all days
        fun startForAll(context: Context, isAll: Boolean) {
            startService(context = context, isAll = isAll, requestKey = null, time = null)
        }

        fun startForDate(time: DateTime?, context: Context) {
            val intent = Intent(context, HosService::class.java).apply {
                time?.let {
                    putExtra("ARG_DATE_TIME", time)
                }
            }
            // Only a non-null time starts the service; a past date then rebuilds from the day
            // before it through today.
            time?.let {
                startService(context = context, isAll = null, requestKey = null, time = time)
            }
        }

        // Request HOS recalculation and receive an event when the recalculation ends
        fun startWithRequestKey(context: Context, isAll: Boolean, requestKey: String) {
            // The caller can wait for ACTION_HOS_REFRESHED carrying this key, which is sent when
            // the keyed pass ends.
            startService(context = context, isAll = isAll, requestKey = requestKey, time = null)
        }

        fun stopService(context: Context) {
            val intent = Intent(context, HosService::class.java)
            // Stopping the service runs onDestroy, which unregisters the clock receiver and stops
            // the worker thread.
            context.stopService(intent)
        }
    }
}
