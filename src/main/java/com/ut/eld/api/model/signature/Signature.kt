package com.ut.eld.api.model.signature

/**
 * A driver's signature: a base64 PNG, where it was made ("lat, lng") and when (UTC epoch
 * milliseconds).
 */
data class Signature(
    val sign: String,
    val coordinates: String = "",
    val time: Long = 0
)
