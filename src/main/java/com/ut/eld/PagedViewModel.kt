/*
 * Gives paged view models a shared paging config: pages of 30 items with placeholders disabled, so
 * lists hold only loaded items.
 */
package com.ut.eld

import android.app.Application
import androidx.paging.PagedList
import com.ut.eld.shared.EldViewModel

open class PagedViewModel(application: Application) : EldViewModel(application) {

    companion object {
        private const val PAGE_SIZE = 30
    }

    protected val pagedListConfig: PagedList.Config = PagedList.Config.Builder()
        .setPageSize(PAGE_SIZE)
        .setEnablePlaceholders(false)
        .build()
}
