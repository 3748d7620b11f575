/*
 * Stand-in for Realm's io.realm API used by this app, storing objects in memory.
 * The accessor interface Realm generates for
 * com.ut.eld.api.model.SpbSegment, with the methods that model declares.
 */
package io.realm;

public interface com_ut_eld_api_model_SpbSegmentRealmProxyInterface {

    public String realmGet$driverId();
    public Long realmGet$time();
    public String realmGet$type();
    public void realmSet$driverId(String driverId);
    public void realmSet$time(Long time);
    public void realmSet$type(String type);
}
