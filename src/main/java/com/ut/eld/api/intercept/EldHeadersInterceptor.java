/*
 * An OkHttp interceptor that adds identifying headers to each request and decompresses responses.
 * The headers are the user agent, the device id, the adapter signature and MAC when an adapter is
 * known, and the session id. intercept copies the request into a builder and adds the headers. For
 * POST while ZIP_ENABLED is set, it swaps the body for a gzipped, length-measured one. It then
 * proceeds down the chain and wraps the response in a GzipSource when it zipped the request or the
 * request already declared a Content-Encoding. ZIP_ENABLED is static and shared by every instance.
 * sessionId is refreshed from Pref on every call.
 */
package com.ut.eld.api.intercept;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.data.AndroidDevice;
import com.ut.eld.shared.Pref;

import java.io.IOException;

import eld.adapter.AdapterState;
import eld.adapter.AdapterType;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.RealResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.GzipSource;
import okio.Okio;

public class EldHeadersInterceptor implements Interceptor {
    public static final String USER_AGENT = "User-Agent";
    public static final String UTECHELD_SESSION_ID = "UTechEld-Session-Id";
    private static final String TAG = "EldHeadersInterceptor";
    private static final String POST = "POST";
    private static final String CONTENT_LENGTH = "Content-Length";
    private static final String CONTENT_ENCODING = "Content-Encoding";
    private static final String ACCEPT_ENCODING = "Accept-Encoding";
    private static final String GZIP = "gzip";
    private static final String GPSTAB_DEVICE_ID = "GpsTab-Device-Id";
    private static final String ELD_DEVICE_SIGNATURE = "Eld-Device-Version";
    private static final String ELD_DEVICE_SERIAL = "Eld-Device-SerialNo";
    /**
     * Holds the session id read on the most recent intercept call; it is overwritten each time,
     * never reused across calls.
     */
    @NonNull
    private String sessionId = "";

    /**
     * Static, so it is one switch for every instance; constructing any interceptor resets it to
     * false for all of them.
     */
    private static boolean ZIP_ENABLED=false;

    public EldHeadersInterceptor() {
        ZIP_ENABLED = false;
    }

    /**
     * Buffers the given body so that its content length is known up front.
     */
    @NonNull
    private RequestBody forceContentLength(final RequestBody requestBody) throws IOException {
        // The whole body is written into memory here, so its size is known before anything is
        // sent.
        final Buffer buffer = new Buffer();
        requestBody.writeTo(buffer);

        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return requestBody.contentType();
            }

            @Override
            public long contentLength() {
                // An exact byte count lets OkHttp send a Content-Length header instead of chunked
                // transfer encoding.
                return buffer.size();
            }

            @Override
            public void writeTo(@NonNull BufferedSink sink) throws IOException {
                // snapshot copies the bytes without draining the buffer, so this body can be
                // written more than once, for example on a retry.
                sink.write(buffer.snapshot());
            }
        };
    }

    /**
     * Prefers the MAC of the adapter in use and falls back to the stored MAC when there is
     * none. The result can still be empty, which the caller checks.
     */
    private String getEldDeviceMac() {
        AdapterState state = AdapterState.INSTANCE;
        String eldDeviceSignature;
        if (state.getMac() != null) {
            eldDeviceSignature = state.getMac();
        } else {
            eldDeviceSignature = Pref.getActiveDeviceMac();
        }
        return eldDeviceSignature;
    }

    /**
     * Builds the adapter type's string form, plus "/" and the firmware version when one is set;
     * e.g. type string "T" with firmware "2.0" gives "T/2.0", and no firmware gives "T".
     */
    private String getEldDeviceSignature() {
        String eldDeviceSignature = "";
        // With no adapter the result stays empty, and intercept then adds neither adapter header.
        if (AdapterState.INSTANCE.getAdapterType() != AdapterType.None) {
            eldDeviceSignature = eldDeviceSignature +
                AdapterState.INSTANCE.getAdapterType();

            if (!TextUtils.isEmpty(AdapterState.INSTANCE.getFirmwareVersion())) {
                eldDeviceSignature = eldDeviceSignature +
                    "/" +
                    AdapterState.INSTANCE.getFirmwareVersion();
            }
        }
        return eldDeviceSignature;
    }

    private RequestBody gzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public long contentLength() {
                // The compressed size is unknown until the bytes are written, so -1 is reported;
                // forceContentLength wraps this body to obtain a real length.
                return -1;
            }

            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(@NonNull BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing finishes the deflate stream and writes the gzip trailer; without it the
                // server would receive a truncated gzip body.
                gzipSink.close();
            }
        };
    }

    @NonNull
    private Response unzip(Response response, @Nullable MediaType contentType, Long contentLength) {
        // A response with no body is passed through unchanged.
        if (response.body() == null) {
            return response;
        }

        // we need a Decompressed Source here
        String type = contentType != null ? contentType.type() : "";
        GzipSource gzipSource = new GzipSource(response.body().source());
        // The encoding and length headers describe the compressed bytes, so they are removed once
        // the body is decoded.
        Headers strippedHeaders =
            response
                .headers()
                .newBuilder()
                .removeAll(CONTENT_ENCODING)
                .removeAll(ACCEPT_ENCODING)
                .removeAll(CONTENT_LENGTH)
                .build();

        return response.newBuilder()
            .headers(strippedHeaders)
            .body(new RealResponseBody(response.header("Content-Type"), -1L, Okio.buffer(gzipSource)))
            .build();
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder interceptedRequest = request.newBuilder();
        AndroidDevice device = AndroidDevice.INSTANCE;

        interceptedRequest.addHeader(USER_AGENT, device.getUserAgent());

        RequestBody body = request.body();
        long size = 0;
        MediaType type = null;
        // whether the request already declares a content encoding
        boolean alreadyGzipped = request.headers().get(CONTENT_ENCODING) != null;
        if (body != null) {

            size = body.contentLength();
            type = body.contentType();
        }

        // The serial header is only sent together with a non-empty signature, and only when a MAC
        // is found.
        if (!TextUtils.isEmpty(getEldDeviceSignature())) {
            interceptedRequest.addHeader(ELD_DEVICE_SIGNATURE, getEldDeviceSignature());
            if (!TextUtils.isEmpty(getEldDeviceMac()))
                interceptedRequest.addHeader(ELD_DEVICE_SERIAL, getEldDeviceMac());
        }
        // The device id header is added to every request.
        interceptedRequest.addHeader(GPSTAB_DEVICE_ID, device.getUID());
        interceptedRequest.method(request.method(), request.body());

        // gzip request body
        if (POST.equals(request.method()) && ZIP_ENABLED) {
            interceptedRequest.addHeader(CONTENT_ENCODING, GZIP);
            interceptedRequest.addHeader(ACCEPT_ENCODING, GZIP);
        }
        // This later method call replaces the body set just above. When zipping, gzip runs first
        // and forceContentLength then buffers the compressed bytes, so the declared length is that
        // of the gzipped data.
        interceptedRequest.method(request.method(),
            (POST.equals(request.method()) && ZIP_ENABLED)
                ? forceContentLength(gzip(request.body()))
                : request.body());


        // The id is read from Pref on each request, so a session change takes effect on the next
        // call; an empty id sends no header.
        sessionId = Pref.getSessionId();
        if (!TextUtils.isEmpty(sessionId)) {
            interceptedRequest.addHeader(UTECHELD_SESSION_ID, sessionId);
        }

        Response response = chain.proceed(interceptedRequest.build());

        //If we're sending a post and the zip functionality is enabled, we need to unzip it
        // OR if we already have a Content-Encoding in the request, we need to unzip it
        if( (POST.equals(request.method()) && ZIP_ENABLED) ||
            alreadyGzipped)
        {
            response = unzip(response, type, size);
        }


        return response;
    }
}
