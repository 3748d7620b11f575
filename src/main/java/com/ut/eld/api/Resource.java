/*
 * Wraps the outcome of a server call: a LOADING, SUCCESS or ERROR status, an optional payload, a
 * message, an optional server status, the response's Date header and a text description of the
 * request. Static factories build each case. fromCall executes a Retrofit Call synchronously,
 * catches any exception as an ERROR, and passes the response to fromResponse, which uses the
 * body's status to pick SUCCESS or ERROR. getMessage and inspect read the public, mutable fields
 * back for display and logging.
 */
package com.ut.eld.api;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ut.eld.api.body.BaseEldResponse;
import com.ut.eld.api.model.Status;
import com.ut.eld.shared.Logger;
import com.ut.eld.shared.Validator;
import com.ut.eld.view.chat.core.model.ServerStatus;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Response;

public class Resource<T> {
    private static final String TAG = "Resource";
    /**
     * Every constructor sets this to ""; only fromResponse replaces it, with the response's Date
     * header.
     */
    @NonNull
    public String date;
    /**
     * Text of the form "METHOD -> url" from parseRequestInfo; left null by the constructors that
     * do not take it.
     */
    @Nullable
    public String requestInfo;
    @Nullable
    public ResourceStatus status;
    /**
     * Set only by the constructors that take a Status; when non-null, its message is copied into
     * message.
     */
    @Nullable
    public Status serverStatus;
    @Nullable
    public T data;
    @Nullable
    public String message;

    /**
     * date starts as "" so it is never null; serverStatus and requestInfo stay null.
     */
    private Resource(@NonNull ResourceStatus status, @Nullable T data, @Nullable String message) {
        this.date = "";
        this.status = status;
        this.data = data;
        this.message = message;
    }

    private Resource(@NonNull ResourceStatus status, @Nullable T data, @Nullable String message, String requestInfo) {
        this.date = "";
        this.status = status;
        this.data = data;
        this.message = message;
        this.requestInfo = requestInfo;
    }

    /**
     * When serverStatus is null, message also stays null, and getMessage falls back to "Unexpected
     * error".
     */
    public Resource(@NonNull ResourceStatus status, @Nullable T data, @Nullable Status serverStatus) {
        this.date = "";
        this.status = status;
        this.data = data;
        this.serverStatus = serverStatus;
        if (serverStatus != null) {
            this.message = serverStatus.getMessage();
        }
    }

    private Resource(@NonNull ResourceStatus status, @Nullable T data, @Nullable Status serverStatus, String requestInfo) {
        this.date = "";
        this.status = status;
        this.data = data;
        this.requestInfo = requestInfo;
        this.serverStatus = serverStatus;
        if (serverStatus != null) {
            this.message = serverStatus.getMessage();
        }
    }

    @NonNull
    public static <T> Resource<T> loading() {
        // The empty message means getMessage on this resource returns "Unexpected error".
        return new Resource<>(ResourceStatus.LOADING, null, "");
    }

    @NonNull
    public static <T> Resource<T> loading(@Nullable String message, String requestInfo) {
        // A null message becomes "General Error" even though the status is LOADING.
        return new Resource<>(ResourceStatus.LOADING, null, (message != null ? message : "General Error"), requestInfo);
    }

    @NonNull
    public static <T> Resource<T> error(@Nullable String message) {
        return new Resource<>(ResourceStatus.ERROR, null, message);
    }

    /**
     * The internal-server message applies only when code() returns 500. Any other value gives
     * ERR_UNKNOWN.
     */
    @NonNull
    public static <T> Resource<T> error(@NonNull Response<T> httpResponse) {
        String msg = com.ut.eld.shared.Const.ERR_UNKNOWN;
        if (httpResponse.code() == 500)
            msg = com.ut.eld.shared.Const.ERR_INTERNAL_SERVER;

        return new Resource<>(ResourceStatus.ERROR, null, msg);
    }

    @NonNull
    public static <T> Resource<T> loading(@Nullable Exception e) {
        // Carries the exception's text as the message while the status stays LOADING.
        return new Resource<>(ResourceStatus.LOADING, null, Validator.getExceptionMsg(e));
    }

    @NonNull
    public static <T> Resource<T> error(@NonNull Exception e) {
        return new Resource<>(ResourceStatus.ERROR, null, Validator.getExceptionMsg(e));
    }

    @NonNull
    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(ResourceStatus.LOADING, data, "");
    }

    @NonNull
    public static <T> Resource<T> success() {
        return new Resource<>(ResourceStatus.SUCCESS, null, "");
    }

    @NonNull
    public static <T> Resource<T> success(@Nullable T data) {
        return new Resource<>(ResourceStatus.SUCCESS, data, "");
    }

    @NonNull
    public static <T> Resource<T> success(@Nullable T data, String requestInfo) {
        return new Resource<>(ResourceStatus.SUCCESS, data, "", requestInfo);
    }

    /**
     * Blocks the calling thread on execute, so it must not run on the Android main thread. The
     * request text is built before executing so the catch branch can still report it; any
     * exception, including a failure to parse the body, becomes ERROR.
     */
    public static <T extends BaseEldResponse> Resource<T> fromCall(@NonNull Call<T> call) {
        String requestInfo = parseRequestInfo(call);
        try {
            Response<T> response = call.execute();
            return fromResponse(response, requestInfo);
        } catch (Exception exception) {
            Logger.e(TAG, "fromCall", exception);
            return error(exception, requestInfo);
        }
    }

    @NonNull
    public static <T extends BaseEldResponse> Resource<T> error(@Nullable T data) {
        // The body is kept as data even on ERROR, so callers can still read it; a null body gives
        // "Unknown error".
        return new Resource<>(ResourceStatus.ERROR, data,
                data != null ? data.getStatus().getMessage() : "Unknown error"
        );
    }

    @Deprecated
    public static <T extends BaseEldResponse> Resource<T> fromResponse(@NonNull Response<T> httpResponse) {
        return fromResponse(httpResponse, "");
    }

    /**
     * When body() is null, the text of errorBody() becomes the message. If errorBody() is null or
     * cannot be read, the message is "General Error" plus code(). Otherwise the status decides between SUCCESS and ERROR.
     */
    public static <T extends BaseEldResponse> Resource<T> fromResponse(@NonNull Response<T> httpResponse, String requestInfo) {
        BaseEldResponse baseEldResponse = httpResponse.body();
        android.util.Log.d(TAG, "fromResponse: " + baseEldResponse);
        // Read before the branches, so the Date header is kept on error results too.
        String date = Validator.getValidString(httpResponse.headers().get("Date"));
        android.util.Log.d(TAG, "fromResponse: DATE " + date);
        Resource<T> resource;
        if (baseEldResponse == null) {
            // string() reads the whole error body and closes it, so it can be read only once.
            if (httpResponse.errorBody() != null) {
                try {
                    resource = error(httpResponse.errorBody().string(), requestInfo);
                } catch (IOException e) {
                    resource = error("General Error: " + httpResponse.code(), requestInfo);
                }
            } else {
                resource = error("General Error : " + httpResponse.code(), requestInfo);
            }
        } else if (baseEldResponse.getStatus().isOK()) {
            android.util.Log.d(TAG, "fromResponse: isOK");
            // Returns the parsed body as data; a successful resource always has the date and
            // request text set.
            resource = success(httpResponse.body(), requestInfo);
        } else {
            android.util.Log.d(TAG, "fromResponse: is not ok, Get status");
            // Resolves to the ServerStatus overload, so the status is converted by toStatusV1 and
            // its message becomes the resource message.
            resource = Resource.error(baseEldResponse.getStatus(), requestInfo);
        }
        // Reached on every branch, so each result of this method carries the Date header value.
        resource.date = date;
        return resource;
    }

    @NonNull
    public static <T> Resource<T> error(@Nullable Status status) {
        return new Resource<>(ResourceStatus.ERROR, null, status);
    }

    @NonNull
    public static <T> Resource<T> error(@NonNull ServerStatus status) {
        // Converts the newer server status with toStatusV1, and the constructor copies its
        // message.
        return new Resource<>(ResourceStatus.ERROR, null, status.toStatusV1());
    }

    @NonNull
    public static <T> Resource<T> error(@NonNull ServerStatus status, String requestInfo) {
        return new Resource<>(ResourceStatus.ERROR, null, status.toStatusV1(), requestInfo);
    }

    @Deprecated
    public static <T extends BaseEldResponse> Resource<T> fromResponse(@Nullable T response) {
        // Unlike the two-argument fromResponse, this sets neither date nor request text.
        if (response == null) {
            return error("General Error");
        }

        if (response.getStatus().isOK()) {
            return success(response);
        } else {
            return error(response.getStatus());
        }
    }

    @NonNull
    public static <T> Resource<T> error(@NonNull Exception e, String requestInfo) {
        return new Resource<>(ResourceStatus.ERROR, null, Validator.getExceptionMsg(e), requestInfo);
    }

    @NonNull
    public static <T> Resource<T> error(@Nullable String message, @Nullable T data) {
        return new Resource<>(ResourceStatus.ERROR, data, message);
    }

    @NonNull
    public static <T> Resource<T> error(@Nullable String message, String requestInfo) {
        return new Resource<>(ResourceStatus.ERROR, null, message, requestInfo);
    }

    /**
     * request() only builds the request and does not send it; a POST gives "POST -> " followed by
     * the full URL with its query string.
     */
    private static String parseRequestInfo(Call call) {
        Request request = call.request();

        String path = request.url().toString();

        String sb = request.method().toUpperCase(Locale.US) +
                " -> " +
                path;
        return sb;
    }

    /**
     * If status was set to null through the public field, these three checks all return false and
     * isNotLoading returns true.
     */
    public boolean isSuccessfull() {
        return this.status == ResourceStatus.SUCCESS;
    }

    public boolean isLoading() {
        return this.status == ResourceStatus.LOADING;
    }

    public boolean isError() {
        return this.status == ResourceStatus.ERROR;
    }

    public boolean isNotLoading() {
        return status != ResourceStatus.LOADING;
    }

    /**
     * Also false on success when data is null, as with success() or a null body.
     */
    public boolean isSuccesfullAndHasData() {
        return status == ResourceStatus.SUCCESS && data != null;
    }

    /**
     * An empty message counts as missing; for example success() has message "" and no server
     * status, so it yields "Unexpected error".
     */
    public String getMessage() {
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        if (serverStatus != null) {
            return serverStatus.getMessage();
        }
        return "Unexpected error";
    }

    /**
     * A success with a request text and no data reads "REQUEST -> GET -> <url> SUCCESS [NO_DATA]".
     */
    public String inspect() {
        StringBuilder builder = new StringBuilder();
        if (requestInfo != null) {
            builder.append("REQUEST -> ");
            builder.append(requestInfo);
            builder.append(" ");
        }
        if (status != null) {
            builder.append(status);
            builder.append(" ");
        }

        if (serverStatus != null) {
            builder.append(serverStatus);
            builder.append(" ");
        }
        if (!TextUtils.isEmpty(message)) {
            builder.append("message -> ");
            builder.append(message);
            builder.append(" ");
        }
        if (data != null) {
            builder.append("[");
            builder.append(data.toString());
            builder.append("]");
        } else {
            builder.append("[").append("NO_DATA").append("]");
        }
        return builder.toString();
    }
}
