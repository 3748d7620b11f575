package com.ut.eld.shared.extensions

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ut.eld.isOrientationHorizontal

/** A row across the screen in portrait, a column beside the other content in landscape. */
fun RecyclerView.pickLayoutManager() {
    val orientation = if (context.isOrientationHorizontal()) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL
    layoutManager = LinearLayoutManager(context, orientation, false)
}
