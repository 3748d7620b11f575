/*
 * Sends the push token to the server until a send succeeds; the Pref flag records that success.
 * Results go to an optional LiveData. A synchronized check of isWorking drops any call made while
 * a send is running. The request then runs on the network executor, which clears the flag when it
 * finishes. With a null liveData the send still happens but nothing is reported.
 */
package com.ut.eld.data.repository

import androidx.lifecycle.MutableLiveData
import com.ut.eld.api.Resource
import com.ut.eld.api.body.PushTokenBody
import com.ut.eld.api.RetrofitManager
import com.ut.eld.error
import com.ut.eld.loading
import com.ut.eld.shared.Logger
import com.ut.eld.shared.Pref
import com.ut.eld.shared.Validator
import com.ut.eld.success
import com.ut.eld.threading.AppExecutors

object FCMTokenRepo {
    private val TAG = "FCMTokenRepo"
    /**
     * Volatile because the executor thread clears the flag outside the lock.
     */
    @Volatile
    private var isWorking = false

    private fun log(msg: String) {
        Logger.d(TAG, "[FCM_TOKEN] :: $msg")
    }

    fun sendPushToken(liveData: MutableLiveData<Resource<Boolean>>?) {
        // The check and the set happen together under the lock, so only one of two concurrent
        // callers goes ahead. The dropped caller's liveData is never updated.
        synchronized(this) {
            if (isWorking) return
            isWorking = true
        }

        AppExecutors.networkIO().execute {
            log("start")
            val start = System.currentTimeMillis()

            if (liveData != null) {
                loading(liveData)
            }

            if (!Pref.hasSentPushToken()) {
                try {
                    //  send the push token to the server
                    val body = PushTokenBody()
                    val response = RetrofitManager.getApi().sendPushToken(body.toRequestBody(), body.toCheckSum()).execute()

                    log("body ${body.xmlString}")

                    val status = if (response.body() == null) null else response.body()!!.status

                    log("request finished with status $status in ${System.currentTimeMillis() - start} ms")
                    // Only a valid status marks the token as sent. An invalid or missing status,
                    // or an exception, leaves the flag false, so the next call tries again.
                    if (Validator.isResponseStatusValid(status)) {
                        Pref.setSentPushToken(true)
                        if (liveData != null) {
                            success(liveData, true)
                        }
                    } else {
                        if (liveData != null) {
                            error(liveData, status?.toStatusV1())
                        }
                    }

                } catch (e: Exception) {
                    log("exception... $e")
                    if (liveData != null) {
                        error(liveData, e)
                    }
                }
                log("done")
            } else {
                log("already sent")
                if (liveData != null) {
                    success(liveData, true)
                }
            }
            // Reached after both the send branch and the already-sent branch. Exceptions from the
            // request are caught above, so they also end up here.
            isWorking = false
        }
    }
}
