/*
 * Holds one row in four final fields that only the constructor sets, and the getters return them
 * as given. Nothing is checked, so a null code, description or time passes straight through.
 */
package app.data.model;

import checkstatus.CheckCode;

/**
 * A queued check-in/check-out row of the GPS-tab database.
 */
public class CheckInState {
    private final long id;
    private final CheckCode value;
    private final String description;
    /**
     * Kept as the text it was stored with; it is never parsed here.
     */
    private final String time;

    public CheckInState(long id, CheckCode value, String description, String time) {
        this.id = id;
        this.value = value;
        this.description = description;
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public CheckCode getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }
}
