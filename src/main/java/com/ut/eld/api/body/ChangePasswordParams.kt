/*
 * Password change request serialized by Simple XML; set both passwords through the setters before
 * the checksum is built.
 */
package com.ut.eld.api.body

import com.ut.eld.view.chat.core.model.XmlParam
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/** password/change/: the current and the new password. */
@Root(name = "request")
class ChangePasswordParams : XmlParam() {
    @field:Element(name = "current")
    private var current: String = ""

    @field:Element(name = "new")
    private var newPassword: String = ""

    init {
        salt = "CHANGE_PASSWORD_SALT_PLACEHOLDER"
    }

    fun setCurrent(current: String) {
        this.current = current
    }

    fun setNew(newPassword: String) {
        this.newPassword = newPassword
    }

    /**
     * Caller args are ignored: the checksum covers only this request's XML.
     */
    override fun buildCheckSum(vararg args: String): String = super.buildCheckSum(toXmlString())
}
