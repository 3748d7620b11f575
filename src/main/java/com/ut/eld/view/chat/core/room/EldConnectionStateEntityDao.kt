/*
 * Room queries over connection_state_entity, where each row is a connection state for a vehicle
 * with a start_time and an end_time. An end_time of -1 is treated as still running: the range
 * queries always include such rows and deleteOlderThanTimeStamp never removes them, until
 * updateEndTime sets a real end. Latest-first reads order by start_time DESC, while range reads
 * order oldest first.
 */
package com.ut.eld.view.chat.core.room

import connection.ConnectionState
import connection.ConnectionStateEntity

import androidx.room.Dao
import androidx.room.Query

import com.ut.eld.data.repository.BaseDao

import kotlinx.coroutines.flow.Flow

@Dao
interface EldConnectionStateEntityDao: BaseDao<ConnectionStateEntity> {

    @Query("SELECT * FROM connection_state_entity WHERE vehicle_id =:vehicleId ORDER BY start_time DESC LIMIT 1")
    fun observeLast(vehicleId: Long): Flow<ConnectionStateEntity?>

    @Query("SELECT * FROM connection_state_entity ORDER BY start_time DESC LIMIT 1")
    fun findLast(): ConnectionStateEntity?

    @Query("SELECT * FROM connection_state_entity WHERE vehicle_id =:vehicleId ORDER BY start_time DESC LIMIT 1")
    fun findLast(vehicleId: Long): ConnectionStateEntity?

    @Query("SELECT * FROM connection_state_entity WHERE vehicle_id =:vehicleId ORDER BY start_time DESC LIMIT :limit")
    fun findLast(vehicleId: Long, limit : Int): List<ConnectionStateEntity>

    @Query("SELECT * FROM connection_state_entity WHERE vehicle_id =:vehicleId AND start_time >=:after ORDER BY start_time DESC LIMIT :limit")
    fun findAfter(vehicleId: Long, after : Long, limit : Int): List<ConnectionStateEntity>

    /**
     * Matches rows still running or ending strictly after from, whatever their start_time: with
     * from = 100, a row from 50 to 120 is returned and one ending at 90 is not.
     */
    @Query("SELECT * FROM connection_state_entity WHERE vehicle_id =:vehicleId AND state in (:types) AND ( end_time = -1 OR end_time >:from ) ORDER by start_time")
    fun findConnectionsFrom(vehicleId : Long, from : Long, vararg types  : ConnectionState) : List<ConnectionStateEntity>

    /**
     * Both ends of BETWEEN are inclusive; findAllBetween runs the same SQL.
     */
    @Query("SELECT * FROM connection_state_entity WHERE vehicle_id =:vehicleId AND state in (:types) AND ( end_time = -1 OR end_time BETWEEN :startRange AND :endRange) ORDER by start_time")
    fun findConnectionsInRange(vehicleId : Long, startRange : Long, endRange  : Long, vararg types  : ConnectionState) : List<ConnectionStateEntity>


    @Query("SELECT * FROM connection_state_entity WHERE vehicle_id =:vehicleId AND state in (:states) AND ( end_time = -1 OR end_time BETWEEN :rangeStart AND :rangeEnd) ORDER by start_time")
    fun findAllBetween(vehicleId : Long, rangeStart  : Long, rangeEnd : Long , vararg states  : ConnectionState ) : List<ConnectionStateEntity>

    @Query("DELETE FROM connection_state_entity WHERE vehicle_id =:vehicleId")
    fun delete(vehicleId: Long)

    /**
     * The comparison is strict: with timeStamp = 100 a row ending at 99 is deleted and one ending
     * at 100 is kept.
     */
    @Query("DELETE FROM connection_state_entity WHERE vehicle_id =:vehicleId AND end_time != -1 AND end_time <:timeStamp")
    fun deleteOlderThanTimeStamp(
        vehicleId : Long ,
        timeStamp : Long)

    @Query("DELETE FROM connection_state_entity")
    fun clear()

    @Query("UPDATE connection_state_entity SET end_time =:endTime WHERE id =:id")
    fun updateEndTime(id : Long , endTime : Long)
}
