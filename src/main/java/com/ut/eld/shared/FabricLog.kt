/*
 * Forwards events and exceptions to Crashlytics; events also go to Logger.
 */
package com.ut.eld.shared

import com.crashlytics.android.Crashlytics

fun fabricLogEvent(msg: String) {
    Crashlytics.log(msg)
    Logger.d("FabricLog", msg)
}

fun fabricLogException(ex: Throwable) {
    Crashlytics.logException(ex)
}
