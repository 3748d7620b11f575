package com.ut.eld.view.tab.profile.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A driver's daily form (profile) kept in Room, one per driver and day key (yyyy-MM-dd, home
 * terminal zone): the vehicles driven that day, trailers, shipping documents, co-drivers, from/to,
 * notes and the distance the day's odometer spans add up to. [needSync] marks a form the server has not taken yet;
 * [needOdometersSync] says that only its odometers changed.
 */
@Entity(tableName = "profiles", indices = [Index(value = ["driver_id", "date"], unique = true)])
data class DbProfile(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Long = 0,
    @ColumnInfo(name = "driver_id")
    val driverId: Long,
    @ColumnInfo(name = "date")
    val date: String = "",
    @ColumnInfo(name = "vin")
    val vin: String = "",
    @ColumnInfo(name = "vehicles")
    val vehicleList: List<DbProfileVehicle> = emptyList(),
    @ColumnInfo(name = "trailers")
    val trailers: List<String> = emptyList(),
    @ColumnInfo(name = "shipping_documents")
    val shippingDocuments: List<String> = emptyList(),
    @ColumnInfo(name = "distance")
    val distance: Double = 0.0,
    @ColumnInfo(name = "from_address")
    val fromAddress: String = "",
    @ColumnInfo(name = "to_address")
    val toAddress: String = "",
    @ColumnInfo(name = "notes")
    val notes: String = "",
    @ColumnInfo(name = "co_drivers")
    val coDrivers: List<CoDriver> = emptyList(),
    @ColumnInfo(name = "need_sync")
    val needSync: Boolean = false,
    @ColumnInfo(name = "need_odometers_sync")
    val needOdometersSync: Boolean = false,
)
