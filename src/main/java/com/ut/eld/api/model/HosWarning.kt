package com.ut.eld.api.model

/**
 * A warning of the driving screen: which limit (text) and how long until it is reached.
 */
data class HosWarning(
    val text: String,
    val millisLeft: Long
)
