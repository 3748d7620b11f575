/*
 * Holds one vehicle telemetry reading that Simple XML fills from XML elements and Realm stores,
 * keyed by its record time. Trouble codes are kept as one string, with '#' between codes and '@'
 * between a code's value and status. getDtcs parses that string into DTCCode objects on each call.
 * String getters pass their field through Validator.getValidString, while numeric getters return
 * the stored value, which may be null. toLogTelematic lays out every value as a multi-line text
 * block, and needSync is a plain public flag that callers set.
 */
package com.ut.eld.api.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.shared.Validator;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;

import org.simpleframework.xml.Element;

@RealmClass
public class Telematic implements RealmModel {
    @SuppressWarnings("UnusedDeclaration")
    @Element(name = "Reason", required = false)
    @Nullable
    private String Reason;
    /**
     * The Realm primary key, so the record time identifies a stored row. It is also the only
     * element here without required = false, so Simple XML expects it in the incoming XML.
     */
    @SuppressWarnings("UnusedDeclaration")
    @PrimaryKey
    @Element(name = "RecordTime")
    @NonNull
    private String RecordTime;
    @SuppressWarnings("UnusedDeclaration")
    @Element(name = "IdleSeconds", required = false)
    @Nullable
    private Integer IdleSeconds;
    @SuppressWarnings("UnusedDeclaration")
    @Element(name = "DrivingSeconds", required = false)
    @Nullable
    private Integer DrivingSeconds;
    @SuppressWarnings("UnusedDeclaration")
    @Element(name = "FuelEconomyMiles", required = false)
    @Nullable
    private Float FuelEconomyMiles;
    @SuppressWarnings("UnusedDeclaration")
    @Element(name = "FuelEconomyGallons", required = false)
    @Nullable
    private Float FuelEconomyGallons;
    @SuppressWarnings("UnusedDeclaration")
    @Element(name = "Coordinates", required = false)
    @Nullable
    private String Coordinates;
    @Element(name = "FuelLevel", required = false)
    @Nullable
    private Float FuelLevel;
    @SuppressWarnings("UnusedDeclaration")
    @Element(name = "FuelUsed", required = false)
    @Nullable
    private Float FuelUsed;
    @SuppressWarnings("UnusedDeclaration")
    @Element(name = "EngineCoolantLevel", required = false)
    @Nullable
    private Float EngineCoolantLevel;
    @SuppressWarnings("UnusedDeclaration")
    @Element(name = "EngineCoolantTemp", required = false)
    @Nullable
    private Float EngineCoolantTemp;
    @SuppressWarnings("UnusedDeclaration")
    @Element(name = "EngineOilPressure", required = false)
    @Nullable
    private Float EngineOilPressure;
    @SuppressWarnings("UnusedDeclaration")
    @Element(name = "EngineOilTemp", required = false)
    @Nullable
    private Float EngineOilTemp;
    @SuppressWarnings("UnusedDeclaration")
    @Element(name = "TransmissionOilTemp", required = false)
    @Nullable
    private Float TransmissionOilTemp;
    @SuppressWarnings("UnusedDeclaration")
    @Element(name = "BatteryVoltage", required = false)
    @Nullable
    private Float BatteryVoltage;
    /**
     * The field name is lowercase, but XML mapping goes by the annotation name VehicleID, not the
     * field name.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Element(name = "VehicleID", required = false)
    @NonNull
    private String vehicleid;

    private String arrayInStringDTC;

    /**
     * Starts false for every new instance and is never changed inside this class. Realm persists
     * it along with the other fields.
     */
    @SuppressWarnings("CanBeFinal")
    public boolean needSync = false;

    /**
     * Realm creates managed objects as proxy subclasses of this model. The check injects the
     * object context only for such a proxy, and for a plain new Telematic() it is false and
     * nothing happens.
     */
    public Telematic() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    private String[] splitArrayObjDTC(String arrayStr) {
        // String.split drops trailing empty pieces, so "A1#B2#" gives two codes. "A1##B2" still
        // yields an empty middle piece, which becomes a DTCCode with Value "".
        return arrayStr.split("#");
    }

    private DTCCode splitObjDTC(String objStr) {
        DTCCode dtcCode = new DTCCode();
        // "A1@on" gives Value "A1" and Status "on". "A1" alone has one piece, so Status falls back
        // to "". Any third piece, as in "A1@on@x", is ignored.
        String[] strSplit = objStr.split("@");
        dtcCode.Value = strSplit[0];
        dtcCode.Status = strSplit.length > 1 ? strSplit[1] : "";
        return dtcCode;
    }

    @Nullable
    public Float getBatteryVoltage() {
        return BatteryVoltage;
    }

    public void setBatteryVoltage(@Nullable Float BatteryVoltage) {
        this.BatteryVoltage = BatteryVoltage;
    }

    @Nullable
    public String getCoordinates() {
        // Coordinates, Reason, RecordTime and VehicleID are read through Validator.getValidString
        // rather than returned raw.
        return Validator.getValidString(Coordinates);
    }

    public void setCoordinates(@Nullable String coordinates) {
        Coordinates = coordinates;
    }

    @Nullable
    public Integer getDrivingSeconds() {
        return DrivingSeconds;
    }

    public void setDrivingSeconds(@Nullable Integer DrivingSeconds) {
        this.DrivingSeconds = DrivingSeconds;
    }

    public String getDtcString() {
        return arrayInStringDTC;
    }

    public void setDtcString(String arrayDTC) {
        // Normalizes null to "", so once this setter has run, the stored DTC string is never null.
        if (arrayDTC == null) {
            arrayDTC = "";
        }
        this.arrayInStringDTC = arrayDTC;
    }

    @SuppressWarnings("unused")
    public @NonNull
    ArrayList<DTCCode> getDtcs() {
        // A new list is built on each call, so changes to it do not reach the stored string. Null
        // or empty DTC text yields an empty list, not null.
        ArrayList<DTCCode> dtcs = new ArrayList<>();
        if (!TextUtils.isEmpty(getDtcString())) {
            String[] arrayObj = splitArrayObjDTC(getDtcString());
            for (String anArrayObj : arrayObj) {
                dtcs.add(splitObjDTC(anArrayObj));
            }
        }
        return dtcs;
    }

    @Nullable
    public Float getEngineCoolantLevel() {
        return EngineCoolantLevel;
    }

    public void setEngineCoolantLevel(@Nullable Float EngineCoolantLevel) {
        this.EngineCoolantLevel = EngineCoolantLevel;
    }

    @Nullable
    public Float getEngineCoolantTemp() {
        return EngineCoolantTemp;
    }

    public void setEngineCoolantTemp(@Nullable Float EngineCoolantTemp) {
        this.EngineCoolantTemp = EngineCoolantTemp;
    }

    @Nullable
    public Float getEngineOilPressure() {
        return EngineOilPressure;
    }

    public void setEngineOilPressure(@Nullable Float EngineOilPressure) {
        this.EngineOilPressure = EngineOilPressure;
    }

    @Nullable
    public Float getEngineOilTemp() {
        return EngineOilTemp;
    }

    public void setEngineOilTemp(@Nullable Float EngineOilTemp) {
        this.EngineOilTemp = EngineOilTemp;
    }

    @SuppressWarnings("WeakerAccess")
    @Nullable
    public Float getFuelEconomyGallons() {
        return FuelEconomyGallons;
    }

    public void setFuelEconomyGallons(@Nullable Float FuelEconomyGallons) {
        this.FuelEconomyGallons = FuelEconomyGallons;
    }

    @Nullable
    public Float getFuelEconomyMiles() {
        return FuelEconomyMiles;
    }

    public void setFuelEconomyMiles(@Nullable Float FuelEconomyMiles) {
        this.FuelEconomyMiles = FuelEconomyMiles;
    }

    @Nullable
    public Float getFuelLevel() {
        return FuelLevel;
    }

    public void setFuelLevel(@Nullable Float FuelLevel) {
        this.FuelLevel = FuelLevel;
    }

    @Nullable
    public Float getFuelUsed() {
        return FuelUsed;
    }

    public void setFuelUsed(@Nullable Float FuelUsed) {
        this.FuelUsed = FuelUsed;
    }

    @Nullable
    public Integer getIdleSeconds() {
        return IdleSeconds;
    }

    public void setIdleSeconds(@Nullable Integer IdleSeconds) {
        this.IdleSeconds = IdleSeconds;
    }

    @Nullable
    public String getReason() {
        return Validator.getValidString(Reason);
    }

    public void setReason(@Nullable String reason) {
        this.Reason = reason;
    }

    public String getRecordTime() {
        return Validator.getValidString(RecordTime);
    }

    public void setRecordTime(@NonNull String recordTime) {
        RecordTime = recordTime;
    }

    @Nullable
    public Float getTransmissionOilTemp() {
        return TransmissionOilTemp;
    }

    public void setTransmissionOilTemp(@Nullable Float transmissionOilTemp) {
        TransmissionOilTemp = transmissionOilTemp;
    }

    public @NonNull
    String getVehicleID() {
        return Validator.getValidString(vehicleid);
    }

    public void setVehicleID(@NonNull String vehicleID) {
        this.vehicleid = vehicleID;
    }

    /**
     * Values come through the getters, so string fields appear as validated. A null number is
     * appended as the text "null", and DTCs are shown as the raw string rather than parsed.
     */
    public String toLogTelematic() {
        StringBuilder sb = new StringBuilder();
        sb.append("TelematicModel:")
                .append("\n             Reason:  ").append(getReason())
                .append("\n        Coordinates: ").append(getCoordinates())
                .append("\n         RecordTime: ").append(getRecordTime())
                .append("\n          VehicleID: ").append(getVehicleID())
                .append("\n        IdleSeconds: ").append(getIdleSeconds())
                .append("\n     DrivingSeconds: ").append(getDrivingSeconds())
                .append("\n          FuelLevel: ").append(getFuelLevel())
                .append("\n   FuelEconomyMiles: ").append(getFuelEconomyMiles())
                .append("\n FuelEconomyGallons: ").append(getFuelEconomyGallons())
                .append("\n           FuelUsed: ").append(getFuelUsed())
                .append("\n EngineCoolantLevel: ").append(getEngineCoolantLevel())
                .append("\n  EngineCoolantTemp: ").append(getEngineCoolantTemp())
                .append("\n  EngineOilPressure: ").append(getEngineOilPressure())
                .append("\n      EngineOilTemp: ").append(getEngineOilTemp())
                .append("\nTransmissionOilTemp: ").append(getTransmissionOilTemp())
                .append("\n            Voltage: ").append(getBatteryVoltage())
                .append("\n               Dtcs: ").append(getDtcString());
        return sb.toString();
    }

}
