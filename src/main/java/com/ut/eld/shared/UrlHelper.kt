/*
 * Builds the server URLs the app calls from one base URL, which is read fresh on each call, and
 * also holds fixed constants for partner and test hosts and for store links. The base is trimmed
 * of trailing slashes. It then gets /api/eld/ for the ELD API, /api/ for the tracker, or the
 * register path for sign-up. The time and connection URLs are made by rewriting the ELD API URL.
 * Attachment links add a phone number, an attachment id and an MD5 signature to the tracker URL.
 */
package com.ut.eld.shared

import com.ut.eld.App
import com.ut.eld.api.MD5
import com.ut.eld.data.UserData
import com.ut.eld.view.chat.core.model.Attachment
import java.net.URLEncoder

class UrlHelper {
    companion object {
        const val BASE_URL_GPSTAB = "https://app.fleet-main.example"
        const val BASE_URL_STAGING = "https://beta.staging-host.example"
        const val BASE_URL_ROAD_STAR = "https://app.partner-nine.example"
        const val BASE_URL_UNITED = "https://app.partner-twelve.example"
        const val BASE_URL_KSK = "https://app.partner-four.example"
        const val BASE_URL_MOUNTAIN = "https://app.partner-six.example"
        const val BASE_URL_CONTIGO = "https://app.partner-one.example"
        const val BASE_URL_MASTER_ELD = "https://app.partner-five.example"
        const val BASE_URL_DIALOG_ELD = "https://app.partner-two.example"
        /**
         * Holds the same host as BASE_URL_GPSTAB, so choosing either one reaches the same server.
         */
        const val BASE_URL_FREEWAY = "https://app.fleet-main.example"
        const val BASE_URL_TRACKON_ELD = "https://app.partner-eleven.example"
        const val BASE_URL_TFM = "https://app.partner-ten.example"
        const val BASE_URL_ELD_ONE = "https://app.partner-three.example"
        const val BASE_URL_REAL_ELD = "https://app.partner-seven.example"
        const val BASE_URL_RIGHT_TRUCKING_ELD = "https://app.partner-eight.example"
        const val BASE_URL_TEST1 = "https://app1.test-host.example"
        const val BASE_URL_TEST2 = "https://app2.test-host.example"
        const val BASE_URL_TEST3 = "https://app3.test-host.example"
        const val BASE_URL_TEST4 = "https://app4.test-host.example"
        const val BASE_URL_TEST5 = "https://app5.test-host.example"
        const val BASE_URL_TEST6 = "https://app6.test-host.example"
        const val BASE_URL_TEST7 = "https://app7.test-host.example"
        const val BASE_URL_TEST8 = "https://app8.test-host.example"
        const val BASE_URL_TEST9 = "https://app9.test-host.example"
        const val BASE_URL_TEST12 = "https://app12.test-host.example"

        /**
         * Store link prefixes: the package id is appended directly after the trailing equals sign.
         */
        const val URL_WEB_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id="
        const val URL_APP_GOOGLE_PAY = "market://details?id="

        private const val REGISTER = "/home/register"

        const val API = "/api/"
        private const val ELD = "eld/"
        const val HTTPS = "https://"

        /**
         * Example: a base B gives B/api/eld/ here and B/api/ from buildTrackerUrl, so the two
         * differ only by the eld/ segment.
         */
        private fun buildApiUrl(url: String) = url + API + ELD
        private fun buildTrackerUrl(url: String) = url + API

        /**
         * The server the app talks to: the URL kept by the App's ApiUrlUseCase (set on the
         * switch-server screen), else [BASE_URL_GPSTAB]. Every derived URL reads this getter on
         * each access, so nothing caches a base URL.
         */
        private val currentBaseUrl: String
            get() = (App.getInstance()?.apiUrlUseCase?.url ?: BASE_URL_GPSTAB).trimEnd('/')

        // Functions where Kotlin callers call them (UrlHelper.getApiUrl()).
        fun getApiUrl(): String = buildApiUrl(currentBaseUrl)
        /**
         * The eld/ segment is swapped out, so with base B these give B/api/info/time and
         * B/api/info/connection.
         */
        fun getTimeUrl(): String = getApiUrl().replace("eld/", "info/time")
        fun getDbConnectionUrl(): String = getApiUrl().replace("eld/", "info/connection")

        fun getTrackerUrl(): String = buildTrackerUrl(currentBaseUrl)
        val trackerUrlV2: String
            get() {
                // When the driver has no prefix, the result is the bare relative path api/ with no
                // host.
                val prefix: String? = UserData.getDriver().urlPrefix()
                return "${prefix ?: ""}api/"
            }

        fun getSignUpUrl(): String = currentBaseUrl + REGISTER
        val termsUrl: String
            get() {
                return "https://fleet-main.example/terms-and-privacy/"
            }

        /**
         * The phone goes URL-encoded into the path but raw into the hash, and the attachment id is
         * added unencoded; with isPreview set, preview=true comes after the h parameter.
         */
        fun getAttachmentUrl(attachment: Attachment, isPreview: Boolean): String {
            val phone: String = Pref.getPhoneNo()
            var res = getTrackerUrl() + "chat/download/" + URLEncoder.encode(phone, "UTF-8") +
                    "?id=" + attachment.id
            // Signature of the download link: salt + phone + attachment id
            res += "&h=" + MD5.hash("YOUR_ATTACHMENT_HASH_SALT" + phone + attachment.id)
            if (isPreview) res += "&preview=true"
            return res
        }

        /**
         * Shorthand for the preview form of getAttachmentUrl.
         */
        fun getPreviewUrl(attachment: Attachment): String {
            return getAttachmentUrl(attachment, true)
        }
    }
}
