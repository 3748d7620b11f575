/*
 * Wraps adapter engine records in a Simple XML request holding the time and one item element per
 * record, in iteration order. ItemsBody then serializes it, encodes the POST body and hashes the
 * salt, time and XML.
 */
package com.ut.eld.api.body;

import androidx.annotation.NonNull;

import com.ut.eld.api.model.Telematic;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * telematics/post: engine data records read from the adapter; requestId is the request time.
 */
public class TelematicBody extends ItemsBody {

    @Root(name = REQUEST)
    static class Request {
        @Element(name = "time")
        String time;

        @ElementList(entry = ITEM, inline = true, required = false, type = Telematic.class)
        List<Telematic> items = new ArrayList<>();
    }

    public TelematicBody(@NonNull String requestId, @NonNull Iterable<Telematic> records) {
        // requestId is passed both as the checksum time and as the time element, so the two always
        // match.
        super("TELEMATIC_SALT_PLACEHOLDER", requestId, request(records, requestId));
    }

    private static Request request(Iterable<Telematic> records, String time) {
        Request request = new Request();
        request.time = time;
        for (Telematic record : records) {
            request.items.add(record);
        }
        return request;
    }
}
