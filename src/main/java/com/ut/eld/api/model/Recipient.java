/*
 * Recipient as read from an XML item and stored in Realm, tagged with the current driver's id.
 * Simple XML fills id, name, timezone and utcOffset, while the constructor sets driverId from
 * Pref, so records belong to whoever was the driver when the object was built. The string getters
 * pass values through Validator.getValidString to meet their @NonNull contracts. Serializable
 * allows an instance to be passed along as a whole, for example between screens.
 */
package com.ut.eld.api.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.shared.Pref;
import com.ut.eld.shared.Validator;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;
import io.realm.com_ut_eld_api_model_RecipientRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Recipient info received from API
 */
@SuppressWarnings("unused")
@RealmClass
@Root(name = "item")
public class Recipient implements RealmModel, Serializable, com_ut_eld_api_model_RecipientRealmProxyInterface {

    @Element(name = "id", required = false)
    @Nullable
    private String id;
    @Element(name = "name", required = false)
    @Nullable
    private String name;
    /**
     * Has no XML element and so is never read from the response; it comes only from the
     * constructor or realmSet$driverId.
     */
    private String driverId;
    @Element(name = "timezone", required = false)
    @Nullable
    private String timezone;
    /**
     * Primitive, so it reads as 0 when the element is absent.
     */
    @Element(name = "utc_offset", required = false)
    public long utcOffset;

    public Recipient() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Runs after context injection so that, on a proxy, the call reaches the overridden
        // setter.
        realmSet$driverId(Pref.getDriverId());
    }

    @NonNull
    public String getId() {
        return Validator.getValidString(realmGet$id());
    }

    @NonNull
    public String getName() {
        return Validator.getValidString(realmGet$name());
    }

    @NonNull
    public String getTimezone() {
        return Validator.getValidString(realmGet$timezone());
    }

    @Override
    public String realmGet$driverId() {
        return driverId;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$timezone() {
        return timezone;
    }

    @Override
    public long realmGet$utcOffset() {
        return utcOffset;
    }

    @Override
    public void realmSet$driverId(String driverId) {
        this.driverId = driverId;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$timezone(String timezone) {
        this.timezone = timezone;
    }

    @Override
    public void realmSet$utcOffset(long utcOffset) {
        this.utcOffset = utcOffset;
    }

    /**
     * Uses the raw accessors, so missing values print as null rather than being validated.
     */
    @Override
    public String toString() {
        return "Recipient{" +
                "driverId='" + realmGet$driverId() + '\'' +
                ", name='" + realmGet$name() + '\'' +
                ", id='" + realmGet$id() + '\'' +
                ", timezone='" + realmGet$timezone() + '\'' +
                ", utcOffset=" + realmGet$utcOffset() +
            '}';
    }
}
