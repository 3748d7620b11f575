/*
 * Gives each report section equal left, right and bottom space, and top space only to the first,
 * so neighbouring sections are one gap apart.
 */
package com.ut.eld.view.inspection

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space between the sections of a report, and around them. */
class ReportItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // SPACE_DP is scaled by screen density; at density 2.0 that is 16 pixels, truncated by
        // toInt.
        val space = (SPACE_DP * view.resources.displayMetrics.density).toInt()
        outRect.set(space, if (parent.getChildAdapterPosition(view) == 0) space else 0, space, space)
    }

    private companion object {
        const val SPACE_DP = 8
    }
}
