/*
 * Declares the app's Room database: its entity tables, the Converters used for non-primitive
 * columns, one abstract accessor per DAO that Room implements, a lazily built shared instance and
 * two bulk wipe routines. The schema is at version 27 with a single hand-written migration from 13
 * to 14; because fallbackToDestructiveMigration is set, any upgrade Room has no migration path for
 * drops and recreates the tables, losing stored rows. Both clear methods are marked @WorkerThread,
 * since Room rejects blocking queries on the main thread and the builder does not allow them.
 */
package com.ut.eld.view.chat.core.room

import connection.ConnectionStateEntity

import android.content.Context

import androidx.annotation.WorkerThread
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.ut.eld.api.model.dvir.DbDvir
import com.ut.eld.api.model.dvir.DvirDao
import com.ut.eld.api.model.signature.DbSignature
import com.ut.eld.api.model.signature.SignatureDao
import com.ut.eld.view.chat.core.model.Attachment
import com.ut.eld.view.chat.core.model.ChatInfo
import com.ut.eld.view.chat.core.model.DbDriverSettingsDto
import com.ut.eld.view.chat.core.model.Message
import com.ut.eld.view.chat.core.model.UserSettings
import com.ut.eld.api.model.UnidentifiedDrivingEvent
import com.ut.eld.view.tab.profile.data.model.DbProfile
import com.ut.eld.view.vehicle.data.model.VehicleDao

import certificationdao.CertificationDao
import certificationdao.MultiCertificationDataSource

import certification.Certification
import certification.CertificationData

import location.LocationStateEntity

import hosedge.HosEdgeEvent

import event.EventEntity

import codriver.CoDriversDao

import app.codriver.dto.DbCoDriverDto

import hosrefresh.HosRefreshEvent

import telematic.Telematic

import hos.DayHos
import hos.VehicleEntity
import hos.HosEvent
import hos.Profile

import violation.Violation

import highlight.Highlight

import odometer.Odometer2

import driver.DriverInfo


/**
 * Raising this without adding a Migration from the installed version means Room rebuilds the
 * tables empty on the next open.
 */
private const val DB_VERSION = 27
@Database(
    entities = [Odometer2::class, Message::class, Attachment::class, ChatInfo::class, DbDriverSettingsDto::class,
        DbProfile::class, VehicleEntity::class, Highlight::class, DayHos::class, HosEvent::class, Profile::class, Violation::class, Certification::class,
        DbDvir::class, DbSignature::class, DbCoDriverDto::class, HosRefreshEvent::class, HosEdgeEvent::class, EventEntity::class, ConnectionStateEntity::class,
        DriverInfo::class, Telematic::class, LocationStateEntity::class, CertificationData::class, UserSettings::class, UnidentifiedDrivingEvent::class],
    exportSchema = true,
    version = DB_VERSION
)
/**
 * Registers Converters for every entity and DAO in this database, so fields of the enum, list and
 * model types handled there can be stored as columns.
 */
@TypeConverters(Converters::class)
abstract class EldDatabase : RoomDatabase() {

    abstract fun odometersDao(): OdometersDao
    abstract fun highlightsDao(): HighlightsDao
    abstract fun driverSettingsDao(): DriverSettingsDao
    abstract fun messageDao(): MessageDao
    abstract fun messagesWithAttachmentsDao(): MessageWithAttachmentsDao
    abstract fun attachmentDao(): AttachmentDao
    abstract fun chatInfoDao(): ChatInfoDao
    abstract fun eldEventsDao(): EldEventsDao
    abstract fun profileDao(): ProfileDao
    abstract fun hosDao(): HosDao
    abstract fun violationsDao(): ViolationsDao
    abstract fun hosRefreshEventsDao(): HosRefreshEventsDao
    abstract  fun hosEdgeEventsDao(): HosEdgeEventsDao
    abstract  fun ssbSegmentsDao(): SsbSegmentsDao
    abstract fun certificationsDao(): CertificationDao
    abstract  fun dvirDao(): DvirDao
    abstract  fun signatureDao(): SignatureDao
    abstract  fun coDriversDao(): CoDriversDao

    abstract fun vehicleDao(): VehicleDao
    abstract fun multiCertificationDataSource(): MultiCertificationDataSource
    abstract fun mdEventsDao(): MdEventsDao
    abstract fun eldConnectionStateEntityDao(): EldConnectionStateEntityDao
    abstract fun driverInfoDao() : DriverInfoDao
    abstract fun telematicDao() : TelematicDao
    abstract fun eldLocationFailuresDao(): LocationStateDao
    abstract fun userSettingsDao(): UserSettingsDao
    abstract fun unidentifiedDrivingEventsDao(): UnidentifiedDrivingEventsDao
    companion object {

        private var instance: EldDatabase? = null

        /**
         * Built on the first call and returned on every later one; applicationContext is passed so
         * the cached database does not keep the caller's Activity or Service alive.
         */
        fun instance(context: Context): EldDatabase {
            if (instance == null) {

                instance =
                    Room.databaseBuilder(
                        context.applicationContext,
                        EldDatabase::class.java, "gpstab_db"
                    )
                        .addMigrations(MIGRATION_13_14)
                        .fallbackToDestructiveMigration()
                        .build()
            }
            return instance!!
        }



        /**
         * Wipes highlights first, then adds is_trailer_empty_error; SQLite accepts a NOT NULL
         * column in ALTER TABLE ADD COLUMN only when it has a non-null default, hence DEFAULT 0.
         */
        private val MIGRATION_13_14 = object : Migration(13, 14) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.runSlqDayHighlightsClearScript()
                database.execSQL("ALTER TABLE highlights ADD COLUMN is_trailer_empty_error INTEGER DEFAULT 0 NOT NULL")
            }
        }
    }

    /**
     * Empties the listed tables regardless of driver; messages, telematics, driver info, location
     * state, user settings, unidentified driving events and the multi-certification source are not
     * touched here.
     */
    @WorkerThread
    fun clear() {
        odometersDao().clear()
        highlightsDao().clear()
        chatInfoDao().clear()
        driverSettingsDao().clear()
        attachmentDao().clear()
        eldEventsDao().clear()
        profileDao().clear()
        hosDao().clear()
        violationsDao().clear()
        hosRefreshEventsDao().clear()
        hosEdgeEventsDao().clear()
        ssbSegmentsDao().clear()
        certificationsDao().clear()
        dvirDao().clear()
        signatureDao().clear()
        coDriversDao().clear()
        vehicleDao().clear()
        mdEventsDao().delete()
        eldConnectionStateEntityDao().clear()

    }

    /**
     * Removes only this driver's rows from settings, ELD events, profile, DVIR, signatures,
     * vehicles and mdEventsDao, but empties the other listed tables entirely, including messages;
     * hos edge events are left as they are.
     */
    @WorkerThread
    fun clear(driverId: Long) {
        odometersDao().clear()
        highlightsDao().clear()
        driverSettingsDao().clear(driverId)
        eldEventsDao().clear(driverId)
        profileDao().clear(driverId)
        hosDao().clear()
        attachmentDao().clear()
        messageDao().clear()
        chatInfoDao().clear()
        violationsDao().clear()
        hosRefreshEventsDao().clear()
        ssbSegmentsDao().clear()
        certificationsDao().clear()
        dvirDao().clear(driverId)
        signatureDao().clear(driverId)
        coDriversDao().clear()
        vehicleDao().clear(driverId)
        mdEventsDao().delete(driverId)
        eldConnectionStateEntityDao().clear()
    }
}

/**
 * Extension on SupportSQLiteDatabase so a Migration, which only receives the raw database, can
 * delete every highlights row with plain SQL.
 */
fun SupportSQLiteDatabase.runSlqDayHighlightsClearScript() {
    execSQL("DELETE FROM highlights")
}
