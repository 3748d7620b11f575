package com.ut.eld.view.certification

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A day (yyyy-MM-dd, home terminal zone) handed to the certification screen. */
@Parcelize
data class DateToBeCertified(val date: String) : Parcelable
