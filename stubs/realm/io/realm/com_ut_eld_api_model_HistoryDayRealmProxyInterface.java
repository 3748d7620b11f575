/*
 * Stand-in for Realm's io.realm API used by this app, storing objects in memory.
 * The accessor interface Realm generates for
 * com.ut.eld.api.model.HistoryDay, with the methods that model declares.
 */
package io.realm;

public interface com_ut_eld_api_model_HistoryDayRealmProxyInterface {

    public long realmGet$breakLeft();
    public long realmGet$cycle();
    public String realmGet$date();
    public long realmGet$drive();
    public String realmGet$driverId();
    public RealmList realmGet$dvirs();
    public boolean realmGet$hadSignPreviously();
    public boolean realmGet$isCycleStart();
    public long realmGet$offConsecutive();
    public long realmGet$offDuty();
    public long realmGet$shift();
    public com.ut.eld.view.tab.signredesign.data.model.Sign realmGet$signature();
    public long realmGet$sleeper();
    public long realmGet$worked();
    public void realmSet$breakLeft(long breakLeft);
    public void realmSet$cycle(long cycle);
    public void realmSet$date(String date);
    public void realmSet$drive(long drive);
    public void realmSet$driverId(String driverId);
    public void realmSet$dvirs(RealmList dvirs);
    public void realmSet$hadSignPreviously(boolean hadSignPreviously);
    public void realmSet$isCycleStart(boolean isCycleStart);
    public void realmSet$offConsecutive(long offConsecutive);
    public void realmSet$offDuty(long offDuty);
    public void realmSet$shift(long shift);
    public void realmSet$signature(com.ut.eld.view.tab.signredesign.data.model.Sign signature);
    public void realmSet$sleeper(long sleeper);
    public void realmSet$worked(long worked);
}
