package com.ut.eld

import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import kotlin.reflect.KClass

/**
 * Shows [fragment] in the `content_frame` of the activity behind this context (the single-pane
 * hosts), optionally on the back stack. Does nothing when the context is no fragment activity.
 */
fun Context.loadFragment(fragment: Fragment, addToBackStack: Boolean = false) {
    val activity = findFragmentActivity() ?: return
    activity.supportFragmentManager.beginTransaction().apply {
        replace(R.id.content_frame, fragment, fragment.javaClass.simpleName)
        if (addToBackStack) addToBackStack(fragment.javaClass.simpleName)
    }.commit()
}

/**
 * Creates a fragment of [fragmentClass] with [args] and shows it as [loadFragment] does.
 */
fun Context.loadFragment(
    fragmentClass: KClass<out Fragment>,
    args: Bundle? = null,
    addToBackStack: Boolean = false
) {
    val fragment = fragmentClass.java.newInstance().apply { arguments = args }
    loadFragment(fragment, addToBackStack)
}

private fun Context.findFragmentActivity(): FragmentActivity? {
    var context: Context? = this
    while (context != null) {
        if (context is FragmentActivity) return context
        context = (context as? ContextWrapper)?.baseContext
    }
    return null
}
