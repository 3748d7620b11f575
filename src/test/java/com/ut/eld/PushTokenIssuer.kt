package com.ut.eld

import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.inject.Provider
import com.google.firebase.installations.FirebaseInstallationsApi
import org.robolectric.annotation.ClassName
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import java.util.concurrent.Executor

/**
 * Firebase's instance-id service, which issues a device its push token from Google's servers that
 * the host can't reach: a plain stand-in of the host that hands out the token a test sets (none
 * while [issued] is null, as before Firebase has issued one). Registered in robolectric.properties.
 */
@Implements(FirebaseInstanceId::class)
class PushTokenIssuer {

    companion object {
        /** The token Firebase has issued to this device. */
        var issued: String? = null

        @Implementation
        @JvmStatic
        fun getInstance(): FirebaseInstanceId = Shadow.newInstance(
            FirebaseInstanceId::class.java,
            arrayOf(FirebaseApp::class.java, Class.forName("com.google.firebase.iid.Metadata"), Executor::class.java,
                Executor::class.java, Provider::class.java, Provider::class.java, FirebaseInstallationsApi::class.java),
            arrayOfNulls(7)
        )
    }

    @Implementation
    protected fun __constructor__(
        app: FirebaseApp?, @ClassName("com.google.firebase.iid.Metadata") metadata: Any?, io: Executor?, fileIo: Executor?,
        agent: Provider<*>?, heartBeat: Provider<*>?, installations: FirebaseInstallationsApi?
    ) {
    }

    @Implementation
    fun getToken(): String? = issued
}
