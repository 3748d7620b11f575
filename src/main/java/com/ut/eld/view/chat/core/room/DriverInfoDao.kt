/*
 * Room queries on the driver_info table: each lookup by id or user_name returns at most one row,
 * null when none matches, and observe emits it again whenever the table changes.
 */
package com.ut.eld.view.chat.core.room

import driver.DriverInfo

import androidx.room.Dao
import androidx.room.Query

import com.ut.eld.data.repository.BaseDao

import kotlinx.coroutines.flow.Flow

@Dao
interface DriverInfoDao : BaseDao<DriverInfo> {

    @Query("SELECT * FROM driver_info WHERE id =:id LIMIT 1")
    fun observe(id: Long): Flow<DriverInfo?>

    @Query("SELECT * FROM driver_info WHERE id =:id LIMIT 1")
    fun findById(id: Long): DriverInfo?

    @Query("SELECT * FROM driver_info WHERE user_name =:userName LIMIT 1")
    fun findByUserName(userName: String): DriverInfo?
}
