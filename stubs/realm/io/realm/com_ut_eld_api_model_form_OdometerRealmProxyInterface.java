/*
 * Stand-in for Realm's io.realm API used by this app, storing objects in memory.
 * The accessor interface Realm generates for
 * com.ut.eld.api.model.form.Odometer, with the methods that model declares.
 */
package io.realm;

public interface com_ut_eld_api_model_form_OdometerRealmProxyInterface {

    public double realmGet$distance();
    public double realmGet$end();
    public String realmGet$id();
    public boolean realmGet$isManual();
    public String realmGet$odometerItemType();
    public double realmGet$start();
    public String realmGet$vehicleID();
    public String realmGet$vehicleId();
    public void realmSet$distance(double distance);
    public void realmSet$end(double end);
    public void realmSet$id(String id);
    public void realmSet$isManual(boolean isManual);
    public void realmSet$odometerItemType(String odometerItemType);
    public void realmSet$start(double start);
    public void realmSet$vehicleID(String vehicleID);
    public void realmSet$vehicleId(String vehicleId);
}
