/*
 * Each test inserts a few rows with chosen driver ids, timestamps, types and flags, then checks
 * which timestamps or ids a DAO query returns and in what order, since lists are compared whole.
 * Every insert and query goes through onIo's one worker thread, so each query runs only after the
 * inserts submitted before it. open takes the database from EldDatabase.instance, and close shuts
 * it, clears the cached instance and stops the executor, so no test sees another's rows.
 */
package com.ut.eld.view.chat.core.room

import org.robolectric.RuntimeEnvironment
import com.ut.eld.view.chat.core.model.Attachment
import com.ut.eld.view.chat.core.model.Message
import connection.ConnectionState
import connection.ConnectionStateEntity
import duty.DutyStatus
import duty.DutyStatus.DutyDriving
import duty.DutyStatus.DutyOff
import duty.DutyStatus.DutyOn
import duty.DutyStatus.IntermediateLocation
import event.EventEntity
import hos.DayHos
import identification.DriverIdentification
import location.LocationStateEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

/**
 * The filtering queries the jobs rest on, against the database opened as App opens it.
 * Room refuses queries on the main thread (App's builder does not allow them), so every DAO call
 * runs on a worker thread.
 */
@RunWith(RobolectricTestRunner::class)
class EldDatabaseQueriesTest {
    /**
     * One thread runs the submitted blocks one at a time in submission order; JUnit makes a new
     * test instance, and so a new executor, for each test.
     */
    private val io = Executors.newSingleThreadExecutor()
    private lateinit var db: EldDatabase

    /**
     * get() blocks the test thread until the block has run and hands back its result; an exception
     * thrown in the block comes back wrapped in an ExecutionException.
     */
    private fun <T> onIo(block: () -> T): T = io.submit(block).get()

    @Before
    fun open() {
        db = EldDatabase.instance(RuntimeEnvironment.getApplication())
    }

    @After
    fun close() {
        db.close()
        // instance() caches the database; the next test gets a new Application, so forget it.
        EldDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Runs last, after the final DAO call on this executor has finished.
        io.shutdown()
    }

    /**
     * The defaults (unsynced, vehicle 7, no identification) leave each test to set only what the
     * query under test filters on; the unidentified rows below use driver -1 with
     * AssumedFromUnidentifiedDriver.
     */
    private fun event(driverId: Long, time: Long, type: DutyStatus, synced: Boolean = false,
                      vehicleId: Long? = 7L, identification: DriverIdentification? = null) =
        EventEntity(timestamp = time, type = type, driverId = driverId, vehicleId = vehicleId,
            isSynced = synced, driverIdentification = identification)

    // ---- events: not yet synced -------------------------------------------------------------

    @Test
    fun notSyncedEvents_areTheDriversUnsentOnesPlusUnsentAssumedUnidentified() {
        // The ids come back in argument order, so ids[0] is the row at 100.
        val ids = onIo {
            db.eldEventsDao().insert(
                event(1, 100, DutyOn),
                event(1, 200, DutyOff, synced = true),
                event(2, 300, DutyOn),
                event(-1, 400, DutyDriving, identification = DriverIdentification.AssumedFromUnidentifiedDriver),
                event(-1, 500, DutyDriving, synced = true, identification = DriverIdentification.AssumedFromUnidentifiedDriver),
            )
        }
        // 100 is driver 1's only unsent event (200 is synced, 300 belongs to driver 2); 400 is the
        // unsent unidentified event, while the synced one at 500 is left out.
        val notSynced = onIo { db.eldEventsDao().findAllNotSynced(1, DriverIdentification.AssumedFromUnidentifiedDriver) }
        assertEquals(listOf(100L, 400L), notSynced.map { it.timestamp })

        // Marking the row at 100 synced with server id srv-1 drops it from the unsent list,
        // leaving only 400, and the id can be read back from the row.
        onIo { db.eldEventsDao().setIsSynced(ids[0], "srv-1", "Dallas, TX") }
        val after = onIo { db.eldEventsDao().findAllNotSynced(1, DriverIdentification.AssumedFromUnidentifiedDriver) }
        assertEquals(listOf(400L), after.map { it.timestamp })
        assertEquals("srv-1", onIo { db.eldEventsDao().findById(ids[0]) }!!.serverEventId)
    }

    @Test
    fun clearSyncedUnidentified_keepsUnsentAndTheDriversOwn() {
        onIo {
            db.eldEventsDao().insert(
                event(1, 100, DutyOn, synced = true),
                event(-1, 200, DutyDriving, identification = DriverIdentification.AssumedFromUnidentifiedDriver),
                event(-1, 300, DutyDriving, synced = true, identification = DriverIdentification.AssumedFromUnidentifiedDriver),
            )
            // Only the synced unidentified row at 300 goes; the driver's synced row at 100 and the
            // unsent unidentified row at 200 stay.
            db.eldEventsDao().clearSyncedUnidentified()
        }
        // Starting after time 0 with a limit of 10, this returns every remaining event of the two
        // types.
        assertEquals(listOf(100L, 200L), onIo { db.eldEventsDao().findAllEventsAfterByTypes(0, true, 10, DutyOn, DutyDriving) }.map { it.timestamp })
    }

    @Test
    fun deleteByIdAndNeedSync_deletesOnlyAnUnsentEvent() {
        val ids = onIo { db.eldEventsDao().insert(event(1, 100, DutyOn), event(1, 200, DutyOff, synced = true)) }
        onIo {
            // The first call deletes the unsent row at 100; the second leaves the synced row at
            // 200 in place.
            db.eldEventsDao().deleteByIdAndNeedSync(ids[0], 1)
            db.eldEventsDao().deleteByIdAndNeedSync(ids[1], 1)
        }
        assertNull(onIo { db.eldEventsDao().findById(ids[0]) })
        assertEquals(200L, onIo { db.eldEventsDao().findById(ids[1]) }!!.timestamp)
    }

    // ---- events: per driver, per day / time range --------------------------------------------

    @Test
    fun dayRange_startsWithTheStatusBeforeTheDayAndKeepsToTheDriverAndTypes() {
        onIo {
            db.eldEventsDao().insert(
                event(1, 50, DutyOff),          // last status before the day: included
                event(1, 80, DutyOn),           // later status before the day, but not a listed type
                event(1, 100, DutyDriving),     // day start (inclusive)
                event(1, 150, IntermediateLocation), // in the day, type not asked for
                event(1, 200, DutyOn),          // day end (inclusive)
                event(1, 201, DutyOff),         // after the day
                event(2, 120, DutyDriving),     // other driver
            )
        }
        // The first type list picks the status before the day and the second the types inside it:
        // 50 is returned because 80 is DutyOn, which is not in the first list, and the result
        // starts with that earlier row.
        val day = onIo { db.eldEventsDao().findAllByDriverId(1, 100, 200, listOf(DutyOff), listOf(DutyDriving, DutyOn, DutyOff)) }
        assertEquals(listOf(50L, 100L, 200L), day.map { it.timestamp })
    }

    @Test
    fun vehicleRange_takesEveryDriversEventsOfThatVehicle() {
        onIo {
            db.eldEventsDao().insert(
                event(1, 100, DutyDriving, vehicleId = 7),
                event(2, 150, DutyDriving, vehicleId = 7),
                event(1, 160, DutyDriving, vehicleId = 8),
            )
        }
        // Vehicle 7 matches rows of both drivers (100 and 150); the row at 160 is on vehicle 8.
        val rows = onIo { db.eldEventsDao().findAllByVehicleId(7, 0, 1000, listOf(DutyOff), listOf(DutyDriving)) }
        assertEquals(listOf(100L, 150L), rows.map { it.timestamp })
    }

    @Test
    fun lastEvents_arePerDriverAndType() {
        onIo {
            db.eldEventsDao().insert(
                event(1, 100, DutyOn), event(1, 200, DutyDriving), event(1, 300, IntermediateLocation),
                event(2, 400, DutyOff),
            )
        }
        val dao = db.eldEventsDao()
        // Driver 1's newest event of the listed types is at 200; IntermediateLocation at 300 is
        // not listed.
        assertEquals(200L, onIo { dao.lastEventForTypesOrNull(1, DutyOn, DutyDriving, DutyOff) }!!.timestamp)
        assertEquals(DutyDriving, onIo { dao.findLastEventTypeWithin(1, DutyOn, DutyDriving, DutyOff) })
        // A driver with no rows gives null rather than an exception.
        assertNull(onIo { dao.lastEventForTypesOrNull(3, DutyOn) })
        // Before 200 excludes 200 itself, so the DutyOn row at 100 is returned.
        assertEquals(100L, onIo { dao.findLastEventBeforeForTypes(1, 200, DutyOn, DutyDriving) }!!.timestamp)
        // Newest first, up to 5 rows: 200, then 100.
        assertEquals(listOf(200L, 100L), onIo { dao.findLastEventWithinByDriverId(1, 5, DutyOn, DutyDriving) }.map { it.timestamp })
    }

    @Test
    fun rangeQueriesAndRangeClear_keepToTheBoundsInclusive() {
        onIo {
            db.eldEventsDao().insert(
                event(1, 99, DutyOn), event(1, 100, DutyOn), event(1, 200, DutyOn), event(1, 201, DutyOn),
                event(2, 150, DutyOn),
            )
        }
        val dao = db.eldEventsDao()
        // Both bounds are inclusive: 100 and 200 are in, 99 and 201 are out.
        assertEquals(listOf(100L, 200L), onIo { dao.findAllByTypesInRange(1, 100, 200, DutyOn) }.map { it.timestamp })
        // The clear uses the same inclusive bounds and only driver 1's rows, so driver 2's row at
        // 150 inside the range stays.
        onIo { dao.clearRangeByTypes(1, 100, 200, DutyOn) }
        assertEquals(listOf(99L, 201L), onIo { dao.findAllByDriverId(1, DutyOn) }.map { it.timestamp })
        assertEquals(listOf(150L), onIo { dao.findAllByDriverId(2, DutyOn) }.map { it.timestamp })
    }

    @Test
    fun pagesAfterAndBefore_followTheSortFlagAndLimit() {
        onIo { db.eldEventsDao().insert(event(1, 100, DutyOn), event(1, 200, DutyOn), event(1, 300, DutyOn), event(2, 250, DutyOn)) }
        val dao = db.eldEventsDao()
        // After 100 excludes 100; with the flag true the rows come oldest first, and driver 2's
        // 250 is not returned.
        assertEquals(listOf(200L, 300L), onIo { dao.findEventsAfterForDriverByTypes(1, 100, true, 10, DutyOn) }.map { it.timestamp })
        // With the flag false the rows come newest first, and the limit of 1 leaves only 300.
        assertEquals(listOf(300L), onIo { dao.findEventsAfterForDriverByTypes(1, 100, false, 1, DutyOn) }.map { it.timestamp })
        // Before 300 excludes 300; with the flag true this query returns newest first, 200 then
        // 100.
        assertEquals(listOf(200L, 100L), onIo { dao.findEventsBeforeForDriverByTypes(1, 300, true, 10, DutyOn) }.map { it.timestamp })
    }

    // ---- location state spans: per driver, overlapping a range ------------------------------

    @Test
    fun locationSpans_overlappingTheRangeForThatDriverOnly() {
        val dao = db.eldLocationFailuresDao()
        onIo {
            dao.insertOrAbort(LocationStateEntity(1, 0, 99))     // ends before
            dao.insertOrAbort(LocationStateEntity(1, 50, 150))   // overlaps the start
            dao.insertOrAbort(LocationStateEntity(1, 180, 250))  // overlaps the end
            dao.insertOrAbort(LocationStateEntity(1, 201, 300))  // starts after
            dao.insertOrAbort(LocationStateEntity(2, 120, 130))  // other driver
        }
        // A span is returned when it overlaps 100..200 for driver 1: 0..99 ends before 100,
        // 201..300 starts after 200, and the rest come back ordered by start time.
        assertEquals(listOf(50L, 180L), onIo { dao.findAllInRange(1, 100, 200) }.map { it.startTime })

        // Ending the span that starts at 0 at 120 makes it overlap the range, so it joins the
        // result and comes first.
        onIo { dao.updateEndTimeByStartTime(1, 0, 120) }
        assertEquals(listOf(0L, 50L, 180L), onIo { dao.findAllInRange(1, 100, 200) }.map { it.startTime })
    }

    // ---- HOS day per driver and day key ----------------------------------------------------

    @Test
    fun dayHos_isFoundByDriverAndDayKey() {
        onIo {
            db.hosDao().insert(DayHos(userId = 1, date = "2024-05-01"))
            db.hosDao().insert(DayHos(userId = 2, date = "2024-05-02"))
        }
        // The lookup needs both the user id and the date key to match.
        assertEquals("2024-05-01", onIo { db.hosDao().loadForDateKey(1, "2024-05-01") }!!.date)
        // That date is stored only for user 2, so user 1 gets null.
        assertNull(onIo { db.hosDao().loadForDateKey(1, "2024-05-02") })
    }

    // ---- adapter connection states per vehicle and range (given queries) -----------------

    @Test
    fun connectionStates_openOnesAlwaysMatchTheRange() {
        val dao = db.eldConnectionStateEntityDao()
        onIo {
            // endTime -1 marks a span still open; such a span matches any range that starts at or
            // after its start.
            dao.insert(ConnectionStateEntity(vehicleId = 7, state = ConnectionState.Connected, startTime = 10, endTime = 50))
            dao.insert(ConnectionStateEntity(vehicleId = 7, state = ConnectionState.Connected, startTime = 60, endTime = 150))
            dao.insert(ConnectionStateEntity(vehicleId = 7, state = ConnectionState.Disconnected, startTime = 150, endTime = -1))
            dao.insert(ConnectionStateEntity(vehicleId = 8, state = ConnectionState.Connected, startTime = 70, endTime = -1))
        }
        // Vehicle 7: 10..50 ends before 100, 60..150 overlaps, and the open span at 150 matches;
        // vehicle 8's open span is not returned.
        val rows = onIo { dao.findConnectionsInRange(7, 100, 200, ConnectionState.Connected, ConnectionState.Disconnected) }
        assertEquals(listOf(60L, 150L), rows.map { it.startTime })
        // a clear of one driver's data (7) empties the table: its rows carry a vehicle, no driver
        onIo { db.clear(7) }
        assertNull(onIo { dao.findLast() })
    }

    // ---- chat: not yet synced / not read ---------------------------------------------------

    @Test
    fun chat_unsentMessagesAndAttachmentsAndUnreadMessages() {
        onIo {
            db.messageDao().insertMessages(listOf(
                Message("m1", "them").apply { senderId = "me"; needsSync = true },
                Message("m2", "them").apply { senderId = "me"; needsSync = false },
                Message("m3", "me").apply { senderId = "them"; read = false },
                Message("m4", "me").apply { senderId = "them"; read = true },
            ))
            db.attachmentDao().insertAttachments(listOf(
                Attachment("a1", "m1").apply { needSync = true },
                Attachment("a2", "m2"),
            ))
        }
        // m1 is the only message from me that needs sync; m2 is from me but already synced, and m3
        // and m4 are from them.
        assertEquals(listOf("m1"), onIo { db.messageDao().getNotSyncedMessages("me") }.map { it.id })
        // m3 is the only unread message from them; m4 has been read.
        assertEquals(listOf("m3"), onIo { db.messageDao().getNotReadMessages("them") }.map { it.id })
        // Only a1 has needSync set; a2 keeps its default and is not returned.
        assertEquals(listOf("a1"), onIo { db.attachmentDao().getNotSyncedAttachments(true) }.map { it.id })
    }
}
