package com.ut.eld.api.intercept

import com.ut.eld.ProgressResponseBody
import com.ut.eld.api.OnAttachmentDownloadListener

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Wraps response bodies so that download progress is reported to the listener.
 *
 */
class ProgressInterceptor(private val listener: OnAttachmentDownloadListener?) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Without a listener the response is returned as is, so no wrapping is done.
        return if (listener == null) {
            chain.proceed(chain.request())
        }
        else {
            val originalResponse = chain.proceed(chain.request())
            // Only the body is replaced; code and headers come from the original response.
            originalResponse.newBuilder()
                .body(ProgressResponseBody(originalResponse.body, listener))
                .build()
        }
    }
}
