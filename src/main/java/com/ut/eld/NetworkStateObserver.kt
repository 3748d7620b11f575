package com.ut.eld

/** Tells whether the device is online; App implements it. */
interface NetworkStateObserver {
    fun isNetworkAvailable(): Boolean
    fun isNetworkUnavailable(): Boolean
}
