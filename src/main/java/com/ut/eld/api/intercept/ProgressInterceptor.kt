/*
 * Adds download progress reporting to responses when a listener is given. The interceptor replaces
 * the response body with ProgressResponseBody. That body's source counts bytes as the caller reads
 * them and turns the running total into a percentage of the declared content length. The listener
 * is called only when that percentage changes.
 */
package com.ut.eld.api.intercept

import com.ut.eld.api.OnAttachmentDownloadListener

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

/**
 * Wraps response bodies so that download progress is reported to the listener.
 *
 */
class ProgressInterceptor(private val listener: OnAttachmentDownloadListener?) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // With no listener the response is returned without wrapping.
        return if (listener == null) {
            chain.proceed(chain.request())
        }
        else {
            val originalResponse = chain.proceed(chain.request())
            // A response without a body keeps a null body.
            originalResponse.newBuilder()
                .body(originalResponse.body?.let { ProgressResponseBody(it, listener) })
                .build()
        }
    }
}

/**
 * Passes the body through and reports the share read so far, in percent, whenever it changes.
 * Without a known length nothing is reported.
 */
private class ProgressResponseBody(
    private val body: ResponseBody,
    private val listener: OnAttachmentDownloadListener
) : ResponseBody() {

    /**
     * Lazy, so every source() call returns the same wrapped stream and the byte count carries
     * across reads.
     */
    private val source: BufferedSource by lazy {
        object : ForwardingSource(body.source()) {
            private var read = 0L
            /**
             * Starts at -1 so that a first read at zero percent is still reported.
             */
            private var lastPercent = -1

            override fun read(sink: Buffer, byteCount: Long): Long {
                val count = super.read(sink, byteCount)
                if (count > 0) read += count
                val total = body.contentLength()
                if (total > 0) {
                    // End of stream (-1) reports 100; otherwise, for example, 500 of 2000 bytes
                    // gives 25.
                    val percent = if (count == -1L) 100 else (read * 100 / total).toInt()
                    if (percent != lastPercent) {
                        lastPercent = percent
                        listener.onAttachmentDownloadUpdate(percent)
                    }
                }
                return count
            }
        }.buffer()
    }

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun source(): BufferedSource = source
}
