package com.ut.eld.api.body

import com.ut.eld.view.chat.core.model.XmlParam
import com.ut.eld.view.tab.profile.data.model.Profile
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * form/edit/{date}: the day's form (the date travels in the path) and whether the driver may
 * still change it.
 */
@Root(name = "request")
class ProfileParams(profile: Profile, isReadOnly: Boolean) : XmlParam() {
    @field:Element(name = "form")
    var profile: Profile = profile

    @field:Element(name = "readonly")
    var isReadOnly: Boolean = isReadOnly

    init {
        salt = "PROFILE_SALT_PLACEHOLDER"
    }

    override fun buildCheckSum(vararg args: String): String = super.buildCheckSum(toXmlString())
}
