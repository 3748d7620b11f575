/*
 * Defines the SQLite schema for the ttData database: a locations table, duty and check-in status
 * tables, and a messages table. On a fresh install onCreate builds every table at its current
 * shape in one pass. On an existing install onUpgrade runs only the version steps the stored file
 * lacks, so both paths must end with the same columns. SQLiteOpenHelper compares DB_VER with the
 * stored version to choose between them.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.log.TtLogger;

import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "ttData";
	/**
	 * Raising this makes existing installs run onUpgrade. Any new upgrade step must also be
	 * mirrored in onCreate, which is the only path fresh installs take.
	 */
	private static final int DB_VER = 8;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VER);
	}

	/**
	 * Shared by onCreate and the version-4 upgrade step. The plain create statements fail if
	 * either table already exists, so each path runs this once.
	 */
	private void createDutyAndCheckinTables(SQLiteDatabase db) {

		String sql;

		// log
		TtLogger.info("[DATABASE_CREATE] Create table => dutystatus");

		sql = "create table dutystatus (\n   _id INTEGER PRIMARY KEY AUTOINCREMENT,\n   value INTEGER,\n   time TEXT,\n   isdone INTEGER\n);";
		db.execSQL(sql);

		sql = "create table checkinstatus (\n   _id INTEGER PRIMARY KEY AUTOINCREMENT,\n   value INTEGER,\n   desc TEXT,\n   time TEXT,\n   isdone INTEGER\n);";
		db.execSQL(sql);
	}

	private void createMessagesTable(SQLiteDatabase db) {
		String sql;

		// The if not exists clause lets this statement run again without error, which onUpgrade
		// relies on because it calls this on every upgrade.
		sql = "CREATE TABLE if not exists messages ( id TEXT, text TEXT, time TEXT, recipientid TEXT, recipient TEXT, sender TEXT, needsSync NUMERIC, senderid TEXT);";
		db.execSQL(sql);

		Log.d("DatabaseManager", "--- createTableMessagesIfNotExists :: build table messages DONE!  ---");
	}

	/**
	 * Adds two columns that onCreate already includes. On a table built by onCreate they would be
	 * duplicates, so only the version-3 upgrade step calls this.
	 */
	private void addLocationColumns(SQLiteDatabase db) {
		// log
		TtLogger.info("[DATABASE_CREATE] Update table => locations");

		String sql;

		sql = "alter table locations add speed REAL;";
		db.execSQL(sql);

		sql = "alter table locations add accuracy REAL;";
		db.execSQL(sql);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql;

		// log
		TtLogger.info("[DATABASE_CREATE] Create database...");

		// table locations
		sql = "create table locations (\n   _id INTEGER PRIMARY KEY AUTOINCREMENT,\n   longitude TEXT,\n   latitude TEXT,\n   time TEXT,\n   currenttime TEXT,\n   speed REAL,\n   accuracy REAL,\n   vehicleid INTEGER,\n   odometer REAL,\n   enginehours REAL,\n   isdone INTEGER,\n   driverId TEXT\n);";
		db.execSQL(sql);

		// tables duty status and check-in status
		createDutyAndCheckinTables(db);

		// table messages
		createMessagesTable(db);


		// log
		TtLogger.info("[DATABASE_CREATE] Create database... Done");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// log
		TtLogger.info(String.format(Locale.US,
				"[DATABASE_UPGRADE] Upgrade database... %d => %d ...", oldVersion,
				newVersion));

		// Each block runs when the upgrade crosses that version step, so older installs get every step.
		if (oldVersion < 3 && newVersion >= 3) {
			addLocationColumns(db);
		}


		if (oldVersion < 4 && newVersion >= 4) {
			// Add Tables

			createDutyAndCheckinTables(db);

		}

		// Example: an upgrade from 5 to 8 skips the steps for 3 and 4, runs this step and the
		// version-8 step, then reaches the messages step below.
		if (oldVersion < 7 && newVersion >= 7) {
			db.execSQL("alter table locations ADD COLUMN driverId TEXT;");

		}

		if (oldVersion < 8 && newVersion >= 8) {
			String sql;
			sql = "alter table locations add vehicleid INTEGER;";
			db.execSQL(sql);
			sql = "alter table locations add odometer REAL;";
			db.execSQL(sql);
			sql = "alter table locations add enginehours REAL;";
			db.execSQL(sql);

		}

		// Runs on every upgrade, outside any version check. Its if not exists clause makes it do
		// nothing when messages already exists.
		createMessagesTable(db);

		// log
		TtLogger.info(String.format(Locale.US,
				"[DATABASE_UPGRADE] Upgrade database... %d => %d ... Done.", oldVersion,
				newVersion));
	}
}
