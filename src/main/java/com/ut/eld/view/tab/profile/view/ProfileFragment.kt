/*
 * Shows one day's form through ProfileAdapterKt and passes the driver's actions on to
 * ProfileViewModel. Data flows from the view model's LiveData into the adapter, and the adapter
 * calls back through OnProfileListener for saving, adding, deleting and the odometer dialog.
 * Vehicles and co-drivers are picked in separate activities and come back through
 * onActivityResult. Trailers and shipping documents are typed into a dialog and added both to the
 * adapter's profile and to its horizontal list. All callbacks use the lateinit adapter that
 * onInflated sets.
 */
package com.ut.eld.view.tab.profile.view

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.ut.eld.AbsFragment
import com.ut.eld.R
import com.ut.eld.api.ResourceStatus
import com.ut.eld.api.model.CoDriverItem
import com.ut.eld.api.model.Trailer
import com.ut.eld.data.UserData
import com.ut.eld.shared.EldAutocompleteAdapter
import com.ut.eld.view.tab.profile.ProfileViewModel
import com.ut.eld.view.tab.profile.add_vehicle.view.AddVehicleActivity
import com.ut.eld.view.tab.profile.co_driver.view.AddCoDriverActivity
import com.ut.eld.view.tab.profile.data.model.Odometer
import com.ut.eld.view.tab.profile.data.model.ProfileVehicle
import com.ut.eld.view.tab.profile.data.model.ShippingDocument
import com.ut.eld.view.tab.profile.view.ProfileAdapterKt.HorizontalProfileItemsAdapter
import com.ut.eld.view.vehicle.data.model.VehicleToConfirm
import databinding.AddOdometerDialogBinding

/**
 * MainActivity's profile tab: the selected day's form (vehicles, trailers, shipping documents,
 * co-driver, from / to, remarks, carrier, odometers and distance). The driver edits it here;
 * Save stores it and sends it to the server.
 */
class ProfileFragment : AbsFragment<ViewBinding>(), OnProfileListener {

    /**
     * Scoped to this fragment, so the view model and its LiveData live as long as the fragment
     * does.
     */
    private val viewModel: ProfileViewModel by viewModels()
    private lateinit var adapter: ProfileAdapterKt
    /**
     * Copied from each day's data the view model emits and read by onSave.
     */
    private var isProfileReadOnly = false

    override fun getLayout(): Int = R.layout.fragment_profile

    override fun onInflated() {
        // Shared with the adapter for its autocomplete fields and refilled whenever the city list
        // arrives.
        val citiesAdapter = EldAutocompleteAdapter<String>(requireContext())
        adapter = ProfileAdapterKt(citiesAdapter, this)
        requireView().findViewById<RecyclerView>(R.id.list).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        // Each emission replaces the whole list rather than adding to it.
        viewModel.citiesListLiveData.observe(viewLifecycleOwner) { citiesAdapter.clear(); citiesAdapter.addAll(it) }
        viewModel.getCitiesList()
        // Each emission is a pair of the day's data and its hours of service, and both go to the
        // adapter together.
        viewModel.dayDataLiveData.observe(viewLifecycleOwner) { (dayData, dayHos) ->
            isProfileReadOnly = dayData.isProfileReadOnly
            adapter.setData(dayData, dayHos)
        }
        // The progress dialog shows during LOADING and hides on any other status. On SUCCESS, data
        // true picks the saved-and-sent message and anything else picks the saved-only one.
        viewModel.saveLiveData.observe(viewLifecycleOwner) {
            setProgressDialogVisible(it.status == ResourceStatus.LOADING)
            if (it.status == ResourceStatus.SUCCESS) {
                showMessage(if (it.data == true) R.string.profile_saved else R.string.profile_saved_not_sent)
            }
        }
        // A created vehicle goes into the adapter; when the resource carries no data, its message
        // is shown instead.
        viewModel.createNewVehicleLiveData.observe(viewLifecycleOwner) {
            setProgressDialogVisible(it.status == ResourceStatus.LOADING)
            it.data?.let(adapter::setVehicle) ?: showMessage(it.message)
        }
    }

    override fun onSave() {
        // Nothing is saved until the adapter has a day's form.
        val profile = adapter.profile ?: return
        // The spans shown under each vehicle's name are that vehicle's; hidden ones stay as stored.
        var vehicleId = -1L
        // Items are walked in list order, and each Odometer takes the id of the nearest
        // ProfileVehicle above it, or -1 when none comes before it. For example, [vehicle 7, span
        // a, span b, vehicle 9, span c] gives a and b to 7 and c to 9. The Odometer items
        // themselves are changed.
        val odometers = adapter.items.mapNotNull { item ->
            when (item) {
                is ProfileVehicle -> null.also { vehicleId = item.id }
                is Odometer -> item.also { it.vehicleId = vehicleId }
                else -> null
            }
        }
        // The spans are replaced by null when the driver's setting hides odometers and engine
        // hours and the day is not read-only.
        viewModel.save(profile, odometers.takeUnless { UserData.driver.isHideOdometersAndEngineHours && !isProfileReadOnly })
    }

    /**
     * Only trailers, shipping documents and co-drivers can be removed; other sections return
     * before any dialog appears.
     */
    override fun onDeleteFromProfile(section: ProfileSection, adapterPosition: Int, itemAdapter: HorizontalProfileItemsAdapter) {
        val name = when (section) {
            ProfileSection.Trailers -> adapter.getTrailerIdForAdapterPosition(adapterPosition)
            ProfileSection.ShippingDocs -> adapter.getShippingDocValueForAdapterPosition(adapterPosition)
            ProfileSection.CoDrivers -> adapter.getCoDriverNameForAdapterPosition(adapterPosition)
            else -> return
        }
        // The horizontal list loses the item only after the adapter has removed it from the form's
        // list.
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.profile_delete_item, name))
            .setPositiveButton(R.string.ok) { _, _ ->
                if (adapter.removeFromProfileList(section, adapterPosition)) {
                    itemAdapter.remove(itemAdapter[adapterPosition])
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Vehicles and co-drivers open their picker activity with a request code; sections not listed
     * here do nothing.
     */
    override fun onAddToProfile(section: ProfileSection, itemAdapter: HorizontalProfileItemsAdapter?) {
        when (section) {
            ProfileSection.Vehicles -> AddVehicleActivity.start(this, RC_ADD_VEHICLE)
            ProfileSection.CoDrivers -> AddCoDriverActivity.start(this, RC_ADD_CO_DRIVER)
            ProfileSection.Trailers -> askText(R.string.trailers) {
                val trailer = Trailer(it)
                // Without a form, only the horizontal list gets the trailer.
                adapter.profile?.trailerList?.add(trailer)
                adapter.trailersAdapter.add(trailer)
            }
            ProfileSection.ShippingDocs -> askText(R.string.shipping_documenets) {
                val document = ShippingDocument(it)
                adapter.profile?.shippingDocumentList?.add(document)
                adapter.shippingDocsAdapter.add(document)
                adapter.refreshShippingDocs()
            }
            else -> {
            }
        }
    }

    /** The odometer dialog: a span typed for the confirmed vehicle, added to the day's distance. */
    override fun onEditTotalDistance() {
        val profile = adapter.profile ?: return
        val dialogBinding = AddOdometerDialogBinding.inflate(layoutInflater, null, false)
        val dialog = AlertDialog.Builder(requireContext()).setView(dialogBinding.root).show()
        // Reads both fields afresh on each call. Empty or non-numeric text counts as 0, so "120"
        // and "" give start 120 and end 0.
        fun typed() = ProfileAdapterKt.EditedOdometer(
            dialogBinding.startOdometer.text.toString().toIntOrNull() ?: 0,
            dialogBinding.endOdometer.text.toString().toIntOrNull() ?: 0
        ).apply { computeTotal() }
        // Recomputes the sum label on every change in either field.
        val showSum = { _: Any? -> dialogBinding.sumOdometer.text = getString(R.string.mi, typed().sum.toString()) }
        dialogBinding.startOdometer.doAfterTextChanged(showSum)
        dialogBinding.endOdometer.doAfterTextChanged(showSum)
        dialogBinding.cancelButton.setOnClickListener { dialog.dismiss() }
        dialogBinding.addButton.setOnClickListener {
            val odometer = typed()
            // An invalid span keeps the dialog open and puts an error on the end field.
            if (odometer.isValid()) {
                viewModel.addOdometer(odometer.start, odometer.end, profile.date)
                // The shown total is the form's distance plus the typed span, set locally without
                // waiting for the view model.
                adapter.setTotalDistance((profile.distance + odometer.sum).toString())
                dialog.dismiss()
            } else {
                dialogBinding.endOdometerLayout.error = getString(R.string.profile_incorrect_odometer_error)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without an Intent are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            RC_ADD_VEHICLE -> {
                val vehicle = data.getSerializableExtra(AddVehicleActivity.ADD_VEHICLE_KEY) as VehicleToConfirm
                // A vehicle the driver typed is created on the server first.
                if (vehicle.isCustom) viewModel.createNewVehicle(vehicle.vehicleId) else adapter.setVehicle(vehicle.toProfileVehicle())
            }
            RC_ADD_CO_DRIVER ->
                adapter.setCoDriver((data.getSerializableExtra(AddCoDriverActivity.ARC_DRIVER_KEY) as CoDriverItem).toCoDriver())
        }
    }

    /**
     * The input is trimmed, and blank text never reaches onText.
     */
    private fun askText(@StringRes title: Int, onText: (String) -> Unit) {
        val input = EditText(requireContext())
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setView(input)
            .setPositiveButton(R.string.ok) { _, _ -> input.text.toString().trim().takeIf { it.isNotEmpty() }?.let(onText) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private companion object {
        /**
         * These request codes tell the two picker results apart in onActivityResult.
         */
        const val RC_ADD_VEHICLE = 318
        const val RC_ADD_CO_DRIVER = 320
    }
}
