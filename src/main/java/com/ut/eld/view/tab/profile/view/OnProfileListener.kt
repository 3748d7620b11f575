package com.ut.eld.view.tab.profile.view

interface OnProfileListener {

    fun onSave()

    /**
     * adapterPosition is a position in itemAdapter, which is non-null here, unlike onAddToProfile.
     */
    fun onDeleteFromProfile(section: ProfileSection, adapterPosition: Int, itemAdapter: HorizontalProfileItemsAdapter)

    fun onAddToProfile(section: ProfileSection, itemAdapter: HorizontalProfileItemsAdapter?)
}
