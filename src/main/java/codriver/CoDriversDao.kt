/*
 * Room access to codrivers; its one query empties the whole table.
 */
package codriver

import androidx.room.Dao
import androidx.room.Query

@Dao
interface CoDriversDao {
    @Query("DELETE FROM codrivers")
    fun clear()
}
