/*
 * Holds a location answer from the server: a required status, an optional coordinate string and an
 * optional epoch-millisecond time. getTime turns the time into a UTC DateTime. A Long argument
 * selects Joda's Object constructor, so a null time gives the current instant.
 */
package com.ut.eld.api.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.shared.Validator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.simpleframework.xml.Element;

/**
 * Response with current location
 */
public class LocationResponse {

    /**
     * Required by Simple XML's default, so a response without status fails to parse.
     */
    @Element(name = "status")
    @Nullable
    public Status status;
    @Element(name = "coordinates", required = false)
    @Nullable
    private String coordinates;
    @Element(name = "time", required = false)
    @Nullable
    public Long time;

    @NonNull
    public String getCoordinates() {
        return Validator.getValidString(coordinates);
    }

    @NonNull
    public DateTime getTime() {
        return new DateTime(time, DateTimeZone.UTC);
    }

    @Override
    public String toString() {
        return "LocationResponse{" +
                "status=" + status +
                ", coordinates='" + coordinates + '\'' +
                ", time=" + time +
                '}';
    }
}
