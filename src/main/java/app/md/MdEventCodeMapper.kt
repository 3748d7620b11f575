package app.md

import com.ut.eld.md.model.MdEventCode
import duty.DutyStatus

/**
 * Each malfunction/diagnostic code is stored in the events table as two event types: the one
 * recorded when the condition starts (logged) and the one recorded when it ends (cleared).
 */
object MdEventCodeMapper {

    fun startType(code: MdEventCode): DutyStatus = DutyStatus.valueOf("Md${code.name}Logged")

    fun endType(code: MdEventCode): DutyStatus = DutyStatus.valueOf("Md${code.name}Cleared")

    /** The code a stored event type belongs to, or null for types that are not md events. */
    fun codeOf(type: DutyStatus): MdEventCode? =
        MdEventCode.values().firstOrNull { startType(it) == type || endType(it) == type }

    fun isStart(type: DutyStatus): Boolean = type.name.startsWith("Md") && type.name.endsWith("Logged")

    fun allTypes(): Array<DutyStatus> =
        MdEventCode.values().flatMap { listOf(startType(it), endType(it)) }.toTypedArray()

    fun startTypes(): Array<DutyStatus> = MdEventCode.values().map { startType(it) }.toTypedArray()
}
