package com.ut.eld.view.chat

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * Tells [onSnapPositionChange] the position of the item the snap helper snaps to, each time it
 * changes while the list scrolls.
 */
class SnapOnScrollListener(
    private val snapHelper: SnapHelper,
    val behavior: Behavior,
    private val onSnapPositionChange: (Int) -> Unit,
) : RecyclerView.OnScrollListener() {

    /** When the position is told: while the list scrolls. */
    enum class Behavior {
        NOTIFY_ON_SCROLL,
    }

    private var snapPosition = RecyclerView.NO_POSITION

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager ?: return
        val position = snapHelper.findSnapView(layoutManager)?.let(layoutManager::getPosition)
            ?: RecyclerView.NO_POSITION
        if (position != snapPosition) {
            snapPosition = position
            onSnapPositionChange(position)
        }
    }
}
