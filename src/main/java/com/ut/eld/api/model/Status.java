package com.ut.eld.api.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.shared.Pref;
import com.ut.eld.shared.Validator;

import status.ConnectionStatus;

public class Status {
    @Nullable
    private String message;

    @Nullable
    private String code;

    @NonNull
    public String getCode() {
        return Validator.getValidString(code);
    }

    @NonNull
    public String getMessage() {
        return Validator.getValidString(message);
    }

    @NonNull
    public ConnectionStatus getStatus() {
        // valueOf needs an exact constant name and throws IllegalArgumentException otherwise, so
        // isOk and isLogOut throw for unrecognised codes.
        return ConnectionStatus.valueOf(getCode());
    }

    /**
     * Checks if the status is logged out.  Checks to make sure the db is initialized first.
     *
     * @return {@code false} if the db has not been initialized else returns status derived from:<br/>
     * SessionForciblyClosed =  {@code true}<br/>
     * NotAuthorized =  {@code true}<br/>
     * SessionInvalid =  {@code true}<br/>
     * <p>All other cases return {@code false}</p>
     */
    public boolean isLogOut() {
        // Resolved before the database check, so an unrecognised code throws even while the
        // database is unavailable.
        ConnectionStatus status = getStatus();
        if (!Pref.isDatabaseAvailable()) {
            // if we don't have a database yet, don't bother with logging out
            return false;
        }

        return status == ConnectionStatus.SessionForciblyClosed ||
                status == ConnectionStatus.NotAuthorized ||
                status == ConnectionStatus.SessionInvalid;
    }

    public boolean isOk() {
        return getStatus() == ConnectionStatus.Ok;
    }

    public void setCode(@Nullable String code) {
        this.code = code;
    }

    public void setMessage(@Nullable String message) {
        this.message = message;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the raw fields, so an unset message or code shows as null.
        return "Status{" +
                "message='" + message + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
