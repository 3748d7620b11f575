/*
 * Publishes the progress of a vehicle confirmation through a StateFlow that starts at Idle.
 * confirmVehicle sets Loading, runs confirm on the IO dispatcher and stores the state confirm
 * returns, or an Error built from any thrown exception. confirm checks the clock, then the
 * network, then makes a blocking server call. Only a successful, valid answer leads to writing the
 * vehicle into Pref, ApplicationStatePreferences and today's profile, and then to reloading
 * history and recalculating HOS, in that order.
 */
package com.ut.eld.view.vehicle.data.model

import com.ut.eld.NetworkStateObserver
import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.body.ConfirmVehicleBody
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Pref
import com.ut.eld.shared.Validator
import com.ut.eld.view.Loggable
import com.ut.eld.view.start.time.VerifyTimeUseCase
import com.ut.eld.view.tab.profile.data.model.DbProfileVehicle
import com.ut.eld.view.tab.profile.view.ProfileRepository
import com.ut.eld.view.tab.signredesign.SignatureRepository
import app.event.EventRepository
import eventsusecase.LogEldEventUseCase
import history.HistoryRepository
import hos.HosCalculatorManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import malfunction.EldConnectionStateRepository
import malfunction.EldDataUseCase
import preferences.ApplicationStatePreferences
import sessiondata.SessionDataUseCase
import time.TimeNowUseCase
import vehicle.Vehicle

/**
 * Confirms the vehicle for the shift: the clock must be right, the server must take the vehicle
 * (vehicle/confirm); then the session and today's form carry it, and the driver's history is
 * loaded again and HOS recalculated.
 */
class ConfirmVehicleUseCaseImpl(
    @Suppress("unused") private val eldDataUseCase: EldDataUseCase,
    @Suppress("unused") private val signatureRepository: SignatureRepository,
    private val profileRepository: ProfileRepository,
    private val sessionDataUseCase: SessionDataUseCase,
    @Suppress("unused") private val logEldEventUseCase: LogEldEventUseCase,
    private val hosCalculatorManager: HosCalculatorManager,
    @Suppress("unused") private val eventRepository: EventRepository,
    private val historyRepository: HistoryRepository,
    private val applicationStatePreferences: ApplicationStatePreferences,
    private val timeUseCase: TimeNowUseCase,
    @Suppress("unused") private val eldConnectionStateRepository: EldConnectionStateRepository,
    private val verifyTimeUseCase: VerifyTimeUseCase,
    private val networkStateObserver: NetworkStateObserver,
) : ConfirmVehicleUseCase, Loggable {

    /**
     * Written only by confirmVehicle; holds the last outcome until the next call.
     */
    private val state = MutableStateFlow<ConfirmVehicleState>(ConfirmVehicleState.Idle)

    override val confirmVehicleFlow: StateFlow<ConfirmVehicleState> = state.asStateFlow()

    /**
     * Loading is set before the switch to IO, and the result is assigned after withContext
     * returns. A StateFlow keeps only the latest value, so a slow collector may see the final
     * state without ever seeing Loading.
     */
    override suspend fun confirmVehicle(vehicle: Vehicle) {
        state.value = ConfirmVehicleState.Loading
        state.value = withContext(Dispatchers.IO) {
            try {
                confirm(vehicle)
            } catch (e: Exception) {
                logError("confirmVehicle ${vehicle.id}", e)
                // A null exception message becomes "", so reason is never null.
                ConfirmVehicleState.Error(e.message.orEmpty())
            }
        }
    }

    private suspend fun confirm(vehicle: Vehicle): ConfirmVehicleState {
        // The clock is checked before the network, so a wrong clock is reported even when offline.
        val time = verifyTimeUseCase.verify()
        if (time is VerifyTimeUseCase.Result.Invalid) return ConfirmVehicleState.InvalidTime(time.diffMs)
        if (networkStateObserver.isNetworkUnavailable()) return ConfirmVehicleState.NoNetwork

        val body = ConfirmVehicleBody(vehicle.id.toString())
        // execute() runs the call synchronously on the IO thread; a thrown network error reaches
        // the catch in confirmVehicle.
        val response = RetrofitManager.getApi().confirmVehicle(body.requestBody, body.checkSum).execute()
        // body() is null for an unsuccessful response, which leaves status null and the Error
        // reason "".
        val status = response.body()?.status
        logToFile("confirm ${vehicle.id} (${vehicle.name}): code ${response.code()}, status $status")
        if (!response.isSuccessful || !Validator.isResponseStatusValid(status)) {
            return ConfirmVehicleState.Error(status?.toString().orEmpty())
        }

        // Nothing is stored unless the server accepted the vehicle, so a rejection leaves the
        // previous selection in place.
        Pref.saveSelectedVehicleId(vehicle.id.toString())
        Pref.saveVehicleName(vehicle.name)
        Pref.saveSelectedVin(vehicle.vin)
        Pref.setIsTelematicsEnabled(vehicle.isTelematicsEnabled)
        applicationStatePreferences.confirmedVehicleId = vehicle.id
        applicationStatePreferences.isVehicleConfirmed = true

        // The date is taken in the home terminal's zone, so near midnight it can differ from the
        // device's local date.
        val today = timeUseCase.now().withZone(DateTimeUtil.getHomeTerminalTimeZone())
            .toString("yyyy-MM-dd")
        profileRepository.addVehicle(today, DbProfileVehicle(vehicle.id, vehicle.name, vehicle.vin))

        // A failed reload is only logged; confirmation still returns Success.
        if (!historyRepository.reload()) logToFile("history reload failed for driver ${sessionDataUseCase.driverId()}")
        // Runs after the reload so the recalculation sees the refreshed history.
        hosCalculatorManager.recalculate(timeUseCase.now())
        return ConfirmVehicleState.Success(vehicle)
    }
}
