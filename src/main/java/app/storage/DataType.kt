/*
 * Kinds of stored vehicle readings; each name keys a stored value.
 */
package app.storage

enum class DataType {
    Odometer,
    EngineHours,
    Speed,
    Rpm
}
