/*
 * Opens a screen over one recorded duty status, lets the driver pick another type and change the
 * location and notes, and writes the change to the local events table. The status arrives as a
 * parcelable extra through either start function; the second one first reads the row by id on the
 * IO dispatcher and checks whether it is the newest event. Picks in the radio groups reach
 * selectedStatus through onDutyStatusSelected. Save finds the row by driver, time and old type,
 * updates it, marks it unsynced, invalidates that day's signatures, refreshes the current duty
 * event when it edits the last one, and syncs.
 */
package com.ut.eld.view.dutystatus.modify

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ut.eld.App
import com.ut.eld.EldEventType
import com.ut.eld.R
import com.ut.eld.api.model.EldEvent
import com.ut.eld.data.UserData
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Logger
import com.ut.eld.view.dutystatus.AbsEldToolbarActivity
import com.ut.eld.view.dutystatus.DutyStatusControls
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import hos.DayHos
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Edits one recorded duty status of a day: its type, location and notes. The edit is written to
 * the events table, marked for sync and sent with the next events sync.
 */
class ModifyDutyStatusActivity : AbsEldToolbarActivity(), DutyStatusControls {

    /**
     * A missing extra yields an empty EldEvent instead of a crash, and save then looks the row up
     * by that event's fields.
     */
    private val status: EldEvent by lazy { intent.getParcelableExtra<EldEvent>(ARG_STATUS) ?: EldEvent() }
    /**
     * Decides whether save also replaces UserData.currentDutyEvent with the edited row.
     */
    private val isLast: Boolean by lazy { intent.getBooleanExtra(ARG_IS_LAST, false) }
    private var selectedStatus = EldEventType.NA
    /**
     * Blocks a second tap on Save from starting another write while the coroutine in save runs.
     */
    private var isSaving = false

    /**
     * NA is reported as no preselection, so no type is handed over as already chosen.
     */
    override val preSelectedStatusFromIntentOrNull: EldEventType?
        get() = status.type.takeIf { it != EldEventType.NA }

    override val topView: RadioGroup? get() = findViewById(R.id.rgOffOn)
    override val bottomView: RadioGroup? get() = findViewById(R.id.rgDriving)

    override val isEditDrivingAllowed: Boolean
        get() = UserData.driver.`realmGet$isAllowEditDriving`()

    override fun onRequestLayout(): Int = R.layout.activity_modify_duty_status

    override fun onRequestToolbarTitle(): Int = R.string.edit_duty_status

    override fun onCreateActivity() {
        super.onCreateActivity()
        // Starts from the recorded type, so saving without touching the radio groups writes the
        // same type back.
        selectedStatus = status.type
        // The recorded time is shown in the home terminal zone, not in the device zone.
        findViewById<TextView>(R.id.tvStatusTime).text = status.dateTime
            .withZone(DateTimeUtil.getHomeTerminalTimeZone())
            .toString("E, MMM dd hh:mm:ss aa")
        findViewById<EditText>(R.id.etLocation).setText(status.location)
        findViewById<EditText>(R.id.etNotes).setText(status.notes)
        findViewById<TextView>(R.id.tvSave).setOnClickListener { save() }
        initialize()
    }

    override fun onDutyStatusSelected(dutyStatus: EldEventType) {
        selectedStatus = dutyStatus
    }

    private fun save() {
        // Both types are mapped because the row is found by the old type and written with the new
        // one; dutyStatus is null for types the table cannot hold.
        val oldType = status.type.dutyStatus
        val newType = selectedStatus.dutyStatus
        if (isSaving) return
        // Types the events table has no value for (Waiting) cannot be stored.
        if (oldType == null || newType == null) {
            Toast.makeText(this, R.string.status_not_saved, Toast.LENGTH_SHORT).show()
            return
        }
        // Set before the launch, so taps made while the write runs return at the check above.
        isSaving = true
        // The fields are read on the main thread before the work moves to IO.
        val location = findViewById<EditText>(R.id.etLocation).text.toString()
        val notes = findViewById<EditText>(R.id.etNotes).text.toString()
        val app = app
        lifecycleScope.launch {
            val isSaved = withContext(Dispatchers.IO) {
                val dao = app.database.eldEventsDao()
                // The row is matched by driver, recorded time and old type. With no match the IO
                // block ends with false, nothing is written and the toast is shown.
                val id = dao.findIdByTime(status.driverId, status.time, oldType) ?: return@withContext false
                app.eldEventsRepository.update(id, newType, status.coordinates, location, notes)
                // Marked unsynced after the update, so the sync at the end of this block sends the
                // edited row.
                dao.setNotSynced(id)
                // The edited day is to be certified again.
                app.signatureRepository.invalidateSignatures(
                    DateTime(status.time, DateTimeZone.UTC).withZone(DateTimeUtil.getHomeTerminalTimeZone()).toString("yyyy-MM-dd")
                )
                // Read again after the update, so the in-memory current status carries the new
                // type, location and notes.
                if (isLast) {
                    UserData.currentDutyEvent = app.eldEventsRepository.findById(id)
                }
                // This runs inside the IO block, so the screen closes only after the sync call
                // returns.
                app.eldEventsRepository.sync()
                true
            }
            Logger.d(TAG, "save :: ${status.type} -> $selectedStatus at ${status.dateTime}, saved $isSaved")
            // Cleared in both outcomes, so a failed save can be tried again.
            isSaving = false
            if (isSaved) {
                setResult(RESULT_OK)
                finish()
            } else {
                Toast.makeText(this@ModifyDutyStatusActivity, R.string.status_not_saved, Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        private const val TAG = "ModifyDutyStatusActivity"
        private const val ARG_STATUS = "ARG_STATUS"
        private const val ARG_IS_LAST = "ARG_IS_LAST"

        /**
         * [status] is the event to edit, [isLast] whether it is the driver's current status. The
         * day bounds ([date], [dayEnd]) are not needed while the start time stays as recorded.
         */
        @Suppress("UNUSED_PARAMETER")
        fun start(context: Context, date: DateTime, dayEnd: DateTime, status: EldEvent, isLast: Boolean) {
            val intent = Intent(context, ModifyDutyStatusActivity::class.java)
            intent.putExtra(ARG_STATUS, status)
            intent.putExtra(ARG_IS_LAST, isLast)
            context.startActivity(intent)
        }

        /**
         * Edits the status with the events table's [id] that ended at [endTime], listed on [day];
         * the status is read first. The screen opens over [context]'s lifecycle.
         */
        fun start(context: Context, day: DayHos, endTime: Long?, id: Long?) {
            val app = context.applicationContext as App
            // The coroutine needs a LifecycleOwner context; any other context, or a null id, opens
            // nothing.
            val owner = context as? LifecycleOwner ?: return
            id ?: return
            owner.lifecycleScope.launch {
                // The row and the newest event's id are read together on IO; isLast is true only
                // when the newest event is this row.
                val (entity, latestId) = withContext(Dispatchers.IO) {
                    app.database.eldEventsDao().findById(id) to app.eldEventsRepository.findLatest()?.id
                }
                // An id with no row opens nothing.
                entity ?: return@launch
                // With no end time the day's own end is used.
                val dayEnd = endTime?.let { DateTime(it, DateTimeZone.UTC) } ?: day.dayEnd()
                start(context, day.date(), dayEnd, EldEvent.of(entity), latestId == id)
            }
        }
    }
}
