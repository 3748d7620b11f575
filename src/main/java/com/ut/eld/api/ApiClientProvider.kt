package com.ut.eld.api

import com.ut.eld.App
import com.ut.eld.api.intercept.EldHeadersInterceptor
import com.ut.eld.api.intercept.HostInterceptor
import com.ut.eld.api.intercept.ProgressInterceptor
import com.ut.eld.api.intercept.SessionStateInterceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * The OkHttp client every server API is built on: device and session headers, the session state
 * check (once the App is up) and, with a listener, download progress. Timeouts are in seconds.
 */
object ApiClientProvider {

    @JvmStatic
    fun getHttpClientBuilder(
        connectTimeoutSeconds: Long,
        readTimeoutSeconds: Long,
        listener: OnAttachmentDownloadListener?
    ): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
            .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
            .addInterceptor(HostInterceptor())
            .addInterceptor(EldHeadersInterceptor())
        // It reads the session use cases from App, so it is left out while there is no App.
        if (App.getInstance() != null) {
            builder.addInterceptor(SessionStateInterceptor())
        }
        if (listener != null) {
            builder.addNetworkInterceptor(ProgressInterceptor(listener))
        }
        return builder
    }
}
