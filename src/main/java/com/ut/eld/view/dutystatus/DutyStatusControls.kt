/*
 * Makes two radio groups of duty-status buttons act as one choice: the top group has id rgOffOn
 * and the other is treated as the bottom group. The implementer supplies the groups and flags,
 * then calls initialize. That call attaches listeners, hides groups or buttons depending on
 * driving-edit rules and the preselected status, and checks that status. Checking a button in one
 * group clears the other group. The checked button then gets a click listener that maps its view
 * id to an EldEventType and passes it to onDutyStatusSelected. Code that changes the checks itself
 * detaches the change listeners first, so it does not set off the listener again.
 */
package com.ut.eld.view.dutystatus

import android.view.View
import android.widget.RadioGroup

import androidx.annotation.IdRes

import com.ut.eld.EldEventType
import com.ut.eld.R
import com.ut.eld.data.UserData
import com.ut.eld.gone
import com.ut.eld.setIsVisible
import com.ut.eld.shared.Logger
import com.ut.eld.shared.Pref
import com.ut.eld.view.dutystatus.modify.ModifyDutyStatusActivity

@Deprecated(message = "Use DutyStatusControlsView")
interface DutyStatusControls : RadioGroup.OnCheckedChangeListener {

    fun onDutyStatusSelected(dutyStatus: EldEventType)
    val preSelectedStatusFromIntentOrNull : EldEventType?

    val topView : RadioGroup?
    val bottomView : RadioGroup?

    val isEditDrivingAllowed: Boolean

    fun initialize() {
        val preSelectedStatus = preSelectedStatusFromIntentOrNull
        topView?.setOnCheckedChangeListener (this)
        bottomView?.setOnCheckedChangeListener (this)

        // A null preselection counts as not driving.
        val isStatusUnderModificationDriving = preSelectedStatus?.isDriving == true

        // With driving edits disallowed, a driving-type preselection hides the top group and
        // leaves the bottom one. Any other status hides the bottom group. Under AOBRD, the
        // yard-move and personal-conveyance buttons also follow the driver's flags.
        if (!isEditDrivingAllowed) {
            if (isStatusUnderModificationDriving) {
                // Hide top group
                topView?.gone()
                if (Pref.isAOBRD()) {
                    bottomView?.apply {
                        findViewById<View>(R.id.rbOnDutyYm)?.let {
                            it.setIsVisible(UserData.driver.isYardMoves)
                        }
                        findViewById<View>(R.id.rbOffDutyPc)?.let {
                            it.setIsVisible(UserData.driver.isPersonalConveyance)
                        }
                    }
                }
            } else {
                bottomView?.gone()
            }
        }

        // In ModifyDutyStatusActivity outside AOBRD, a driving-type preselection keeps only its
        // own bottom button. For example, PersonalConveyance hides rbDriving and rbOnDutyYm.
        when (this) {
            is ModifyDutyStatusActivity -> {
                if (!Pref.isAOBRD()) {
                    when (preSelectedStatus) {
                        EldEventType.Driving -> {
                            showButtonUnderId(R.id.rbDriving)
                        }
                        EldEventType.PersonalConveyance -> {
                            showButtonUnderId(R.id.rbOffDutyPc)
                        }
                        EldEventType.YardMoves -> {
                            showButtonUnderId(R.id.rbOnDutyYm)
                        }
                        else -> {}
                    }
                }
            }
        }

        // Preselection runs last, so the visibility rules above are already applied when the
        // button is checked.
        preSelectedStatus?.let { selectStatus(it) }
        log("initControls :: done, isEditDrivingAllowed -> $isEditDrivingAllowed, isStatusUnderModificationDriving -> $isStatusUnderModificationDriving")
    }

    // Click change listener

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Clear another group only to prevent from being selected a few buttons at once
        if (group != null) {
            // Any group id other than rgOffOn is treated as the bottom group, so the top group is
            // cleared.
            when (group.id) {
                R.id.rgOffOn -> clearRgCheck(bottomView)
                else -> clearRgCheck(topView)
            }
        }
        setGroupCheckedBtnClick(group)
    }

    private fun setGroupCheckedBtnClick(group: RadioGroup?) {
        if (group != null) {
            group.findViewById<View>(group.checkedRadioButtonId)?.setOnClickListener(null)
            val checkedBtn = group.findViewById<View>(group.checkedRadioButtonId)
            checkedBtn?.setOnClickListener {
                log("CLICK, id ${it.id}")
                // A button with no id (-1) reports nothing.
                if (it.id != -1) {
                    val dutyStatus = determineDutyStatus(it.id)
                    onDutyStatusSelected(dutyStatus)
                    log("selected -> $dutyStatus")
                }
            }
        }
    }

    /**
     * The listener is detached because clearCheck itself raises a checked-change with -1, which
     * would otherwise clear the opposite group in turn. It is reattached even when nothing was
     * checked.
     */
    fun clearRgCheck(rg: RadioGroup?) {
        rg?.let { it ->
            it.setOnCheckedChangeListener(null)
            if (it.checkedRadioButtonId != -1) {
                it.clearCheck()
                log("clearRgCheck :: done")
            }
            it.setOnCheckedChangeListener(this)
        }
    }

    /**
     * The id goes to both groups because the button may sit in either. Statuses with no button,
     * such as NA, map to -1 and change nothing.
     */
    fun selectStatus(dutyStatus: EldEventType) {
        val rbId = determineDutyStatusRbId(dutyStatus)
        log("selectStatus $rbId")
        if (rbId != -1) {
            // Detach listeners so that checking the button doesn't trigger onCheckedChanged
            topView?.setOnCheckedChangeListener(null)
            bottomView?.setOnCheckedChangeListener(null)
            topView?.check(rbId)
            bottomView?.check(rbId)
            setGroupCheckedBtnClick(topView)
            setGroupCheckedBtnClick(bottomView)
            topView?.setOnCheckedChangeListener(this)
            bottomView?.setOnCheckedChangeListener(this)
        }
    }

    /**
     * Hides the other buttons in the bottom group's Driving, PC and YM set; buttons outside that
     * set stay as they were.
     */
    private fun showButtonUnderId(@IdRes id: Int) {
        bottomView?.apply {
            for (rid in arrayOf(R.id.rbDriving, R.id.rbOffDutyPc, R.id.rbOnDutyYm)) {
                if (rid != id) {
                    findViewById<View>(rid)?.gone()
                }
            }
        }
    }

    /**
     * Inverse of determineDutyStatusRbId for the seven mapped statuses; any other id yields NA.
     */
    fun determineDutyStatus(@IdRes rgId: Int): EldEventType =
        when (rgId){
            R.id.rbOffDuty -> EldEventType.OffDuty
            R.id.rbOnDuty -> EldEventType.OnDuty
            R.id.rbOnDutyYm -> EldEventType.YardMoves
            R.id.rbWaiting -> EldEventType.Waiting
            R.id.rbSleeper -> EldEventType.Sleeper
            R.id.rbDriving -> EldEventType.Driving
            R.id.rbOffDutyPc -> EldEventType.PersonalConveyance
            else -> EldEventType.NA
        }

    private fun determineDutyStatusRbId(dutyStatus: EldEventType) =
        when (dutyStatus){
            EldEventType.OffDuty -> R.id.rbOffDuty
            EldEventType.OnDuty -> R.id.rbOnDuty
            EldEventType.YardMoves -> R.id.rbOnDutyYm
            EldEventType.Waiting -> R.id.rbWaiting
            EldEventType.Sleeper-> R.id.rbSleeper
            EldEventType.Driving -> R.id.rbDriving
            EldEventType.PersonalConveyance -> R.id.rbOffDutyPc
            else -> -1
        }

    /**
     * Every message shares one tag and the [CHANGE_STATUS] prefix, so status-change traces can be
     * filtered together.
     */
    private fun log(msg: String) {
        Logger.d("DutyStatusControls", "[CHANGE_STATUS] :: $msg")
    }

}
