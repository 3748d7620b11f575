/*
 * Serializable value for one logged record: its RecordType, odometer, engine hours, time, optional
 * coordinates, record number, merged-frame flag and speed. equals and hashCode use only type,
 * odometer, engineHours, time and coordinates, so two records that differ only in recordId,
 * eldRecordNo, mergedFrame or speed count as equal and hash alike.
 */
package app.record;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

import org.joda.time.DateTime;

public class EldRecord implements Serializable {
    public int recordId;

    public RecordType type;
    public float odometer;
    public float engineHours;

    /**
     * Package-private and may be null; other code reads it through getTime and hasTime and writes
     * it through setTime.
     */
    DateTime time;
    @Nullable public String coordinates;

    public int eldRecordNo;
    public boolean mergedFrame;
    public float speed;

    public DateTime getTime() {
        return time;
    }

    public RecordType getType() {
        return type;
    }

    public boolean hasTime() {
        return time != null;
    }

    public void setTime(DateTime time) {
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EldRecord eldRecord = (EldRecord) o;
        if (type != eldRecord.type) return false;
        // Float.compare is used instead of ==, so NaN equals NaN while 0.0f and -0.0f differ.
        if (Float.compare(eldRecord.odometer, odometer) != 0)
            return false;
        if (Float.compare(eldRecord.engineHours, engineHours) != 0)
            return false;
        if (!Objects.equals(time, eldRecord.time)) return false;
        return Objects.equals(coordinates, eldRecord.coordinates);
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        // Both zeros hash to 0 because -0.0f != +0.0f is false. Other values use floatToIntBits,
        // which maps every NaN to one bit pattern, so records that are equal under Float.compare
        // always get equal hashes.
        result = 31 * result + (odometer != +0.0f ? Float.floatToIntBits(odometer) : 0);
        result = 31 * result + (engineHours != +0.0f ? Float.floatToIntBits(engineHours) : 0);
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + (coordinates != null ? coordinates.hashCode() : 0);
        return result;
    }

    /**
     * The text leaves out recordId and speed.
     */
    @Override
    public String toString() {
        return "EldRecord{" +
                "type=" + type +
                ", odometer=" + odometer +
                ", engineHours=" + engineHours +
                ", time=" + time +
                ", coordinates='" + coordinates + '\'' +
                ", eldRecordNo=" + eldRecordNo +
                ", isMergedFrame=" + mergedFrame +
                '}';
    }
}
