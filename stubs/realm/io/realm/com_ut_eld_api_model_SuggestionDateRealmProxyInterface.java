/*
 * Stand-in for Realm's io.realm API used by this app, storing objects in memory.
 * The accessor interface Realm generates for
 * com.ut.eld.api.model.SuggestionDate, with the methods that model declares.
 */
package io.realm;

public interface com_ut_eld_api_model_SuggestionDateRealmProxyInterface {

    public String realmGet$driverId();
    public String realmGet$suggestionDate();
    public void realmSet$driverId(String driverId);
    public void realmSet$suggestionDate(String suggestionDate);
}
