package com.ut.eld.api.model

import android.os.Parcelable
import org.joda.time.DateTime

/**
 * One row of the offline inspection report: a duty event or a certification (parcelable), and
 * when it happened.
 */
data class BaseEldEvent(
    val dateTime: DateTime,
    val parcelable: Parcelable?
)
