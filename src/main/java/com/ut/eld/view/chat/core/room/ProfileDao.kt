package com.ut.eld.view.chat.core.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ut.eld.data.UserData
import com.ut.eld.view.tab.profile.data.model.DbProfile
import com.ut.eld.view.tab.profile.data.model.Profile
import kotlinx.coroutines.flow.Flow

@Dao
interface ProfileDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(profile: DbProfile): Long

    @Update
    fun update(profile: DbProfile)

    @Query("SELECT * FROM profiles WHERE driver_id = :driverId AND date = :date LIMIT 1")
    fun findForDate(driverId: Long, date: String): DbProfile?

    @Query("SELECT * FROM profiles WHERE driver_id = :driverId AND date = :date LIMIT 1")
    fun observeForDate(driverId: Long, date: String): Flow<DbProfile?>

    @Query("SELECT * FROM profiles WHERE driver_id = :driverId AND need_sync = 1")
    fun getNotSynced(driverId: Long): List<DbProfile>

    @Query("DELETE FROM profiles")
    fun clear()

    @Query("DELETE FROM profiles WHERE driver_id = :driverId")
    fun clear(driverId: Long)
}

/*
 * The older generation's form (Profile) over the same profiles table, for the current driver. A
 * profile is keyed by driver and date, so saving one replaces the row for its date.
 */

/** The current driver's form for [dateKey]; an empty one when none is stored. */
fun ProfileDao.getProfileForDateKey(dateKey: String): Profile =
    findForDate(UserData.getDriverId(), dateKey)?.let(Profile::of) ?: Profile().apply { date = dateKey }

fun ProfileDao.insert(profile: Profile): Long {
    val driverId = UserData.getDriverId()
    return insert(profile.toDbProfile(driverId, findForDate(driverId, profile.date)?.id ?: 0))
}

fun ProfileDao.update(profile: Profile) {
    insert(profile)
}
