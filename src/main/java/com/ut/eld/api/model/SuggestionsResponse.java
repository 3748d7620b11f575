package com.ut.eld.api.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Response with suggestion dates
 */
public class SuggestionsResponse {

    @Element(name = "status")
    @Nullable
    private Status status;
    @SuppressWarnings("all")
    @ElementList(name = "list", required = false) //List is represented as <list><item></item></list>
    @NonNull
    private List<String> suggestions = new ArrayList<>();
    /**
     * Suggestion wrapper with string date elements converted to suggestion date elements
     */
    @Nullable
    private SuggestionWrapper suggestionWrapper = new SuggestionWrapper();

    /**
     * Fill the wrapper with suggestion dates built from the string suggestions
     */
    private void fillSuggestionsList() {
        List<SuggestionDate> suggestions = new ArrayList<>(0);
        SuggestionDate suggestionDate;
        for (String suggestion : this.suggestions) {
            suggestionDate = new SuggestionDate();
            suggestionDate.setSuggestionDate(suggestion);
            suggestions.add(suggestionDate);
        }
        suggestionWrapper.setSuggestionList(suggestions);
    }

    @Nullable
    public Status getStatus() {
        return status;
    }

    @Nullable
    public SuggestionWrapper getSuggestionWrapper() {
        fillSuggestionsList();
        return suggestionWrapper;
    }
}
