/*
 * Hosts one of several screens in a single activity. The static start functions build an intent
 * carrying a Screen value and an optional argument bundle from the fragment's newBundle. onInit
 * reads both back, sets the toolbar title and the save control's visibility from the Screen, and
 * puts the matching fragment into content_frame. A missing Screen, or one with no fragment,
 * finishes the activity. startSeeAll is different: it opens DutyStatusListActivity with a computed
 * day range.
 */
package com.ut.eld

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.view.AbsEldActivity
import com.ut.eld.view.claim.ClaimSuggestionFragment
import com.ut.eld.view.dutystatus.create.ChangeStatusFragment
import com.ut.eld.view.editRequests.claim.ClaimDrivingEventFragment
import com.ut.eld.view.editRequests.model.EditRequest
import com.ut.eld.view.settings.CreateDeviceRecordsFragment
import com.ut.eld.view.settings.CreateUnidentifiedDrivingFragment
import com.ut.eld.view.tab.log.list.DutyStatusListActivity
import duty.DutyStatus
import hos.DayHos
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

/**
 * Generic host of one screen fragment under a toolbar with a title and a save control. Which
 * fragment it shows is named by the starting intent.
 */
class SinglePaneActivity : AbsEldActivity<SinglePaneActivity.Binding>(Binding.Companion::inflate) {

    /**
     * The views of activity_single_pane.
     */
    class Binding private constructor(private val rootView: View) : ViewBinding {
        /**
         * These properties are non-null, so an id missing from the layout throws when the binding
         * is created.
         */
        val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)
        val save: TextView = rootView.findViewById(R.id.save)

        override fun getRoot(): View = rootView

        companion object {
            fun inflate(inflater: LayoutInflater): Binding =
                Binding(inflater.inflate(R.layout.activity_single_pane, null, false))
        }
    }

    /**
     * The enum travels in the intent as a Serializable, which stores the constant's name, so
     * renaming a constant breaks intents kept across restarts.
     */
    private enum class Screen(val titleRes: Int, val hasSave: Boolean) {
        ChangeStatus(R.string.change_status, true),
        CreateUnidentifiedDriving(R.string.create_unidentified_driving, false),
        CreateUnidentifiedDeviceRecord(R.string.create_device_records, false),
        IosixDiagnostics(R.string.iosix_diagnostics, false),
        ClaimDrivingEvent(R.string.log_edit_requests, false),
        ClaimSuggestion(R.string.log_edit_requests, false),
    }

    override fun onInit() {
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        // The safe cast turns a missing or foreign extra into null instead of throwing.
        val screen = intent.getSerializableExtra(ARG_SCREEN) as? Screen
        if (screen == null) {
            log("onInit :: no screen to show")
            finish()
            return
        }
        // The title and save visibility are set on every creation, unlike the fragment below.
        setToolbarTitle(getString(screen.titleRes))
        binding.save.visibility = if (screen.hasSave) View.VISIBLE else View.GONE
        // After a re-creation the fragment manager restores the fragment itself.
        if (supportFragmentManager.findFragmentById(R.id.content_frame) == null) {
            // createFragment returns null only for IosixDiagnostics.
            val fragment = createFragment(screen)
            if (fragment == null) {
                log("onInit :: no fragment for $screen")
                // A caller that started this for a result learns that no screen ran.
                setResult(Activity.RESULT_CANCELED)
                finish()
                return
            }
            // The Context extension finds this activity through the context chain and replaces
            // content_frame without a back stack entry, so Back finishes the activity.
            loadFragment(fragment, false)
        }
    }

    private fun createFragment(screen: Screen): Fragment? = when (screen) {
        // A missing bundle becomes an empty one; how the fragment treats empty arguments is up to
        // the fragment.
        Screen.ChangeStatus -> ChangeStatusFragment.newInstance(intent.getBundleExtra(ARG_FRAGMENT_ARGS) ?: Bundle())
        Screen.CreateUnidentifiedDriving -> CreateUnidentifiedDrivingFragment()
        Screen.CreateUnidentifiedDeviceRecord -> CreateDeviceRecordsFragment()
        // No IOSiX diagnostics screen is part of this program.
        Screen.IosixDiagnostics -> null
        Screen.ClaimDrivingEvent -> ClaimDrivingEventFragment.newInstance(intent.getBundleExtra(ARG_FRAGMENT_ARGS) ?: Bundle())
        Screen.ClaimSuggestion -> ClaimSuggestionFragment.newInstance(intent.getBundleExtra(ARG_FRAGMENT_ARGS) ?: Bundle())
    }

    /**
     * The host's save control, which a hosted form uses as its own.
     */
    fun getSave(): View = binding.save

    companion object {
        private const val ARG_SCREEN = "ARG_SCREEN"
        private const val ARG_FRAGMENT_ARGS = "ARG_FRAGMENT_ARGS"
        /**
         * This must match the format of DayHos.date, or parseDateTime throws.
         */
        private const val DAY_PATTERN = "yyyy-MM-dd"

        private fun intent(context: Context, screen: Screen, args: Bundle? = null) =
            Intent(context, SinglePaneActivity::class.java).apply {
                putExtra(ARG_SCREEN, screen)
                // With no args nothing is put, so getBundleExtra returns null in createFragment.
                args?.let { putExtra(ARG_FRAGMENT_ARGS, it) }
            }

        @JvmStatic
        @JvmOverloads
        fun startChangeStatus(fragment: Fragment, type: DutyStatus, disablePc: Boolean = false) {
            fragment.startActivity(
                intent(fragment.requireContext(), Screen.ChangeStatus, ChangeStatusFragment.newBundle(type, disablePc))
            )
        }

        @JvmStatic
        @JvmOverloads
        fun startChangeStatus(activity: Activity, type: DutyStatus, disablePc: Boolean = false) {
            activity.startActivity(
                intent(activity, Screen.ChangeStatus, ChangeStatusFragment.newBundle(type, disablePc))
            )
        }

        @JvmStatic
        fun startChangeStatus(activity: Activity, type: EldEventType, disablePc: Boolean) {
            // The event type is first mapped to a DutyStatus by dutyStatusOf.
            startChangeStatus(activity, dutyStatusOf(type), disablePc)
        }

        /**
         * Opens the list of all duty statuses of [day] (a home-terminal yyyy-MM-dd day).
         */
        @JvmStatic
        fun startSeeAll(context: Context, day: DayHos) {
            // The day is parsed in the home terminal zone. For a zone at UTC-6, dayStart is 06:00
            // UTC and dayEnd is 06:00 UTC the next day.
            val zone = DateTimeUtil.getHomeTerminalTimeZone()
            val date: DateTime = DateTimeFormat.forPattern(DAY_PATTERN).withZone(zone)
                .parseDateTime(day.date)
                .withTimeAtStartOfDay()
            // withZone keeps the instant and changes only the zone the value is expressed in.
            val dayStart = date.withZone(DateTimeZone.UTC)
            // The next day's start is computed rather than adding 24 hours, so a daylight-saving
            // change day spans 23 or 25 hours.
            val dayEnd = date.plusDays(1).withTimeAtStartOfDay().withZone(DateTimeZone.UTC)
            // DateTime equality compares both the instant and the zone. Both sides are in the home
            // terminal zone, so this is true only for the current home-terminal day.
            val isToday = DateTime.now(zone).withTimeAtStartOfDay() == date
            context.startActivity(Intent(context, DutyStatusListActivity::class.java).apply {
                putExtra(DutyStatusListActivity.ARG_DATE, date)
                putExtra(DutyStatusListActivity.ARG_DAY_START, dayStart)
                putExtra(DutyStatusListActivity.ARG_DAY_END, dayEnd)
                putExtra(DutyStatusListActivity.ARG_IS_TODAY, isToday)
            })
        }

        @JvmStatic
        fun startCreateUnidentifiedDriving(context: Context) {
            context.startActivity(intent(context, Screen.CreateUnidentifiedDriving))
        }

        @JvmStatic
        fun startCreateUnidentifiedDeviceRecord(context: Context) {
            context.startActivity(intent(context, Screen.CreateUnidentifiedDeviceRecord))
        }

        /** Opens the edit request: the driving to claim, or the day's suggested edits. */
        @JvmStatic
        fun startEditRequest(context: Context, request: EditRequest) {
            // The when covers both request kinds; a Suggestion passes on only its suggestion's
            // date.
            context.startActivity(when (request) {
                is EditRequest.Driving -> intent(context, Screen.ClaimDrivingEvent, ClaimDrivingEventFragment.newBundle(request))
                is EditRequest.Suggestion ->
                    intent(context, Screen.ClaimSuggestion, ClaimSuggestionFragment.newBundle(request.suggestion.date))
            })
        }

        /**
         * Starting this intent shows no screen: onInit finds no fragment for IosixDiagnostics,
         * sets RESULT_CANCELED and finishes.
         */
        @JvmStatic
        fun getIosixDiagnosticsIntent(context: Context): Intent = intent(context, Screen.IosixDiagnostics)

        /**
         * Any event type not listed opens the form as plain on duty.
         */
        private fun dutyStatusOf(type: EldEventType): DutyStatus = when (type) {
            EldEventType.OffDuty -> DutyStatus.DutyOff
            EldEventType.PersonalConveyance -> DutyStatus.DutyOffPersonalConveyance
            EldEventType.Sleeper -> DutyStatus.DutySleeper
            EldEventType.YardMoves -> DutyStatus.DutyOnYardMoves
            EldEventType.Driving -> DutyStatus.DutyDriving
            else -> DutyStatus.DutyOn
        }
    }
}
