package highlight

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * What a day's form is missing, shown highlighted on the profile screen: one row per driver and
 * day key (yyyy-MM-dd, home terminal zone).
 */
@Entity(tableName = "highlights", indices = [Index(value = ["driver_id", "date"], unique = true)])
data class Highlight(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Long = 0,
    @ColumnInfo(name = "driver_id")
    val driverId: Long = 0,
    @ColumnInfo(name = "date")
    val date: String = "",
    @ColumnInfo(name = "is_trailer_empty_error", defaultValue = "0")
    val isTrailerEmptyError: Boolean = false,
    @ColumnInfo(name = "is_shipping_document_empty_error", defaultValue = "0")
    val isShippingDocumentEmptyError: Boolean = false,
    @ColumnInfo(name = "is_vehicle_empty_error", defaultValue = "0")
    val isVehicleEmptyError: Boolean = false,
    @ColumnInfo(name = "is_signature_missing_error", defaultValue = "0")
    val isSignatureMissingError: Boolean = false,
) {
    val hasErrors: Boolean
        get() = isTrailerEmptyError || isShippingDocumentEmptyError || isVehicleEmptyError || isSignatureMissingError
}
