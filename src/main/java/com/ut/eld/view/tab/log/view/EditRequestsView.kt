package com.ut.eld.view.tab.log.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton

/** The Log tab's button to the edit requests, with how many wait for the driver. */
class EditRequestsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MaterialButton(context, attrs) {

    init {
        setRequestsCount(0)
    }

    fun setRequestsCount(count: Int) {
        text = resources.getQuantityString(com.ut.eld.R.plurals.edit_requests, count, count)
    }
}
