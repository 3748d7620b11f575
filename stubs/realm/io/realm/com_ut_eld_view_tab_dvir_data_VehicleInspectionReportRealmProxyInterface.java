/*
 * Stand-in for Realm's io.realm API used by this app, storing objects in memory.
 * The accessor interface Realm generates for
 * com.ut.eld.view.tab.dvir.data.VehicleInspectionReport, with the methods that model declares.
 */
package io.realm;

public interface com_ut_eld_view_tab_dvir_data_VehicleInspectionReportRealmProxyInterface {

    public String realmGet$id();
    public void realmSet$id(String id);
    public String realmGet$serverId();
    public void realmSet$serverId(String serverId);
    public String realmGet$status();
    public void realmSet$status(String status);
    public String realmGet$description();
    public void realmSet$description(String description);
    public java.util.Date realmGet$timeUtc();
    public void realmSet$timeUtc(java.util.Date timeUtc);
    public String realmGet$driverSign();
    public void realmSet$driverSign(String driverSign);
    public String realmGet$mechanicSign();
    public void realmSet$mechanicSign(String mechanicSign);
    public float realmGet$odometer();
    public void realmSet$odometer(float odometer);
    public float realmGet$engineHours();
    public void realmSet$engineHours(float engineHours);
    public double realmGet$lat();
    public void realmSet$lat(double lat);
    public double realmGet$lon();
    public void realmSet$lon(double lon);
    public boolean realmGet$synced();
    public void realmSet$synced(boolean synced);
    public String realmGet$driverId();
    public void realmSet$driverId(String driverId);
}
