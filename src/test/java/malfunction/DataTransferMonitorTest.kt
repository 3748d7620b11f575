package malfunction

import android.Manifest
import android.provider.Settings
import com.ut.eld.App
import com.ut.eld.FleetServerProcess
import com.ut.eld.R
import com.ut.eld.StartRun
import com.ut.eld.md.model.MdEventCode
import com.ut.eld.shared.Pref
import com.ut.eld.md.model.MdEventCode.DataTransferCompliance
import com.ut.eld.md.model.MdEventCode.DataTransferDiagnostic
import com.ut.eld.api.Resource
import com.ut.eld.api.body.SendOutputFileParam
import com.ut.eld.view.chat.core.network.RetrofitModule
import com.ut.eld.view.login.view.LoginActivity
import com.ut.eld.view.splash.view.SplashActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.joda.time.format.DateTimeFormat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/**
 * Data transfer: a failed transfer is a diagnostic (4), three failures in a row a malfunction (S), an
 * output file the server takes clears both; a week without a transfer is a diagnostic again.
 */
@RunWith(RobolectricTestRunner::class)
class DataTransferMonitorTest {

    private val app get() = RuntimeEnvironment.getApplication() as App

    @Test
    fun failedTransferIsDiagnostic_threeInARowMalfunction_aSentFileClearsBoth_aWeekWithoutIsDiagnosticAgain() {
        runBlocking(Dispatchers.IO) { app.database.clearAllTables() }
        FleetServerProcess().use { server ->
            app.apiUrlUseCase.url = server.url
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
            Settings.Global.putInt(app.contentResolver, Settings.Global.AUTO_TIME, 1)
            Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
            val run = StartRun().launch(SplashActivity::class.java)
            run.type(R.id.autocompleteUsrName, "jsmith")
            run.type(R.id.tedtUsrPass, "Haul2024!")
            run.click(R.id.btnConfirm)
            run.follow(90_000) { run.current !is LoginActivity }

            Pref.saveSelectedVehicleId("3") // the vehicle the confirm screen would select
            runBlocking<Unit>(Dispatchers.IO) {
                // the output file as the inspection screen sends it, its outcome handed to the monitor
                val send = {
                    val file = SendOutputFileParam(null, "", "", "0", "0", "")
                    app.dataTransferMonitorUseCase.monitorTransfer(
                        Resource.fromCall(RetrofitModule.eldApi.sendFMCSAReport(file.toRequestBody(), file.buildCheckSum())))
                    app.mdActiveEventsUseCase.activeCodes()
            }
            // the server setting pointing where nothing answers: every transfer fails
            app.apiUrlUseCase.url = "http://127.0.0.1:1"
            assertEquals(listOf(DataTransferDiagnostic), send())
            assertEquals(listOf(DataTransferDiagnostic), send())
            assertEquals(listOf(DataTransferCompliance, DataTransferDiagnostic), send())
            app.apiUrlUseCase.url = server.url
            assertEquals(emptyList<MdEventCode>(), send())

            // no further transfer: the periodic check logs the diagnostic once a week has passed
            val t0 = System.currentTimeMillis()
            val checkAt = { ms: Long ->
                app.timeUseCase.setServerDate(HTTP.print(t0 + ms))
                app.dataTransferMonitorUseCase.check()
                app.mdActiveEventsUseCase.activeCodes()
            }
            assertEquals(emptyList<MdEventCode>(), checkAt(7 * D - H))
            assertEquals(listOf(DataTransferDiagnostic), checkAt(7 * D + H))
            }
            assertEquals(true, server.state().contains("<fmcsatransfer"))
        }
    }

    private companion object {
        const val H = 60 * 60_000L
        const val D = 24 * H
        val HTTP = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withLocale(Locale.US).withZoneUTC()
    }
}
