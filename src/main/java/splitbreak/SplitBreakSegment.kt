package splitbreak

import com.ut.eld.rules.SpbSegmentType
import com.ut.eld.view.chat.core.room.Convertable
import org.json.JSONObject

/**
 * A segment of a split break: its role ([type]) and its end [time], as in the Realm SpbSegment.
 * Stored by Converters as {"type","time"}, the type by name.
 */
data class SplitBreakSegment(
    var type: SpbSegmentType = SpbSegmentType.NA,
    var time: Long = -1
) : Convertable {

    override fun fromJsonObject(jsonString: String): SplitBreakSegment {
        val jsonObject = JSONObject(jsonString)
        type = SpbSegmentType.valueOf(jsonObject.getString("type"))
        time = jsonObject.getLong("time")
        return this
    }

    override fun toJsonObjectString(): String {
        val jsonObject = JSONObject()
        jsonObject.put("type", type.name)
        jsonObject.put("time", time)
        return jsonObject.toString()
    }
}
