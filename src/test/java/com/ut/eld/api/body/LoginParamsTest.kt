/*
 * Checks that LoginParams writes its fields into the request XML, sends that XML as a form body
 * with an empty field name, and signs it with an MD5 checksum of its salt and the XML.
 */
package com.ut.eld.api.body

import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigInteger
import java.net.URLDecoder
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class LoginParamsTest {

    private val params = LoginParams("jsmith", "Haul2024!", "41.95, -87.65", isForce = true)

    @Test
    fun login_isTheRequestXmlTheServerReads_sentAsAForm() {
        val xml = params.toXmlString()
        assertTrue(xml, xml.startsWith("<request>"))
        listOf("<username>jsmith</username>", "<password>Haul2024!</password>",
            "<coordinates>41.95, -87.65</coordinates>", "<isforce>true</isforce>",
            "<devicetype>Google</devicetype>").forEach { assertTrue(xml, xml.contains(it)) }

        val buffer = Buffer()
        params.toRequestBody().writeTo(buffer)
        val form = buffer.readUtf8()
        // The body is "=" followed by the URL-encoded XML, so decoding everything after the first
        // character must give back the XML exactly.
        assertTrue(form, form.startsWith("="))
        assertEquals(xml, URLDecoder.decode(form.substring(1), "UTF-8"))
    }

    @Test
    fun checksum_isMd5OfSaltAndTheRequestXml() {
        // Reading the digest as a positive BigInteger drops leading zero digits in hex, so
        // padStart restores the full 32 characters.
        val expected = BigInteger(1, MessageDigest.getInstance("MD5")
            .digest((params.salt + params.toXmlString()).toByteArray())).toString(16).padStart(32, '0')
        assertEquals(expected, params.buildCheckSum("ignored"))
    }
}
