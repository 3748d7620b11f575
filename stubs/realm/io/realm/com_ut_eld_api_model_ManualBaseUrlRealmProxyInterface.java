/*
 * Stand-in for Realm's io.realm API used by this app, storing objects in memory.
 * The accessor interface Realm generates for
 * com.ut.eld.api.model.ManualBaseUrl, with the methods that model declares.
 */
package io.realm;

public interface com_ut_eld_api_model_ManualBaseUrlRealmProxyInterface {

    public String realmGet$baseUrl();
    public void realmSet$baseUrl(String baseUrl);
}
