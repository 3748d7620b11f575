package com.ut.eld.api.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Wrapper for suggestion dates, wraps item tags within list
 * In order to represent: list->item->Date
 */
@Root(name = "list")
public class SuggestionWrapper {

    @ElementList(inline = true, required = false)
    @NonNull
    private List<SuggestionDate> suggestionList = new ArrayList<>(0);

    @NonNull
    public List<SuggestionDate> getSuggestionList() {
        return suggestionList;
    }

    public void setSuggestionList(@NonNull List<SuggestionDate> suggestionList) {
        this.suggestionList = suggestionList;
    }
}
