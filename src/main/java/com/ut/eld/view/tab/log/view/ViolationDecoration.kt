/*
 * Item decoration for the violation list. It gives every item but the first a left gap of the
 * spacing. After the children are drawn, it paints a red bar along the bottom of the selected
 * item. Each draw reads the selection from the ViolationListAdapter, copies it into the shared
 * IntRef and logs any change.
 */
package com.ut.eld.view.tab.log.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ut.eld.R
import com.ut.eld.view.Loggable
import kotlin.jvm.internal.Ref

/**
 * Spaces the violations apart and underlines the selected one. [selectedPosition] is the selection
 * as the list last showed it.
 */
class ViolationDecoration(
    private val selectedPosition: Ref.IntRef,
    private val spacing: Int,
    private val loggable: Loggable,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0 gets no gap, so spacing falls only between items.
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = spacing
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val selected = (parent.adapter as? ViolationListAdapter)?.selectedAdapterPosition ?: RecyclerView.NO_POSITION
        if (selected != selectedPosition.element) {
            loggable.log("violation selected: $selected")
            selectedPosition.element = selected
        }
        // Only children that are laid out are searched; if the selection is scrolled off or is
        // NO_POSITION, nothing is drawn.
        val child = (0 until parent.childCount).map { parent.getChildAt(it) }
            .firstOrNull { parent.getChildAdapterPosition(it) == selected } ?: return
        val paint = Paint().apply { color = ContextCompat.getColor(parent.context, R.color.red) }
        // The bar is a quarter of the spacing high, e.g. spacing 16 draws a 4 px strip.
        c.drawRect(child.left.toFloat(), child.bottom - spacing / 4f, child.right.toFloat(), child.bottom.toFloat(), paint)
    }
}
