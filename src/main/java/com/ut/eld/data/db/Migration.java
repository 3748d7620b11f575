/*
 * Upgrades an on-disk Realm schema to the shape the app's model classes expect. migrate runs two
 * version-gated steps, 0 to 1 and then 1 to 2, which build the HoursWorked and Hos classes and
 * reshape HistoryDay. It then runs a long sequence that does not depend on the version number: it
 * looks up class schemas by name and adds, removes or retypes fields, mostly behind hasField, null
 * or type checks, so a file at any older version ends at the same shape. Two private helpers turn
 * a float or int field into a required double by copying through a temporary field. After all
 * schema work the method deletes the log file and calls invalidate on the App instance.
 */
package com.ut.eld.data.db;

import android.util.Log;

import androidx.annotation.NonNull;

import com.ut.eld.App;
import com.ut.eld.shared.Logger;
import com.ut.eld.shared.Pref;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmFieldType;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

/**
 * Realm calls migrate inside its own write transaction when the stored schema version is lower
 * than the configured one. The DynamicRealm handed in lets classes be reached by string name even
 * if the Java model class has since changed or been removed.
 */
public class Migration implements RealmMigration {
    private static final String TAG = "Migration";

    /**
     * Retypes a field in four chained steps. It adds "<name>_new" as a required Double, copies
     * each object's float into it, drops the old field and renames the temporary one back. The
     * copy must run before removeField, because the lambda reads the old column. Widening is exact
     * for the float's own value, so 0.1f is stored as 0.10000000149011612, not 0.1. The schema
     * must not already hold a field called "<name>_new".
     */
    private void transformFloatFieldToDouble(RealmObjectSchema schema, String filedName) {
        String fieldNameTemp = filedName + "_new";
        schema.addField(fieldNameTemp, Double.class, FieldAttribute.REQUIRED)
                .transform(obj -> obj.setDouble(fieldNameTemp, obj.getFloat(filedName)))
                .removeField(filedName)
                .renameField(fieldNameTemp, filedName);


    }

    /**
     * Does the same four-step swap as the float helper, but reads each value with getInt. An int
     * widens to a double with no loss, so 15000 becomes 15000.0.
     */
    private void transformIntFieldToDouble(RealmObjectSchema schema, String filedName) {
        String fieldNameTemp = filedName + "_new";
        schema.addField(fieldNameTemp, Double.class, FieldAttribute.REQUIRED)
                .transform(obj -> obj.setDouble(fieldNameTemp, obj.getInt(filedName)))
                .removeField(filedName)
                .renameField(fieldNameTemp, filedName);


    }

    /**
     * oldVersion is the schema version stored in the file and newVersion is the one the
     * configuration asks for. The version-gated blocks compare against these numbers, while
     * everything after them inspects the schema directly.
     */
    @Override
    public void migrate(@NonNull DynamicRealm realm, long oldVersion, long newVersion) {
        // Logs both versions so a failed upgrade can be matched to the versions that were
        // involved.
        Logger.d(TAG, "migrate :: oldVersion -> " + oldVersion + " newVersion " + newVersion);
        // During a migration, a DynamicRealm is exposed. A DynamicRealm is an untyped variant of a normal Realm, but
        // with the same object creation and query capabilities.
        // A DynamicRealm uses Strings instead of Class references because the Classes might not even exist or have been
        // renamed.
        // Access the Realm schema in order to create, modify or delete classes and their fields.
        RealmSchema schema = realm.getSchema();

        /************************************************
         // Migrate from version 0 to version 1
         ************************************************/
        if (oldVersion == 0 && newVersion >= 1) {
            Logger.d(TAG, "migrate :: migration start");
            // HistoryDay is fetched before any change, and its recap field is dropped at the end
            // of this block.
            RealmObjectSchema historyDay= schema.get("HistoryDay");

            // HoursWorked is created without checking whether it exists. This relies on the
            // version check so the step runs only once per file. The Shift list below needs the
            // returned schema as its element type.
            RealmObjectSchema hoursWorked = schema.create("HoursWorked")
                    .addField("dateKey", String.class)
                    .addField("driving", Long.class, FieldAttribute.REQUIRED)
                    .addField("onDuty", Long.class, FieldAttribute.REQUIRED)
                    .addField("key", Long.class, FieldAttribute.REQUIRED);

            // Each Shift gets a list of HoursWorked links. The step is skipped if the file has no
            // Shift class.
            RealmObjectSchema shift = schema.get("Shift");
            if(shift != null) {
                shift.addRealmListField("hoursWorked", hoursWorked);
            }

            // Adds a nullable driverId string to EngineStatus when that class exists.
            RealmObjectSchema engineStatus = schema.get("EngineStatus");
            if(engineStatus != null) {
                engineStatus.addField("driverId", String.class);
            }
            if(historyDay != null) {
                historyDay.removeField("recap");
            }


            // Increment oldVersion
            oldVersion++;
        }

        /************************************************
         // Migrate from version 1 to version 2
         Changes: Create HOS class
         ************************************************/
        if (oldVersion == 1 && newVersion > 1)
        {
            // The 0-to-1 block increments oldVersion, so a file at version 0 also falls into this
            // block in the same call and reaches version 2's shape in one pass.
            RealmObjectSchema cycle = schema.get("Cycle");
            if(cycle!= null){
                // isManual is added as a required Boolean, so Cycle objects that already exist get
                // the default false.
                cycle.addField("isManual",Boolean.class,FieldAttribute.REQUIRED);
            }
            // HistoryDay trades its driving and onDuty fields for the per-day counters below.
            // Values in the removed fields are not copied anywhere. The new required fields start
            // at 0 or false on existing rows.
            RealmObjectSchema historyDay = schema.get("HistoryDay");
            if(historyDay != null) {
                historyDay.removeField("driving");
                historyDay.removeField("onDuty");

                historyDay.addField("cycle", Long.class,FieldAttribute.REQUIRED);
                historyDay.addField("drive", Long.class,FieldAttribute.REQUIRED);
                historyDay.addField("breakLeft", Long.class,FieldAttribute.REQUIRED);
                historyDay.addField("shift",Long.class,FieldAttribute.REQUIRED);
                historyDay.addField("isCycleStart",Boolean.class,FieldAttribute.REQUIRED);
                historyDay.addField("worked",Long.class,FieldAttribute.REQUIRED);
            }
            // Hos is created unconditionally inside this gated block. The later hosSchema block
            // adds more fields to this same class, and those additions apply in this same call.
            RealmObjectSchema hos = schema.create("Hos");
            if(hos != null){
                hos.addField("date",String.class);
                hos.addField("driverId",String.class);
                hos.addField("key",Long.class,FieldAttribute.REQUIRED);
                hos.addField("cycle",Long.class,FieldAttribute.REQUIRED);
                hos.addField("shift",Long.class,FieldAttribute.REQUIRED);
                hos.addField("drive",Long.class,FieldAttribute.REQUIRED);
                hos.addField("breakLeft",Long.class,FieldAttribute.REQUIRED);
                hos.addField("worked",Long.class,FieldAttribute.REQUIRED);
                hos.addField("offConsecutive",Long.class,FieldAttribute.REQUIRED);
                hos.addField("recapNextDay",Long.class,FieldAttribute.REQUIRED);
                hos.addField("canWork",Boolean.class,FieldAttribute.REQUIRED);
            }
        }

        //Get Main db realm objects for modify in migration
        RealmObjectSchema vehicleSchema = schema.get("ProfileVehicle");
        // Each class schema is looked up once here, and a null means the class is absent from the
        // file. Blocks below skip absent classes when they only add fields. For ManualBaseUrl,
        // SpbSegment, Telematic, VehicleAssignment, CdataParam and SignMultipleItem, a null
        // instead triggers creating the class.
        RealmObjectSchema profileSchema = schema.get("Profile");
        RealmObjectSchema driverStatusSchema = schema.get("DriverStatus");
        RealmObjectSchema coDriverSchema = schema.get("CoDriver");
        RealmObjectSchema vehicleToConfirmSchema = schema.get("VehicleToConfirm");
        RealmObjectSchema drivingEventsSchema = schema.get("DrivingEvent");
        RealmObjectSchema driverInfoSchema = schema.get("DriverInfo");
        RealmObjectSchema dvirSchema = schema.get("DVIR");
        RealmObjectSchema coDriverItemSchema = schema.get("CoDriverItem");
        RealmObjectSchema hosSchema = schema.get("Hos");
        RealmObjectSchema manualBaseUrlSchema = schema.get("ManualBaseUrl");
        RealmObjectSchema spbSegmentSchema = schema.get("SpbSegment");
        RealmObjectSchema vehicleAssignmentSchema = schema.get("VehicleAssignment");
        RealmObjectSchema telematicSchema = schema.get("Telematic");
        RealmObjectSchema historyDaySchema = schema.get("HistoryDay");
        RealmObjectSchema signMultipleItemSchema = schema.get("SignMultipleItem");
        RealmObjectSchema cdataParamSchema = schema.get("CdataParam");



        // Added as a required Boolean, so existing days read as false until rewritten.
        if (historyDaySchema != null && !historyDaySchema.hasField("hadSignPreviously")) {
            historyDaySchema.addField("hadSignPreviously", Boolean.class, FieldAttribute.REQUIRED);
        }
        // CdataParam must exist before SignMultipleItem is built, because SignMultipleItem's
        // cdataParam link needs a target schema. The variable is reassigned to the new schema so
        // that link can use it. If the class already existed, the fetched schema serves instead.
        if (cdataParamSchema == null) {
            cdataParamSchema = schema.create("CdataParam")
                    .addField("sign", String.class, FieldAttribute.REQUIRED)
                    .addField("mimeType", String.class, FieldAttribute.REQUIRED);
        }
        // SignMultipleItem uses its time string as the primary key, so two items with the same
        // time string cannot both be stored. dates is a list of plain strings, not links.
        if (signMultipleItemSchema == null) {
            schema.create("SignMultipleItem")
                    .addField("coordinates", String.class, FieldAttribute.REQUIRED)
                    .addField("time", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addRealmObjectField("cdataParam", cdataParamSchema)
                    .addField("driverId", String.class, FieldAttribute.REQUIRED)
                    .addRealmListField("dates", String.class);
        }
        // A missing Telematic class is created in its full current shape, with a RecordTime
        // primary key.
        if (telematicSchema == null) {
            schema.create("Telematic")
                    .addField("RecordTime", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("vehicleid", String.class)
                    .addField("Reason", String.class)
                    .addField("Coordinates", String.class)
                    .addField("arrayInStringDTC", String.class)
                    .addField("DrivingSeconds", Integer.class)
                    .addField("IdleSeconds", Integer.class)
                    .addField("FuelUsed", Float.class)
                    .addField("FuelEconomyMiles", Float.class)
                    .addField("FuelEconomyGallons", Float.class)
                    .addField("FuelLevel", Float.class)
                    .addField("BatteryVoltage", Float.class)
                    .addField("EngineCoolantTemp", Float.class)
                    .addField("EngineCoolantLevel", Float.class)
                    .addField("EngineOilTemp", Float.class)
                    .addField("EngineOilPressure", Float.class)
                    .addField("TransmissionOilTemp", Float.class)
                    .addField("needSync", Boolean.class, FieldAttribute.REQUIRED);
        } else {
            // For an existing Telematic class, the single FuelEconomy field is replaced by the
            // Miles and Gallons pair. Old FuelEconomy values are discarded, not split.
            if (telematicSchema.hasField("FuelEconomy")) {
                telematicSchema.removeField("FuelEconomy");
            }
            if (!telematicSchema.hasField("FuelEconomyMiles")) {
                telematicSchema.addField("FuelEconomyMiles", Float.class);
            }
            if (!telematicSchema.hasField("FuelEconomyGallons")) {
                telematicSchema.addField("FuelEconomyGallons", Float.class);
            }
        }
        // VehicleAssignment uses startTime as its primary key, so each start time holds at most
        // one assignment.
        if (vehicleAssignmentSchema == null) {
            schema.create("VehicleAssignment")
                    .addField("driverId", String.class)
                    .addField("vehicleId", String.class)
                    .addField("startTime", Long.class, FieldAttribute.PRIMARY_KEY)
                    .addField("endTime", Long.class)
                    .addField("needSync", Boolean.class, FieldAttribute.REQUIRED);
        }
        // Brings Hos up to date, including a Hos class created moments earlier by the 1-to-2
        // block. The required Long counters start at 0 on existing rows, while cycleStart,
        // lastSpbSegmentEndTimeMs and lastSpbSegmentType stay nullable.
        if (hosSchema != null) {
            if (!hosSchema.hasField("spConsecutive")) {
                hosSchema.addField("spConsecutive", Long.class, FieldAttribute.REQUIRED);
            }

            if (!hosSchema.hasField("cycleStart")) {
                hosSchema.addField("cycleStart", Long.class);
            }
            if (!hosSchema.hasField("lastSpbSegmentEndTimeMs")) {
                hosSchema.addField("lastSpbSegmentEndTimeMs", Long.class);
            }
            if (!hosSchema.hasField("lastSpbSegmentType")) {
                hosSchema.addField("lastSpbSegmentType", String.class);
            }
            if (!hosSchema.hasField("spToday")) {
                hosSchema.addField("spToday", Long.class, FieldAttribute.REQUIRED);
            }
            if (!hosSchema.hasField("dToday")) {
                hosSchema.addField("dToday", Long.class, FieldAttribute.REQUIRED);
            }
            if (!hosSchema.hasField("offToday")) {
                hosSchema.addField("offToday", Long.class, FieldAttribute.REQUIRED);
            }
            if (!hosSchema.hasField("onToday")) {
                hosSchema.addField("onToday", Long.class, FieldAttribute.REQUIRED);
            }
        }
        // First of several DriverInfo blocks. Each field is guarded by hasField, so repeating the
        // block on an up-to-date file changes nothing.
        if (driverInfoSchema != null) {
            if (!driverInfoSchema.hasField("isSpbOn")) {
                driverInfoSchema.addField("isSpbOn", Boolean.class, FieldAttribute.REQUIRED);
            }
            if (!driverInfoSchema.hasField("displayId")) {
                driverInfoSchema.addField("displayId", String.class);
            }
            if (!driverInfoSchema.hasField("isAllowEditDriving")) {
                driverInfoSchema.addField("isAllowEditDriving", Boolean.class, FieldAttribute.REQUIRED);
            }
        }
        // DriverStatus gains the isSpb flag, drive and shift counters, and isLocationAutomatic.
        // The required fields default to 0 or false.
        if (driverStatusSchema != null) {
            if (!driverStatusSchema.hasField("isSpb")) {
                driverStatusSchema.addField("isSpb", Boolean.class, FieldAttribute.REQUIRED);
            }
            if (!driverStatusSchema.hasField("drive")) {
                driverStatusSchema.addField("drive", Long.class, FieldAttribute.REQUIRED);
            }
            if (!driverStatusSchema.hasField("shift")) {
                driverStatusSchema.addField("shift", Long.class, FieldAttribute.REQUIRED);
            }
            if (!driverStatusSchema.hasField("isLocationAutomatic")) {
                driverStatusSchema.addField("isLocationAutomatic", Boolean.class, FieldAttribute.REQUIRED);
            }
        }
        final String driverId = Pref.getDriverId();
        Log.d(TAG, "[MIGRATE]: driver id " + driverId);

        // ManualBaseUrl has the URL string itself as its primary key, so each distinct URL is
        // stored once.
        if (manualBaseUrlSchema == null) {
            schema.create("ManualBaseUrl")
                    .addField("baseUrl", String.class, FieldAttribute.PRIMARY_KEY);
        }
        // SpbSegment uses driverId as its primary key, which allows one stored segment per driver.
        if (spbSegmentSchema == null) {
            schema.create("SpbSegment")
                    .addField("driverId", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("type", String.class)
                    .addField("time", Long.class);
        }

        // Adds nullable displayId and id strings to ProfileVehicle when they are missing.
        if (vehicleSchema != null) {
            if (!vehicleSchema.hasField("displayId")) {
                vehicleSchema.addField("displayId", String.class);
            }
            if (!vehicleSchema.hasField("id")) {
                vehicleSchema.addField("id", String.class);
            }
        }
        if (coDriverSchema != null) {
            if (!coDriverSchema.hasField("displayId")) {
                coDriverSchema.addField("displayId", String.class);
            }
        }
        /************************************************
         add mac(own), odometer, engineHours, internal_id and isDeleted fields to VehicleToConfirm Class
         ************************************************/
        if (vehicleToConfirmSchema != null) {
            if (!vehicleToConfirmSchema.hasField("mac")) {
                vehicleToConfirmSchema.addField("mac", String.class);
            }
            // If the old id field is present, it is dropped and every VehicleToConfirm row is
            // deleted. The cached list is rebuilt rather than carried over without its identifier.
            if (vehicleToConfirmSchema.hasField("id")) {
                vehicleToConfirmSchema.removeField("id");
                realm.where("VehicleToConfirm").findAll().deleteAllFromRealm();
            }
            if (!vehicleToConfirmSchema.hasField("odometer")) {

                // odometer and engineHours are added here as required Float. When a file lacks
                // them, the checks below at once turn them into Double in the same pass.
                vehicleToConfirmSchema.addField("odometer", Float.class, FieldAttribute.REQUIRED);
            }
            if (!vehicleToConfirmSchema.hasField("engineHours")) {
                vehicleToConfirmSchema.addField("engineHours", Float.class, FieldAttribute.REQUIRED);
            }
            if (!vehicleToConfirmSchema.hasField("internalId")) {
                // The class is emptied before internalId becomes its primary key. The new key
                // column therefore starts with no rows rather than with rows that have no distinct
                // key value.
                realm.where("VehicleToConfirm").findAll().deleteAllFromRealm();
                vehicleToConfirmSchema.addField("internalId", String.class, FieldAttribute.PRIMARY_KEY);
            }
            if (!vehicleToConfirmSchema.hasField("isTelematicsEnabled")) {
                vehicleToConfirmSchema.addField("isTelematicsEnabled", Boolean.class, FieldAttribute.REQUIRED);
            }
            if (!vehicleToConfirmSchema.hasField("isDeleted")) {
                vehicleToConfirmSchema.addField("isDeleted", Boolean.class, FieldAttribute.REQUIRED);
            }
            // The type check makes the float-to-double swap happen only once. After it runs, the
            // field reports DOUBLE, and later migrations skip it.
            if (vehicleToConfirmSchema.hasField("odometer") && vehicleToConfirmSchema.getFieldType("odometer") == RealmFieldType.FLOAT) {
                transformFloatFieldToDouble(vehicleToConfirmSchema, "odometer");
            }
            if (vehicleToConfirmSchema.hasField("engineHours") && vehicleToConfirmSchema.getFieldType("engineHours") == RealmFieldType.FLOAT) {
                transformFloatFieldToDouble(vehicleToConfirmSchema, "engineHours");
            }


        }


        /************************************************
         add vehicle_internal_id to DrivingEvents Class
         ************************************************/
        if (drivingEventsSchema != null) {
            // Adds a nullable vehicleInternalId string to DrivingEvent when it is missing.
            if (!drivingEventsSchema.hasField("vehicleInternalId")) {
                drivingEventsSchema.addField("vehicleInternalId", String.class);
            }
        }

        /************************************************
         add fields: offline_id and vehicle_internal_id to Dvir Class
         ************************************************/
        if (dvirSchema != null) {
            // DVIR gains offlineId and vehicleInternalId strings. createdTime is first added as a
            // nullable Long and then made required below.
            if (!dvirSchema.hasField("offlineId")) {
                dvirSchema.addField("offlineId", String.class);
            }
            if (!dvirSchema.hasField("vehicleInternalId")) {
                dvirSchema.addField("vehicleInternalId", String.class);
            }
            if (!dvirSchema.hasField("createdTime")) {
                dvirSchema.addField("createdTime", Long.class);
            }
            // The isRequired check keeps setRequired from running again on later migrations. time
            // is not checked with hasField first, so this step expects the field to be present.
            if (!dvirSchema.isRequired("createdTime")) {
                dvirSchema.setRequired("createdTime", true);
            }
            if (!dvirSchema.isRequired("time")) {
                dvirSchema.setRequired("time", true);
            }

        }

        /************************************************
         add id to CoDriverItem Class
         ************************************************/

        if (coDriverItemSchema != null) {
            // Adds a nullable id string to CoDriverItem when it is missing.
            if (!coDriverItemSchema.hasField("id")) {
                coDriverItemSchema.addField("id", String.class);
            }

        }

        // Second DriverInfo block. Device and firmware flags are required Booleans, defaulting to
        // false on existing rows, and the identifiers and URLs stay nullable strings.
        if (driverInfoSchema != null) {
            if (!driverInfoSchema.hasField("selectedDeviceMAC")) {
                driverInfoSchema.addField("selectedDeviceMAC", String.class);
            }
            if (!driverInfoSchema.hasField("useAutoUpdateFirmware")) {
                driverInfoSchema.addField("useAutoUpdateFirmware", Boolean.class, FieldAttribute.REQUIRED);
            }
            if (!driverInfoSchema.hasField("useDiagnosticModeIOSiX")) {
                driverInfoSchema.addField("useDiagnosticModeIOSiX", Boolean.class, FieldAttribute.REQUIRED);
            }
            if (!driverInfoSchema.hasField("useAutodetectOdometer")) {
                driverInfoSchema.addField("useAutodetectOdometer", Boolean.class, FieldAttribute.REQUIRED);
            }
            if (!driverInfoSchema.hasField("useOBD2")) {
                driverInfoSchema.addField("useOBD2", Boolean.class, FieldAttribute.REQUIRED);
            }
            if (!driverInfoSchema.hasField("createdTime")) {
                driverInfoSchema.addField("createdTime", Long.class);
            }
            if (!driverInfoSchema.hasField("isChatDisabled")) {
                driverInfoSchema.addField("isChatDisabled", Boolean.class, FieldAttribute.REQUIRED);
            }
            if (!driverInfoSchema.hasField("useVNA2")) {
                driverInfoSchema.addField("useVNA2", Boolean.class, FieldAttribute.REQUIRED);
            }
            if (driverInfoSchema.hasField("useOldIndianaFirmware")) {
                driverInfoSchema.removeField("useOldIndianaFirmware");
            }
            if (!driverInfoSchema.hasField("selectedVehicleName")) {
                driverInfoSchema.addField("selectedVehicleName", String.class);

            }
            // The old driverSign field is dropped without copying its value into the new sign
            // link.
            if (driverInfoSchema.hasField("driverSign")) {
                driverInfoSchema.removeField("driverSign");
            }
            if (!driverInfoSchema.hasField("sign")) {
                // The sign link is added only when a Sign class exists. Otherwise DriverInfo stays
                // without it, and a later migration tries again.
                RealmObjectSchema signSchema = schema.get("Sign");
                if (signSchema != null) {
                    driverInfoSchema.addRealmObjectField("sign", signSchema);
                }
            }
            if (!driverInfoSchema.hasField("isHideOdometersAndEngineHours")) {
                driverInfoSchema.addField("isHideOdometersAndEngineHours", Boolean.class, FieldAttribute.REQUIRED);
            }
            if (!driverInfoSchema.hasField("session")) {
                driverInfoSchema.addField("session", String.class);
            }
            if (!driverInfoSchema.hasField("selectedVehicleId")) {
                driverInfoSchema.addField("selectedVehicleId", String.class);
            }
            if (!driverInfoSchema.hasField("period24StartingTime")) {
                driverInfoSchema.addField("period24StartingTime", String.class);
            }
            if (!driverInfoSchema.hasField("exemptDriverStatus")) {
                driverInfoSchema.addField("exemptDriverStatus", Boolean.class, FieldAttribute.REQUIRED);
            }
            if (!driverInfoSchema.hasField("eldProvider")) {
                driverInfoSchema.addField("eldProvider", String.class);
            }
            if (!driverInfoSchema.hasField("eldId")) {
                driverInfoSchema.addField("eldId", String.class);
            }
            if (!driverInfoSchema.hasField("rulesDocumentPath")) {
                driverInfoSchema.addField("rulesDocumentPath", String.class);
            }
            if (!driverInfoSchema.hasField("isPcModeEnabled")) {
                driverInfoSchema.addField("isPcModeEnabled", Boolean.class, FieldAttribute.REQUIRED);
            }
            if (!driverInfoSchema.hasField("locationsApiBaseUrl")) {
                driverInfoSchema.addField("locationsApiBaseUrl", String.class);
            }


        }
        // Removes the violationStartTime and violations fields from DriverStatus when present.
        if (driverStatusSchema != null) {
            if (driverStatusSchema.hasField("violationStartTime")) {
                driverStatusSchema.removeField("violationStartTime");
            }
            if (driverStatusSchema.hasField("violations")) {
                driverStatusSchema.removeField("violations");
            }

        }
        // Adds needOdometersSync to Profile as a required Boolean, so existing profiles read
        // false.
        if (profileSchema != null) {
            if (!profileSchema.hasField("needOdometersSync")) {
                profileSchema.addField("needOdometersSync", Boolean.class, FieldAttribute.REQUIRED);
            }
        }

        // BlueLinkSettings is looked up here rather than in the list above. It stores a required
        // byte array under a settingsId primary key.
        if (schema.get("BlueLinkSettings") == null) {
            schema.create("BlueLinkSettings")
                    .addField("settingsId", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("value", byte[].class, FieldAttribute.REQUIRED);
        }
        // Adds nullable start-date strings and a nullable newHosStartTimeUtc Long to DriverInfo
        // when they are missing.
        if (driverInfoSchema != null) {
            if (!driverInfoSchema.hasField("startEldDate")) {
                driverInfoSchema.addField("startEldDate", String.class);
            }
            if (!driverInfoSchema.hasField("startFormReadonlyDate")) {
                driverInfoSchema.addField("startFormReadonlyDate", String.class);

            }
            if (!driverInfoSchema.hasField("startSpbDate")) {
                driverInfoSchema.addField("startSpbDate", String.class);

            }
            if (!driverInfoSchema.hasField("newHosStartTimeUtc")) {
                driverInfoSchema.addField("newHosStartTimeUtc", Long.class);
            }
        }

        // For Odometer, distance and start are added as nullable Double first. That way the
        // getFieldType calls in the else branch always find the fields.
        RealmObjectSchema odometerSchema = schema.get("Odometer");
        if (odometerSchema != null) {
            if (!odometerSchema.hasField("distance")) {
                odometerSchema.addField("distance", Double.class);
            }
            if (!odometerSchema.hasField("start")) {
                odometerSchema.addField("start", Double.class);
            }

            // A missing end means the class predates these fields, so all three are added as
            // Double and no conversion runs. If end exists, any of the three still typed INTEGER
            // is swapped to Double. For example, start 1200 becomes 1200.0.
            if (!odometerSchema.hasField("end")) {
                odometerSchema.addField("end", Double.class);
            } else {
                if (odometerSchema.getFieldType("start") == RealmFieldType.INTEGER) {
                    transformIntFieldToDouble(odometerSchema, "start");
                }
                if (odometerSchema.getFieldType("end") == RealmFieldType.INTEGER) {
                    transformIntFieldToDouble(odometerSchema, "end");
                }
                if (odometerSchema.getFieldType("distance") == RealmFieldType.INTEGER) {
                    transformIntFieldToDouble(odometerSchema, "distance");
                }
            }
        }

        // Drops statuses, profile and key from HistoryDay when present. This includes a HistoryDay
        // reshaped earlier in this same call.
        if (historyDaySchema != null) {
            if (historyDaySchema.hasField("statuses")) {
                historyDaySchema.removeField("statuses");
            }
            if (historyDaySchema.hasField("profile")) {
                historyDaySchema.removeField("profile");
            }
            if (historyDaySchema.hasField("key")) {
                historyDaySchema.removeField("key");
            }
        }


        // Adds a nullable provider string to ELDLocation when it is missing.
        RealmObjectSchema eldLocationSchema = schema.get("ELDLocation");
        if (eldLocationSchema != null && !eldLocationSchema.hasField("provider")) {
            eldLocationSchema.addField("provider", String.class);
        }
        // Runs on every migration, whatever the versions, and only after all schema changes have
        // been issued.
        Logger.deleteLogFile();
        App.getInstance().invalidate();
    }
}
