package com.ut.eld.view.tab.profile.data.model

import odometer.Odometer2

/** Sends a daily form to the server (form/edit/{date}). */
interface ProfileRemoteDataSource {
    /**
     * Blocks on the request. With [odometersOnly] the odometers endpoint is used. True when the
     * server accepted the form.
     */
    fun sendProfile(profile: DbProfile, odometers: List<Odometer2>, odometersOnly: Boolean): Boolean
}
