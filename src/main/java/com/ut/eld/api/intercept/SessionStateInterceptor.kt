/*
 * Checks and maintains the session on each API call. The request is sent first. A repeat follows
 * only if the refresh use case asks for a refresh, the response is 200 and the path is not a
 * logon, logoff or device-id path. In that case the interceptor starts or waits for a refresh,
 * closes the first response and resends the request with the current session id. It then reads the
 * XML status code of selected responses from a buffered copy of the body. On Ok it stores the
 * server Date header, and on any logoff code it closes the app session.
 */
package com.ut.eld.api.intercept

import com.ut.eld.App
import com.ut.eld.view.Loggable
import com.ut.eld.view.chat.core.model.ServerStatus

import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory

import session.CloseAppSessionUseCase
import session.RefreshSessionUseCase

import time.TimeNowUseCase

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.immutableListOf

import okio.Buffer

import org.xml.sax.InputSource

/**
 * Waits for a running session refresh before repeating a request, reads the status code
 * of selected responses and closes the app session when a logoff code is returned.
 *
 */
class SessionStateInterceptor : Interceptor, Loggable {

    /**
     * Read once, on first use, so App must be initialized before the first response arrives.
     */
    private val closeAppSessionUseCase: CloseAppSessionUseCase by lazy {
        App.getInstance().closeAppSessionUseCase
    }

    private val timeUseCase: TimeNowUseCase by lazy {
        App.getInstance().timeUseCase
    }

    /**
     * A getter, so the use case is looked up from App on every access rather than cached.
     */
    private val refreshSessionUseCase: RefreshSessionUseCase
        get() = App.getInstance().refreshSessionUseCase

    /**
     * Shared by all calls through xmlDocReader; setFeature is wrapped because a parser that does
     * not support this feature throws.
     */
    private val xmlDocBuilderFactory:DocumentBuilderFactory by lazy {
        DocumentBuilderFactory.newInstance().apply {
            // Responses are never expected to carry a DTD
            runCatching { setFeature("http://apache.org/xml/features/disallow-doctype-decl", true) }
            isExpandEntityReferences = false
        }
    }

    private val xmlDocReader: DocumentBuilder by lazy{
        xmlDocBuilderFactory.newDocumentBuilder()
    }

    companion object {

        /**
         * Compared by exact equality against the trimmed path, so these paths never trigger a
         * refresh and repeat.
         */
        private val forbiddenPaths = immutableListOf(
            "session/v2/logon",
            "device/id/",
            "session/v2/logoff"
        )

        private val sessionStateCheckPaths = immutableListOf(
            "info/status",
            "device/id/",
            "suggestions/list",
            "driving/unidentified",
            "events/log",
            "vehicle/list"
        )

        private val logoffCodes = listOf( //Codes that close the app session
            ServerStatus.Code.SessionForciblyClosed,
            ServerStatus.Code.NotAuthorized,
            ServerStatus.Code.SessionInvalid,
            ServerStatus.Code.DataAccessDenied
        )

    }

    override fun intercept(chain: Interceptor.Chain): Response {

        val originalRequest = chain.request()
        var response = chain.proceed(originalRequest)

        // Drops the API prefix, so /api/eld/info/status becomes info/status, which is the form the
        // path lists hold.
        val apiRequestPath = originalRequest.url.encodedPath.replace("/api/eld/","")

        log(response.request.url.toString())

        if (refreshSessionUseCase.shouldRefreshSession() && response.code == 200 && !forbiddenPaths.contains(apiRequestPath)) {
            if (!isRefreshingSession()) {//If another thread did not start it
                refreshSessionUseCase.refreshSession(apiRequestPath)
            }
            if (isRefreshingSession()) {//Wait until the session refresh finishes
                // Polls once a second with no time limit, so this thread blocks until isRefreshing
                // turns false.
                do {
                    log("REFRESHING SESSION... WAIT 1 sec ${originalRequest.url}")
                    try {
                        Thread.sleep(1000)
                    } catch (ignore: Throwable) {
                    }
                    log("DONE? -> ${!isRefreshingSession()}")
                } while (isRefreshingSession())
            }

            val newSessionId = App.getInstance().sessionDataUseCase.getSessionId() //current session id
            // The first response is discarded before the repeat; a failed close only changes the
            // logged flag.
            val closedPrevious = try { //close previous response
                response.close()
                true
            } catch (t: Throwable) {
                false
            }
            log("MODIFYING SESSION ID For $apiRequestPath Prev ${originalRequest.header("UTechEld-Session-Id")}... NEW  $newSessionId.. DID close previous response $closedPrevious")
            // newBuilder keeps the original headers, so a null session id leaves the old header in
            // place, while header() replaces an existing value.
            response = chain.proceed(originalRequest.newBuilder().apply {
                newSessionId?.let { header("UTechEld-Session-Id", it.toString()) }
            }.build())
        }

        // Runs on the repeated response when one was made, otherwise on the first.
        checkIsSessionValid(apiRequestPath, response)

        return response
    }

    private fun checkIsSessionValid(epoint: String, response: Response) {
        log("[RSP]: $epoint")
        //Only responses of these paths are parsed for the session status
        if (sessionStateCheckPaths.contains(epoint)) {

            response.body?.source()?.let { source ->

                source.request(Long.MAX_VALUE)
                // request(Long.MAX_VALUE) has pulled the whole body into this buffer without
                // consuming it, so the caller still reads it in full later.
                val xmlFromSource = source.buffer

                val statusCode = getStatusCode(xmlFromSource)
                // A missing Date header becomes an empty string, which is still passed on when the
                // status is Ok.
                val dateHeaderString = response.headers["date"] ?: ""

                if (statusCode == ServerStatus.Code.Ok) {
                    timeUseCase.setServerDate(dateHeaderString)
                }

                log("[RSP]: $epoint => $statusCode: $dateHeaderString")

                if (statusCode in logoffCodes) {
                    logToFile("[RSP]: GOT logoff indicator for $epoint")
                    closeAppSessionUseCase()
                }
            }
        }
    }

    private fun getStatusCode(buffer: Buffer): ServerStatus.Code {
        try {
            // Parsing a clone leaves the response buffer unread; the lock serializes use of the
            // one shared DocumentBuilder across threads calling intercept.
            val xmlDoc = synchronized(xmlDocReader) { xmlDocReader.parse(InputSource(buffer.clone().inputStream())) }
            val rootNodes = xmlDoc?.documentElement?.childNodes
            var statusCode = ""

            rootNodes?.let { rootNodesList ->

                for (rootNodeIndex in 0 until rootNodesList.length) {

                    val rootNode = rootNodesList.item(rootNodeIndex)

                    // Only direct status children of the root are searched, and only their direct
                    // code children; a later status node overwrites the code found in an earlier
                    // one.
                    if (rootNode.nodeName == "status") {

                        val statusChildNodes = rootNode.childNodes

                        for (statusChildNodeIndex in 0 until statusChildNodes.length) {

                            val codeNode = statusChildNodes.item(statusChildNodeIndex)

                            if (codeNode.nodeName == "code") {
                                statusCode = codeNode.textContent ?: ""
                                break
                            }
                        }
                    }
                }

                // The text must match an enum constant name exactly; a missing code maps to Na,
                // and an unknown name makes valueOf throw, which the catch below turns into Na.
                return ServerStatus.Code.valueOf(statusCode.ifEmpty { "Na" })
            } ?: run {
                logToFile("[RSP]: got null nodes")
                return ServerStatus.Code.Na
            }

        } catch (t: Throwable) {
            logToFile("[RSP]: $t")
            return ServerStatus.Code.Na
        }
    }

    private fun isRefreshingSession() = refreshSessionUseCase.isRefreshing()

    /**
     * Tags every message from this class with a [SESSION_STATE] prefix.
     */
    override fun log(msg: String) {
        super.log("[SESSION_STATE]: $msg")
    }
}
