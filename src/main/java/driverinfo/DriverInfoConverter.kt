package driverinfo

import driver.DriverInfo

/** From the server's driver record to its Room row. */
class DriverInfoConverter {

    /** Null when the record carries no numeric driver id. */
    fun toDb(info: com.ut.eld.api.model.DriverInfo, now: Long = System.currentTimeMillis()): DriverInfo? {
        val id = info.id
        if (id < 0) return null
        return DriverInfo(
            id = id,
            userName = info.userName,
            firstName = info.firstName,
            lastName = info.lastName,
            companyName = info.companyName,
            homeTerminalZone = info.homeTerminalZone,
            utcOffset = info.utcOffset,
            isPersonalConveyanceAllowed = info.isPersonalConveyance,
            isYardMovesAllowed = info.isYardMoves,
            isHideOdometersAndEngineHours = info.isHideOdometersAndEngineHours,
            eldId = info.eldId,
            updatedAt = now
        )
    }
}
