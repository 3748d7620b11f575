package com.ut.eld.api.body;

import androidx.annotation.NonNull;

import com.ut.eld.api.MD5;
import com.ut.eld.shared.Logger;

import java.io.StringWriter;

import okhttp3.RequestBody;

import org.simpleframework.xml.core.Persister;

/**
 * A request of records written by Simple XML from their own annotations:
 * {@code <request><time/><item/>...</request>}. The checksum covers the salt, the time and the
 * XML.
 */
abstract class ItemsBody extends EldBody {

    ItemsBody(@NonNull String salt, @NonNull String time, @NonNull Object request) {
        try {
            StringWriter writer = new StringWriter();
            new Persister().write(request, writer);
            this.xmlString = writer.toString();
        } catch (Exception e) {
            Logger.e(TAG, "ItemsBody :: " + e);
            throw new IllegalStateException("ItemsBody :: request cannot be written as XML", e);
        }
        this.requestBody = createPOSTBody(getEncodedXmlString());
        this.checkSum = MD5.hash(salt + time + xmlString);
    }

    @NonNull
    @Override
    public String getCheckSum() {
        return checkSum;
    }

    @NonNull
    @Override
    public RequestBody getRequestBody() {
        return requestBody;
    }
}
