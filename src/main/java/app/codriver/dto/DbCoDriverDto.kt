/*
 * Room entity that stores one co-driver per row in the codrivers table, keyed by id, with a
 * display id and first and last names.
 */
package app.codriver.dto

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "codrivers")
data class DbCoDriverDto(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: String,
    @ColumnInfo(name = "display_id")
    val displayId: String,
    @ColumnInfo(name = "first_name")
    val firstName: String,
    @ColumnInfo(name = "last_name")
    val lastName: String,
)
