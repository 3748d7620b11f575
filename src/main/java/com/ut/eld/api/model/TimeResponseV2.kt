package com.ut.eld.api.model

import org.simpleframework.xml.Root

/**
 * Same answer as TimeResponse, for getTimeV2.
 */
@Root(name = "response", strict = false)
class TimeResponseV2 : TimeResponse()
