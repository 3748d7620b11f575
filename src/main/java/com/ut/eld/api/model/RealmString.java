/*
 * Wraps one string in a Realm object, so that a RealmList of these objects can store a list of
 * strings. The getter passes the stored value through Validator.getValidString before returning
 * it.
 */
package com.ut.eld.api.model;

import androidx.annotation.Nullable;

import com.ut.eld.shared.Validator;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;
import io.realm.com_ut_eld_api_model_RealmStringRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * RealmString class for creating realm list of string elements
 */
@RealmClass
public class RealmString implements RealmModel, com_ut_eld_api_model_RealmStringRealmProxyInterface {

    @Nullable
    private String value;

    public RealmString() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Nullable
    public String getValue() {
        return Validator.getValidString(realmGet$value());
    }

    /**
     * Stores the raw value, null included; only the getter applies the validation.
     */
    public void setValue(@Nullable String value) {
        realmSet$value(value);
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }

}
