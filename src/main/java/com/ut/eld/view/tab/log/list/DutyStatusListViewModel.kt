/*
 * Holds the day window read from the list screen's intent and exposes that window's events from
 * EldEventsRepo. init must run before transformedDutyStatuses is read, because the date fields are
 * lateinit and throw until set.
 */
package com.ut.eld.view.tab.log.list

import android.app.Application
import android.content.Intent
import androidx.lifecycle.LiveData
import com.ut.eld.api.model.EldEvent
import com.ut.eld.data.repository.EldEventsRepo
import com.ut.eld.shared.EldViewModel
import org.joda.time.DateTime

class DutyStatusListViewModel(application: Application) : EldViewModel(application) {
    lateinit var date: DateTime
    lateinit var dayStart: DateTime
    lateinit var dayEnd: DateTime
    var isToday = true

    /**
     * Each read calls the repository again with the window as epoch milliseconds.
     */
    val transformedDutyStatuses: LiveData<List<EldEvent>>
        get() = EldEventsRepo.getEventsLiveData(app, dayStart.millis, dayEnd.millis)

    fun init(intent: Intent) {
        date = intent.getSerializableExtra(DutyStatusListActivity.ARG_DATE) as DateTime
        dayStart = intent.getSerializableExtra(DutyStatusListActivity.ARG_DAY_START) as DateTime
        dayEnd = intent.getSerializableExtra(DutyStatusListActivity.ARG_DAY_END) as DateTime
        // The field starts as true, but a missing extra sets it to false.
        isToday = intent.getBooleanExtra(DutyStatusListActivity.ARG_IS_TODAY, false)
    }

}
