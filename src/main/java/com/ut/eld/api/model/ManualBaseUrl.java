/*
 * Realm record for a base URL the user typed in. Because baseUrl is the primary key, the same URL
 * is kept once and can be looked up directly.
 */
package com.ut.eld.api.model;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.com_ut_eld_api_model_ManualBaseUrlRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm object storing a manually entered base url
 */
@RealmClass
public class ManualBaseUrl implements RealmModel, com_ut_eld_api_model_ManualBaseUrlRealmProxyInterface {

    @PrimaryKey
    public String baseUrl;

    /**
     * Injects the Realm context when the object is a managed proxy; unmanaged objects skip this.
     */
    public ManualBaseUrl() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$baseUrl() {
        return baseUrl;
    }

    @Override
    public void realmSet$baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

}
