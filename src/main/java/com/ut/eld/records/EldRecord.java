/*
 * Serializable holder for one ELD record: its type, odometer, engine hours, time and coordinates,
 * plus record number, merge flag and index. Equality and hashing use only the first five fields,
 * so records that differ only in number, flag or index are equal.
 */
package com.ut.eld.records;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Date;

public class EldRecord implements Serializable {
    public RecordType type;
    public float odometer;
    public float engineHours;
    public Date time;
    @Nullable
    public String coordinates;
    public int eldRecordNo;

    public boolean isMergedFrame;

    public int index;

    public RecordType getType() {
        return type;
    }

    /**
     * False when no time was set, because the field starts null.
     */
    public boolean hasTime() {
        return time != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means a subclass instance never equals an EldRecord.
        if (o == null || EldRecord.class != o.getClass()) return false;

        final EldRecord record = (EldRecord) o;

        if (type != record.type) return false;
        // Unlike ==, Float.compare counts NaN as equal to NaN and -0.0 as different from 0.0.
        if (Float.compare(record.odometer, odometer) != 0) return false;
        if (Float.compare(record.engineHours, engineHours) != 0) return false;
        if (time != null ? !time.equals(record.time) : record.time != null) return false;
        return !(coordinates != null ? !coordinates.equals(record.coordinates) : record.coordinates != null);
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        // -0.0f also hashes to 0 because != treats it as equal to +0.0f, which still gives equal
        // records equal hashes.
        result = 31 * result + (odometer != +0.0f ? Float.floatToIntBits(odometer) : 0);
        result = 31 * result + (engineHours != +0.0f ? Float.floatToIntBits(engineHours) : 0);
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + (coordinates != null ? coordinates.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "EldRecord{" +
                "type=" + type +
                ", odometer=" + odometer +
                ", engineHours=" + engineHours +
                ", time=" + time +
                ", coordinates='" + coordinates + '\'' +
                ", eldRecordNo=" + eldRecordNo +
                ", isMergedFrame=" + isMergedFrame +
                '}';
    }
}
