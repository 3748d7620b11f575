package com.ut.eld.api.model.dvir

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A vehicle inspection report kept in Room: the DVIR fields, the day it belongs to and whether
 * it still has to go to the server.
 */
@Entity(tableName = "dvir", primaryKeys = ["driverId", "offlineId"])
data class DbDvir(
    @ColumnInfo(name = "driverId") var driverId: Long = -1,
    /** The app's own id of the report. */
    @ColumnInfo(name = "offlineId") var offlineId: String = "",
    /** The server's id, empty until synced. */
    @ColumnInfo(name = "uniqueId") var uniqueId: String = "",
    /** Day key, yyyy-MM-dd in the home terminal zone. */
    @ColumnInfo(name = "date") var date: String = "",
    @ColumnInfo(name = "time") var time: Long = 0,
    @ColumnInfo(name = "createdTime") var createdTime: Long = 0,
    @ColumnInfo(name = "vehicleId") var vehicleId: String = "",
    @ColumnInfo(name = "vehicleInternalId") var vehicleInternalId: String = "",
    @ColumnInfo(name = "status") var status: String = "",
    @ColumnInfo(name = "description") var description: String = "",
    @ColumnInfo(name = "location") var location: String = "",
    @ColumnInfo(name = "coordinates") var coordinates: String = "",
    @ColumnInfo(name = "odometer") var odometer: Double = -1.0,
    @ColumnInfo(name = "engineHours") var engineHours: String = "",
    @ColumnInfo(name = "driverSign") var driverSign: String = "",
    @ColumnInfo(name = "mechanicSign") var mechanicSign: String = "",
    @ColumnInfo(name = "needSync") var needSync: Boolean = false,
    @ColumnInfo(name = "deleted") var deleted: Boolean = false
)
