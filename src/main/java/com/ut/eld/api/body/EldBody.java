package com.ut.eld.api.body;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.api.EncodingUtil;

import okhttp3.RequestBody;

/**
 * Base of the request bodies built with DOM (XmlUtils): subclasses fill xmlString once and build
 * the request body and checksum from it.
 */
public abstract class EldBody {
    protected static final String TAG = "EldBody";
    public static final String REQUEST = "request";
    public static final String ITEM = "item";
    private static final int LOG_LIMIT = 1000;

    @NonNull
    protected String xmlString = "";
    @Nullable
    protected RequestBody requestBody;
    @NonNull
    protected String checkSum = "";

    protected boolean isXmlStringEmpty() {
        return xmlString.isEmpty();
    }

    @NonNull
    protected String getEncodedXmlString() {
        return EncodingUtil.encodeString(xmlString);
    }

    @NonNull
    protected RequestBody createPOSTBody(@NonNull String encodedXml) {
        return EncodingUtil.createPOSTBody(encodedXml);
    }

    /**
     * The XML for logs, cut after 1000 characters.
     */
    @NonNull
    public String getTruncatedXmlString() {
        return xmlString.length() > LOG_LIMIT ? xmlString.substring(0, LOG_LIMIT) + "..." : xmlString;
    }

    @NonNull
    public abstract String getCheckSum();

    @NonNull
    public abstract RequestBody getRequestBody();
}
