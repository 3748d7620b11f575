package malfunction

import com.ut.eld.md.model.MdEventCode

/**
 * Tells the event logging whether the recorded times can be trusted (no timing malfunction) and
 * whether recording is impaired (data recording malfunction).
 */
class TimeRecordStateProvider(private val recordSink: RecordLogger) {

    fun isTimeValid(): Boolean = !recordSink.isActive(MdEventCode.TimingCompliance)

    fun isRecordingImpaired(): Boolean = recordSink.isActive(MdEventCode.DataRecordingCompliance)

    /** True while any malfunction is active: the events logged now carry the malfunction status. */
    fun hasActiveMalfunction(): Boolean = recordSink.activeCodes().any { it.isMalfunction }
}
