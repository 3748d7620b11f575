package com.ut.eld

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.ut.eld.view.chat.SnapOnScrollListener

/** Snaps [recyclerView]'s items with [snapHelper] and tells [onSnapPositionChange] where it snapped. */
fun attachSnapHelperWithListener(
    recyclerView: RecyclerView,
    snapHelper: SnapHelper,
    behavior: SnapOnScrollListener.Behavior,
    onSnapPositionChange: (Int) -> Unit,
) {
    snapHelper.attachToRecyclerView(recyclerView)
    recyclerView.addOnScrollListener(SnapOnScrollListener(snapHelper, behavior, onSnapPositionChange))
}
