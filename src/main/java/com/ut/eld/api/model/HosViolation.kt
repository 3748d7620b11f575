/*
 * Records an hours-of-service violation of some type at a time, for use as a chart event. It is
 * parcelled by hand and converted to and from a JSON string through Convertable. Equality and
 * hashing use only the type, so two violations of one type at different times count as equal.
 */
package com.ut.eld.api.model

import android.os.Parcel
import android.os.Parcelable
import com.ut.eld.ChartEvent
import com.ut.eld.enums.ViolationType
import com.ut.eld.view.chat.core.room.Convertable
import org.json.JSONException
import org.json.JSONObject

data class HosViolation(override var time: Long, var type: ViolationType) :
    Convertable, ChartEvent, Parcelable {
    /**
     * Reads in the same order writeToParcel writes, a long then a serializable. Changing either
     * side alone corrupts the read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readSerializable() as ViolationType
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(time)
        parcel.writeSerializable(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HosViolation

        return type == other.type
    }

    override fun hashCode(): Int {
        return type.hashCode()
    }

    @Throws(JSONException::class)
    override fun fromJsonObject(jsonString: String): HosViolation {
        val jObj = JSONObject(jsonString)
        time = jObj.getLong("time")
        type = ViolationType.valueOf(jObj.getString("type"))
        return this
    }

    override fun toJsonObjectString(): String {
        val jObj = JSONObject()
        jObj.put("time", time)
        // Stores the enum name so that valueOf in fromJsonObject can restore it.
        jObj.put("type", type.name)
        return jObj.toString()
    }

    override fun toString(): String {
        return super.toString()
    }

    companion object CREATOR : Parcelable.Creator<HosViolation> {
        override fun createFromParcel(parcel: Parcel): HosViolation {
            return HosViolation(parcel)
        }

        override fun newArray(size: Int): Array<HosViolation?> {
            return arrayOfNulls(size)
        }
    }
}
