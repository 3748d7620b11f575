/*
 * Carries one row's id, OnDutyStatusType and time in final fields that only the constructor sets.
 * The getters return them unchanged, and no field is checked, so nulls pass through.
 */
package app.data.model;

import com.ut.eld.gpstab.database.model.OnDutyStatusType;

/**
 * A queued on/off duty row of the GPS-tab database.
 */
public class DutyEntity {
    private final long id;
    private final OnDutyStatusType value;
    private final String time;

    public DutyEntity(long id, OnDutyStatusType value, String time) {
        this.id = id;
        this.value = value;
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public OnDutyStatusType getValue() {
        return value;
    }

    public String getTime() {
        return time;
    }
}
