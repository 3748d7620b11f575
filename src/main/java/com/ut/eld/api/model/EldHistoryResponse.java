/*
 * Parses a history response whose optional <days> list fills historyDayList; strict = false lets
 * elements that match no field be skipped.
 */
package com.ut.eld.api.model;

import com.ut.eld.api.body.BaseEldResponse;

import io.realm.RealmList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class EldHistoryResponse extends BaseEldResponse {
    @ElementList(name = "days", entry = "item", required = false)
    public RealmList<HistoryDay> historyDayList = new RealmList<>();
}
