/*
 * Records a driver's assignment to a vehicle over a time span, stored by Realm with start and end
 * as epoch-millisecond Longs keyed by start time. Reads turn the millis back into UTC Joda
 * DateTimes. Builder assembles an instance and flags it for sync. toXmlItem appends the assignment
 * as an "item" element under a caller-supplied array node.
 */
package com.ut.eld.api.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.api.XmlUtils;
import com.ut.eld.shared.DateTimeUtil;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.w3c.dom.Element;

@RealmClass
public class VehicleAssignment implements RealmModel {

    /**
     * The start instant in milliseconds is the Realm primary key, so two assignments cannot share
     * a start time.
     */
    @PrimaryKey
    @Nullable
    private Long startTime;
    @NonNull
    private String driverId;
    @NonNull
    private String vehicleId;
    @Nullable
    private Long endTime;
    public boolean needSync;

    public VehicleAssignment() {
        // Gives the non-null id fields a value when Realm or a caller uses the no-argument
        // constructor.
        this.driverId = "";
        this.vehicleId = "";
    }

    @Nullable
    public DateTime getEndTime() {
        return new DateTime(endTime, DateTimeZone.UTC);
    }

    public void setEndTime(@NonNull DateTime endTime) {
        this.endTime = endTime.getMillis();
    }

    /**
     * True once an end time is stored; getEndTime can't tell, it reports now for an open one.
     */
    public boolean isClosed() {
        return endTime != null;
    }

    @Nullable
    public DateTime getStartTime() {
        // Joda treats a null instant as the current time, so an unset start also reads as now
        // rather than null.
        return new DateTime(startTime, DateTimeZone.UTC);
    }

    @Override
    @NonNull
    public String toString() {
        return "VehicleAssignment{" +
                "driverId='" + driverId + '\'' +
                ", vehicleId='" + vehicleId + '\'' +
                ", startTime=" + getStartTime() +
                ", endTime=" + getEndTime() +
                '}';
    }

    @NonNull
    public Element toXmlItem(@NonNull Element eventsArrayNode) {
        Element assignmentItem = XmlUtils.addElement(eventsArrayNode, "item");
        // Only vehicleId is written, as "id"; driverId is not part of the XML item.
        XmlUtils.addElementValue(assignmentItem, "id", vehicleId);
        XmlUtils.addElementValue(assignmentItem, "starttime", DateTimeUtil.dateTimeToUtcString(getStartTime()));
        // An open assignment produces an item with only id and starttime.
        if (endTime != null) {
            XmlUtils.addElementValue(assignmentItem, "endtime", DateTimeUtil.dateTimeToUtcString(getEndTime()));
        }
        return assignmentItem;
    }

    public static final class Builder {
        private Long startTime;
        private String driverId;
        private String vehicleId;
        private Long endTime;

        public Builder() {
        }

        /**
         * Fields never set on the builder stay null, which overwrites the constructor's empty id
         * strings. needSync is forced true for every built instance.
         */
        public VehicleAssignment build() {
            VehicleAssignment vehicleAssignment = new VehicleAssignment();
            vehicleAssignment.startTime = startTime;
            vehicleAssignment.driverId = driverId;
            vehicleAssignment.vehicleId = vehicleId;
            vehicleAssignment.endTime = endTime;
            vehicleAssignment.needSync = true;
            return vehicleAssignment;
        }

        public Builder setDriverId(String driverId) {
            this.driverId = driverId;
            return this;
        }

        public Builder setEndTime(DateTime endTime) {
            // getMillis is called directly, so a null argument here or in setStartTime throws a
            // NullPointerException.
            this.endTime = endTime.getMillis();
            return this;
        }

        public Builder setStartTime(DateTime startTime) {
            this.startTime = startTime.getMillis();
            return this;
        }

        public Builder setVehicleId(String vehicleId) {
            this.vehicleId = vehicleId;
            return this;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Builder{");
            sb.append("driverId='").append(driverId).append('\'');
            sb.append(", vehicleId='").append(vehicleId).append('\'');
            sb.append(", startTime=").append(new DateTime(startTime, DateTimeZone.UTC));
            // An unset start prints as the current time, while an unset end is labelled "OPENED
            // ASSIGNMENT" instead.
            sb.append(", endTime=").append(endTime != null ? new DateTime(endTime, DateTimeZone.UTC) : "OPENED ASSIGNMENT");
            sb.append('}');
            return sb.toString();
        }
    }
}
