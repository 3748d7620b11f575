/*
 * Stand-in for Realm's io.realm API used by this app, storing objects in memory.
 * The accessor interface Realm generates for
 * com.ut.eld.api.model.Recipient, with the methods that model declares.
 */
package io.realm;

public interface com_ut_eld_api_model_RecipientRealmProxyInterface {

    public String realmGet$driverId();
    public String realmGet$id();
    public String realmGet$name();
    public String realmGet$timezone();
    public long realmGet$utcOffset();
    public void realmSet$driverId(String driverId);
    public void realmSet$id(String id);
    public void realmSet$name(String name);
    public void realmSet$timezone(String timezone);
    public void realmSet$utcOffset(long utcOffset);
}
