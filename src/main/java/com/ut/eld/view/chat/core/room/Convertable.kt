package com.ut.eld.view.chat.core.room

/**
 * A value that Converters stores as one JSON object string. toJsonObjectString writes the keys
 * that fromJsonObject reads, so a stored value reads back equal.
 */
interface Convertable {
    /** Fills this instance from [jsonString] and returns it (implementations return their own type). */
    fun fromJsonObject(jsonString: String): Convertable

    fun toJsonObjectString(): String
}
