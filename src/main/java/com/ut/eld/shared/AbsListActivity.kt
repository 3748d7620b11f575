/*
 * Base screen for a single RecyclerView list, with an optional pull-to-refresh wrapper. onInit
 * asks the subclass for its adapter, layout manager and optional item decoration and attaches them
 * to the list. The refresh helpers do nothing when the layout has no swipe_refresh_layout, and
 * subclasses override onRefresh to respond to the pull gesture.
 */
package com.ut.eld.shared

import android.annotation.SuppressLint
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ut.eld.R
import com.ut.eld.view.AbsEldActivity
import databinding.ActivityListBinding

abstract class AbsListActivity<DATA, ADAPTER : RecyclerView.Adapter<out RecyclerView.ViewHolder>> : AbsEldActivity<ActivityListBinding>(
    ActivityListBinding::inflate) {

    companion object {

        private const val PAGE_SIZE = 30

        /**
         * Shared paging setup for subclasses: pages of 30 items, with no placeholder nulls for
         * rows not yet loaded.
         */
        val pagedListConfig: PagedList.Config = PagedList.Config.Builder()
            .setPageSize(PAGE_SIZE)
            .setEnablePlaceholders(false)
            .build()
    }

    lateinit var adapter: ADAPTER

    lateinit var layoutManager: RecyclerView.LayoutManager

    private var swipe_refresh_layout: SwipeRefreshLayout? = null

    /**
     * Assigned in onInit, so calling setListColor before onInit throws.
     */
    private lateinit var recycler_view: RecyclerView

    abstract fun initAdapter(): ADAPTER

    open fun initLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(this)

    open fun getItemDecoration(): RecyclerView.ItemDecoration? = null

    @SuppressLint("InflateParams")
    override fun onInit() {
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }

        // Adapter and layout manager are built before the RecyclerView receives them, so overrides
        // of initAdapter and initLayoutManager run inside onInit and must not rely on the list
        // being set up.
        adapter = initAdapter()
        swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout)
        recycler_view = findViewById(R.id.recycler_view)
        layoutManager = initLayoutManager()

        val itemDecoration = getItemDecoration()

        recycler_view.run {
            setAdapter(this@AbsListActivity.adapter)
            setLayoutManager(this@AbsListActivity.layoutManager)
            itemDecoration?.also { addItemDecoration(it) }
        }

        swipe_refresh_layout?.setOnRefreshListener { onRefresh() }
    }

    open fun onRefresh() {
        // NOP
    }

    fun setListColor(@ColorRes color: Int) {
        recycler_view.setBackgroundColor(ContextCompat.getColor(this, color))
    }

    open fun setIsRefreshing(isRefreshing: Boolean) {
        swipe_refresh_layout?.setRefreshing(isRefreshing)
    }

    open fun setSwipeRefreshEnabled(enabled: Boolean) {
        swipe_refresh_layout?.setEnabled(enabled)
    }
}
