package device

import android.content.Context

/** The app-side ELD manager App keeps for the session (App.getEld()). */
interface EldManager {
    fun init(context: Context)
    fun invalidate()
}
