package app.eld

import com.iosix.eldblelib.EldBroadcast
import eld.adapter.Logger2

/** Raw log of every record an IOSiX adapter sends. */
object RecordLogger {
    fun log(address: String, record: EldBroadcast?) {
        if (record == null) return
        Logger2.logRawData("IOSiX $address", record.broadcastString)
    }
}
