package com.ut.eld.api.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.shared.Pref;
import com.ut.eld.shared.Validator;

import com.ut.eld.enums.ResponseStatus;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The {@code <status><code/><message/></status>} block of a server answer.
 */
@Root(name = "status", strict = false)
public class Status {
    @Element(name = "message", required = false)
    @Nullable
    private String message;

    @Element(name = "code", required = false)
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
    public ResponseStatus getStatus() {
        // valueOf needs an exact constant name; a missing or unrecognised code counts as Error.
        try {
            return ResponseStatus.valueOf(getCode());
        } catch (IllegalArgumentException e) {
            return ResponseStatus.Error;
        }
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
        ResponseStatus status = getStatus();
        if (!Pref.isDatabaseAvailable()) {
            // if we don't have a database yet, don't bother with logging out
            return false;
        }

        return status == ResponseStatus.SessionForciblyClosed ||
                status == ResponseStatus.NotAuthorized ||
                status == ResponseStatus.SessionInvalid;
    }

    public boolean isOk() {
        return getStatus() == ResponseStatus.Ok;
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
