package com.ut.eld.services

import com.ut.eld.App
import com.ut.eld.PushTokenIssuer
import com.ut.eld.ServerDriver
import com.ut.eld.StartRun
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A push token that Firebase issues after the login reaches the server through FCMService. */
@RunWith(RobolectricTestRunner::class)
class FCMServiceTest {

    @get:Rule
    val driver = ServerDriver()
    private val server get() = driver.server
    private var run: StartRun? = null

    @Before
    fun setUp() {
        (RuntimeEnvironment.getApplication() as App).apiUrlUseCase.url = server.url
        StartRun.readyDevice()
    }

    @After
    fun tearDown() {
        run?.stopServices()
        PushTokenIssuer.issued = null
    }

    private fun pushToken() = Regex("<driver [^>]*username=\"jsmith\"[^>]*").find(server.state())!!.value
        .let { Regex("pushtoken=\"([^\"]*)\"").find(it)?.groupValues?.get(1) }

    @Test
    fun aNewTokenReachesTheServer() {
        val run = StartRun().toMainWithVehicle().also { run = it }
        // The login sent the token the device had then: none.
        run.follow(90_000) { pushToken() != null }
        assertEquals("", pushToken())

        PushTokenIssuer.issued = "fcm-token-7"
        // Firebase hands the new token to the app's FCMService.
        Robolectric.buildService(FCMService::class.java).create().get().onTokenRefresh()
        run.follow(90_000) { pushToken() == "fcm-token-7" }
        assertEquals("fcm-token-7", pushToken())
    }
}
