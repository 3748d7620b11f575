/*
 * Drives a vertical RecyclerView for a driver's profile screen. Its rows mix ProfileSection
 * markers with model objects such as vehicles, odometers and odometer editors, and each row maps
 * back to a section whose ordinal is the view type. setData sets the access flags and then
 * setProfile rebuilds the rows, fills the four nested horizontal adapters and inserts, for each
 * vehicle, a name row, its odometers and an add-odometer row before a total-distance row. Edits
 * flow back into the held Profile: text fields write addresses and notes, and the add-odometer
 * click turns a valid editor row into an Odometer row that totalDistanceCompute sums off the main
 * thread. Add, delete, save and distance-edit taps go to the OnProfileListener.
 */
package com.ut.eld.view.tab.profile.view

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ut.eld.R
import com.ut.eld.api.model.Trailer
import com.ut.eld.data.UserData
import com.ut.eld.shared.AbsAdapterKt
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.EldAutocompleteAdapter
import com.ut.eld.shared.subtractResult
import com.ut.eld.shared.view.EldViewHolder
import com.ut.eld.threading.AppExecutors
import com.ut.eld.toDisplayValueOrZero
import com.ut.eld.view.tab.MainDataRepository
import com.ut.eld.view.tab.profile.data.model.CoDriver
import com.ut.eld.view.tab.profile.data.model.Odometer
import com.ut.eld.view.tab.profile.data.model.Profile
import com.ut.eld.view.tab.profile.data.model.ProfileVehicle
import com.ut.eld.view.tab.profile.data.model.ShippingDocument
import hos.DayHos
import java.util.regex.Pattern

/**
 * Rows live in the inherited items list as Any. setProfile reads isProfileReadOnly and
 * isHideOdometersAndEngineHours, so calling it without setData uses the flags the last setData
 * left, or the defaults below.
 */
class ProfileAdapterKt(
    private val citiesAdapter: EldAutocompleteAdapter<String>,
    private val listener: OnProfileListener
) : AbsAdapterKt<Any, EldViewHolder>() {

    /**
     * The holders share this profile: input fields and the total-distance setter write into it
     * directly, so a caller reading it later gets the edited values.
     */
    var profile: Profile? = null
        private set

    /**
     * Cached enum array indexed by view type, which is always a section ordinal, in getItemLayout,
     * onBind, onCreate and afterTextChanged.
     */
    private val allSections = ProfileSection.values()

    /**
     * Each nested adapter is inner, so a long-press in it reports through this adapter's listener
     * together with its own section.
     */
    val vehiclesAdapter = HorizontalProfileItemsAdapter(ProfileSection.Vehicles)
    val trailersAdapter = HorizontalProfileItemsAdapter(ProfileSection.Trailers)
    val shippingDocsAdapter = HorizontalProfileItemsAdapter(ProfileSection.ShippingDocs)
    private val coDriversAdapter = HorizontalProfileItemsAdapter(ProfileSection.CoDrivers)

    /**
     * One filter array is shared by the start and end fields of every editor row. With (8, 2) the
     * pattern allows up to seven integer digits and one decimal digit.
     */
    private val decimalDigitsFilters = arrayOf(DecimalDigitsInputFilter(8, 2))  // odometer input filter

    /**
     * All three flags are set in setData. Read-only forces the other two to false, so read-only
     * users still see odometer rows but get no add or delete controls.
     */
    private var isProfileReadOnly = false
    private var isAllowedOdometersEditing = true  // in the case when user has readOnly access - no editing
    private var isHideOdometersAndEngineHours = true

    /**
     * Only its worked value is read. When it is above zero, an empty shipping-docs list or a
     * non-positive distance gets the danger color; a null day counts as zero.
     */
    private var dayHos: DayHos? = null

    /**
     * Resets the rows to every section in enum order, then drops those that depend on vehicle
     * data, including TotalDistance, which setProfile adds back only when a profile exists.
     */
    private fun baseInit() {
        if (items.isNotEmpty())
            items.clear()

        items.addAll(ProfileSection.values().toList())

        // per-vehicle rows are inserted later in setProfile
        items.remove(ProfileSection.VehicleName)
        items.remove(ProfileSection.EditedOdometer)
        items.remove(ProfileSection.VehicleOdometer)
        items.remove(ProfileSection.AddOdometer)
        items.remove(ProfileSection.TotalDistance)

    }

    init {
        baseInit() // initialize list items
        notifyDataSetChanged()
    }

    /**
     * Nested adapters are cleared first so no horizontal strip keeps items from the old profile;
     * the inherited clear then handles this adapter's own rows.
     */
    override fun clear() {
        vehiclesAdapter.clear()
        coDriversAdapter.clear()
        trailersAdapter.clear()
        shippingDocsAdapter.clear()
        super.clear()
    }

    /**
     * The position indexes the co-driver adapter, not this one; an item of another type throws
     * ClassCastException.
     */
    fun getCoDriverNameForAdapterPosition(position: Int): String {
        val item = coDriversAdapter[position] as CoDriver
        return "${item.firstName} ${item.lastName}"
    }

    /**
     * Checks run in this order, so a section matched by one of the three group checks never
     * reaches the single-section cases; anything unmatched yields -1.
     */
    override fun getItemLayout(viewType: Int): Int {
        val section = allSections[viewType]

        return when {
            section.isHorizontalList() -> R.layout.item_profile_horizontal_list
            section.isTextHolder() -> R.layout.item_profile_text
            section.isEditTextHolder() -> R.layout.item_profile_input_field
            section == ProfileSection.Carrier -> R.layout.item_profile_carrier
            section == ProfileSection.VehicleName -> R.layout.item_profile_vehicle_name
            section == ProfileSection.AddOdometer -> R.layout.item_add_new_odometer
            section == ProfileSection.EditedOdometer -> R.layout.item_profile_add_odometer
            section == ProfileSection.VehicleOdometer -> R.layout.item_profile_odometer
            section == ProfileSection.TotalDistance -> R.layout.item_profile_total_distance
            else -> -1
        }
    }

    /**
     * Model objects map to the section that renders them, e.g. an Odometer row gives
     * VehicleOdometer's ordinal; any other type returns -1 before the ordinal line is reached.
     */
    override fun getItemViewType(position: Int): Int {
        val item = this[position]

        val profileSection: ProfileSection = when (item) {
            is ProfileSection -> item
            is ProfileVehicle -> ProfileSection.VehicleName
            is Odometer -> ProfileSection.VehicleOdometer
            is AddOdometer -> ProfileSection.AddOdometer
            is EditedOdometer -> ProfileSection.EditedOdometer
            else -> return -1
        }
        return profileSection.ordinal
    }

    fun getShippingDocValueForAdapterPosition(position: Int): String {
        return (shippingDocsAdapter.items[position] as ShippingDocument).value
    }

    fun getTrailerIdForAdapterPosition(position: Int): String {
        return (trailersAdapter.items[position] as Trailer).id
    }

    fun getVehicleNameForAdapterPosition(position: Int): String {
        return (vehiclesAdapter[position] as ProfileVehicle).displayId
    }

    /**
     * The section is recovered from the holder's current position rather than from t, and the
     * holder is cast to the class onCreate built for that section; t itself is read only by the
     * vehicle and odometer rows.
     */
    override fun onBind(t: Any, holder: EldViewHolder) {
        val section = allSections[getItemViewType(holder.adapterPosition)]

        when (section) {
            ProfileSection.Vehicles -> (holder as HorizontalListViewHolder).bind(
                vehiclesAdapter,
                section
            )
            ProfileSection.Trailers -> (holder as HorizontalListViewHolder).bind(
                trailersAdapter,
                section
            )
            ProfileSection.ShippingDocs -> (holder as HorizontalListViewHolder).bind(
                shippingDocsAdapter,
                section
            )
            ProfileSection.Vin -> {
                (holder as TextViewHolder).bind(R.string.vin, UserData.currentVin)
            }
            // First name, last name and display id are joined with three spaces between each.
            ProfileSection.Driver -> (holder as TextViewHolder).bind(
                R.string.driver, "${UserData.driver.firstName}   ${UserData.driver.lastName}" +
                        "   ${UserData.driver.displayId}"
            )
            ProfileSection.CoDrivers -> (holder as HorizontalListViewHolder).bind(
                coDriversAdapter,
                section
            )
            // From and To use one string as both title and hint, while Remarks shows R.string.none
            // as its hint; null profile fields show as empty text.
            ProfileSection.From -> (holder as InputFieldViewHolder).bind(
                section,
                R.string.from,
                R.string.from,
                profile?.fromAddress ?: ""
            )
            ProfileSection.To -> (holder as InputFieldViewHolder).bind(
                section,
                R.string.to,
                R.string.to,
                profile?.toAddress ?: ""
            )
            ProfileSection.Remarks -> (holder as InputFieldViewHolder).bind(
                section,
                R.string.remarks,
                R.string.none,
                profile?.notes ?: ""
            )
            ProfileSection.Carrier -> (holder as CarrierViewHolder).bind()
            ProfileSection.VehicleName -> (holder as VehicleNameViewHolder).bind((t as ProfileVehicle).displayId)
            ProfileSection.EditedOdometer -> (holder as EditedOdometerViewHolder).bind(t)
            ProfileSection.VehicleOdometer -> (holder as OdometerViewHolder).bind(t)
            ProfileSection.TotalDistance -> (holder as TotalDistanceViewHolder).bind()
            ProfileSection.AddOdometer -> (holder as AddOdometerViewHolder).bind()
            else -> {
            }
        }
    }

    /**
     * Uses the same check order as getItemLayout, so each layout gets the holder that looks up its
     * views; unmatched types get a plain EldViewHolder.
     */
    override fun onCreate(view: View, viewType: Int): EldViewHolder {
        val section = allSections[viewType]

        return when {
            section.isHorizontalList() -> HorizontalListViewHolder(section, view)
            section.isTextHolder() -> TextViewHolder(view)
            section.isEditTextHolder() -> InputFieldViewHolder(view)
            section == ProfileSection.Carrier -> CarrierViewHolder(view)
            section == ProfileSection.VehicleName -> VehicleNameViewHolder(view)
            // The add-odometer click is wired here rather than in the holder because it inserts
            // rows into this adapter.
            section == ProfileSection.AddOdometer -> {
                val addOdometerView = AddOdometerViewHolder(view)

                addOdometerView.setAddOdometerListener(object : View.OnClickListener {
                    override fun onClick(addButton: View) {

                        // Trace: rows [vehicle at 5, add at 6]. The first tap sees the vehicle
                        // above, so a blank EditedOdometer is inserted at 6 and the add row moves
                        // to 7. Once the editor's sum is above zero, the next tap inserts an
                        // Odometer at 6, pushing the editor to 7 and the add row to 8.
                        val curr = addOdometerView.adapterPosition
                        val addOdometersButton = this@ProfileAdapterKt[curr - 1]  //  getting item above current adapterPosition
                        // An editor directly above is committed only when valid; an invalid one
                        // leaves nothing added. Any other row above opens a new editor at this
                        // row's position.
                        if (addOdometersButton is EditedOdometer) {
                            if (addOdometersButton.isValid()) {
                                val odometer = addOdometersButton.toOdometer()
                                // The editor is zeroed and redrawn before the insert so it stays
                                // open, empty, for the next entry; notifying curr - 1 here still
                                // targets the editor.
                                addOdometersButton.start = 0
                                addOdometersButton.end = 0
                                addOdometersButton.sum = 0
                                notifyItemChanged(curr - 1)
                                addAndNotify(curr - 1, odometer)
                                // Recomputing picks up the distance of the Odometer just inserted.
                                totalDistanceCompute()
                            }
                        } else
                            addAndNotify(addOdometerView.adapterPosition, EditedOdometer())
                    }
                })
                return addOdometerView
            }
            section == ProfileSection.EditedOdometer -> EditedOdometerViewHolder(view)
            section == ProfileSection.VehicleOdometer -> OdometerViewHolder(view)
            section == ProfileSection.TotalDistance -> TotalDistanceViewHolder(view)
            else -> EldViewHolder(view)
        }
    }

    /**
     * Does nothing; rows change only through setProfile and the other setters in this class.
     */
    override fun refresh(data: List<Any>) {
    }

    /**
     * Redraws the shipping-docs row so its danger background is evaluated again; does nothing when
     * that section is absent.
     */
    fun refreshShippingDocs() {
        val position = items.indexOf(ProfileSection.ShippingDocs)
        if (isValidPosition(position)) {
            notifyItemChanged(position)
        }
    }

    /**
     * Removes by index from the profile's own lists only; the horizontal adapters are left
     * untouched. Returns true for Trailers, CoDrivers and ShippingDocs even when the profile is
     * null or the index is out of range, and false for every other section, such as Vehicles.
     */
    fun removeFromProfileList(section: ProfileSection, position: Int): Boolean {
        val removeFromList: (ArrayList<*>?, Int) -> Unit = { list, index ->
            if (list != null && index in list.indices) list.removeAt(index)
        }
        when (section) {
            ProfileSection.Trailers -> removeFromList(profile?.trailerList, position)
            ProfileSection.CoDrivers -> removeFromList(profile?.coDriverList, position)
            ProfileSection.ShippingDocs -> {
                removeFromList(profile?.shippingDocumentList, position)
                // Once the last shipping document is gone the row is redrawn, so with worked time
                // above zero the alert color appears.
                if (profile?.shippingDocumentList != null && profile!!.shippingDocumentList.isEmpty())
                    refreshShippingDocs()
            }
            else -> return false
        }
        return true
    }

    /**
     * Keeps at most one co-driver: the nested adapter and the profile list are both emptied and
     * given the new one, so the insert is notified at position 0.
     */
    fun setCoDriver(coDriver: CoDriver) {
        coDriversAdapter.clear()
        coDriversAdapter.add(coDriver)
        coDriversAdapter.notifyItemInserted(0)

        profile?.coDriverList?.clear()
        profile?.coDriverList?.add(coDriver)
    }

    /**
     * Flags are set before setProfile, which reads them while building rows. Editing is allowed
     * only for an AOBRD driver who does not hide odometers and engine hours.
     */
    fun setData(dayData: MainDataRepository.DayData, day: DayHos?) {
        isProfileReadOnly = dayData.isProfileReadOnly
        isAllowedOdometersEditing =
            UserData.driver.isAOBRD && !UserData.driver.isHideOdometersAndEngineHours
        isHideOdometersAndEngineHours = UserData.driver.isHideOdometersAndEngineHours

        // Example: a read-only day sets both flags to false whatever the driver's settings, so
        // setProfile lists odometer rows while the add icon and delete buttons stay hidden because
        // isProfileReadOnly is set.
        if (isProfileReadOnly) { // read-only profile: no odometer editing
            isAllowedOdometersEditing = false
            isHideOdometersAndEngineHours = false
        }
        this.dayHos = day
        setProfile(dayData.profile)

        log("setData: isProfileReadOnly $isProfileReadOnly")
        log("setData: isAllowedOdometersEditing $isAllowedOdometersEditing")
        log("setData: isHideOdometersAndEngineHours $isHideOdometersAndEngineHours")
    }

    /**
     * Full rebuild: clears every adapter, restores the static sections, then inserts per-vehicle
     * rows. A null profile leaves only the static sections, with no TotalDistance row.
     */
    fun setProfile(value: Profile?) {

        clear()
        baseInit()

        if (value != null) {
            // Read-only profiles list allVehicles in the horizontal strip, but the per-vehicle
            // rows below always come from vehicleList.
            vehiclesAdapter.addAll(if (isProfileReadOnly) value.allVehicles else value.vehicleList)
            trailersAdapter.addAll(value.trailerList)
            shippingDocsAdapter.addAll(value.shippingDocumentList)
            coDriversAdapter.addAll(value.coDriverList)

            // Each insert goes at itemCount - 1, just before the current last row, so vehicle
            // blocks keep list order. E.g. one vehicle with two odometers gives a tail of vehicle,
            // odometer, odometer, add row, TotalDistance, then the original last row.
            for (vehicle in value.vehicleList) {
                add(itemCount - 1, vehicle)

                if (!isHideOdometersAndEngineHours && !vehicle.odometers.isEmpty())  // show the vehicle's odometers above its add-odometer row
                    items.addAll(itemCount - 1, vehicle.odometers)

                add(itemCount - 1, AddOdometer())
            }
            add(itemCount - 1, ProfileSection.TotalDistance)
        }

        profile = value

        notifyDataSetChanged()
    }

    fun setTotalDistance(distance: String) {
        profile?.distance = distance.toDouble()
        notifyItemChanged(indexOf(ProfileSection.TotalDistance))
    }

    /**
     * Vehicles already present, judged by contains, are ignored. The vehicle row and an
     * AddOdometer row are inserted at TotalDistance's position, pushing it down. Without a
     * TotalDistance row only the horizontal strip gets the vehicle, and the profile's vehicleList
     * is not changed.
     */
    fun setVehicle(vehicle: ProfileVehicle) {
        val positionToAdd = indexOf(ProfileSection.TotalDistance)

        if (!vehiclesAdapter.contains(vehicle)) {
            vehiclesAdapter.addAndNotify(vehicle)

            if (isValidPosition(positionToAdd)) {
                profile?.vehicleList?.add(vehicle)

                addAndNotify(positionToAdd, vehicle)

                addAndNotify(positionToAdd + 1, AddOdometer())
            }
        }
    }

    /**
     * Label-and-value row; onBind uses it for Vin and Driver.
     */
    private inner class TextViewHolder(itemView: View) : EldViewHolder(itemView) {
        fun bind(@StringRes title: Int, value: String) {
            itemView.findViewById<TextView>(R.id.tv_text_title).setText(title)
            itemView.findViewById<TextView>(R.id.tv_text).text = value
        }
    }

    /**
     * Acts as its own TextWatcher, so each edit is written into the profile field for the section
     * this holder currently shows.
     */
    inner class InputFieldViewHolder(itemView: View) : EldViewHolder(itemView),
        TextWatcher {
        /**
         * Picking an autocomplete suggestion clears focus from the field.
         */
        init {
            itemView.findViewById<AutoCompleteTextView>(R.id.et_input_value)
                .setOnItemClickListener { _, _, _, _ ->
                    this.itemView.findViewById<AutoCompleteTextView>(R.id.et_input_value).clearFocus()
                }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // The section comes from itemViewType, so a recycled holder writes to the field of the
            // row it now shows.
            val section = allSections[itemViewType]

            when (section) {
                ProfileSection.From -> profile?.fromAddress = s.toString()

                ProfileSection.To -> profile?.toAddress = s.toString()

                ProfileSection.Remarks -> profile?.notes = s.toString()

                else -> {
                }
            }
        }

        fun bind(
            section: ProfileSection,
            @StringRes title: Int,
            @StringRes hint: Int,
            text: String
        ) {
            // The watcher is removed before setText and added again afterwards, so filling the
            // field during binding does not fire afterTextChanged.
            itemView.findViewById<AutoCompleteTextView>(R.id.et_input_value)
                .removeTextChangedListener(this)

            // Remarks gets no suggestions; From and To both suggest from the single citiesAdapter.
            if (section == ProfileSection.Remarks) {
                itemView.findViewById<AutoCompleteTextView>(R.id.et_input_value)
                    .setAdapter(null)
            } else {
                itemView.findViewById<AutoCompleteTextView>(R.id.et_input_value)
                    .setAdapter(citiesAdapter)
            }
            itemView.findViewById<TextView>(R.id.tv_input_title).setText(title)
            itemView.findViewById<AutoCompleteTextView>(R.id.et_input_value).setText(text)
            itemView.findViewById<AutoCompleteTextView>(R.id.et_input_value).setHint(hint)
            itemView.findViewById<AutoCompleteTextView>(R.id.et_input_value).addTextChangedListener(this)
        }
    }

    /**
     * section is fixed at creation, so the add button always reports the section the holder was
     * built for; bind receives it again to choose the adapter, title and color.
     */
    inner class HorizontalListViewHolder(section: ProfileSection, itemView: View) :
        EldViewHolder(itemView) {
        init {
            itemView.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(
                itemView.context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            // Every add tap from a horizontal strip passes null as the second argument.
            itemView.findViewById<ImageButton>(R.id.imb_add)
                .setOnClickListener { listener.onAddToProfile(section, null) }
        }

        @StringRes
        private fun getSectionName(section: ProfileSection): Int {
            // onBind passes only the four horizontal sections, so the else branch covers
            // ShippingDocs.
            return when (section) {
                ProfileSection.Vehicles -> R.string.vehicles
                ProfileSection.Trailers -> R.string.trailers
                ProfileSection.CoDrivers -> R.string.co_driver
                else -> R.string.shipping_documenets
            }
        }

        fun bind(adapter: HorizontalProfileItemsAdapter, section: ProfileSection) {
            itemView.findViewById<ImageButton>(R.id.imb_add).visibility = View.VISIBLE

            // Danger color applies only to ShippingDocs when time was worked and no document is
            // listed; a worked value of 0 or a null day keeps it transparent.
            itemView.findViewById<FrameLayout>(R.id.alert_view)
                .setBackgroundColor(
                    getColor(
                        if (section == ProfileSection.ShippingDocs && dayHos?.worked ?: 0L > 0 && adapter.isEmpty())
                            R.color.colorDanger else android.R.color.transparent
                    )
                )

            // Assigning the nested adapter on each bind lets one holder show whichever list its
            // section owns.
            itemView.findViewById<RecyclerView>(R.id.list).adapter = adapter



            // Read-only users cannot add vehicles; INVISIBLE keeps the button's space in the
            // layout. Other sections keep their add button even in read-only mode.
            if (isProfileReadOnly && (section == ProfileSection.Vehicles))
                itemView.findViewById<ImageButton>(R.id.imb_add).visibility = View.INVISIBLE
            else
                itemView.findViewById<ImageButton>(R.id.imb_add).visibility = View.VISIBLE


            itemView.findViewById<TextView>(R.id.tv_title).setText(getSectionName(section))
        }
    }

    /**
     * Shows company details and wires Save to the listener; the click listener is set again on
     * each bind.
     */
    inner class CarrierViewHolder(itemView: View) : EldViewHolder(itemView) {
        fun bind() {
            itemView.findViewById<TextView>(R.id.tv_carrier_name).text = profile?.companyName ?: ""
            itemView.findViewById<TextView>(R.id.tv_main_office_address).text = profile?.companyAddress ?: ""
            itemView.findViewById<TextView>(R.id.tv_home_terminal_address).text =
                profile?.homeTerminalAddress ?: ""
            itemView.findViewById<Button>(R.id.btn_save).setOnClickListener { listener.onSave() }
        }
    }

    /**
     * There is one instance per horizontal section; it is inner so its holders can reach the outer
     * listener.
     */
    inner class HorizontalProfileItemsAdapter(private val section: ProfileSection) :
        AbsAdapterKt<Any, HorizontalProfileItemsAdapter.ItemHolder>() {

        override fun getItemLayout(viewType: Int): Int {
            return R.layout.item_profile_horizontal_list_item
        }

        override fun onBind(t: Any, holder: ItemHolder) {
            holder.bind(t)
        }

        override fun onCreate(view: View, viewType: Int): ItemHolder {
            return ItemHolder(view)
        }

        inner class ItemHolder(itemHolderView: View) : EldViewHolder(itemHolderView) {

            init {
                // A long-press asks the listener to delete, passing this item's position and this
                // nested adapter. Returning true consumes the press.
                itemHolderView.setOnLongClickListener {
                    listener.onDeleteFromProfile(section, adapterPosition, this@HorizontalProfileItemsAdapter)
                    true
                }
            }

            fun bind(any: Any) {
                itemView.findViewById<TextView>(R.id.tv_value).text = anyToString(any)
            }

            /**
             * Types other than the four listed get an empty label.
             */
            private fun anyToString(any: Any) = when (any) {
                is ProfileVehicle -> any.displayId
                is Trailer -> any.id
                is ShippingDocument -> any.value
                is CoDriver -> "${any.firstName} ${any.lastName}"
                else -> ""
            }
        }
    }

    private inner class VehicleNameViewHolder(itemView: View) : EldViewHolder(itemView) {
        fun bind(vehicleName: String) {
            itemView.findViewById<TextView>(R.id.tv_vehicle_name).text = vehicleName
        }
    }

    /**
     * bind sets only visibility; the click listener is attached once by onCreate through
     * setAddOdometerListener.
     */
    private inner class AddOdometerViewHolder(itemView: View) : EldViewHolder(itemView) {
        init {
            log("AddOdometerViewHolder: created!")
        }

        fun bind() {
            // The icon shows only when the profile is editable and odometers are shown; INVISIBLE
            // keeps the row height.
            itemView.findViewById<ImageView>(R.id.img_add_odometer).visibility =
                if (!isProfileReadOnly && !isHideOdometersAndEngineHours)
                    View.VISIBLE else View.INVISIBLE
        }

        fun setAddOdometerListener(addClickListener: View.OnClickListener) {
            itemView.findViewById<ImageView>(R.id.img_add_odometer)
                .setOnClickListener(addClickListener)
        }
    }

    /**
     * The edit button's visibility is read once, when the holder is created, not on each bind. It
     * shows only when odometer rows are hidden, which is when totalDistanceCompute skips summing.
     */
    inner class TotalDistanceViewHolder(private val view: View) : EldViewHolder(view) {
        init {
            view.findViewById<ImageButton>(R.id.ibtn_edit_distance).visibility =
                if (isHideOdometersAndEngineHours) View.VISIBLE else View.GONE
            view.findViewById<ImageButton>(R.id.ibtn_edit_distance)
                .setOnClickListener { listener.onEditTotalDistance() }
        }

        @SuppressLint("SetTextI18n")  // because of odometer (mi)
        fun bind() {
            val distance = profile?.distance
            val total_distance = profile?.distance?.toDisplayValueOrZero()

            // Alert when time was worked but the distance is zero or below, e.g. worked 30 and
            // distance 0.0 gives colorDanger; a null distance stays transparent.
            view.findViewById<ConstraintLayout>(R.id.total_distance_container)
                .setBackgroundColor(
                    getColor(
                        if (dayHos?.worked ?: 0L > 0 && distance != null && distance <= 0)
                            R.color.colorDanger else android.R.color.transparent
                    )
                )

            view.findViewById<TextView>(R.id.tv_total_distance).text = "$total_distance mi"
        }

    }

    /**
     * Delete removes the row at once and recomputes the total; the odometer lists inside the
     * profile are not touched here.
     */
    inner class OdometerViewHolder(itemView: View) : EldViewHolder(itemView) {
        init {
            itemView.findViewById<ImageButton>(R.id.btn_delete).setOnClickListener {
                val position = adapterPosition
                if (isValidPosition(position)) {
                    items.removeAt(position)
                    notifyItemRemoved(position)
                    totalDistanceCompute()
                }
            }
        }

        @SuppressLint("SetTextI18n")  // because of odometer (mi)
        fun bind(it: Any) {
            if (it is Odometer) {
                itemView.findViewById<ImageButton>(R.id.btn_delete).visibility = if (it.isManual && !isProfileReadOnly) View.VISIBLE else View.INVISIBLE      // if odometer auto or readonly user - invisible(&don't disable) delete btn
                itemView.findViewById<TextView>(R.id.tv_odometer_start).text = it.start.toString()
                itemView.findViewById<TextView>(R.id.tv_odometer_end).text = it.end.toString()
                itemView.findViewById<TextView>(R.id.tv_odometer_distance).text =
                    "${it.distance} mi"
            }
        }
    }

    /**
     * Editor row for a new manual odometer. Typing writes straight into the EditedOdometer item at
     * this holder's position, which the add-odometer click later converts.
     */
    inner class EditedOdometerViewHolder(itemView: View) : EldViewHolder(itemView) {
        /**
         * Start and end have separate watchers, so createFromTyping knows which field changed and
         * bind can detach each by reference.
         */
        private val startTypingWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                createFromTyping(true, s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        private val endTypingWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                createFromTyping(false, s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }

        init {
            // Filters are set once per holder; they test the text already in the field, as
            // DecimalDigitsInputFilter shows.
            itemView.findViewById<TextInputEditText>(R.id.start).filters = decimalDigitsFilters
            itemView.findViewById<TextInputEditText>(R.id.end).filters = decimalDigitsFilters

            // Deleting the editor discards its values, and no total is recomputed, because only
            // Odometer rows are summed.
            itemView.findViewById<ImageButton>(R.id.delete).setOnClickListener {
                val position = adapterPosition
                if (isValidPosition(position)) {
                    items.removeAt(position)
                    notifyItemRemoved(position)
                }
            }
        }

        /**
         * Parses the field as a whole number, so empty text or text such as "12.5", which the
         * filter lets through, becomes 0. The sum is then recomputed through subtractResult, shown
         * and both fields re-checked.
         */
        fun createFromTyping(startOdometer: Boolean, s: Editable?) {

            val editedOdometer = (this@ProfileAdapterKt[adapterPosition]) as EditedOdometer

            val odometerValue = s.toString().toIntOrNull()
            if (odometerValue != null) {
                if (startOdometer) editedOdometer.start = odometerValue
                else editedOdometer.end = odometerValue
            } else {
                if (startOdometer) editedOdometer.start = 0 else editedOdometer.end = 0
            }

            editedOdometer.computeTotal()

            // The same position is read again, so this is the object whose sum computeTotal just
            // set.
            val editedOdometerAdapter = (this@ProfileAdapterKt[adapterPosition]) as EditedOdometer
            displaySum(editedOdometerAdapter.sum.toString())

            validateOdometer(editedOdometer)
        }

        @SuppressLint("SetTextI18n")
        private fun displaySum(sumString: String) {
            if (sumString.isNotEmpty())
                itemView.findViewById<TextView>(R.id.sum).text =
                    itemView.resources.getString(R.string.mi, sumString)
            else
                itemView.findViewById<TextView>(R.id.sum).text = "0 mi"
        }

        /**
         * Zero shows as an empty field, so a new editor has blank inputs rather than 0.
         */
        private fun intToStringOrEmpty(value: Int): String {
            return if (value == 0)
                ""
            else
                value.toString()
        }

        /**
         * Both checks flag the same case, a non-zero end not above a non-zero start, so both
         * fields show the error together; e.g. start 100 and end 90 marks both, while end 0 marks
         * neither.
         */
        private fun validateOdometer(currentOdometer: EditedOdometer) {

            if (!currentOdometer.isStartValid())
                itemView.findViewById<TextInputLayout>(R.id.til_start).error =
                    itemView.resources.getString(R.string.profile_incorrect_odometer_error)
            else
                itemView.findViewById<TextInputLayout>(R.id.til_start)?.error = ""

            if (!currentOdometer.isEndValid())
                itemView.findViewById<TextInputLayout>(R.id.til_end).error =
                    itemView.resources.getString(R.string.profile_incorrect_odometer_error)
            else
                itemView.findViewById<TextInputLayout>(R.id.til_end).error = ""
        }

        /**
         * Errors are reset and watchers detached before setText, so filling in the bound values
         * does not run createFromTyping and overwrite the item; watchers are reattached only for
         * EditedOdometer items.
         */
        fun bind(it: Any) {
            itemView.findViewById<TextInputLayout>(R.id.til_start).error = ""
            itemView.findViewById<TextInputLayout>(R.id.til_end).error = ""

            itemView.findViewById<TextInputEditText>(R.id.start)
                .removeTextChangedListener(startTypingWatcher)
            itemView.findViewById<TextInputEditText>(R.id.end)
                .removeTextChangedListener(endTypingWatcher)

            if (it is EditedOdometer) {
                itemView.findViewById<EditText>(R.id.start).setText(intToStringOrEmpty(it.start))
                itemView.findViewById<TextInputEditText>(R.id.end).setText(intToStringOrEmpty(it.end))

                itemView.findViewById<TextInputEditText>(R.id.start)
                    .addTextChangedListener(startTypingWatcher)
                itemView.findViewById<TextInputEditText>(R.id.end)
                    .addTextChangedListener(endTypingWatcher)

                displaySum(it.sum.toString())
                validateOdometer(it)
            }
        }
    }

    /**
     * Does nothing while odometer rows are hidden. The sum reads items on the disk executor and
     * posts to the main looper, because setTotalDistance notifies the adapter; e.g. distances 50
     * and 30 post "80", stored as 80.0.
     */
    fun totalDistanceCompute() {
        if (!isHideOdometersAndEngineHours)
            AppExecutors.Companion.diskIO().execute {
                // sums the distances of all odometer rows and shows the result on the main thread
                val total = items.filterIsInstance<Odometer>().sumBy { it.distance }
                Handler(Looper.getMainLooper()).post { setTotalDistance(total.toString()) }
            }
    }

    /**
     * Fields are mutable because the editor holder writes into this list item in place while the
     * user types.
     */
    data class EditedOdometer(
        var start: Int = 0,
        var end: Int = 0,
        var sum: Int = 0
    ) {
        fun computeTotal() {
            sum = subtractResult(start, end)
        }

        fun isStartValid(): Boolean {
            return if (start > 0 && end in 1..start) false
            else true
        }

        fun isEndValid(): Boolean {
            return if (end > 0 && start > 0 && end <= start) false
            else true
        }

        /**
         * The result is marked manual, which is what lets OdometerViewHolder show its delete
         * button, and it is stamped with the current UTC time.
         */
        fun toOdometer(): Odometer {
            val newOdometer = Odometer()
            newOdometer.isManual = true
            newOdometer.start = start
            newOdometer.end = end
            newOdometer.distance = sum
            newOdometer.time = DateTimeUtil.getUtcNowIsoString()
            return newOdometer
        }

        /**
         * Only a positive sum can be committed by the add-odometer click.
         */
        fun isValid(): Boolean {
            return sum > 0
        }
    }

    /**
     * Marker row for the add button; as a plain class, each instance equals only itself.
     */
    class AddOdometer

    //  Odometer value filter
    class DecimalDigitsInputFilter(digitsBeforeZero: Int, digitsAfterZero: Int) : InputFilter {
        /**
         * Accepts up to digitsBeforeZero - 1 digits followed by an optional dot with up to
         * digitsAfterZero - 1 digits, or empty text, or a lone dot; the possessive quantifier
         * never gives digits back.
         */
        private val pattern: Pattern =
            Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?")

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // The match runs against dest, the text before this edit, not against the result. On a
            // mismatch the incoming source is replaced with empty text, and null keeps it; e.g.
            // with (8, 2), typing into a field holding "12.55" inserts nothing.
            val matcher = pattern.matcher(dest)
            return if (!matcher.matches()) "" else null
        }
    }
}
