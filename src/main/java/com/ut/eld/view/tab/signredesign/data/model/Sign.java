package com.ut.eld.view.tab.signredesign.data.model;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

/**
 * A driver's signature: the template on DriverInfo and the one certifying a day on HistoryDay.
 * {@code time} is the signed day's key, {@code sign} the image as base64, {@code needSync} set
 * until the server has it.
 */
@RealmClass
public class Sign implements RealmModel {

    private String time = "";
    private String sign = "";
    private boolean needSync;
    private String eldFormattedCoordinates = "";

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public boolean getNeedSync() {
        return needSync;
    }

    public void setNeedSync(boolean needSync) {
        this.needSync = needSync;
    }

    public String getEldFormattedCoordinates() {
        return eldFormattedCoordinates;
    }

    public void setEldFormattedCoordinates(String eldFormattedCoordinates) {
        this.eldFormattedCoordinates = eldFormattedCoordinates;
    }

    public String realmGet$eldFormattedCoordinates() {
        return eldFormattedCoordinates;
    }

    public void realmSet$needSync(boolean needSync) {
        this.needSync = needSync;
    }
}
