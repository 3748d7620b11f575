/*
 * Holds the state for a screen that loads a suggestion PDF for one date and sends the user's
 * accept or reject decision. Each request passes a LiveData owned here to ItemsToClaimRepository,
 * and the repository fills it. dateKey must be set before getPdf or setSuggestionStatus, because
 * both send its current value. Two bitmaps are kept for the view and freed by clear().
 */
package com.ut.eld.view.claim

import android.app.Application
import android.graphics.Bitmap

import androidx.lifecycle.MutableLiveData

import com.ut.eld.api.Resource
import com.ut.eld.api.body.BaseEldResponse
import com.ut.eld.api.body.SuggestionPdfResponse
import com.ut.eld.data.repository.ItemsToClaimRepository
import com.ut.eld.shared.EldViewModel

class SuggestionViewModel(app: Application) : EldViewModel(app) {

    val pdfLiveData = MutableLiveData<Resource<SuggestionPdfResponse>>()
    var originalPdfBitmap: Bitmap? = null
    var suggestedPdfBitmap: Bitmap? = null

    private val suggestionStatusLiveData = MutableLiveData<Resource<BaseEldResponse>>()

    /**
     * Empty until a caller sets it; both requests send whatever value it holds at call time.
     */
    var dateKey: String = ""

    /**
     * Recycles each bitmap and nulls the field, so any reference taken earlier must not be drawn
     * afterwards.
     */
    fun clear() {
        originalPdfBitmap?.recycle()
        originalPdfBitmap = null

        suggestedPdfBitmap?.recycle()
        suggestedPdfBitmap = null
    }

    /**
     * Every call reuses pdfLiveData, so observers receive the results of all fetches on one
     * stream.
     */
    fun getPdf(): MutableLiveData<Resource<SuggestionPdfResponse>> {
        ItemsToClaimRepository.getSuggestionsPdf(dateKey, pdfLiveData)
        return pdfLiveData
    }

    fun setSuggestionStatus(accept: Boolean): MutableLiveData<Resource<BaseEldResponse>> {
        ItemsToClaimRepository.claim(
            database,
            accept,
            dateKey,
            suggestionStatusLiveData
        )
        return suggestionStatusLiveData
    }

}
