/*
 * Realm record of one driver's segment: an EldEventType name and an end time in epoch
 * milliseconds. driverId is the primary key, so each driver has at most one stored segment and
 * saving a new one for the same driver replaces it. getTime returns the instant in UTC, while
 * toString shows it in the home terminal zone. Equality uses only the time.
 */
package com.ut.eld.api.model;

import androidx.annotation.NonNull;

import com.ut.eld.EldEventType;
import com.ut.eld.shared.DateTimeUtil;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.com_ut_eld_api_model_SpbSegmentRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Segment with an event type and end time, stored in Realm
 */
@RealmClass
public class SpbSegment implements RealmModel, com_ut_eld_api_model_SpbSegmentRealmProxyInterface {

    @PrimaryKey
    public String		driverId;
    public String		type;
    public Long			time;

    public SpbSegment() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * A Long argument selects Joda's Object constructor, so a null time gives the current instant
     * rather than an error.
     */
    @NonNull
    public DateTime getTime() {
        return new DateTime(realmGet$time(), DateTimeZone.UTC);
    }

    /**
     * valueOf throws IllegalArgumentException for a name that is not an EldEventType constant and
     * NullPointerException when type is null.
     */
    public EldEventType getType() {
        return EldEventType.valueOf(realmGet$type());
    }

    @Override
    public String realmGet$driverId() {
        return driverId;
    }

    @Override
    public Long realmGet$time() {
        return time;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$driverId(String driverId) {
        this.driverId = driverId;
    }

    @Override
    public void realmSet$time(Long time) {
        this.time = time;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    @NonNull
    public String toString() {
        return "SpbSegment{" +
                "type=" + realmGet$type() +
                ", endTime=" + new DateTime(realmGet$time(),
                DateTimeUtil.getHomeTerminalTimeZone()) +
                '}';
    }

    /**
     * Segments with the same end time are equal even when driver or type differ; hashCode hashes
     * the same field to match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SpbSegment that = (SpbSegment) o;
        return Objects.equals(realmGet$time(), that.realmGet$time());
    }

    @Override
    public int hashCode() {
        return Objects.hash(realmGet$time());
    }
}
