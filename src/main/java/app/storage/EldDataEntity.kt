/*
 * One stored reading: its kind, text value and update time in milliseconds.
 */
package app.storage

data class EldDataEntity(
    val type: DataType,
    val value: String,
    val lastUpdatedMs: Long)
