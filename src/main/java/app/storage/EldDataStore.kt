/*
 * Saves readings, reads one back by kind, and clears them all.
 */
package app.storage

interface EldDataStore {
    fun save(vararg entity: EldDataEntity)
    fun getByType(type: DataType): EldDataEntity?
    fun clear()
}
