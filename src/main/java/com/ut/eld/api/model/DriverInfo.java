/*
 * DriverInfo holds one driver's profile and settings. Simple XML fills the @Element fields from
 * server XML, Realm stores the object keyed by driverId, and fields the app sets itself (selected
 * vehicle, session, sign, password, device and sound switches) sit beside them without any XML
 * mapping. The public getters turn raw stored values into ready-to-use forms: text goes through
 * Validator.getValidString, date strings become Joda DateTime values in the home-terminal zone,
 * and some flags become text. Most getters read through the realmGet$/realmSet$ pairs at the end,
 * which here access the fields directly. New objects, whether made with new or with
 * skeletonInstance, start from the constructor's defaults.
 */
package com.ut.eld.api.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.shared.DateTimeUtil;
import com.ut.eld.shared.Validator;
import com.ut.eld.view.tab.signredesign.data.model.Sign;

import io.realm.RealmModel;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.com_ut_eld_api_model_DriverInfoRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import org.joda.time.DateTime;
import org.simpleframework.xml.Element;

@RealmClass
public class DriverInfo implements RealmModel, com_ut_eld_api_model_DriverInfoRealmProxyInterface {

    //////////////////////////////////////////
    //  static methods
    //////////////////////////////////////////

    public static DriverInfo skeletonInstance() {
        // Same as calling the constructor. The result has sound, firmware auto-update and
        // violation highlighting on, an empty selected vehicle and session, and null date strings.
        return new DriverInfo();
    }


    //////////////////////////////////////////
    //  fields
    //////////////////////////////////////////

    @Element(name = "UserName", required = false)
    @Nullable
    private String userName;
    /**
     * Kept as the raw text the server sent. getStartEldDate parses it on each call, so a malformed
     * value only shows up when that getter runs.
     */
    @Element(name = "StartEldDate", required = false)
    private String startEldDate;
    @Element(name = "StartFormReadonlyDate", required = false)
    private String startFormReadonlyDate;
    @Element(name = "StartDateSplitSleeperBerth", required = false)
    private String startSpbDate;
    /**
     * Boxed Long, so an absent element stays null. Primitive fields such as utcOffset fall back to
     * 0 or false instead.
     */
    @Element(name = "NewHosRulesStartTimeUtc", required = false)
    @Nullable
    public Long newHosStartTimeUtc;
    /**
     * Realm primary key, so no two stored DriverInfo rows can share one ID. It comes from the "ID"
     * element, and getId parses the same value as a number.
     */
    @PrimaryKey
    @Element(name = "ID", required = false)
    @Nullable
    private String driverId;
    /**
     * Filled from the separate "DriverID" element, not from "ID" like driverId. Nothing in this
     * class converts between the two.
     */
    @Element(name = "DriverID", required = false)
    @Nullable
    public String displayId;
    @Element(name = "FirstName", required = false)
    @Nullable
    private String firstName;
    @Element(name = "LastName", required = false)
    @Nullable
    private String lastName;
    @Element(name = "Email", required = false)
    @Nullable
    private String email;
    @Element(name = "PhoneNo", required = false)
    @Nullable
    private String phoneNo;
    @Element(name = "LicenseNo", required = false)
    @Nullable
    private String licenseNo;
    @Element(name = "LicenseState", required = false)
    @Nullable
    private String licenseState;
    @Element(name = "CompanyName", required = false)
    @Nullable
    private String companyName;
    @Element(name = "CompanyAddress", required = false)
    @Nullable
    private String companyAddress;
    @Element(name = "HomeTerminalAddress", required = false)
    @Nullable
    private String homeTerminalAddress;
    @Element(name = "HomeTerminalTimeZone", required = false)
    @Nullable
    private String homeTerminalZone;
    /**
     * Offset in milliseconds, as its element name says. Being primitive, it is 0 when the element
     * is missing.
     */
    @Element(name = "HomeTerminalTimeZoneUtcOffsetMSec", required = false)
    private long utcOffset;
    @Element(name = "IsAllowedPersonalConveyance", required = false)
    private boolean personalConveyance;
    @Element(name = "IsAllowedYardMoves", required = false)
    private boolean yardMoves;
    @Element(name = "IsAOBRD", required = false)
    public boolean isAOBRD;
    @Element(name = "IsChatDisabled", required = false)
    public boolean isChatDisabled;
    @Element(name = "IsAllowEditDriving", required = false)
    public boolean isAllowEditDriving;
    /**
     * Read from TriggerDrivingEventSpeed. getSpeed returns it unchanged, with no unit conversion
     * here.
     */
    @Element(name = "TriggerDrivingEventSpeed", required = false)
    private int speed;
    /**
     * getPeriod24StartingTime turns the exact text "00:00:00" into "Midnight" and passes any other
     * value through.
     */
    @Element(name = "Period24StartingTime", required = false)
    private String period24StartingTime;
    /**
     * Exposed two ways: isEldExempt returns the boolean and getExemptDriverStatus returns "YES" or
     * "NO".
     */
    @Element(name = "ExemptDriverStatus", required = false)
    private boolean exemptDriverStatus;
    @Element(name = "EldProvider", required = false)
    private String eldProvider;
    /**
     * Public and stored as received. urlPrefix is the reader that trims it and adds the trailing
     * slash.
     */
    @Element(name = "LocationsApiBaseUrl", required = false)
    public String locationsApiBaseUrl;
    @Element(name = "EldId", required = false)
    private String eldId;
    @Element(name = "RulesDocumentPath", required = false)
    @Nullable
    private String rulesDocumentPath;
    @Nullable
    private Sign sign;
    public String selectedVehicleId;
    public String selectedVehicleName;
    public String selectedDeviceMAC;
    public String session;
    @Element(name = "IsHideOdometersAndEngineHours", required = false)
    public boolean isHideOdometersAndEngineHours;
    /**
     * Local flag with no XML mapping, unlike the next field isSpbOn, which is read from
     * IsHosSplitSleeperBerth.
     */
    public boolean isPcModeEnabled;
    @Element(name = "IsHosSplitSleeperBerth", required = false)
    public boolean isSpbOn;

    /**
     * Server flags read only from XML; they default to false. Plain fields (no realmGet$/realmSet$
     * pair): the Realm stand-in stores the objects themselves.
     */
    @Element(name = "IsTeamDriver", required = false)
    private boolean teamDriver;
    @Element(name = "IsSendViaHidden", required = false)
    private boolean sendViaHidden;
    @Element(name = "IsSkipHomeTerminalConfirmation", required = false)
    private boolean skipHomeTerminalConfirmation;

    /**
     * Boxed, so a missing CreatedTime element leaves null rather than 0.
     */
    @Element(name = "CreatedTime", required = false)
    @Nullable
    public Long createdTime;
    /**
     * Local only, never read from XML. toString prints "****" in its place whenever it is set.
     */
    @Nullable
    private String password;

    /**
     * Device and display preferences kept only on the device. All start false except soundOn,
     * useAutoUpdateFirmware and highlightViolations, which the constructor switches on.
     */
    public boolean useAutodetectOdometer;
    public boolean use6pin;
    public boolean useVNA2;
    public boolean useOBD2;
    public boolean soundOn;
    public boolean useDiagnosticModeIOSiX;
    public boolean useAutoUpdateFirmware;
    public boolean highlightViolations;


    @Element(name = "status")
    @Nullable
    private Status status;

    @Ignore
    private String timeZoneAbbreviation;

    //////////////////////////////////////////
    //  Constructors
    //////////////////////////////////////////

    public DriverInfo() {
        // Runs before any setter so that, when this object is a Realm proxy subclass, its context
        // is in place before the realmSet$ calls below, which such a subclass can override.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Defaults go through the realmSet$ methods rather than the fields, so a proxy subclass
        // receives them as well.
        realmSet$startEldDate(null);
        realmSet$startFormReadonlyDate(null);
        realmSet$startSpbDate(null);
        realmSet$newHosStartTimeUtc(null);
        realmSet$selectedVehicleId("");
        realmSet$selectedVehicleName("");
        realmSet$session("");
        // These three preferences default to on; every other boolean preference keeps Java's
        // default of false.
        realmSet$soundOn(true);
        realmSet$useAutoUpdateFirmware(true);
        realmSet$highlightViolations(true);
    }


    //////////////////////////////////////////
    //  getter methods
    //////////////////////////////////////////

    @NonNull
    public String getUserName() {
        // Text getters follow this pattern: the stored value may be null, and the result goes
        // through Validator.getValidString, which is declared to give a non-null String.
        return Validator.getValidString(realmGet$userName());
    }

    public boolean isReal() {
        // The emptiness test runs first, so a null company name returns false before trim is ever
        // called. After trimming, the match is exact and case-sensitive: " Real " gives true,
        // while "real" or "Real Inc" give false.
        boolean out = !TextUtils.isEmpty(realmGet$companyName()) && TextUtils.equals(realmGet$companyName().trim(), "Real");
        return out;
    }

    @NonNull
    public String getFirstName() {
        return Validator.getValidString(realmGet$firstName());
    }

    @NonNull
    public String getLastName() {
        return Validator.getValidString(realmGet$lastName());
    }

    @NonNull
    public String getEmail() {
        return Validator.getValidString(realmGet$email());
    }

    @NonNull
    public String getPhoneNo() {
        return Validator.getValidString(realmGet$phoneNo());
    }

    @NonNull
    public String getLicenseNo() {
        return Validator.getValidString(realmGet$licenseNo());
    }

    @NonNull
    public String getLicenseState() {
        return Validator.getValidString(realmGet$licenseState());
    }

    @NonNull
    public String getCompanyName() {
        return Validator.getValidString(realmGet$companyName());
    }

    @NonNull
    public String getCompanyAddress() {
        return Validator.getValidString(realmGet$companyAddress());
    }

    @NonNull
    public String getHomeTerminalAddress() {
        return Validator.getValidString(realmGet$homeTerminalAddress());
    }

    @NonNull
    public String getHomeTerminalZone() {
        return Validator.getValidString(realmGet$homeTerminalZone());
    }

    public int getSpeed() {
        return realmGet$speed();
    }

    @NonNull
    public String getPeriod24StartingTime() {
        // TextUtils.equals handles null, so a null value skips this branch and reaches the
        // fallback. Only the exact text "00:00:00" becomes "Midnight"; "0:00" or "06:00:00" are
        // returned unchanged.
        if (TextUtils.equals(realmGet$period24StartingTime(), "00:00:00"))
            return "Midnight";
        return Validator.getValidString(realmGet$period24StartingTime());
    }

    @NonNull
    public String getExemptDriverStatus() {
        // Text form of the flag; isEldExempt returns the same flag as a boolean.
        return realmGet$exemptDriverStatus() ? "YES" : "NO";
    }

    @NonNull
    public String getEldProvider() {
        return Validator.getValidString(realmGet$eldProvider());
    }

    @NonNull
    public String getEldId() {
        return Validator.getValidString(realmGet$eldId());
    }

    @Nullable
    public Sign getDriverSign() {
        return realmGet$sign();
    }

    @NonNull
    public String getDriverId() {
        return Validator.getValidString(realmGet$driverId());
    }

    public boolean isPersonalConveyance() {
        return realmGet$personalConveyance();
    }

    public boolean isYardMoves() {
        return realmGet$yardMoves();
    }

    public long getUtcOffset() {
        return realmGet$utcOffset();
    }

    // Builds an abbreviation from the first letter of each word of the zone name
    @NonNull
    private String getTimeZoneAbbreviation(@Nullable String timeZone) {
        // Null or empty input gives "". Otherwise each space-separated word contributes its first
        // character, e.g. "Eastern Standard Time" gives "EST".
        if (TextUtils.isEmpty(timeZone))
            return "";
        String[] splits = timeZone.split(" ");
        StringBuilder zonePrefix = new StringBuilder();
        for (String split : splits) {
            zonePrefix.append(split.charAt(0));
        }
        return zonePrefix.toString();
    }

    /**
     * The internal id ("ID") as a number; -1 when it is not set or not a number.
     */
    public long getId() {
        // trim lets surrounding spaces pass, so " 42 " gives 42. Text such as "abc", an empty
        // string, or a 20-digit value beyond the long range all throw NumberFormatException and
        // give -1.
        try {
            return Long.parseLong(getDriverId().trim());
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    public boolean isEldExempt() {
        return realmGet$exemptDriverStatus();
    }

    /**
     * Returns the same flag as shouldHideOdometers below; the two are interchangeable.
     */
    public boolean getHideOdometersAndEngineHours() {
        return realmGet$isHideOdometersAndEngineHours();
    }

    public boolean shouldHideOdometers() {
        return realmGet$isHideOdometersAndEngineHours();
    }

    /**
     * LocationsApiBaseUrl ending in "/", or null when the server sent none.
     */
    @Nullable
    public String urlPrefix() {
        // Trimming happens before the slash check. For example, "  base  " becomes "base" and then
        // "base/", while "base/" is returned unchanged. Null, "" or only spaces give null, so
        // callers must check before building a path from the result.
        String url = realmGet$locationsApiBaseUrl();
        if (url == null || url.trim().isEmpty())
            return null;
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    public boolean isTeamDriver() {
        return teamDriver;
    }

    public boolean isSendViaHidden() {
        return sendViaHidden;
    }

    public boolean isSkipHomeTerminalConfirmation() {
        return skipHomeTerminalConfirmation;
    }

    /**
     * Days ending at or after this moment are read-only (StartFormReadonlyDate); null when unset.
     */
    @Nullable
    public DateTime getReadOnlyFrom() {
        // Delegates to getStartFormReadonlyDate, so it parses the same way and returns null in the
        // same case.
        return getStartFormReadonlyDate();
    }

    @NonNull
    public String getPassword() {
        // Goes through Validator like the other text getters, whereas realmGet$password returns
        // the raw value, which may be null.
        return Validator.getValidString(realmGet$password());
    }

    @NonNull
    public String getRulesDocumentName() {
        // Null and empty both give "". Otherwise only the text after the last "/" is kept:
        // "docs/rules.pdf" gives "rules.pdf", "docs/" gives "", and a bare "rules.pdf" with no
        // slash also gives "", not the whole path.
        if (realmGet$rulesDocumentPath() == null || TextUtils.isEmpty(realmGet$rulesDocumentPath())) {
            return "";
        }

        int index = realmGet$rulesDocumentPath().lastIndexOf("/");
        if (index != -1 && index < realmGet$rulesDocumentPath().length()) {
            return realmGet$rulesDocumentPath().substring(index + 1);
        } else {
            return "";
        }
    }

    @Nullable
    public String getRulesDocumentPath() {
        return realmGet$rulesDocumentPath();
    }

    @Nullable
    public DateTime getStartEldDate() {
        if (realmGet$startEldDate() == null)
            return null;

        // Joda parses the ISO text and expresses the result in the zone
        // DateTimeUtil.getHomeTerminalTimeZone() returns at call time. Text without an offset is
        // read as local time in that zone, and non-ISO text throws IllegalArgumentException. A new
        // DateTime is built on every call.
        return new DateTime(realmGet$startEldDate(), DateTimeUtil.getHomeTerminalTimeZone());
    }

    @Nullable
    public DateTime getStartFormReadonlyDate() {
        if (realmGet$startFormReadonlyDate() == null)
            return null;

        // Same parsing as getStartEldDate. getReadOnlyFrom returns this value.
        return new DateTime(realmGet$startFormReadonlyDate(), DateTimeUtil.getHomeTerminalTimeZone());
    }

    @Nullable
    public DateTime getStartSpbDate() {
        if (realmGet$startSpbDate() == null)
            return null;

        // Same parsing as getStartEldDate, applied to the StartDateSplitSleeperBerth text.
        return new DateTime(realmGet$startSpbDate(), DateTimeUtil.getHomeTerminalTimeZone());
    }

    @Nullable
    public Status getStatus() {
        return realmGet$status();
    }

    //////////////////////////////////////////
    //  setter methods
    //////////////////////////////////////////

    @NonNull
    public void setDriverId(@NonNull String driverId) {
        // Writes the value that serves as the Realm primary key and that getId parses.
        this.realmSet$driverId(driverId);
    }

    public void setDriverSign(@Nullable Sign sign) {
        // Stores the sign without checks; passing null clears it.
        realmSet$sign(sign);
    }

    /**
     * Stored as given; toString never prints this value, only "****" or null.
     */
    public void setPassword(@Nullable String password) {
        realmSet$password(password);
    }

    //////////////////////////////////////////
    //  service methods
    //////////////////////////////////////////

    @NonNull
    @Override
    public String toString() {
        // Reads every value through realmGet$, so a proxy's stored values appear. The password is
        // replaced by "****" when set and printed as null when unset, so the resulting text never
        // contains it.
        return "DriverInfo{" +
                ", userName='" + realmGet$userName() + '\'' +
                ", startEldDate='" + realmGet$startEldDate() + '\'' +
                ", startFormReadonlyDate='" + realmGet$startFormReadonlyDate() + '\'' +
                ", startSpbDate='" + realmGet$startSpbDate() + '\'' +
                ", newHosStartTimeUtc=" + realmGet$newHosStartTimeUtc() +
                ", driverId='" + realmGet$driverId() + '\'' +
                ", displayId='" + realmGet$displayId() + '\'' +
                ", firstName='" + realmGet$firstName() + '\'' +
                ", lastName='" + realmGet$lastName() + '\'' +
                ", email='" + realmGet$email() + '\'' +
                ", phoneNo='" + realmGet$phoneNo() + '\'' +
                ", licenseNo='" + realmGet$licenseNo() + '\'' +
                ", licenseState='" + realmGet$licenseState() + '\'' +
                ", companyName='" + realmGet$companyName() + '\'' +
                ", companyAddress='" + realmGet$companyAddress() + '\'' +
                ", homeTerminalAddress='" + realmGet$homeTerminalAddress() + '\'' +
                ", homeTerminalZone='" + realmGet$homeTerminalZone() + '\'' +
                ", utcOffset=" + realmGet$utcOffset() +
                ", personalConveyance=" + realmGet$personalConveyance() +
                ", yardMoves=" + realmGet$yardMoves() +
                ", isAOBRD=" + realmGet$isAOBRD() +
                ", isChatDisabled=" + realmGet$isChatDisabled() +
                ", isAllowEditDriving=" + realmGet$isAllowEditDriving() +
                ", speed=" + realmGet$speed() +
                ", period24StartingTime='" + realmGet$period24StartingTime() + '\'' +
                ", exemptDriverStatus=" + realmGet$exemptDriverStatus() +
                ", eldProvider='" + realmGet$eldProvider() + '\'' +
                ", locationsApiBaseUrl='" + realmGet$locationsApiBaseUrl() + '\'' +
                ", eldId='" + realmGet$eldId() + '\'' +
                ", rulesDocumentPath='" + realmGet$rulesDocumentPath() + '\'' +
                ", selectedVehicleId='" + realmGet$selectedVehicleId() + '\'' +
                ", selectedVehicleName='" + realmGet$selectedVehicleName() + '\'' +
                ", selectedDeviceMAC='" + realmGet$selectedDeviceMAC() + '\'' +
                ", session='" + realmGet$session() + '\'' +
                ", isPcModeEnabled=" + realmGet$isPcModeEnabled() +
                ", isHideOdometersAndEngineHours=" + realmGet$isHideOdometersAndEngineHours() +
                ", isSpbOn=" + realmGet$isSpbOn() +
                ", createdTime=" + realmGet$createdTime() +
                ", password='" + (realmGet$password() == null ? null : "****") + '\'' +
                ", timeZoneAbbreviation='" + timeZoneAbbreviation + '\'' +
                ", sign=" + realmGet$sign() +
                ", useAutodetectOdometer=" + realmGet$useAutodetectOdometer() +
                ", use6pin=" + realmGet$use6pin() +
                ", useVNA2=" + realmGet$useVNA2() +
                ", useOBD2=" + realmGet$useOBD2() +
                ", soundOn=" + realmGet$soundOn() +
                ", useDiagnosticModeIOSiX=" + realmGet$useDiagnosticModeIOSiX() +
                ", useAutoUpdateFirmware=" + realmGet$useAutoUpdateFirmware() +
                ", highlightViolations=" + realmGet$highlightViolations() +
                '}';
    }

    /**
     * From here on, each realmGet$/realmSet$ pair implements the generated proxy interface by
     * reading or writing its field directly. The public getters and the constructor go through
     * these methods rather than the fields.
     */
    @Override
    public String realmGet$userName() {
        return userName;
    }

    @Override
    public void realmSet$userName(String userName) {
        this.userName = userName;
    }

    @Override
    public String realmGet$startEldDate() {
        return startEldDate;
    }

    @Override
    public void realmSet$startEldDate(String startEldDate) {
        this.startEldDate = startEldDate;
    }

    @Override
    public String realmGet$startFormReadonlyDate() {
        return startFormReadonlyDate;
    }

    @Override
    public void realmSet$startFormReadonlyDate(String startFormReadonlyDate) {
        this.startFormReadonlyDate = startFormReadonlyDate;
    }

    @Override
    public String realmGet$startSpbDate() {
        return startSpbDate;
    }

    @Override
    public void realmSet$startSpbDate(String startSpbDate) {
        this.startSpbDate = startSpbDate;
    }

    /**
     * Boxed, so null passes through unchanged. Unboxing a null result into a long would throw
     * NullPointerException.
     */
    @Override
    public Long realmGet$newHosStartTimeUtc() {
        return newHosStartTimeUtc;
    }

    @Override
    public void realmSet$newHosStartTimeUtc(Long newHosStartTimeUtc) {
        this.newHosStartTimeUtc = newHosStartTimeUtc;
    }

    @Override
    public String realmGet$driverId() {
        return driverId;
    }

    /**
     * Writes the primary key field; setDriverId is the public method that calls it.
     */
    @Override
    public void realmSet$driverId(String driverId) {
        this.driverId = driverId;
    }

    @Override
    public String realmGet$displayId() {
        return displayId;
    }

    @Override
    public void realmSet$displayId(String displayId) {
        this.displayId = displayId;
    }

    @Override
    public String realmGet$firstName() {
        return firstName;
    }

    @Override
    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String realmGet$lastName() {
        return lastName;
    }

    @Override
    public void realmSet$lastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public String realmGet$phoneNo() {
        return phoneNo;
    }

    @Override
    public void realmSet$phoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    @Override
    public String realmGet$licenseNo() {
        return licenseNo;
    }

    @Override
    public void realmSet$licenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }

    @Override
    public String realmGet$licenseState() {
        return licenseState;
    }

    @Override
    public void realmSet$licenseState(String licenseState) {
        this.licenseState = licenseState;
    }

    @Override
    public String realmGet$companyName() {
        return companyName;
    }

    @Override
    public void realmSet$companyName(String companyName) {
        this.companyName = companyName;
    }

    @Override
    public String realmGet$companyAddress() {
        return companyAddress;
    }

    @Override
    public void realmSet$companyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    @Override
    public String realmGet$homeTerminalAddress() {
        return homeTerminalAddress;
    }

    @Override
    public void realmSet$homeTerminalAddress(String homeTerminalAddress) {
        this.homeTerminalAddress = homeTerminalAddress;
    }

    @Override
    public String realmGet$homeTerminalZone() {
        return homeTerminalZone;
    }

    @Override
    public void realmSet$homeTerminalZone(String homeTerminalZone) {
        this.homeTerminalZone = homeTerminalZone;
    }

    /**
     * Primitive long, so an unset offset reads as 0, not null.
     */
    @Override
    public long realmGet$utcOffset() {
        return utcOffset;
    }

    @Override
    public void realmSet$utcOffset(long utcOffset) {
        this.utcOffset = utcOffset;
    }

    @Override
    public boolean realmGet$personalConveyance() {
        return personalConveyance;
    }

    @Override
    public void realmSet$personalConveyance(boolean personalConveyance) {
        this.personalConveyance = personalConveyance;
    }

    @Override
    public boolean realmGet$yardMoves() {
        return yardMoves;
    }

    @Override
    public void realmSet$yardMoves(boolean yardMoves) {
        this.yardMoves = yardMoves;
    }

    @Override
    public boolean realmGet$isAOBRD() {
        return isAOBRD;
    }

    @Override
    public void realmSet$isAOBRD(boolean isAOBRD) {
        this.isAOBRD = isAOBRD;
    }

    @Override
    public boolean realmGet$isChatDisabled() {
        return isChatDisabled;
    }

    @Override
    public void realmSet$isChatDisabled(boolean isChatDisabled) {
        this.isChatDisabled = isChatDisabled;
    }

    @Override
    public boolean realmGet$isAllowEditDriving() {
        return isAllowEditDriving;
    }

    @Override
    public void realmSet$isAllowEditDriving(boolean isAllowEditDriving) {
        this.isAllowEditDriving = isAllowEditDriving;
    }

    @Override
    public int realmGet$speed() {
        return speed;
    }

    @Override
    public void realmSet$speed(int speed) {
        this.speed = speed;
    }

    @Override
    public String realmGet$period24StartingTime() {
        return period24StartingTime;
    }

    @Override
    public void realmSet$period24StartingTime(String period24StartingTime) {
        this.period24StartingTime = period24StartingTime;
    }

    /**
     * getExemptDriverStatus and isEldExempt both read through this method.
     */
    @Override
    public boolean realmGet$exemptDriverStatus() {
        return exemptDriverStatus;
    }

    @Override
    public void realmSet$exemptDriverStatus(boolean exemptDriverStatus) {
        this.exemptDriverStatus = exemptDriverStatus;
    }

    @Override
    public String realmGet$eldProvider() {
        return eldProvider;
    }

    @Override
    public void realmSet$eldProvider(String eldProvider) {
        this.eldProvider = eldProvider;
    }

    /**
     * Raw value without trimming or a trailing slash; urlPrefix adds both.
     */
    @Override
    public String realmGet$locationsApiBaseUrl() {
        return locationsApiBaseUrl;
    }

    @Override
    public void realmSet$locationsApiBaseUrl(String locationsApiBaseUrl) {
        this.locationsApiBaseUrl = locationsApiBaseUrl;
    }

    @Override
    public String realmGet$eldId() {
        return eldId;
    }

    @Override
    public void realmSet$eldId(String eldId) {
        this.eldId = eldId;
    }

    @Override
    public String realmGet$rulesDocumentPath() {
        return rulesDocumentPath;
    }

    @Override
    public void realmSet$rulesDocumentPath(String rulesDocumentPath) {
        this.rulesDocumentPath = rulesDocumentPath;
    }

    /**
     * Backs getDriverSign and setDriverSign; null means no sign has been stored.
     */
    @Override
    public Sign realmGet$sign() {
        return sign;
    }

    @Override
    public void realmSet$sign(Sign sign) {
        this.sign = sign;
    }

    @Override
    public String realmGet$selectedVehicleId() {
        return selectedVehicleId;
    }

    @Override
    public void realmSet$selectedVehicleId(String selectedVehicleId) {
        this.selectedVehicleId = selectedVehicleId;
    }

    @Override
    public String realmGet$selectedVehicleName() {
        return selectedVehicleName;
    }

    @Override
    public void realmSet$selectedVehicleName(String selectedVehicleName) {
        this.selectedVehicleName = selectedVehicleName;
    }

    @Override
    public String realmGet$selectedDeviceMAC() {
        return selectedDeviceMAC;
    }

    @Override
    public void realmSet$selectedDeviceMAC(String selectedDeviceMAC) {
        this.selectedDeviceMAC = selectedDeviceMAC;
    }

    @Override
    public String realmGet$session() {
        return session;
    }

    /**
     * The constructor calls this with "" so that session starts non-null.
     */
    @Override
    public void realmSet$session(String session) {
        this.session = session;
    }

    @Override
    public boolean realmGet$isHideOdometersAndEngineHours() {
        return isHideOdometersAndEngineHours;
    }

    @Override
    public void realmSet$isHideOdometersAndEngineHours(boolean isHideOdometersAndEngineHours) {
        this.isHideOdometersAndEngineHours = isHideOdometersAndEngineHours;
    }

    @Override
    public boolean realmGet$isPcModeEnabled() {
        return isPcModeEnabled;
    }

    @Override
    public void realmSet$isPcModeEnabled(boolean isPcModeEnabled) {
        this.isPcModeEnabled = isPcModeEnabled;
    }

    @Override
    public boolean realmGet$isSpbOn() {
        return isSpbOn;
    }

    @Override
    public void realmSet$isSpbOn(boolean isSpbOn) {
        this.isSpbOn = isSpbOn;
    }

    @Override
    public Long realmGet$createdTime() {
        return createdTime;
    }

    @Override
    public void realmSet$createdTime(Long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * Raw password, possibly null; getPassword wraps it and toString masks it.
     */
    @Override
    public String realmGet$password() {
        return password;
    }

    @Override
    public void realmSet$password(String password) {
        this.password = password;
    }

    /**
     * Can return null for objects built with new or skeletonInstance before any XML is read, even
     * though the XML element itself is required.
     */
    @Override
    public Status realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$status(Status status) {
        this.status = status;
    }

    @Override
    public boolean realmGet$useAutodetectOdometer() {
        return useAutodetectOdometer;
    }

    @Override
    public void realmSet$useAutodetectOdometer(boolean useAutodetectOdometer) {
        this.useAutodetectOdometer = useAutodetectOdometer;
    }

    @Override
    public boolean realmGet$use6pin() {
        return use6pin;
    }

    @Override
    public void realmSet$use6pin(boolean use6pin) {
        this.use6pin = use6pin;
    }

    @Override
    public boolean realmGet$useVNA2() {
        return useVNA2;
    }

    @Override
    public void realmSet$useVNA2(boolean useVNA2) {
        this.useVNA2 = useVNA2;
    }

    @Override
    public boolean realmGet$useOBD2() {
        return useOBD2;
    }

    @Override
    public void realmSet$useOBD2(boolean useOBD2) {
        this.useOBD2 = useOBD2;
    }

    @Override
    public boolean realmGet$soundOn() {
        return soundOn;
    }

    /**
     * The constructor passes true here, so sound starts enabled.
     */
    @Override
    public void realmSet$soundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    @Override
    public boolean realmGet$useDiagnosticModeIOSiX() {
        return useDiagnosticModeIOSiX;
    }

    @Override
    public void realmSet$useDiagnosticModeIOSiX(boolean useDiagnosticModeIOSiX) {
        this.useDiagnosticModeIOSiX = useDiagnosticModeIOSiX;
    }

    @Override
    public boolean realmGet$useAutoUpdateFirmware() {
        return useAutoUpdateFirmware;
    }

    @Override
    public void realmSet$useAutoUpdateFirmware(boolean useAutoUpdateFirmware) {
        this.useAutoUpdateFirmware = useAutoUpdateFirmware;
    }

    @Override
    public boolean realmGet$highlightViolations() {
        return highlightViolations;
    }

    /**
     * The constructor calls this with true; the later preference pairs are otherwise only changed
     * by callers.
     */
    @Override
    public void realmSet$highlightViolations(boolean highlightViolations) {
        this.highlightViolations = highlightViolations;
    }
}
