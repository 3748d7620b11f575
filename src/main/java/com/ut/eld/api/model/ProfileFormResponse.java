/*
 * Holds the server's reply to the profile form request. Every element is optional, so each getter
 * may return null and callers must check each part, including status, before using it.
 */
package com.ut.eld.api.model;

import androidx.annotation.Nullable;

import com.ut.eld.api.model.form.Suggestion;
import com.ut.eld.view.tab.profile.data.model.Profile;

import org.simpleframework.xml.Element;

/**
 * Profile form response
 */
public class ProfileFormResponse {

    @Element(name = "status", required = false)
    @Nullable
    private Status status;
    @Element(name = "SuggestionComment", required = false)
    @Nullable
    private String suggestionComment;
    @Element(name = "Suggestion", required = false)
    @Nullable
    private Suggestion suggestion;
    @Element(name = "Form", required = false)
    @Nullable
    private Profile form;

    @Nullable
    public Profile getForm() {
        return form;
    }

    @Nullable
    public Status getStatus() {
        return status;
    }

    @Nullable
    public Suggestion getSuggestion() {
        return suggestion;
    }

    @Nullable
    public String getSuggestionComment() {
        return suggestionComment;
    }
}
