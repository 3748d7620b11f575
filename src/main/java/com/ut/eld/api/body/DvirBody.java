package com.ut.eld.api.body;

import androidx.annotation.NonNull;

import com.ut.eld.api.model.DVIR;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * dvir/report: the vehicle inspection reports not yet on the server. The answer lists their
 * server ids in the same order.
 */
public class DvirBody extends ItemsBody {

    @Root(name = REQUEST)
    static class Request {
        @Element(name = "time")
        String time;

        @ElementList(entry = ITEM, inline = true, required = false, type = DVIR.class)
        List<DVIR> items = new ArrayList<>();
    }

    public DvirBody(@NonNull Iterable<DVIR> dvirs, @NonNull String time) {
        super("DVIR_SALT_PLACEHOLDER", time, request(dvirs, time));
    }

    private static Request request(Iterable<DVIR> dvirs, String time) {
        Request request = new Request();
        request.time = time;
        for (DVIR dvir : dvirs) {
            request.items.add(dvir);
        }
        return request;
    }
}
