package hos

import com.ut.eld.enums.HosType
import com.ut.eld.enums.ViolationType

/** US FMCSA property-carrying limits. */
enum class HosRuleSet(val driveMs: Long, val shiftMs: Long, val breakAfterDriveMs: Long, val breakMs: Long, val resetOffMs: Long) {
    UsPropertyCarrying(11 * H, 14 * H, 8 * H, 30 * M, 10 * H);
}

/** On-duty limit over consecutive days, reset by 34 hours off duty. */
enum class HosCycle(val limitMs: Long, val days: Int) {
    Usa70Hours8Days(70 * H, 8),
    Usa60Hours7Days(60 * H, 7);

    companion object {
        const val RESTART_MS = 34 * H
        fun fromName(name: String?): HosCycle =
            values().firstOrNull { name != null && (it.name.equals(name, true) || name.contains("${it.limitMs / H}")) }
                ?: Usa70Hours8Days
    }
}

data class HosViolation(val type: ViolationType, val at: Long)

/** Result of one calculation at [calculatedAt]; remaining times never go below 0. */
data class HosState(
    val calculatedAt: Long,
    val remaining: Map<HosType, Long>,
    val shiftStart: Long?,
    val violations: List<HosViolation>,
)

internal const val M = 60_000L
internal const val H = 60 * M
