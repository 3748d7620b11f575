package records

import org.joda.time.DateTime
import java.io.Serializable

/**
 * One history record read from an engine adapter's memory, in the app's units (miles, hours,
 * mph). Built by RecordFilter from the SDK records, or field by field by the WirelessLink handler.
 * Its values are read as properties or in call form (`time()`), and set either way.
 */
class CachedRecord() : Serializable {
    @set:JvmName("timeValue")
    var time: DateTime? = null
    var eldRecordNo: Int = 0
    var recordId: Int = 0
    @set:JvmName("coordinatesValue")
    var coordinates: String? = null
    var engineHours: Float = 0f
    @set:JvmName("odometerValue")
    var odometer: Float = 0f
    @set:JvmName("typeValue")
    var type: RecordEventType = RecordEventType.NA
    var mergedFrame: Boolean = false
    var speed: Float = 0f
    /** The adapter's filter code (WirelessLink), 0 when none. */
    var filter: Int = 0

    /** The adapter's own sequence number of the record. */
    val index: Int get() = eldRecordNo

    fun setEventState(state: RecordEventType) { type = state }
    fun setCounter(counter: Int) { eldRecordNo = counter }
    fun setDistance(miles: Float) { odometer = miles }
    fun setHours(hours: Float) { engineHours = hours }
    fun setLocation(location: String?) { coordinates = location }

    fun eventType(): RecordEventType = type

    fun time(): DateTime? = time
    fun eldRecordNo(): Int = eldRecordNo
    fun recordId(): Int = recordId
    fun coordinates(): String? = coordinates
    fun engineHours(): Float = engineHours
    fun odometer(): Float = odometer
    fun type(): RecordEventType = type
    fun mergedFrame(): Boolean = mergedFrame
    fun speed(): Float = speed
    fun setTime(value: DateTime?) { time = value }
    fun setCoordinates(value: String?) { coordinates = value }
    fun setOdometer(value: Float) { odometer = value }
    fun setType(value: RecordEventType) { type = value }
    fun description(): String = describe()

    fun describe(): String =
        "#$eldRecordNo time=$time odometer=$odometer engineHours=$engineHours speed=$speed at=${coordinates ?: ""}"

    override fun toString(): String = "CachedRecord($type ${describe()})"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CachedRecord) return false
        return eldRecordNo == other.eldRecordNo && type == other.type && time == other.time &&
            odometer == other.odometer && engineHours == other.engineHours
    }

    override fun hashCode(): Int {
        var result = eldRecordNo
        result = 31 * result + type.hashCode()
        result = 31 * result + (time?.hashCode() ?: 0)
        result = 31 * result + odometer.hashCode()
        result = 31 * result + engineHours.hashCode()
        return result
    }
}
