/*
 * Builds Retrofit services on first use and caches them: chat and upload on the tracker URL, and
 * EldAPI on the API URL, all with XML converters. Only the chat OkHttpClient is kept in a field,
 * so cancelRequests and the connection-count getters only see chat traffic. invalidateChat drops
 * every cached instance, so the next access rebuilds each one with the current URLs.
 */
package com.ut.eld.view.chat.core.network

import android.util.Log
import androidx.annotation.WorkerThread
import com.ut.eld.api.ApiClientProvider
import com.ut.eld.api.DateFormatTransformerKt
import com.ut.eld.api.EldAPI
import com.ut.eld.api.RetrofitManager
import com.ut.eld.shared.UrlHelper
import okhttp3.OkHttpClient
import org.simpleframework.xml.core.Persister
import org.simpleframework.xml.transform.RegistryMatcher
import retrofit2.Retrofit
import retrofit2.converter.simplexml.SimpleXmlConverterFactory

/**
 * Chat and upload clients use these timeouts; the ELD client uses the shorter pair below.
 */
private const val READ_TIMEOUT_CHAT = 85L
private const val CONNECT_TIMEOUT_CHAT = 100L

private const val READ_TIMEOUT_ELD = 20L
private const val CONNECT_TIMEOUT_ELD = 20L

object RetrofitModule {
    private var chatOkHttpClient: OkHttpClient? = null
    private var eldApiInstance: EldAPI? = null
    private var chatApi: ChatAPI? = null
    private var uploadApi: AttachmentsApi? = null

    /**
     * Builds a new client on every call and replaces chatOkHttpClient; the chatAPI getter calls it
     * only while chatApi is null.
     */
    private fun getChatInstance(url: String): Retrofit {
        chatOkHttpClient = ApiClientProvider.getHttpClientBuilder(
            READ_TIMEOUT_CHAT,
            CONNECT_TIMEOUT_CHAT,
            null
        ).build()
        // With a limit of one, chat calls run strictly one at a time and later calls wait in the
        // dispatcher queue.
        chatOkHttpClient?.dispatcher?.maxRequests = 1
        chatOkHttpClient?.dispatcher?.maxRequestsPerHost = 1
        return getRetrofit(url, chatOkHttpClient!!)
    }

    private fun getRetrofit(
        url: String,
        okHttpClient: OkHttpClient
    ): Retrofit {
        // The non-strict converter skips XML elements that have no mapped field instead of
        // failing.
        val xmlConverterFactory = SimpleXmlConverterFactory.createNonStrict()
        return getRetrofitBuilder(url, okHttpClient, xmlConverterFactory).build()
    }

    private fun getRetrofitBuilder(
        url: String,
        okHttpClient: OkHttpClient,
        xmlConverterFactory: SimpleXmlConverterFactory
    ): Retrofit.Builder {
        return Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(xmlConverterFactory)
            .client(okHttpClient)

    }

    /**
     * The upload client is not stored in a field, so cancelRequests and the connection counts
     * never include upload traffic.
     */
    private fun getUploadInstance(url: String): Retrofit {
        return getRetrofit(
            url,
            ApiClientProvider.getHttpClientBuilder(
                READ_TIMEOUT_CHAT,
                CONNECT_TIMEOUT_CHAT,
                null
            ).build()
        )
    }

    private fun log(msg: String) {
        Log.d("RetrofitModule", "[${Thread.currentThread().id}] :: $msg")
    }

    /**
     * Acts only when the chat pool holds at least one connection. It cancels running calls, then
     * cancelAll also drops queued ones, and evictAll closes idle connections. The counts logged
     * afterwards show what is left.
     */
    @WorkerThread
    fun cancelRequests() {
        val connectionPool = chatOkHttpClient?.connectionPool

        val connectionPoolMsg = if ((connectionPool?.connectionCount() ?: 0) > 0) {
            log("poll -> KILL :: [------")
            val runningCalls = chatOkHttpClient?.dispatcher?.runningCalls() ?: emptyList()
            runningCalls.forEach { it.cancel() }
            chatOkHttpClient?.dispatcher?.cancelAll()
            chatOkHttpClient?.connectionPool?.evictAll()

            log("poll -> KILL :: connectionCount --> ${chatOkHttpClient?.connectionPool?.connectionCount()}")
            log("poll -> KILL :: idleConnectionCount --> ${chatOkHttpClient?.connectionPool?.idleConnectionCount()}")

            "poll -> KILL :: ------]"
        } else {
            "poll -> KILL :: NO ACTIVE CONNECTIONS"
        }
        log(connectionPoolMsg)
    }

    @get:JvmName("chatAPIValue")
    val chatAPI: ChatAPI
        get() {
            // The tracker URL is read once, on first access; a later URL change takes effect only
            // after invalidateChat.
            if (chatApi == null) {
                chatApi = getChatInstance(UrlHelper.getTrackerUrl()).create(ChatAPI::class.java)
            }

            return chatApi!!
        }

    @get:JvmName("connectionsCountValue")
    val connectionsCount
        get() = chatOkHttpClient?.connectionPool?.connectionCount()

    val eldApi: EldAPI get() {
        if (eldApiInstance == null) {
            // Long fields in ELD responses are parsed through DateFormatTransformerKt instead of
            // as plain numbers.
            val registry = RegistryMatcher().apply {
                bind(Long::class.java, DateFormatTransformerKt())
            }
            val persister = Persister(registry)
            val okHttpClient = ApiClientProvider.getHttpClientBuilder(
                READ_TIMEOUT_ELD,
                CONNECT_TIMEOUT_ELD,
                null
            ).build()
            eldApiInstance = getRetrofitBuilder(
                UrlHelper.getApiUrl(),
                okHttpClient,
                SimpleXmlConverterFactory.createNonStrict(persister)
            ).build().create(EldAPI::class.java)
        }

        return eldApiInstance!!
    }

    @get:JvmName("idleConnectionsCountValue")
    val idleConnectionsCount
        get() = chatOkHttpClient?.connectionPool?.idleConnectionCount()

    @get:JvmName("uploadAPIValue")
    val uploadAPI: AttachmentsApi
        get() {
            if (uploadApi == null) {
                uploadApi =
                    getUploadInstance(UrlHelper.getTrackerUrl()).create(AttachmentsApi::class.java)
            }

            return uploadApi!!
        }

    // ChatService reads these in call form.
    fun getChatAPI(): ChatAPI = chatAPI
    fun getUploadAPI(): AttachmentsApi = uploadAPI
    fun getConnectionsCount(): Int? = connectionsCount
    fun getIdleConnectionsCount(): Int? = idleConnectionsCount

    /**
     * Only clears references and resets RetrofitManager; requests on the old chat client are not
     * cancelled, so callers that need them stopped must call cancelRequests first.
     */
    fun invalidateChat() {
        chatOkHttpClient = null
        chatApi = null
        uploadApi = null
        eldApiInstance = null
        RetrofitManager.reset()
    }
}
