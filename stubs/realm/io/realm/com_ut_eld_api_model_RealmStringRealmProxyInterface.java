/*
 * Stand-in for Realm's io.realm API used by this app, storing objects in memory.
 * The accessor interface Realm generates for
 * com.ut.eld.api.model.RealmString, with the methods that model declares.
 */
package io.realm;

public interface com_ut_eld_api_model_RealmStringRealmProxyInterface {

    public String realmGet$value();
    public void realmSet$value(String value);
}
