package com.ut.eld.view.inspection.pdfinspection.offline

import android.graphics.Bitmap
import com.ut.eld.api.model.BaseEldEvent
import com.ut.eld.api.model.DVIR
import com.ut.eld.chart.ChartEvent
import com.ut.eld.view.chat.core.room.HosValues
import com.ut.eld.view.tab.profile.data.model.Odometer
import hos.DayHos
import org.joda.time.DateTime

/**
 * One day of the roadside-inspection report, section by section as OfflineReportAdapter shows it:
 * the day, the driver/vehicle label-value pairs, odometers, duty statuses and their chart, the
 * 7-day recap, DVIRs and the driver's signature.
 */
data class OfflineReport(
    val dateTime: DateTime,
    val driverInfos: List<Pair<String, String>>,
    val vehicleOdometers: List<Odometer>,
    val baseEldEvents: List<BaseEldEvent>,
    val timeChartEvents: List<ChartEvent>?,
    val hoses: List<DayHos>,
    val targetDateHos: HosValues?,
    val dvirs: List<DVIR>,
    val signature: Bitmap?,
)
