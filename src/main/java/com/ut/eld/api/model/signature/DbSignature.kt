package com.ut.eld.api.model.signature

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The certification of a day kept in Room: the signature and whether it still has to go to the
 * server.
 */
@Entity(tableName = "signature", primaryKeys = ["driverId", "date"])
data class DbSignature(
    @ColumnInfo(name = "driverId") var driverId: Long = -1,
    /** Day key, yyyy-MM-dd in the home terminal zone. */
    @ColumnInfo(name = "date") var date: String = "",
    @ColumnInfo(name = "sign") var sign: String = "",
    @ColumnInfo(name = "coordinates") var coordinates: String = "",
    @ColumnInfo(name = "time") var time: Long = 0,
    @ColumnInfo(name = "needSync") var needSync: Boolean = false
) {
    fun toSignature(): Signature = Signature(sign, coordinates, time)
}
