/*
 * Wraps one shared writable connection to the database that DatabaseHelper defines, and moves its
 * rows through a queue-like lifecycle. Callers insert check-in and location rows with isdone 0,
 * read up to a given count of pending rows oldest first, mark the handled ids done, and later
 * delete the done rows. The singleton is created lazily by getInstance or eagerly by initialize.
 * closeDatabase drops it, so the next getInstance reopens the file. Each read, insert, update and
 * delete runs inside a transaction on the shared connection.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import app.log.TtLogger;
import app.util.DateFormatter;

import com.ut.eld.shared.Pref;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.data.model.CheckInState;
import app.data.model.DutyEntity;
import app.data.model.LocationEntity;
import checkstatus.CheckCode;
import com.ut.eld.gpstab.database.model.OnDutyStatusType;

public class DatabaseManager {
	/**
	 * Null until initialize succeeds, and null again after closeDatabase. If the constructor
	 * throws, it stays null.
	 */
	private static DatabaseManager instance = null;

	private final DatabaseHelper helper;
	/**
	 * Opened once in the constructor and reused by every query method. After closeDatabase, any
	 * manager reference a caller kept still points at this connection, which the helper has
	 * closed.
	 */
	private final SQLiteDatabase database;

	/**
	 * Builds the text for an SQL IN list. The leading -1 keeps the list non-empty, so an empty
	 * input still yields valid SQL. Ids assigned by inserts here start at 1, so -1 matches no row.
	 * Example: [5, 9] gives "-1,5,9", and [] gives "-1".
	 */
	private String buildIdList(ArrayList<Long> uidList) {
		StringBuilder idList = new StringBuilder();

		idList.append("-1");
		for (long uid : uidList) {
			idList.append(",");
			idList.append(uid);
		}

		return idList.toString();
	}

	/**
	 * getWritableDatabase opens the file and, on first use, runs onCreate or onUpgrade. Any
	 * exception it throws reaches initialize.
	 */
	private DatabaseManager(Context context) {
		helper = new DatabaseHelper(context);
		database = helper.getWritableDatabase();
	}

	/**
	 * Closing goes through the helper so that its connection is released. Calling this when
	 * nothing is open only writes the two log lines.
	 */
	public static void closeDatabase() {
		// log
		TtLogger.info("[DATABASE_CLOSE] Close database...");

		if (instance != null) {
			instance.helper.close();
			instance = null;
		}

		// log
		TtLogger.info("[DATABASE_CLOSE] Close database... Done");

	}

	/**
	 * Can return null, because initialize catches and logs a failure instead of throwing it.
	 */
	public static DatabaseManager getInstance(@NonNull Context context) {
		if (instance == null) {
			DatabaseManager.initialize(context);
		}

		return instance;
	}

	/**
	 * A second call returns early, so a later context never replaces the one used at first open.
	 */
	public static void initialize(Context context) {
		if (instance != null) {
			// log
			TtLogger.info("[DATABASE_INITIALIZE] Already initialized");
			return;
		}

		// log
		TtLogger.info("[DATABASE_INITIALIZE] Initialize database...");

		try {
			instance = new DatabaseManager(context);
			// log
			TtLogger.info("[DATABASE_INITIALIZE] Initialize database... Done");
		} catch (Exception e) {
			// log
			TtLogger.info("[DATABASE_INITIALIZE_ERROR] !!! " + e);
		}
	}

	/**
	 * Removes check-ins that markCheckInsDone has flagged. Pending rows with isdone 0 are
	 * untouched.
	 */
	public void deleteCompletedCheckIns() {
		database.beginTransaction();
		try {
			String sql;

			sql = "delete from checkinstatus where isdone = 1";
			database.execSQL(sql);

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public void deleteCompletedDutyStatuses() {
		database.beginTransaction();
		try {
			String sql;

			sql = "delete from dutystatus where isdone = 1";
			database.execSQL(sql);

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * The subquery keeps the row with the highest _id even when it is done. Example: with done
	 * rows 3, 4 and 5, and 5 the newest, only 3 and 4 are deleted.
	 */
	public void deleteCompletedLocations() {
		database.beginTransaction();
		try {
			String sql;

			sql = "delete from locations where isdone = 1 \r\n"
					+ "and _id != (select max(_id) from locations)";
			database.execSQL(sql);

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Returns up to count pending rows in _id order. A count of 0 gives an empty list, and a
	 * negative count removes the SQLite limit. Rows stay pending until markCheckInsDone, so
	 * repeated calls return the same rows.
	 */
	public ArrayList<CheckInState> getCheckInStates(int count) {
		ArrayList<CheckInState> result = new ArrayList<>();

		String sql;
		sql = String.format(Locale.US, "select _id as id, value as value, desc as desc, time as time\n"
				+ "from checkinstatus\n"
				+ "where isdone = 0\n"
				+ "order by _id\n" + "LIMIT %d", count);

		database.beginTransaction();
		try {
			try (Cursor cursor = database.rawQuery(sql, new String[0])) {
				if (cursor != null && cursor.moveToFirst()) {
					// Each lookup uses an alias from the select above, so renaming an alias
					// requires the same name here.
					int idIndex = cursor.getColumnIndex("id");
					int valueIndex = cursor.getColumnIndex("value");
					int descIndex = cursor.getColumnIndex("desc");
					int timeIndex = cursor.getColumnIndex("time");

					do {
						// value holds the enum ordinal written by insertCheckInStatus. Reordering
						// CheckCode remaps stored rows, and an ordinal outside the enum throws.
						CheckInState checkInState = new CheckInState(cursor.getLong(idIndex),
								CheckCode.values()[cursor.getInt(valueIndex)], cursor.getString(descIndex),
								cursor.getString(timeIndex));

						result.add(checkInState);
					} while (cursor.moveToNext());
				}
			}

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		// log
		TtLogger.info(String.format(Locale.US, "[DATABASE] get check_in_states... %d records",
				result.size()));

		return result;
	}

	/**
	 * Follows the same flow as getCheckInStates, but reads the dutystatus table, which has no desc
	 * column.
	 */
	public ArrayList<DutyEntity> getDutyStates(int count) {
		ArrayList<DutyEntity> result = new ArrayList<>();

		String sql;
		sql = String.format(Locale.US, "select _id as id, value as value, time as time\n"
				+ "from dutystatus\n"
				+ "where isdone = 0\n"
				+ "order by _id\n" + "LIMIT %d", count);

		database.beginTransaction();
		try {
			try (Cursor cursor = database.rawQuery(sql, new String[0])) {
				if (cursor != null && cursor.moveToFirst()) {
					int idIndex = cursor.getColumnIndex("id");
					int valueIndex = cursor.getColumnIndex("value");
					int timeIndex = cursor.getColumnIndex("time");

					do {
						// value holds an OnDutyStatusType ordinal, mapped the same way as check-in codes.
						DutyEntity dutyState = new DutyEntity(cursor.getLong(idIndex),
								OnDutyStatusType.values()[cursor.getInt(valueIndex)], cursor.getString(timeIndex));
						result.add(dutyState);
					} while (cursor.moveToNext());
				}
			}

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		// log
		TtLogger.info(String.format(Locale.US, "[DATABASE] get duty_states... %d records",
				result.size()));

		return result;
	}

	public ArrayList<LocationEntity> getLocations(int count) {
		ArrayList<LocationEntity> result = new ArrayList<>();

		String sql;
		// Only rows tagged with the current driver are read, so locations stored under another
		// driver id stay pending.
		String driverId = Pref.getDriverId();
		// the driver id is bound as a query argument instead of being pasted into the SQL
		sql = String.format(Locale.US, "select "
				+ "_id as id, "
				+ "longitude as longitude, "
				+ "latitude as latitude, "
				+ "time as time, "
				+ "currenttime as currenttime, "
				+ "speed as speed, "
				+ "accuracy as accuracy, "
				+ "vehicleid as vehicleid, "
				+ "odometer as odometer, "
				+ "enginehours as enginehours, "
				+ "driverId as driverId\n"
				+ "from locations\n" + "where isdone = 0\n" + "AND "
				+ "driverId like ? \n" + "order by _id\n" + "LIMIT %d",
				count);

		database.beginTransaction();
		try {
			// String.valueOf turns a null id into the text "null". Rows whose driverId is NULL
			// never satisfy LIKE. Under LIKE, % and _ in the id act as wildcards, and ASCII
			// letters match without regard to case.
			try (Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(driverId) })) {
				if (cursor != null && cursor.moveToFirst()) {
					int idIndex = cursor.getColumnIndex("id");
					int longitudeIndex = cursor.getColumnIndex("longitude");
					int latitudeIndex = cursor.getColumnIndex("latitude");
					int timeIndex = cursor.getColumnIndex("time");
					int currentTimeIndex = cursor.getColumnIndex("currenttime");
					int speedIndex = cursor.getColumnIndex("speed");
					int accuracyIndex = cursor.getColumnIndex("accuracy");
					int vehicleIdIndex = cursor.getColumnIndex("vehicleid");
					int odometerIndex = cursor.getColumnIndex("odometer");
					int engineHoursIndex = cursor.getColumnIndex("enginehours");
					int driverIdIndex = cursor.getColumnIndex("driverId");

					do {
						LocationEntity location = new LocationEntity(cursor.getLong(idIndex),
								cursor.getString(longitudeIndex), cursor.getString(latitudeIndex),
								cursor.getString(timeIndex), cursor.getString(currentTimeIndex),
								cursor.getFloat(speedIndex), cursor.getFloat(accuracyIndex),
								cursor.getInt(vehicleIdIndex), cursor.getFloat(odometerIndex),
								cursor.getFloat(engineHoursIndex), cursor.getString(driverIdIndex));

						result.add(location);
					} while (cursor.moveToNext());
				}
			}

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		// log
		TtLogger.info(String.format(Locale.US, "[DATABASE] get locations... %d records",
				result.size()));

		return result;
	}

	/**
	 * Returns the new row id, or -1 when the insert fails. The row is stamped with the current
	 * time and starts pending, so getCheckInStates returns it until it is marked done.
	 */
	public long insertCheckInStatus(CheckCode checkInCode, String desc) {
		// log
		TtLogger.info("[DATABASE] insert check_in_status...");

		long result;

		String time = DateFormatter.format(new Date());

		ContentValues data = new ContentValues();
		// Stored as the ordinal, which getCheckInStates maps back through CheckCode.values().
		data.put("value", checkInCode.ordinal());
		data.put("desc", desc);
		data.put("time", time);
		data.put("isdone", 0);

		database.beginTransaction();
		try {
			result = database.insert("checkinstatus", null, data);

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		if (result != -1) {
			// log
			TtLogger.info(String.format(Locale.US, "[DATABASE] check_in_status inserted, ID: %d",
					result));
		} else {
			// log
			TtLogger.error("[DATABASE] !!! FAILED to insert check_in_status");
		}

		return result;
	}

	/**
	 * Unlike insertCheckInStatus, this returns nothing. The -1 failure result is only logged.
	 */
	public void insertLocation(String longitude, String latitude, String time, String currentTime, float speed,
			float accuracy, int vehicleId, float odometer, float engineHours) {
		// log
		TtLogger.info("[DATABASE] insert location...");

		long result;

		ContentValues data = new ContentValues();
		data.put("longitude", longitude);
		data.put("latitude", latitude);
		data.put("time", time);
		data.put("currenttime", currentTime);
		data.put("speed", speed);
		data.put("accuracy", accuracy);
		data.put("vehicleid", vehicleId);
		data.put("odometer", odometer);
		data.put("enginehours", engineHours);
		data.put("isdone", 0);
		// Tags the row with the driver current at insert time. getLocations compares that tag with
		// the driver current when it runs.
		data.put("driverId", Pref.getDriverId());

		database.beginTransaction();
		try {
			result = database.insert("locations", null, data);

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		if (result != -1) {
			// log
			TtLogger.info(String.format(Locale.US, "[DATABASE] location inserted, ID: %d", result));
		} else {
			// log
			TtLogger.error("[DATABASE] !!! FAILED to insert location");
		}
	}

	/**
	 * The ids are written into the SQL as numbers. An empty list becomes in (-1) and updates no
	 * row. Done rows remain until deleteCompletedCheckIns removes them.
	 */
	public void markCheckInsDone(ArrayList<Long> idList) {
		database.beginTransaction();
		try {
			String sql;

			sql = String.format("update checkinstatus set\n" + "isdone"
					+ " = 1\n" + "where _id in (%s)", buildIdList(idList));
			database.execSQL(sql);

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Same pattern as markCheckInsDone, for dutystatus rows. deleteCompletedDutyStatuses removes
	 * them afterwards.
	 */
	public void markDutyStatusesDone(ArrayList<Long> idList) {
		database.beginTransaction();
		try {
			String sql;

			sql = String.format("update dutystatus set\n" + "isdone"
					+ " = 1\n" + "where _id in (%s)", buildIdList(idList));
			database.execSQL(sql);

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Flags the rows returned by getLocations. deleteCompletedLocations later removes all flagged
	 * rows except the newest.
	 */
	public void markLocationsDone(ArrayList<Long> idList) {
		database.beginTransaction();
		try {
			String sql;

			sql = String.format("update locations set\n" + "isdone"
					+ " = 1\n" + "where _id in (%s)", buildIdList(idList));
			database.execSQL(sql);

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
}
