package com.ut.eld.view.tab.signredesign.data.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.annotation.Nullable;

import io.realm.RealmModel;
import io.realm.annotations.Ignore;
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
    @Ignore
    private transient Bitmap bitmap;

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

    /** The image {@link #produceBitmap()} decoded from {@code sign}; null before that or when it failed. */
    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Decodes {@code sign} into {@link #getBitmap()}; true when it holds an image. */
    public boolean produceBitmap() {
        if (sign == null || sign.isEmpty()) {
            bitmap = null;
        } else {
            try {
                byte[] bytes = Base64.decode(sign, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IllegalArgumentException e) {
                bitmap = null;
            }
        }
        return bitmap != null;
    }

    public String realmGet$eldFormattedCoordinates() {
        return eldFormattedCoordinates;
    }

    public void realmSet$needSync(boolean needSync) {
        this.needSync = needSync;
    }
}
