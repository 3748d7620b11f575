/*
 * Groups a driver's unidentified and proposed driving events parsed from XML, together with a
 * response status that Realm is told to ignore. driverId is marked as the primary key, defaults to
 * an empty string and has no XML mapping.
 */
package com.ut.eld.api.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.realm.RealmList;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class DrivingEventsWrapper {
    @Ignore
    @Element(name = "status")
    @Nullable
    public Status status;

    @PrimaryKey
    @NonNull
    private String driverId = "";

    /**
     * Both lists start empty, so a missing <unidentified> or <proposed> element leaves an empty
     * list rather than null.
     */
    @ElementList(name = "unidentified", entry = "item", required = false)
    @NonNull
    public RealmList<UnidentifiedDrivingEvent> unidentifiedDrivingEvents = new RealmList<>();

    @ElementList(name = "proposed", entry = "item", required = false)
    @NonNull
    public RealmList<UnidentifiedDrivingEvent> proposedDrivingEvents = new RealmList<>();

    @Override
    public String toString() {
        return "DrivingEventsWrapper{" +
                "status=" + status +
                ", driverId='" + driverId + '\'' +
                ", unidentifiedDrivingEvents=" + unidentifiedDrivingEvents +
                ", proposedDrivingEvents=" + proposedDrivingEvents +
                '}';
    }
}
