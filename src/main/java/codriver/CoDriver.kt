package codriver

import androidx.room.Dao
import androidx.room.Query

@Dao
interface CoDriver {
    @Query("DELETE FROM codrivers")
    fun clear()
}
