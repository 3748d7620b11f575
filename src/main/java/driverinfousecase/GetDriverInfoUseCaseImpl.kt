/*
 * Refreshes the logged-in driver's record from the server on the IO dispatcher. It falls back to
 * the stored record when the network is down, the call fails or the answer is rejected. A newly
 * stored record's three permission flags are copied into the driver settings under the companion
 * keys, so settings readers see them without loading the record.
 */
package driverinfousecase

import android.content.Context
import com.ut.eld.NetworkStateObserver
import com.ut.eld.api.RetrofitManager
import com.ut.eld.shared.Validator
import com.ut.eld.view.Loggable
import driver.DriverInfo
import driverinfo.DriverInfoRepository
import driversettings.SettingsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class GetDriverInfoUseCaseImpl(
    context: Context,
    private val driverInfoRepository: DriverInfoRepository,
    private val settingsRepository: SettingsRepository,
    private val networkStateObserver: NetworkStateObserver,
) : GetDriverInfoUseCase, Loggable {

    @Suppress("unused")
    private val appContext: Context = context.applicationContext ?: context

    override fun getDriverInfo(): DriverInfo? = driverInfoRepository.getDriverInfo()

    override fun observeDriverInfo(): Flow<DriverInfo?> = driverInfoRepository.observeDriverInfo()

    override suspend fun refresh(): DriverInfo? = withContext(Dispatchers.IO) {
        if (networkStateObserver.isNetworkUnavailable()) return@withContext getDriverInfo()
        try {
            val response = RetrofitManager.getApi().getDriverInfo().execute()
            val body = response.body()
            // A reply counts only with an HTTP success code, a body and a status Validator
            // accepts; otherwise the code and status are logged and the stored record is returned.
            if (!response.isSuccessful || body == null || !Validator.isResponseStatusValid(body.status)) {
                logToFile("refresh: code ${response.code()}, status ${body?.status}")
                return@withContext getDriverInfo()
            }
            // save returns null when the body's driver id is negative; nothing is then copied to
            // settings.
            val stored = driverInfoRepository.save(body) ?: return@withContext getDriverInfo()
            settingsRepository.putBoolean(KEY_PERSONAL_CONVEYANCE, stored.isPersonalConveyanceAllowed)
            settingsRepository.putBoolean(KEY_YARD_MOVES, stored.isYardMovesAllowed)
            settingsRepository.putBoolean(KEY_HIDE_ODOMETERS, stored.isHideOdometersAndEngineHours)
            log("refresh: stored driver ${stored.id}")
            stored
        } catch (e: Exception) {
            logError("refresh", e)
            getDriverInfo()
        }
    }

    companion object {
        const val KEY_PERSONAL_CONVEYANCE = "driver_personal_conveyance_allowed"
        const val KEY_YARD_MOVES = "driver_yard_moves_allowed"
        const val KEY_HIDE_ODOMETERS = "driver_hide_odometers"
    }
}
