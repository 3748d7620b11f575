package analytics

import android.content.Context
import com.crashlytics.android.Crashlytics
import com.ut.eld.shared.Logger

/** Writes each event to the Crashlytics log and the local log, like shared/FabricLog.kt. */
class AnalyticsManagerImpl(context: Context) : AnalyticsManager {

    override fun track(event: String, vararg params: Pair<String, String>) {
        val message = if (params.isEmpty()) event else "$event ${params.joinToString { "${it.first}=${it.second}" }}"
        Crashlytics.log(message)
        Logger.d("Analytics", message)
    }
}
