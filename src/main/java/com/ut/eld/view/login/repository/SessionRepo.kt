/*
 * Builds the login request from the credentials, location and force flag, calls the API
 * synchronously, and returns the result wrapped in a Resource.
 */
package com.ut.eld.view.login.repository

import androidx.annotation.WorkerThread
import com.ut.eld.api.EldAPI
import com.ut.eld.api.Resource
import com.ut.eld.api.body.LoginParams
import com.ut.eld.api.body.LoginResponse
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.shared.Logger
import com.ut.eld.view.chat.core.network.RetrofitModule

class SessionRepo(
    var api: EldAPI
) {

    @WorkerThread
    fun loginSync(location: ELDLocation?, userName: String, password: String, isForceLogin: Boolean): Resource<LoginResponse> {
        // Without a location, empty coordinates are sent. The checksum is built from the same
        // params as the body.
        val params = LoginParams(userName, password, location?.eldFormattedCoordinates ?: "", isForceLogin)
        val call = api.logIn(params.toRequestBody(), params.buildCheckSum())
        // fromCall runs the call on the calling thread, hence the @WorkerThread requirement.
        val loginResource = Resource.fromCall(call)
        log("${loginResource.inspect()}}")
        return loginResource
    }

    private fun log(msg: String) {
        Logger.logToFileNew("SessionRepo", "[SESSION] :: $msg")
    }
}
