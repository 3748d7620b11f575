/*
 * A base view holder that resolves strings and colors through the item view's context, so bound
 * rows need no Activity reference; Loggable adds logging.
 */
package com.ut.eld.shared.view

import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ut.eld.view.Loggable

/**
 * View holder with the item view's resources at hand.
 */
open class EldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), Loggable {

    /**
     * A null resource gives "".
     */
    fun getString(@StringRes resId: Int?): String =
        resId?.let { itemView.context.getString(it) } ?: ""

    /**
     * Fills the resource's format placeholders with formatArgs, in order.
     */
    fun getString(@StringRes resId: Int, vararg formatArgs: Any?): String =
        itemView.context.getString(resId, *formatArgs)

    /**
     * ContextCompat returns the color for the context's current theme.
     */
    @ColorInt
    fun getColor(@ColorRes colorRes: Int): Int = ContextCompat.getColor(itemView.context, colorRes)
}
