package com.ut.eld.api

import org.joda.time.format.ISODateTimeFormat
import org.simpleframework.xml.transform.Transform

/**
 * Simple XML transform for Long (java.lang.Long) fields: the server writes times as ISO-8601 UTC
 * strings ("2024-05-01T12:30:00.000Z"; without an offset the text is read as UTC), which become
 * epoch milliseconds. A plain number is taken as milliseconds already.
 */
open class DateFormatTransformer : Transform<Long> {

    override fun read(value: String): Long {
        val text = value.trim()
        return text.toLongOrNull() ?: PARSER.parseMillis(text)
    }

    override fun write(value: Long): String = PRINTER.print(value)

    private companion object {
        val PARSER = ISODateTimeFormat.dateTimeParser().withZoneUTC()
        val PRINTER = ISODateTimeFormat.dateTime().withZoneUTC()
    }
}

