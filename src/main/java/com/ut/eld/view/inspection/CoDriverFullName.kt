/*
 * Joins a co-driver's first and last names with one space and can be passed wherever a (CoDriver)
 * -> String function is expected.
 */
package com.ut.eld.view.inspection

import com.ut.eld.view.tab.profile.data.model.CoDriver

internal object CoDriverFullName : (CoDriver) -> String {

    override operator fun invoke(it: CoDriver) = "${it.firstName} ${it.lastName}"
}
