package com.ut.eld.view.login.adapter

import android.content.Context
import android.widget.ArrayAdapter
import com.ut.eld.api.model.DriverInfo

/**
 * User names of the drivers stored on this device, suggested while the user name is typed. The
 * ArrayAdapter filter matches the typed prefix.
 */
class DriversAutocompleteAdapter(context: Context, drivers: List<DriverInfo>) : ArrayAdapter<String>(
    context,
    android.R.layout.simple_dropdown_item_1line,
    drivers.map { it.userName }.filter { it.isNotEmpty() }.distinct()
)
