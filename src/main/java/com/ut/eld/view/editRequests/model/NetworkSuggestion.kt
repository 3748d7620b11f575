package com.ut.eld.view.editRequests.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A day (yyyy-MM-dd) for which the carrier proposed edits to the driver's log. */
@Parcelize
data class NetworkSuggestion(val date: String) : Parcelable
