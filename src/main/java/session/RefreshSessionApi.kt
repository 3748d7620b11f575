package session

import com.ut.eld.api.EldAPI
import com.ut.eld.api.Resource
import com.ut.eld.api.body.LoginParams
import com.ut.eld.api.body.LoginResponse

/** The server calls a session renewal makes. Blocking. */
interface RefreshSessionApi {
    /** session/v2/logon with the driver's stored credentials; the answer carries the new session id. */
    fun logOn(userName: String, password: String, coordinates: String): Resource<LoginResponse>
}

class RefreshSessionApiFactory {
    companion object {
        fun create(api: () -> EldAPI): RefreshSessionApi = object : RefreshSessionApi {
            override fun logOn(userName: String, password: String, coordinates: String): Resource<LoginResponse> {
                val params = LoginParams(userName, password, coordinates, false)
                return Resource.fromCall(api().logIn(params.toRequestBody(), params.buildCheckSum()))
            }
        }
    }
}
