package com.ut.eld

import androidx.core.widget.doAfterTextChanged
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Validation of a notes (remarks, annotation) field: an ELD annotation holds 4 to 60 characters.
 */
interface NotesFieldChecker {

    /**
     * Checks the field on every change and shows the error on [layout]; [onValidated] gets whether
     * the text is acceptable. With [doubleCheck] the length is checked while typing as well, else
     * only the upper limit is (the lower one is left to [isNotesOk]). With
     * [canBeAlphaNumericOnlyWithAllowedCharacters] only letters, digits, spaces and
     * [ALLOWED_NOTES_CHARACTERS] are accepted.
     */
    fun setupNotesFieldValidator(
        layout: TextInputLayout,
        notes: TextInputEditText,
        doubleCheck: Boolean = true,
        canBeAlphaNumericOnlyWithAllowedCharacters: Boolean = false,
        onValidated: ((Boolean) -> Unit)? = null,
    ) {
        notes.doAfterTextChanged { editable ->
            val text = editable?.toString()?.trim().orEmpty()
            val context = layout.context
            val error = when {
                text.length > MAX_NOTES_LENGTH -> context.getString(R.string.notes_too_long, MAX_NOTES_LENGTH)
                doubleCheck && text.isNotEmpty() && text.length < MIN_NOTES_LENGTH ->
                    context.getString(R.string.notes_too_short, MIN_NOTES_LENGTH)
                canBeAlphaNumericOnlyWithAllowedCharacters && !hasAllowedCharactersOnly(text) ->
                    context.getString(R.string.notes_invalid_characters, ALLOWED_NOTES_CHARACTERS)
                else -> null
            }
            layout.error = error
            onValidated?.invoke(error == null)
        }
    }

    /**
     * True when the trimmed notes hold [MIN_NOTES_LENGTH] to [MAX_NOTES_LENGTH] characters; else
     * the error is shown on [layout].
     */
    fun isNotesOk(layout: TextInputLayout, notes: TextInputEditText): Boolean {
        val length = notes.text?.toString()?.trim()?.length ?: 0
        val context = layout.context
        layout.error = when {
            length < MIN_NOTES_LENGTH -> context.getString(R.string.notes_too_short, MIN_NOTES_LENGTH)
            length > MAX_NOTES_LENGTH -> context.getString(R.string.notes_too_long, MAX_NOTES_LENGTH)
            else -> null
        }
        return layout.error == null
    }

    private fun hasAllowedCharactersOnly(text: String): Boolean =
        text.all { it.isLetterOrDigit() || it == ' ' || ALLOWED_NOTES_CHARACTERS.indexOf(it) >= 0 }

    companion object {
        const val MIN_NOTES_LENGTH = 4
        const val MAX_NOTES_LENGTH = 60
        const val ALLOWED_NOTES_CHARACTERS = ".,;:-_()#/"
    }
}
