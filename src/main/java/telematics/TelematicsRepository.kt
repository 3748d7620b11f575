package telematics

import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.body.TelematicBody
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.view.Loggable
import sessiondata.SessionDataUseCase
import telemetry.TelemetryPush
import time.TimeNowUseCase
import java.util.concurrent.TimeUnit

/**
 * Telemetry snapshots of the current driver and vehicle: stored in Room, sent to telematics/post
 * in batches, marked synced once the server accepts them. Blocking: call off the main thread.
 */
class TelematicsRepository(
    private val sessionDataUseCase: SessionDataUseCase,
    private val localDataSource: TelematicLocalDataSource,
    private val converter: TelematicsConverter,
    private val timeUseCase: TimeNowUseCase,
) : Loggable {

    /** False when there is no session to store it under. */
    fun save(push: TelemetryPush): Boolean {
        if (!sessionDataUseCase.hasSession()) {
            log("save: no session, push dropped")
            return false
        }
        val entity = converter.toEntity(
            push, timeUseCase.now(), sessionDataUseCase.driverId(), sessionDataUseCase.vehicleId()
        )
        val id = localDataSource.save(entity)
        logToFile("save: telematic $id, ${entity.reason}")
        return true
    }

    /** Sends what is not yet synced; true when nothing is left to send. */
    @Synchronized
    fun sync(): Boolean {
        if (!sessionDataUseCase.isSessionValid()) return false
        val driverId = sessionDataUseCase.driverId()
        while (true) {
            val records = localDataSource.notSynced(driverId, BATCH)
            if (records.isEmpty()) break
            if (!post(records)) return false
            localDataSource.markSynced(records)
            if (records.size < BATCH) break
        }
        localDataSource.deleteSyncedBefore(timeUseCase.now().millis - KEEP_SYNCED_MILLIS)
        return true
    }

    private fun post(records: List<telematic.Telematic>): Boolean {
        val requestId = DateTimeUtil.dateTimeToUtcString(timeUseCase.now())
        val body = TelematicBody(requestId, records.map(converter::toModel))
        logToFile("sync: posting ${records.size} telematics")
        val response = RetrofitManager.getApi()
            .postTelematics(body.requestBody, requestId, body.checkSum)
            .execute()
        val status = response.body()?.status
        return when {
            response.code() == 200 && status?.isOk() == true -> true
            // The vehicle has no telematics feature: the records would never be taken, so they
            // count as sent.
            status?.code == FEATURE_ACCESS_DENIED -> {
                logToFile("sync: $status, records dropped")
                true
            }
            else -> {
                logToFile("sync: failed, code ${response.code()}, $status")
                false
            }
        }
    }

    private companion object {
        const val BATCH = 100
        const val FEATURE_ACCESS_DENIED = "FeatureAccessDenied"
        val KEEP_SYNCED_MILLIS = TimeUnit.DAYS.toMillis(7)
    }
}
