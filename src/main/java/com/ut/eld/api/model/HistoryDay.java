/*
 * Per-date hours-of-service record for the current driver, read from an XML "item" and stored in
 * Realm. The constructor seeds driver id and duration defaults, Simple XML fills the annotated
 * fields, and onXmlRead then turns the raw signature block into a Sign. The getters and
 * isCompleted read through the realmGet$ accessors, so the same logic works on a plain object or
 * on a Realm proxy. Fields marked @Ignore (profile, statuses, isDvirRequired, isProfileFilled)
 * exist only in memory, so they must be set again after the day is loaded from Realm.
 */
package com.ut.eld.api.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.shared.Const;
import com.ut.eld.shared.DateTimeUtil;
import com.ut.eld.shared.Pref;
import com.ut.eld.shared.Validator;
import com.ut.eld.view.tab.profile.data.model.Profile;
import com.ut.eld.view.tab.signredesign.data.model.Sign;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.annotations.Ignore;
import io.realm.annotations.RealmClass;
import io.realm.com_ut_eld_api_model_HistoryDayRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

/**
 * Class contains per-date status report info
 */
@SuppressWarnings({"WeakerAccess", "CanBeFinal"})
@RealmClass
@Root(name = "item")
public class HistoryDay implements RealmModel, com_ut_eld_api_model_HistoryDayRealmProxyInterface {

    @Element(name = "date", required = false)
    private String date;
    // Durations in milliseconds: shift defaults to FOURTEEN_HOURS_MILLIS, and toString formats
    // these values with formatHhMmSs.
    public long worked;
    private long sleeper;
    public long cycle;
    public long breakLeft;
    public long drive;
    public long shift;
    // Has no XML annotation, so it is never parsed directly; onXmlRead builds it from
    // signatureXml.
    @Nullable
    public Sign signature;
    /**
     * The day's certification as the server sends it; turned into signature once read.
     */
    @Ignore
    @Element(name = "signature", required = false)
    SignatureXml signatureXml;
    private long offDuty;
    public long offConsecutive;

    public boolean isCycleStart;
    // Not persisted and false by default; while true, a past day cannot count as completed.
    @Ignore
    public boolean isDvirRequired;
    // Read from the dvir element's item children; the constructor replaces it with an empty list,
    // so it is never null unless set to null later.
    @ElementList(entry = "item", name = "dvir", required = false)
    private RealmList<DVIR> dvirs;
    /**
     * false by default, set once a signature has been invalidated
     */
    boolean			hadSignPreviously;

    private String driverId;      // set to the current driver id

    // Not persisted; stays null unless the XML carries a form element.
    @Ignore
    @Element(name = "form", required = false)
    public Profile profile;
    @Ignore
    @ElementList(entry = "item", name = "statuses", required = false)
    public List<EldEvent> statuses;

    /**
     * Whether the profile is filled; taken into account when checking completion
     */
    @Ignore
    public boolean isProfileFilled;

    // Realm injects the object context before the realmSet$ calls below, so that a proxy subclass
    // overriding those setters already has it.
    public HistoryDay() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$driverId(Pref.getDriverId());
        realmSet$dvirs(new RealmList<>());
        profile = null;
        statuses = new ArrayList<>();
        // Cycle, drive and shift start at the full allowances from Const until the server or later
        // code sets other values.
        realmSet$cycle(Const.CYCLE_INTERVAL);
        realmSet$drive(Const.DRIVING_INTERVAL);
        realmSet$shift(Const.FOURTEEN_HOURS_MILLIS);
        // Starts true, so a missing profile check does not block completion.
        isProfileFilled = true;
    }

    @NonNull
    public String getDate() {
        return Validator.getValidString(realmGet$date());
    }

    public void setDate(@NonNull String date) {
        realmSet$date(date);
    }

    public long getWorked() {
        return realmGet$worked();
    }

    public long getSleeper() {
        return realmGet$sleeper();
    }

    public void setSleeper(long sleeper) {
        realmSet$sleeper(sleeper);
    }

    // When a signature exists it is cleared, the flag is set and the result is true; otherwise the
    // result is the stored flag, so it stays true on this object once any signature has been
    // invalidated.
    public boolean invalidateSignature() {
        if (realmGet$signature() != null) {
            realmSet$hadSignPreviously(true);
            realmSet$signature(null);
            return true;
        }
        return realmGet$hadSignPreviously();
    }

    public void setSignature(@Nullable Sign signature) {
        realmSet$signature(signature);
    }

    private boolean notNull(Object e) { return e != null; }

    /**
     * The {@code <signature><time/><sign/><coordinates/></signature>} block of a history day: the
     * day key, the base64 PNG and where it was signed.
     */
    @Root(name = "signature", strict = false)
    static class SignatureXml {
        @Element(name = "time", required = false)
        String time;
        @Element(name = "sign", required = false)
        String sign;
        @Element(name = "coordinates", required = false)
        String coordinates;
    }

    /**
     * Called by Simple XML once the day is read.
     */
    @Commit
    void onXmlRead() {
        // Null parts become empty strings. The raw block is then dropped, so a second call does
        // nothing; with no signature element, the existing signature is kept.
        if (signatureXml != null) {
            Sign sign = new Sign();
            sign.setTime(signatureXml.time != null ? signatureXml.time : "");
            sign.setSign(signatureXml.sign != null ? signatureXml.sign : "");
            sign.setEldFormattedCoordinates(signatureXml.coordinates != null ? signatureXml.coordinates : "");
            realmSet$signature(sign);
            signatureXml = null;
        }
    }

    public long getOffDuty() {
        return realmGet$offDuty();
    }

    @NonNull
    public String getDriverId() {
        return realmGet$driverId();
    }

    public void setDriverId(String driverId) {
        realmSet$driverId(driverId);
    }

    @NonNull
    public RealmList<DVIR> getDvirs() {
        return realmGet$dvirs();
    }

    public boolean isToday() {
        // Only matches when date is stored as yyyy-MM-dd in the home terminal zone.
        return TextUtils.equals(realmGet$date(), DateTimeUtil.homeTimeNow().toString("yyyy-MM-dd"));
    }

    private boolean isDvirsNotEmpty() {
        // True when no time was worked or at least one DVIR is attached.
        return realmGet$worked() <= 0 || !realmGet$dvirs().isEmpty();
    }

    private boolean isHavingSign() {
        // Unlike toCertificationInformation, a Sign whose sign string is empty does not count
        // here.
        return realmGet$signature() != null && !TextUtils.isEmpty(realmGet$signature().getSign());
    }

    public boolean isCompleted() {
        // A past day needs a non-empty signature, a filled profile and no required DVIR.
        boolean completedExceptedToday = !isToday() && isHavingSign() && isProfileFilled && !isDvirRequired;
        boolean completedToday = isToday();
        // The two constant strings differ, so the gps branch is taken: today counts as completed,
        // and other days follow completedExceptedToday.
        return TextUtils.equals("gpstab", "realEld") ?
                // If real eld, today is completed when dvirs are present, history days when signed
                (isToday() ? isDvirsNotEmpty() : completedExceptedToday) :
                // If gps eld, today is always completed, history days when signed
                completedExceptedToday || completedToday;
    }

    /**
     * @return DateTime of the day in the home terminal timezone
     */
    @NonNull
    public DateTime getDateTime(){
        //Parse the date with UTC (zero offset)
        return DateTimeFormat.forPattern("yyyy-MM-dd").withZone(DateTimeZone.UTC)
                .parseDateTime(realmGet$date())
                //Parsed date has time 00:00:00.000, move it to 14:00
                .plusHours(14)
                //Convert to the home terminal timezone
                .withZone(DateTimeUtil.getHomeTerminalTimeZone());
    }

    // Signed is true whenever a Sign object exists, even if its sign string is empty.
    public CertificationInformation toCertificationInformation() {
        CertificationInformation c = new CertificationInformation();
        c.setDate(realmGet$date());
        c.setSigned(realmGet$signature() != null);
        return c;
    }

    // Days compare only by date; driver id and the durations are ignored, and hashCode uses the
    // same key.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HistoryDay day = (HistoryDay) o;

        return TextUtils.equals(realmGet$date(), day.realmGet$date());
    }

    @Override
    public int hashCode() {
        return realmGet$date().hashCode();
    }

    // Realm proxy accessors. A managed proxy overrides them to read and write the database, which
    // is why the methods above call these instead of the fields.
    @Override
    public long realmGet$breakLeft() {
        return breakLeft;
    }

    @Override
    public long realmGet$cycle() {
        return cycle;
    }

    @Override
    public String realmGet$date() {
        return date;
    }

    @Override
    public long realmGet$drive() {
        return drive;
    }

    @Override
    public String realmGet$driverId() {
        return driverId;
    }

    @Override
    public RealmList realmGet$dvirs() {
        return dvirs;
    }

    @Override
    public boolean realmGet$hadSignPreviously() {
        return hadSignPreviously;
    }

    @Override
    public boolean realmGet$isCycleStart() {
        return isCycleStart;
    }

    @Override
    public long realmGet$offConsecutive() {
        return offConsecutive;
    }

    @Override
    public long realmGet$offDuty() {
        return offDuty;
    }

    @Override
    public long realmGet$shift() {
        return shift;
    }

    @Override
    public Sign realmGet$signature() {
        return signature;
    }

    @Override
    public long realmGet$sleeper() {
        return sleeper;
    }

    @Override
    public long realmGet$worked() {
        return worked;
    }

    @Override
    public void realmSet$breakLeft(long breakLeft) {
        this.breakLeft = breakLeft;
    }

    @Override
    public void realmSet$cycle(long cycle) {
        this.cycle = cycle;
    }

    @Override
    public void realmSet$date(String date) {
        this.date = date;
    }

    @Override
    public void realmSet$drive(long drive) {
        this.drive = drive;
    }

    @Override
    public void realmSet$driverId(String driverId) {
        this.driverId = driverId;
    }

    @Override
    public void realmSet$dvirs(RealmList dvirs) {
        this.dvirs = dvirs;
    }

    @Override
    public void realmSet$hadSignPreviously(boolean hadSignPreviously) {
        this.hadSignPreviously = hadSignPreviously;
    }

    @Override
    public void realmSet$isCycleStart(boolean isCycleStart) {
        this.isCycleStart = isCycleStart;
    }

    @Override
    public void realmSet$offConsecutive(long offConsecutive) {
        this.offConsecutive = offConsecutive;
    }

    @Override
    public void realmSet$offDuty(long offDuty) {
        this.offDuty = offDuty;
    }

    @Override
    public void realmSet$shift(long shift) {
        this.shift = shift;
    }

    @Override
    public void realmSet$signature(Sign signature) {
        this.signature = signature;
    }

    @Override
    public void realmSet$sleeper(long sleeper) {
        this.sleeper = sleeper;
    }

    @Override
    public void realmSet$worked(long worked) {
        this.worked = worked;
    }

    @Override
    @NonNull
    public String toString() {
        // Calls isCompleted, so the output depends on the current home-terminal date; statuses
        // must not be null.
        return "HistoryDay{" +
                "date='" + realmGet$date() + '\'' +
                ", worked=" + DateTimeUtil.formatHhMmSs(realmGet$worked()) +
                ", worked=" + DateTimeUtil.formatHhMmSs(getWorked()) +
                ", sleeper=" + DateTimeUtil.formatHhMmSs(realmGet$sleeper()) +
                ", cycle=" + DateTimeUtil.formatHhMmSs(realmGet$cycle()) +
                ", breakLeft=" + DateTimeUtil.formatHhMmSs(realmGet$breakLeft()) +
                ", drive=" + DateTimeUtil.formatHhMmSs(realmGet$drive()) +
                ", signature=" + isHavingSign() +
                ", offDuty=" + realmGet$offDuty() +
                ", isCompleted=" + isCompleted() +
                ", offConsecutive=" + realmGet$offConsecutive() +
                ", driverId=" + realmGet$driverId() +
                ", isCycleStart=" + realmGet$isCycleStart() +
                ", statuses=" + statuses.size() +
            '}';
    }
}
