/*
 * Supplies the two navigation actions that leave the inspection module screen: one to the
 * seven-day inspection and one to send-logs. Each is an ActionOnlyNavDirections that carries only
 * the action id. The private constructor leaves the companion object as the only way to get them.
 */
package com.ut.eld.view.inspection

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ut.eld.R

class InspectionModuleFragmentDirections private constructor() {
    companion object {
        fun actionInspectionModuleFragmentToInspection7DaysFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_inspectionModuleFragment_to_inspection7DaysFragment)
        }

        fun actionInspectionModuleFragmentToSendLogsFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_inspectionModuleFragment_to_sendLogsFragment)
        }
    }
}
