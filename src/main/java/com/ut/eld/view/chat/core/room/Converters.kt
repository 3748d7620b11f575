/*
 * Room type converters that turn enums, model objects and lists into column values and back. Enums
 * are stored as their ordinal Int and read back by indexing values(). Single objects and object
 * lists go through each model's toJsonObjectString and fromJsonObject: a list becomes a JSON array
 * of JSON strings, one per element, while profile vehicles are stored as nested JSON objects with
 * three keys. Plain string lists are joined with commas. The to* readers expect exactly the
 * formats the from* writers produce.
 */
package com.ut.eld.view.chat.core.room

import androidx.room.TypeConverter

import com.ut.eld.HosRestartEvent
import com.ut.eld.HosRestartType
import com.ut.eld.api.model.RoomPrimitiveWrapper
import com.ut.eld.api.model.Trailer
import com.ut.eld.view.chat.core.model.CompanyUser
import com.ut.eld.view.tab.profile.data.model.DbProfileVehicle
import com.ut.eld.view.tab.profile.data.model.CoDriver
import com.ut.eld.view.tab.profile.data.model.ShippingDocument

import com.ut.eld.enums.ViolationType

import org.json.JSONArray
import org.json.JSONObject

import splitbreak.SplitBreakSegment

import hos.HosEdgeType
import com.ut.eld.enums.HosType
import com.ut.eld.rules.SpbSegmentType

class Converters {
    /**
     * A null value is stored as an empty string, which toHosRestartEvent and toSplitBreakSegment
     * turn back into null.
     */
    @TypeConverter
    fun fromConvertable(value: Convertable?): String = value?.toJsonObjectString().orEmpty()

    /**
     * Every element is stored as a JSON string inside the array, not as a nested object, so
     * readers such as toListOfTrailers call getString on each index and pass that text to
     * fromJsonObject; two items give a two-element array of escaped JSON strings.
     */
    @TypeConverter
    fun fromListOfConvertable(list: List<Convertable>): String {
        val arrayValue = JSONArray()

        for (item in list) {
            arrayValue.put(item.toJsonObjectString())
        }

        return arrayValue.toString()
    }

    /**
     * Unlike fromListOfConvertable, each vehicle becomes a nested object with the keys id,
     * displayId and vin, which toListOfDbProfileVehicles reads back with getJSONObject.
     */
    @TypeConverter
    fun fromListOfDbProfileVehicles(vehicles: List<DbProfileVehicle>): String {
        val arrayValue = JSONArray()
        for (vehicle in vehicles) {

            val jsonValue = JSONObject()
            jsonValue.put("id", vehicle.id)
            jsonValue.put("displayId", vehicle.displayId)
            jsonValue.put("vin", vehicle.vin)

            arrayValue.put(jsonValue)
        }
        return arrayValue.toString()
    }

    /**
     * Stores the constant's declaration position, e.g. the third constant becomes 2, so reordering
     * or inserting constants changes what already stored rows mean; the same holds for HosType,
     * SpbSegmentType and ViolationType.
     */
    @TypeConverter
    fun fromHosEdgeType(type: HosEdgeType): Int {
        return type.ordinal
    }

    @TypeConverter
    fun fromHosType(type: HosType): Int {
        return type.ordinal
    }

    /**
     * A list holding only an empty string joins to an empty string and therefore reads back as an
     * empty list.
     */
    @TypeConverter
    fun fromListOfStrings(strings: List<String>): String {
        // Same separator that toListOfStrings splits on
        return strings.joinToString(",")
    }

    @TypeConverter
    fun fromSplitBreakSegment(segment: SplitBreakSegment?): String {

        return segment?.toJsonObjectString().orEmpty()
    }

    @TypeConverter
    fun fromSsbSegmentType(type: SpbSegmentType): Int {
        return type.ordinal
    }

    @TypeConverter
    fun fromViolationType(type: ViolationType): Int {
        return type.ordinal
    }

    /**
     * A stored value outside 0 until values().size throws ArrayIndexOutOfBoundsException, as in
     * the other enum readers.
     */
    @TypeConverter
    fun toHosEdgeType(value: Int): HosEdgeType {
        return HosEdgeType.values()[value]
    }

    @TypeConverter
    fun toHosRestartEvent(jsonString: String): HosRestartEvent? {
        if (jsonString.isEmpty()) return null
        return HosRestartEvent().fromJsonObject(jsonString)
    }

    @TypeConverter
    fun toHosType(value: Int): HosType {
        return HosType.values()[value]
    }

    @TypeConverter
    fun toListOfCoDrivers(jsonString: String): ArrayList<CoDriver> {
        val listOfValues = ArrayList<CoDriver>()

        // The text must be a JSON array; an empty string or other text makes the JSONArray
        // constructor throw JSONException, which these list readers do not catch.
        val arrayOfValues = JSONArray(jsonString)
        for (i in 0 until arrayOfValues.length()) {
            listOfValues.add(CoDriver().fromJsonObject(arrayOfValues.getString(i)))
        }

        return listOfValues
    }

    @TypeConverter
    fun toListOfCompanyUsers(jsonString: String): ArrayList<CompanyUser> {
        val listOfValues = ArrayList<CompanyUser>()

        val arrayOfValues = JSONArray(jsonString)
        for (i in 0 until arrayOfValues.length()) {
            listOfValues.add(CompanyUser().fromJsonObject(arrayOfValues.getString(i)))
        }

        return listOfValues
    }

    @TypeConverter
    fun toListOfDbProfileVehicles(string: String): List<DbProfileVehicle> {
        val result = mutableListOf<DbProfileVehicle>()

        // Any exception, such as a missing key or text that is not a JSON array, ends parsing;
        // vehicles added before it are still returned, and an empty string gives an empty list.
        try {
            val arrayOfValues = JSONArray(string)

            for (i in 0 until arrayOfValues.length()) {
                val jsonObject = arrayOfValues.getJSONObject(i)
                val id = jsonObject.getLong("id")
                val displayId = jsonObject.getString("displayId")
                val vin = jsonObject.getString("vin")

                result.add(DbProfileVehicle(id, displayId, vin))
            }
        } catch (e: Exception) {
        }


        return result
    }

    @TypeConverter
    fun toListOfHosRestarts(jsonString: String): ArrayList<HosRestartEvent> {
        val listOfValues = ArrayList<HosRestartEvent>()

        val arrayOfValues = JSONArray(jsonString)
        for (i in 0 until arrayOfValues.length()) {
            // Each element is parsed by fromJsonObject called on a new instance built with these
            // constructor arguments.
            listOfValues.add(HosRestartEvent(-1, HosRestartType.Shift).fromJsonObject(arrayOfValues.getString(i)))
        }

        return listOfValues
    }

    @TypeConverter
    fun toListOfRoomPrimitiveWrapper(jsonString: String): ArrayList<RoomPrimitiveWrapper> {
        val listOfValues = ArrayList<RoomPrimitiveWrapper>()

        val arrayOfValues = JSONArray(jsonString)
        for (i in 0 until arrayOfValues.length()) {
            listOfValues.add(RoomPrimitiveWrapper(-1).fromJsonObject(arrayOfValues.getString(i)))
        }

        return listOfValues
    }

    @TypeConverter
    fun toListOfShippingDocs(jsonString: String): ArrayList<ShippingDocument> {
        val listOfValues = ArrayList<ShippingDocument>()

        val arrayOfValues = JSONArray(jsonString)
        for (i in 0 until arrayOfValues.length()) {
            listOfValues.add(ShippingDocument().fromJsonObject(arrayOfValues.getString(i)))
        }

        return listOfValues
    }

    @TypeConverter
    fun toListOfSpbSegments(jsonString: String): ArrayList<SplitBreakSegment> {
        val listOfValues = ArrayList<SplitBreakSegment>()

        val arrayOfValues = JSONArray(jsonString)
        for (i in 0 until arrayOfValues.length()) {
            listOfValues.add(SplitBreakSegment().fromJsonObject(arrayOfValues.getString(i)))
        }

        return listOfValues
    }

    @TypeConverter
    fun toListOfStrings(string: String): List<String> {
        // An empty string is the empty list. An element containing a comma comes back split, so
        // ["a,b"] is read as ["a","b"].
        if (string.isEmpty()) return emptyList()
        return string.split(",")
    }

    @TypeConverter
    fun toListOfTrailers(jsonString: String): ArrayList<Trailer> {
        val listOfValues = ArrayList<Trailer>()

        val arrayOfValues = JSONArray(jsonString)
        for (i in 0 until arrayOfValues.length()) {
            listOfValues.add(Trailer().fromJsonObject(arrayOfValues.getString(i)))
        }

        return listOfValues
    }

    @TypeConverter
    fun toSplitBreakSegment(stringSegment: String?): SplitBreakSegment? {
        // Null or empty gives null, matching fromSplitBreakSegment, which writes an empty string
        // for a null segment.
        if (stringSegment.isNullOrEmpty()) return null
        return SplitBreakSegment().fromJsonObject(stringSegment)
    }

    @TypeConverter
    fun toSsbSegmentType(value: Int): SpbSegmentType {
        return SpbSegmentType.values()[value]
    }

    @TypeConverter
    fun toViolationType(value: Int): ViolationType {
        return ViolationType.values()[value]
    }
}
