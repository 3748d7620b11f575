/*
 * Profile of the current user as returned by the API, stored in Realm together with the driver id
 * taken from Pref at construction. Only id and name come from XML; the getters return them through
 * Validator.getValidString.
 */
package com.ut.eld.api.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.shared.Pref;
import com.ut.eld.shared.Validator;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;
import io.realm.com_ut_eld_api_model_SelfRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * Info about the current user received from API
 */
@RealmClass
public class Self implements RealmModel, Serializable, com_ut_eld_api_model_SelfRealmProxyInterface {

    @Element(name = "id", required = false)
    @Nullable
    private String id;
    @Element(name = "name", required = false)
    @Nullable
    private String name;
    /**
     * Not parsed from XML; set by the constructor from Pref.getDriverId.
     */
    private String driverId;

    /**
     * The context is injected first so that the driverId write below goes through a proxy's setter
     * when there is one.
     */
    public Self() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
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
    public String toString() {
        return "Self{" +
                "driverId='" + realmGet$driverId() + '\'' +
                ", name='" + realmGet$name() + '\'' +
                ", id='" + realmGet$id() + '\'' +
            '}';
    }
}
