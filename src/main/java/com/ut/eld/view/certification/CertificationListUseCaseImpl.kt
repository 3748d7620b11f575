/*
 * Keeps the uncertified day keys of the last eight home-zone days in a state flow. refresh and
 * certify launch in the given scope, and each ends by replacing the whole list with a fresh read,
 * so collectors see the change only after it.
 */
package com.ut.eld.view.certification

import com.ut.eld.api.model.signature.Signature
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.view.Loggable
import com.ut.eld.view.tab.signredesign.SignatureRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Work runs in [scope] (an IO scope of the screen). */
class CertificationListUseCaseImpl(
    private val signatureRepository: SignatureRepository,
    private val scope: CoroutineScope,
) : CertificationListUseCase, Loggable {

    private val dates = MutableStateFlow<List<String>>(emptyList())

    override val uncertifiedDates: StateFlow<List<String>> = dates.asStateFlow()

    override fun refresh() {
        scope.launch { dates.value = load() }
    }

    override fun certify(dateKeys: List<String>, signature: Signature) {
        scope.launch {
            dateKeys.forEach { signatureRepository.saveSignature(it, signature) }
            log("certified $dateKeys")
            dates.value = load()
        }
    }

    private fun load(): List<String> {
        val today = DateTimeUtil.homeTimeNow()
        // Going back DAYS - 1 = 7 days from today gives an eight-day window; yyyy-MM-dd keys sort
        // as text in date order, so sortedDescending puts the newest first.
        val from = today.minusDays(CertificationListUseCase.DAYS - 1).toString(DATE_KEY)
        return signatureRepository.uncertifiedDates(from, today.toString(DATE_KEY)).sortedDescending()
    }

    private companion object {
        const val DATE_KEY = "yyyy-MM-dd"
    }
}
