/*
 * Lets a fragment ask its host AbsLocationAwareActivity for a location. Each fetch method first
 * registers the fragment as the activity's listener and then calls one of the getLocation
 * variants. The default onLocation clears that registration, so a fetch is one-shot unless it is
 * overridden. Calls from a non-fragment, or from a fragment without such a host, do nothing.
 */
package com.ut.eld

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.shared.PermissionHelper

interface LocationListenerFragment {

    /**
     * To register [LocationListenerFragment] location listener for [fetchLocation]
     */
    fun fetchLocation() {
        // Plain, non-geocoded fetch with no callback.
        registerAsLocationListener(this, this)
        (this as? Fragment)?.activity?.let { (it as? AbsLocationAwareActivity)?.getLocation() }
    }

    /**
     * To register [LocationListenerFragment] location listener for [fetchLocation]
     */
    fun fetchGeoCodedLocation() {
        registerAsLocationListener(this, this)
        (this as? Fragment)?.activity?.let { (it as? AbsLocationAwareActivity)?.getLocation(true) }
    }


    /**
     * To register [LocationListenerFragment] location listener for [fetchLocation]
     *
     * @param function - callback called when location is fetched
     *
     * @see [onLocation]
     */
    fun fetchLocation(function: (ELDLocation?) -> Unit) {
        // function runs after onLocation and may receive null.
        registerAsLocationListener(this, this)
        (this as? Fragment)?.activity?.let { (it as? AbsLocationAwareActivity)?.getLocation(false, function) }
    }

    @Deprecated("Use function")
    fun onLocation(location: ELDLocation?) {
        // Passing null unregisters the listener, so the activity stops toggling progress for it.
        registerAsLocationListener(this, null)
    }

    fun onStartedFetchingLocation() {

    }

    @SuppressLint("ServiceCast")
    fun isLocationAndPermissionsOk(): Boolean {
        return (this as? Fragment)?.let {
            // requireContext throws when the fragment is not attached, and a non-fragment
            // implementation always gets false.
            PermissionHelper.hasPermissions(it.requireContext()) && PermissionHelper.isLocationEnabled(it.requireContext())
        } ?: false
    }

    private fun registerAsLocationListener(fragment: LocationListenerFragment, listener: LocationListenerFragment?) {
        (fragment as? Fragment)?.activity?.let { (it as? AbsLocationAwareActivity)?.locationListenerFragment = listener }
    }
}
