package records

import com.iosix.eldblelib.EldCachedDataRecord
import com.pt.sdk.TelemetryEvent
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Turns the adapters' history records into [CachedRecord]s and cleans lists of them before they go
 * to EldRecordsService: records without time or type are dropped, repeats removed, the rest put in
 * time order; validation drops readings that can't be real (odometer/engine hours not positive or
 * going backwards).
 */
object RecordFilter {
    private const val KM_TO_MILES = 0.621371f
    private const val MAX_ODOMETER = 99_000_000f
    private const val MAX_ENGINE_HOURS = 99_999.9f

    /** Records with a time and a known type, without repeats, oldest first. */
    @JvmStatic
    fun filter(records: ArrayList<CachedRecord>): ArrayList<CachedRecord> = ArrayList(filterRecords(records))

    @JvmStatic
    fun filterRecords(records: List<CachedRecord>): List<CachedRecord> =
        records.asSequence()
            .filter { it.time != null && it.type != RecordEventType.NA }
            .distinctBy { Triple(it.eldRecordNo, it.type, it.time) }
            .sortedWith(compareBy<CachedRecord> { it.time!!.millis }.thenBy { it.eldRecordNo })
            .toList()

    /** Numbers the records 1..n in their (time) order, as EldRecordsService pairs them by order. */
    @JvmStatic
    fun prepareRecords(records: List<CachedRecord>): List<CachedRecord> =
        filterRecords(records).onEachIndexed { i, record -> record.recordId = i + 1 }

    /** The records a list sent for processing keeps: [prepareRecords] of them. */
    @JvmStatic
    fun parseRecords(records: List<CachedRecord>): List<CachedRecord> = prepareRecords(records)

    /**
     * Keeps records whose odometer and engine hours are in range and do not go backwards against
     * the last kept record.
     */
    @JvmStatic
    fun validate(records: List<CachedRecord>): ArrayList<CachedRecord> {
        val valid = ArrayList<CachedRecord>()
        var last: CachedRecord? = null
        for (record in filterRecords(records)) {
            if (record.odometer <= 0f || record.odometer >= MAX_ODOMETER) continue
            if (record.engineHours < 0f || record.engineHours >= MAX_ENGINE_HOURS) continue
            val previous = last
            if (previous != null && (record.odometer < previous.odometer || record.engineHours < previous.engineHours)) continue
            valid.add(record)
            last = record
        }
        return valid
    }

    /** The WirelessLink filter field: the code as sent, bit 0 marks a merged frame. */
    @JvmStatic
    fun parse(value: Int): Int = value

    /** The time format the IOSiX SDK's SetTime takes: epoch seconds. */
    @JvmStatic
    fun toEldTime(epochMillis: Long): Long = epochMillis / 1000L

    @JvmStatic
    fun toCachedRecord(record: EldCachedDataRecord): CachedRecord = CachedRecord().apply {
        eldRecordNo = record.seqNum
        recordId = record.seqNum
        time = record.timeMillis?.let { DateTime(it, DateTimeZone.UTC) }
        type = when (record.event) {
            EldCachedDataRecord.Event.POWER_ON -> RecordEventType.PowerOn
            EldCachedDataRecord.Event.ENGINE_ON -> RecordEventType.StartEngine
            EldCachedDataRecord.Event.MOTION_START -> RecordEventType.StartDriving
            EldCachedDataRecord.Event.DRIVING -> RecordEventType.Driving
            EldCachedDataRecord.Event.PERIODIC -> RecordEventType.Periodic
            EldCachedDataRecord.Event.MOTION_STOP -> RecordEventType.StopDriving
            EldCachedDataRecord.Event.ENGINE_OFF, EldCachedDataRecord.Event.POWER_OFF -> RecordEventType.StopEngine
            EldCachedDataRecord.Event.VIN_CHANGE -> RecordEventType.NewVin
            EldCachedDataRecord.Event.TIME_CHANGE -> RecordEventType.NewTime
            null -> RecordEventType.NA
        }
        odometer = (record.odometer * KM_TO_MILES).toFloat()
        engineHours = record.engineHours.toFloat()
        speed = (record.speed * KM_TO_MILES).toFloat()
        coordinates = LocationUtil.format(record.latitude, record.longitude)
    }

    @JvmStatic
    fun toRecord(event: TelemetryEvent): CachedRecord = CachedRecord().apply {
        eldRecordNo = event.mSeq
        recordId = event.mSeq
        time = event.mDateTime?.let { DateTime(it.timeMillis, DateTimeZone.UTC) }
        type = when (event.mEvent) {
            TelemetryEvent.Type.POWER_ON -> RecordEventType.PowerOn
            TelemetryEvent.Type.ENGINE_ON -> RecordEventType.StartEngine
            TelemetryEvent.Type.TRIP_START -> RecordEventType.StartDriving
            TelemetryEvent.Type.DRIVING -> RecordEventType.Driving
            TelemetryEvent.Type.PERIODIC -> RecordEventType.Periodic
            TelemetryEvent.Type.TRIP_END -> RecordEventType.StopDriving
            TelemetryEvent.Type.ENGINE_OFF, TelemetryEvent.Type.POWER_OFF -> RecordEventType.StopEngine
            TelemetryEvent.Type.VIN_CHANGE -> RecordEventType.NewVin
            TelemetryEvent.Type.TIME_CHANGE -> RecordEventType.NewTime
            null -> RecordEventType.NA
        }
        if (!event.mOdometer.isNaN()) odometer = (event.mOdometer * KM_TO_MILES).toFloat()
        if (!event.mEngineHours.isNaN()) engineHours = event.mEngineHours.toFloat()
        if (!event.mSpeed.isNaN()) speed = (event.mSpeed * KM_TO_MILES).toFloat()
        coordinates = LocationUtil.format(event.mLatitude, event.mLongitude)
    }
}
