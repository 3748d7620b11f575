package com.ut.eld.shared

/**
 * Told which item of a list was clicked.
 */
fun interface SimpleItemClickedListener<T> {
    fun onItemClicked(item: T)
}
