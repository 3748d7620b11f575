/*
 * Builds the navigation action from the driving screen to the change-status screen. It packs an
 * event type and a flag into a Bundle under "event_type" and "disable_pc_instantly". The private
 * constructors leave the companion factory as the only way to create the action.
 */
package com.ut.eld.view.driving.view

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.ut.eld.EldEventType
import com.ut.eld.R

import java.io.Serializable

class DrivingFragmentDirections private constructor() {
  companion object {
    /**
     * disablePcInstantly defaults to false when omitted.
     */
    fun actionDrivingFragmentToChangeStatusFragment(eventType: EldEventType, disablePcInstantly: Boolean = false):
        NavDirections = ActionDrivingFragmentToChangeStatusFragment(eventType, disablePcInstantly)
  }

  private data class ActionDrivingFragmentToChangeStatusFragment(
    val eventType: EldEventType,
    val disablePcInstantly: Boolean
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_drivingFragment_to_changeStatusFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // Picks the Bundle method at runtime from the interfaces of the type; Parcelable is checked
      // first, and an enum class implements Serializable, so it would take the second branch.
      if (Parcelable::class.java.isAssignableFrom(EldEventType::class.java)) {
        result.putParcelable("event_type", this.eventType as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(EldEventType::class.java)) {
        result.putSerializable("event_type", this.eventType as Serializable)
      } else {
        // Reached only if the type is neither, so getArguments fails instead of returning a bundle
        // without the event type.
        throw UnsupportedOperationException(EldEventType::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      result.putBoolean("disable_pc_instantly", this.disablePcInstantly)
      return result
    }
  }
}
