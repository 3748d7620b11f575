package com.ut.eld.view.tab.signredesign

/**
 * File-private marker values, each equal to its own constant name.
 */
private const val NO_SIGN_FOR_DAY = "NO_SIGN_FOR_DAY"
private const val NO_TEMPLATE_SIGN_FOR_DAY = "NO_TEMPLATE_SIGN_FOR_DAY"
