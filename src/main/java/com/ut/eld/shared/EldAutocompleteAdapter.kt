package com.ut.eld.shared

import android.content.Context
import android.widget.ArrayAdapter

/** Suggestions of an AutoCompleteTextView, those starting with the typed text; [addAll] fills it. */
class EldAutocompleteAdapter<T>(context: Context) :
    ArrayAdapter<T>(context, android.R.layout.simple_dropdown_item_1line, ArrayList<T>())
