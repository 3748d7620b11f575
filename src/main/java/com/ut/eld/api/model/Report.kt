package com.ut.eld.api.model

/**
 * One day of a log report: the day key and the report as a base64 PDF.
 */
class Report(
    var date: String? = null,
    var report: String? = null
)
