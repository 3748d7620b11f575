package com.ut.eld.view.certification

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import com.ut.eld.shared.EldViewModel
import org.joda.time.LocalDate

/**
 * Walks the days to certify again (the app's DatesToBeReCertifiedUseCase), the dialog's own date
 * first. A day put off with "Not ready" is asked for again the next time; a signed one leaves the
 * list once its certification is stored.
 */
class CertificationRequiredDialogViewModel(
    application: Application,
    savedStateHandle: SavedStateHandle,
) : EldViewModel(application) {

    sealed class State {
        data class Date(val dateSelected: String, val dateFormatted: String) : State()
        object Empty : State()
    }

    private val firstDate: String? = savedStateHandle["ARG_DATE"]
    private val handled = mutableSetOf<String>()
    private var current: String? = null
    private val state = MutableLiveData<State>()

    val stateObservable: LiveData<State> = state

    fun checkHasNextDate() {
        val dates = app.getDatesToBeReCertifiedUseCase().dates() - handled
        current = firstDate?.takeIf { it in dates } ?: dates.minOrNull()
        state.value = current?.let { State.Date(it, LocalDate.parse(it).toString(DATE_FORMAT)) } ?: State.Empty
    }

    fun moveToNextDate() {
        clearCurrentDate()
        checkHasNextDate()
    }

    /** The shown day is answered: it is not shown again by this dialog. */
    fun clearCurrentDate() {
        current?.let { handled += it }
        current = null
    }

    private companion object {
        const val DATE_FORMAT = "EEE, MMM dd, yyyy"
    }
}
