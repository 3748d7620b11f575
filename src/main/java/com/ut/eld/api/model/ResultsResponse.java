/*
 * Maps a server answer holding a required status element and an optional list of string items.
 */
package com.ut.eld.api.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class ResultsResponse {
    @Element(name = "status")
    private Status status;

    /**
     * Each item entry inside items becomes one string.
     */
    @ElementList(name = "items", entry = "item", required = false)
    public List<String> results = new ArrayList<>();

    public Status getStatus() {
        return this.status;
    }
}
