/*
 * Reads the optional Form element into profile, which stays null when the response lacks it.
 */
package com.ut.eld.api.body

import com.ut.eld.view.tab.profile.data.model.Profile
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(strict = false)
class ProfileEldResponse : BaseEldResponse() {
    @field:Element(name = "Form", required = false)
    var profile: Profile? = null
}
