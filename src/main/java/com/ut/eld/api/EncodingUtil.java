package com.ut.eld.api;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Request bodies travel as one unnamed form value: "=" followed by the URL-encoded XML, sent as
 * application/x-www-form-urlencoded.
 */
public final class EncodingUtil {

    public static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";

    private EncodingUtil() {
    }

    @NonNull
    public static String encodeString(@NonNull String xml) {
        try {
            return URLEncoder.encode(xml, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes an already encoded value (see {@link #encodeString}).
     */
    @NonNull
    public static RequestBody createPOSTBody(@NonNull String encodedXml) {
        return RequestBody.create("=" + encodedXml, MediaType.get(FORM_CONTENT_TYPE));
    }
}
