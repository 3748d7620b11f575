package com.ut.eld.view.tab.log.view

/** Told when the edit requests waiting for the driver are to be fetched again. */
interface OnFetchItemsToClaimListener {
    fun onFetchItemsToClaim()
}
