/*
 * Holds the arguments for the change-status screen: a required event type and a flag that defaults
 * to false. They are carried in a Bundle under the keys "event_type" and "disable_pc_instantly".
 * fromBundle reads both keys and throws when the event type is absent, null, or of a class that is
 * neither Parcelable nor Serializable. toBundle writes the same two keys, so converting an object
 * to a Bundle and back gives an equal object.
 */
package com.ut.eld.view.dutystatus.create

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ut.eld.EldEventType
import java.io.Serializable

data class ChangeStatusFragmentArgs(val eventType: EldEventType, val disablePcInstantly: Boolean = false) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ChangeStatusFragmentArgs {
            // The class loader is set before any get call so that a Parcelable or Serializable
            // event type can be unmarshalled from the bundle.
            bundle.classLoader = ChangeStatusFragmentArgs::class.java.classLoader
            val __eventType : EldEventType?
            if (bundle.containsKey("event_type")) {
                // This tests the declared class EldEventType, not the stored value, so the result
                // is the same on every call.
                if (Parcelable::class.java.isAssignableFrom(EldEventType::class.java) || Serializable::class.java.isAssignableFrom(EldEventType::class.java)) {
                    __eventType = bundle.get("event_type") as EldEventType?
                    if (__eventType == null) {
                        throw IllegalArgumentException("Argument \"event_type\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(EldEventType::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"event_type\" is missing and does not have an android:defaultValue")
            }
            val __disablePcInstantly : Boolean
            // A missing key falls back to false, which matches the constructor default.
            if (bundle.containsKey("disable_pc_instantly")) {
                __disablePcInstantly = bundle.getBoolean("disable_pc_instantly")
            } else {
                __disablePcInstantly = false
            }
            return ChangeStatusFragmentArgs(__eventType, __disablePcInstantly)
        }
    }
    fun toBundle(): Bundle {
        val __result = Bundle()
        // When EldEventType is both Parcelable and Serializable, it is stored as a Parcelable.
        if (Parcelable::class.java.isAssignableFrom(EldEventType::class.java)) {
            __result.putParcelable("event_type", this.eventType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(EldEventType::class.java)) {
            __result.putSerializable("event_type", this.eventType as Serializable)
        } else {
            throw UnsupportedOperationException(EldEventType::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        __result.putBoolean("disable_pc_instantly", this.disablePcInstantly)
        return __result
    }
}
