package com.ut.eld.view.editRequests.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One item awaiting the driver's answer: a day's edit suggestion or driving to claim. */
sealed class EditRequest : Parcelable {
    @Parcelize
    data class Suggestion(val suggestion: NetworkSuggestion) : EditRequest()

    @Parcelize
    data class Driving(val event: NetworkDrivingEvent) : EditRequest()
}
