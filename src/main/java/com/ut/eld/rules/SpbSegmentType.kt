package com.ut.eld.rules

/**
 * Classifies a status by its role in an SP segment.
 */
enum class SpbSegmentType {
    /**
     * This means the status is not applicable to SP segment. f.e. some other status than SP or OFF
     */
    NA,
    /**
     * this is SP status
     */
    SP,
    /**
     * This is OFF status
     */
    OFF
}
