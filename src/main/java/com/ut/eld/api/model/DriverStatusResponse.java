/*
 * Maps a status response into an optional <items> list of <item> entries and a <status> element.
 * statusItems starts empty, so it is never null when the list is absent.
 */
package com.ut.eld.api.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class DriverStatusResponse {
    @ElementList(name = "items", entry = "item", required = false)
    @NonNull
    public List<StatusItem> statusItems = new ArrayList<>();

    @Element(name = "status")
    @Nullable
    public Status status;
}
