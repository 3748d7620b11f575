/*
 * Sends one HTTP GET or POST and turns the outcome into an ApiResult that holds a status and the
 * response text. createRequest sets the shared headers and timeouts. It sends a GET when there is
 * no post data, streams a File uncompressed through writeFile, or gzips a String or byte array
 * through writeBody and writeBytes. Both upload paths can rewrite form-encoded content and report
 * progress after each 16 KB chunk. readResponse then reads the success or error stream through
 * readBody, which unpacks gzip replies. Any exception becomes CONNECTION_ERROR, and the connection
 * is released only after the body is read.
 */
package api;

import android.content.Context;
import android.util.Log;

import app.util.DeviceInfo;

import com.ut.eld.shared.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ApiModels {
    private static final String TAG = "ApiModels";

    /**
     * createRequest only produces OK for HTTP 200, PROTOCOL_ERROR for every other response code,
     * and CONNECTION_ERROR for any exception thrown while sending or reading.
     */
    public enum ApiStatus {
        OK,
        CONNECTION_ERROR,
        PROTOCOL_ERROR,
        ERROR
    }

    /**
     * Called after each chunk with the running count and the total; for file uploads both count
     * raw file bytes, before any form encoding.
     */
    public interface ProgressListener {
        void onProgress(int writtenBytes, int totalBytes);
    }

    public static class ApiResult {
        private final ApiStatus status;
        private final String body;

        public ApiResult(ApiStatus status, String body) {
            this.status = status;
            this.body = body;
        }

        public ApiStatus getStatus() {
            return status;
        }

        public String getBody() {
            return body;
        }

        /**
         * What to tell the user about this result: the body (an error text or the raw answer).
         * Parsed answers give their status message instead.
         */
        public String getMessage() {
            return body;
        }
    }

    /**
     * The inner try must close the GZIPOutputStream, which writes the gzip trailer, before
     * toByteArray reads the buffer; reading it earlier would return an incomplete stream.
     */
    private static byte[] gzip(final byte[] input) throws IOException {
        try (ByteArrayOutputStream obj = new ByteArrayOutputStream()) {
            try (GZIPOutputStream gzip = new GZIPOutputStream(obj)) {
                gzip.write(input);
            }

            return obj.toByteArray();
        }
    }

    /**
     * A null postData means GET, and contentType is then ignored; otherwise postData must be a
     * File, a String or a byte array, and contentType must be non-null.
     */
    public static ApiResult createRequest(Context ctx, String url, Object postData, String contentType, ProgressListener progressListener) {
        HttpURLConnection http;
        try {
            http = (HttpURLConnection) new URL(url).openConnection();
            try {
                // set up headers
                final String userAgent = DeviceInfo.getUserAgent();
                final String androidId = DeviceInfo.getAndroidId(ctx);
                // Connecting may take 20 s; reading is allowed three times as long, 60 s.
                final int timeoutMillis = 20_000;

                http.setRequestProperty("User-Agent", userAgent);
                http.setRequestProperty("GpsTab-Device-Id", androidId);
                http.setConnectTimeout(timeoutMillis);
                http.setReadTimeout(timeoutMillis * 3);
                http.setDoInput(true);

                if (postData == null) {
                    Logger.d(TAG, String.format("[HTTP] [GET] URL: %s", url));
                    http.setRequestMethod("GET");
                    http.connect();
                } else {
                    http.setRequestMethod("POST");
                    http.setDoOutput(true);
                    http.setRequestProperty("Content-Type", contentType);

                    // Files are streamed from disk as they are; Strings and byte arrays are first
                    // gzipped in memory.
                    if (postData instanceof File) {
                        writeFile(http, url, (File) postData, contentType, progressListener);
                    } else {
                        writeBody(http, url, postData, contentType, progressListener);
                    }
                }

                // readResponse runs before disconnect in the finally block, so the whole body is
                // already a String when the connection is released.
                return readResponse(http);
            } finally {
                http.disconnect();
            }
        } catch (Exception ex) {
            // Every exception, timeouts and the wrong-type error included, ends here; the body is
            // the exception message, which can be null.
            Logger.e(TAG, String.format("[HTTP_ERROR] !!! %s (%s)", ex.getMessage(), ex.getClass().getSimpleName()));
            return new ApiResult(ApiStatus.CONNECTION_ERROR, ex.getMessage());
        }
    }

    private static void writeBody(HttpURLConnection http, String url, Object postData, String contentType, ProgressListener progressListener) throws IOException {
        final byte[] input;
        if (postData instanceof String) {
            input = ((String) postData).getBytes(StandardCharsets.UTF_8);
        } else if (postData instanceof byte[]) {
            input = (byte[]) postData;
        } else {
            // Thrown inside createRequest's try, so a wrong type is reported as CONNECTION_ERROR.
            throw new InvalidParameterException("wrong post data type");
        }

        byte[] processed;
        // Only an exact, case-insensitive match triggers the rewrite: a '=' goes in front and each
        // '+' becomes "%2B", so "a+b" is sent as "=a%2Bb".
        if (contentType.equalsIgnoreCase("application/x-www-form-urlencoded")) {
            try (ByteArrayInputStream is = new ByteArrayInputStream(input)) {
                try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
                    os.write('=');
                    while (is.available() > 0) {
                        // available() is positive, so read() returns 0 to 255; cast to char and
                        // passed to write(int), only the low byte is kept and each byte is copied
                        // unchanged.
                        char c = (char) is.read();
                        if (c == '+') {
                            byte[] replacement = "%2B".getBytes();
                            os.write(replacement, 0, replacement.length);
                        } else {
                            os.write(c);
                        }
                    }

                    processed = os.toByteArray();
                }
            }
        } else {
            processed = input;
        }

        // Kept only for the log line, so that it shows the size before and after compression.
        final int originalLength = processed.length;

        Log.d("API ", ":: Content is compressed");
        // The body is compressed for every content type, not just form data.
        processed = gzip(processed);

        Logger.d(TAG, String.format(Locale.US, "[HTTP] [POST] URL: %s (%d => %d bytes)", url, originalLength, processed.length));

        // These headers must be set here, before writeBytes calls getOutputStream and so connects;
        // request properties cannot change after that.
        http.setRequestProperty("Content-Encoding", "gzip");
        http.setRequestProperty("Accept-Encoding", "gzip");

        // Fixing the length before the output stream opens sends a Content-Length header and
        // streams the bytes without buffering them again.
        http.setFixedLengthStreamingMode(processed.length);
        writeBytes(http, processed, processed.length, progressListener);
    }

    private static void writeFile(HttpURLConnection http, String url, File postData, String contentType, ProgressListener progressListener) throws IOException {
        final long fileLength = postData.length();
        final boolean encodedForm = contentType.equalsIgnoreCase("application/x-www-form-urlencoded");

        Logger.d(TAG, String.format(Locale.US, "[HTTP] [POST] URL: %s (%d bytes)", url, fileLength));

        final int fileSize = (int) fileLength;
        // The encoded length must be known in advance: the '=' adds one byte and each '+' grows to
        // three, so a 10-byte file with two '+' is sent as 10 + 1 + 2 * 2 = 15 bytes.
        http.setFixedLengthStreamingMode(encodedForm ? fileSize + 1 + 2 * countPlus(postData) : fileSize);
        // Opening the output stream connects, so the streaming mode above has to be set first.
        final OutputStream out = http.getOutputStream();
        try (FileInputStream is = new FileInputStream(postData)) {
            try (DataOutputStream os = new DataOutputStream(out)) {
                byte[] buffer = new byte[16384];

                if (encodedForm) {
                    os.write('=');
                }
                int bytesRead;
                int total = 0;
                byte[] current;
                while ((bytesRead = is.read(buffer)) != -1) {
                    if (encodedForm) {
                        for (int i = 0; i < bytesRead; i++) {
                            if (buffer[i] == '+') {
                                current = "%2B".getBytes(StandardCharsets.UTF_8);
                                os.write(current, 0, current.length);
                            } else {
                                os.write(buffer[i]);
                            }
                        }
                    } else {
                        os.write(buffer, 0, bytesRead);
                    }
                    os.flush();

                    // total counts bytes read from the file, so progress ends at fileSize even
                    // when form encoding made the upload larger.
                    total += bytesRead;
                    if (progressListener != null) {
                        progressListener.onProgress(total, fileSize);
                    }
                }
            }
        } finally {
            // Runs even if reading the file fails; closing the connection's output stream
            // completes the request body.
            out.flush();
            out.close();
        }
    }

    /**
     * A separate full pass over the file, needed because writeFile must know the encoded length
     * before any byte is written.
     */
    private static int countPlus(File file) throws IOException {
        int count = 0;
        try (FileInputStream is = new FileInputStream(file)) {
            byte[] buffer = new byte[16384];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                for (int i = 0; i < bytesRead; i++) {
                    if (buffer[i] == '+') {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    private static ApiResult readResponse(HttpURLConnection http) throws IOException {
        final int code = http.getResponseCode();
        final String codeText = http.getResponseMessage();

        Logger.d(TAG, String.format(Locale.US, "[HTTP] Response code: %d (%s)", code, codeText));

        // Only 200 counts as success; any other code, including other 2xx codes, gives
        // PROTOCOL_ERROR.
        if (code == HttpURLConnection.HTTP_OK) {
            try (InputStream is = http.getInputStream()) {
                String body = readBody(http, is);
                return new ApiResult(ApiStatus.OK, body);
            }
        } else {
            try (InputStream is = http.getErrorStream()) {
                // getErrorStream returns null when the server sent no error body, which gives an
                // empty body here.
                String body = is != null ? readBody(http, is) : "";
                return new ApiResult(ApiStatus.PROTOCOL_ERROR, body);
            }
        }
    }

    private static String readBody(HttpURLConnection http, InputStream is) throws IOException {
        GZIPInputStream gis = null;
        try {
            // read the response
            final int responseLength = http.getContentLength();
            final String encoding = http.getContentEncoding();

            // The reply is unpacked only when the server declared gzip in Content-Encoding;
            // otherwise it is read as UTF-8 text directly.
            if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                gis = new GZIPInputStream(is);
            }

            StringBuilder sb = new StringBuilder();

            BufferedReader br = new BufferedReader(
                    new InputStreamReader((gis != null ? gis : is), StandardCharsets.UTF_8));

            String line;
            // readLine strips line terminators, so a multi-line body comes back with its lines
            // joined with no separator.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            String body = sb.toString();
            Logger.d(TAG, String.format(Locale.US, "[HTTP] Response: (%d => %d bytes) %s", responseLength, body.length(), body));

            return body;
        } finally {
            // Only the gzip wrapper is closed here; the stream passed in is closed by the caller's
            // try-with-resources.
            if (gis != null) {
                gis.close();
            }
        }
    }

    /**
     * Copies the prepared bytes in 16 KB chunks, flushing each one and reporting the running total
     * against totalBytes.
     */
    private static void writeBytes(HttpURLConnection http, byte[] postData, int totalBytes, ProgressListener progressListener) throws IOException {
        final OutputStream out = http.getOutputStream();
        try (InputStream is = new ByteArrayInputStream(postData)) {
            try (DataOutputStream os = new DataOutputStream(out)) {
                byte[] buffer = new byte[16384];
                int bytesRead;
                int total = 0;
                while ((bytesRead = is.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                    os.flush();

                    total += bytesRead;
                    if (progressListener != null) {
                        progressListener.onProgress(total, totalBytes);
                    }
                }
            }
        } finally {
            out.flush();
            out.close();
        }
    }
}
