package com.ut.eld.view.tab.profile.view

import com.ut.eld.view.tab.profile.view.ProfileAdapterKt.HorizontalProfileItemsAdapter

interface OnProfileListener {

    fun onSave()

    /**
     * adapterPosition is a position in itemAdapter, which is non-null here, unlike onAddToProfile.
     */
    fun onDeleteFromProfile(section: ProfileSection, adapterPosition: Int, itemAdapter: HorizontalProfileItemsAdapter)

    fun onAddToProfile(section: ProfileSection, itemAdapter: HorizontalProfileItemsAdapter?)

    /** The total distance's edit button, shown when odometers are hidden. */
    fun onEditTotalDistance()
}
