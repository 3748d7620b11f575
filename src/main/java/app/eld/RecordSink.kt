package app.eld

import com.iosix.eldblelib.EldBroadcast
import com.iosix.eldblelib.EldBroadcastTypes

/** Where EldWrapper hands every IOSiX record: the telemetry records go to EldRecordDispatcher. */
class RecordSink {
    private val dispatcher = EldRecordDispatcher()

    fun accept(record: EldBroadcast?, type: EldBroadcastTypes?): Boolean = dispatcher.dispatch(record, type)
}
