/*
 * Lists the vehicles supplied by ConfirmVehicleViewModel and lets the driver confirm one, with
 * search filtering, pull-to-refresh and an empty-state view. onCreateActivity starts the
 * background services, wires the toolbar, list and two LiveData observers, then asks for vehicles.
 * Tapping a row confirms an already-selected vehicle at once or asks first through a dialog. The
 * assignment observer passes each status to the view model and, on SUCCESS, opens MainActivity and
 * finishes. App's visibility flag is true only between onResume and onPause.
 */
package com.ut.eld.view.vehicle.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.TransitionManager

import com.ut.eld.AbsLogoffActivity
import com.ut.eld.App
import com.ut.eld.services.DevicesService
import com.ut.eld.R
import com.ut.eld.api.ResourceStatus
import com.ut.eld.gone
import com.ut.eld.rules.HosService
import com.ut.eld.setIsVisible
import com.ut.eld.shared.Logger
import com.ut.eld.shared.PermissionHelper
import com.ut.eld.shared.time.TimeChecker
import com.ut.eld.threading.AppExecutors
import com.ut.eld.view.tab.MainActivity
import com.ut.eld.view.vehicle.ConfirmVehicleViewModel
import com.ut.eld.view.vehicle.data.model.VehicleToConfirm
import com.ut.eld.visible

import kotlinx.android.synthetic.main.activity_confirm_vehicle.*

class ConfirmVehicleActivityKt : AbsLogoffActivity() {

    private lateinit var viewModel: ConfirmVehicleViewModel
    // Kept so an earlier dialog can be dismissed before a new one is shown, and again in onDestroy
    // so it does not outlive the window.
    private var confirmVehicleDialog: Dialog? = null
    // Cached in onPrepareOptionsMenu so onBackPressed can collapse an open search before leaving
    // the screen.
    private var searchItem: MenuItem? = null
    // Null until setupRecyclerView runs, so every use goes through a safe call.
    private var adapter: VehiclesAdapter? = null

    override fun onCreateActivity() {
        super.onCreateActivity()
        // Background services are started before any UI setup.
        HosService.startDefault(this)
        DevicesService.startDevicesService(this)
        viewModel = ViewModelProvider(this).get(ConfirmVehicleViewModel::class.java)

        // Observers are attached before the first getVehicles call, so the first load's LOADING
        // state reaches the UI.
        setupToolBar()
        setupRecyclerView()
        initSwipeRefreshCallback()
        registerVehiclesLiveData()
        registerVehicleAssignmentLiveData()

        viewModel.getVehicles()
        PermissionHelper.askStoragePermission(this)

        AppExecutors.diskIO().execute {
        }
    }

    override fun onRequestLayout(): Int {
        return R.layout.activity_confirm_vehicle
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_confirm_vehicle, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // This may run more than once, and each time it sets the listeners again on the current
        // menu's SearchView.
        searchItem = menu?.findItem(R.id.action_search)
        if (searchItem != null) {
            // The cast requires the action_search item's action view to be a SearchView.
            val searchViewItem = searchItem?.actionView as SearchView
            searchViewItem.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String): Boolean {
                    // Empty text is never passed to the filter, so clearing the query keeps
                    // whatever list the last filter produced.
                    if (newText.isNotEmpty()) adapter?.filter?.filter(newText)
                    return false
                }

                override fun onQueryTextSubmit(query: String) = false
            })
            // Clicks go through the action_search branch of onOptionsItemSelected, which animates
            // and expands the view.
            searchViewItem.setOnClickListener { onOptionsItemSelected(searchItem) }
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        confirmVehicleDialog?.dismiss()
        Logger.d("ConfirmVehicleActivityKt", "onDestroy")
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            // The toolbar's home button logs off instead of navigating up.
            android.R.id.home -> logoff()
            R.id.action_search -> {
                TransitionManager.beginDelayedTransition(findViewById(R.id.toolbarConfirmVehicle))
                item.expandActionView()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Cleared in onPause before super, so the flag is true only while this screen is in the
        // foreground.
        App.getInstance().isConfirmVehicleActivityVisible = true
        TimeChecker.isTimeOkay()
    }

    override fun onPause() {
        App.getInstance().isConfirmVehicleActivityVisible = false
        super.onPause()
    }

    override fun onBackPressed() {
        // The first back press closes an expanded search; only a back press with search collapsed
        // finishes the activity.
        if (searchItem?.isActionViewExpanded == true) {
            TransitionManager.beginDelayedTransition(findViewById(R.id.toolbarConfirmVehicle))
            searchItem?.collapseActionView()
        } else {
            finish()
        }
    }

    private fun setupToolBar() {
        findViewById<Toolbar>(R.id.toolbarConfirmVehicle).setTitle(R.string.vehicle_confirm)
        setSupportActionBar(findViewById(R.id.toolbarConfirmVehicle))
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        adapter = VehiclesAdapter(
            object : VehiclesAdapter.OnFilterFinishedListener {
                override fun onFiltered() {
                    // After each filter pass the list jumps back to the first row, 10 pixels below
                    // the top.
                    layoutManager.scrollToPositionWithOffset(0, 10)
                }
            },
            object : VehiclesAdapter.VehicleSelectedListener {
                override fun onVehicleSelected(it: VehicleToConfirm) {
                    showConfirmationDialog(it)
                }
            }
        )

        list.layoutManager = layoutManager
        list.adapter = adapter
        val dividerItemDecoration = DividerItemDecoration(this, layoutManager.orientation)
        list.addItemDecoration(dividerItemDecoration)
    }

    private fun initSwipeRefreshCallback() {
        // Pull-to-refresh reuses the same load call as the initial request.
        swipeRefreshLayout.setOnRefreshListener { viewModel.getVehicles() }
    }

    private fun registerVehiclesLiveData() {
        viewModel.vehiclesLiveData.observe(this, Observer {
            it?.let {
                setIsLoading(it.status == ResourceStatus.LOADING)

                // A non-empty list fills the adapter and hides the empty view, an empty one clears
                // it and shows that view, and null data leaves both as they are.
                if (it.data?.isNotEmpty() == true) {
                    adapter?.refresh(it.data)
                    noVehiclesView.gone()
                } else if (it.data?.isEmpty() == true) {
                    adapter?.clear()
                    noVehiclesView.visible()
                }
            }
        })
    }

    private fun registerVehicleAssignmentLiveData() {
        viewModel.vehicleAssignmentLiveData.observe(this, Observer {
            it?.let {
                // Stored so viewModel.isLoading() can block new taps while an assignment is
                // running.
                viewModel.setStatus(it.status)
                setIsLoading(it.status == ResourceStatus.LOADING)
                if (it.status == ResourceStatus.SUCCESS) {
                    // Finishing after the launch means back from the main screen does not return
                    // here.
                    MainActivity.launch(this)
                    finish()
                }
            }
        })
    }

    private fun setIsLoading(isLoading: Boolean) {
        // The progress bar and the swipe indicator always show the same loading state.
        pb.setIsVisible(isLoading)
        swipeRefreshLayout.isRefreshing = isLoading
    }

    private fun showConfirmationDialog(vehicleToConfirm: VehicleToConfirm) {
        // Taps are ignored while the view model reports loading, so two confirmations cannot
        // overlap.
        if (viewModel.isLoading()) {
            return
        }
        confirmVehicleDialog?.dismiss()
        // No dialog is built for an activity that is already finishing.
        if (!isFinishing) {
            confirm(vehicleToConfirm)
        }
    }

    private fun confirm(vehicleToConfirm: VehicleToConfirm) {
        // The log line is written before validation, so a blank id is still recorded.
        Logger.logToFileNew("ConfirmVehicleActivityKt", "[CONFIRM VEHICLE] : start. Vehicle id ${vehicleToConfirm.vehicleId}")
        // An empty or whitespace-only id stops here with a toast, and the view model is not
        // called.
        if (vehicleToConfirm.vehicleId.isBlank()) {
            Toast.makeText(this, "Invalid vehicle id. See app logs.", Toast.LENGTH_LONG).show()
            return
        }
        // A vehicle already marked selected is confirmed without asking; any other one needs the
        // positive button.
        if (vehicleToConfirm.isSelected) {
            viewModel.confirmVehicle(vehicleToConfirm)
        } else {
            confirmVehicleDialog = AlertDialog.Builder(this)
                .setTitle(R.string.vehicle_confirm_title_dialog)
                .setMessage(getString(R.string.vehicle_confirm_text, vehicleToConfirm.displayName))
                .setPositiveButton(R.string.vehicle_confirm_action_positive) { dialog, _ ->
                    viewModel.confirmVehicle(vehicleToConfirm)
                    dialog?.dismiss()
                }
                .setNegativeButton(R.string.vehicle_confirm_action_negative) { dialog, _ ->
                    dialog?.dismiss()
                }
                .show()
        }
    }

    companion object {

        fun launch(context: Context) {
            val intent = Intent(context, ConfirmVehicleActivityKt::class.java)
            // With CLEAR_TOP, an existing instance in the task comes to the front and the
            // activities above it are closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }
}
