package br.com.ixledex.tracker

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivationQrPayloadTest {
    private val credentials = ActivationCredentials("YT-0001", "token-mare-alta-0001")

    @Test
    fun uriAndJsonFormsGiveCredentials() {
        assertEquals(credentials, ActivationQrPayload.parse(" ixledex://activate?deviceCode=yt-0001&token=token-mare-alta-0001 "))
        assertEquals(credentials, ActivationQrPayload.parse("https://tracker.example/activate/?code=yt-0001&token=token-mare-alta-0001"))
        assertEquals(credentials, ActivationQrPayload.parse("""{"code":"yt-0001","token":"token-mare-alta-0001"}"""))
    }

    @Test
    fun deviceCodeWinsOverCode() {
        assertEquals(credentials, ActivationQrPayload.parse("ixledex://activate?code=OTHER&deviceCode=YT-0001&token=token-mare-alta-0001"))
        assertEquals(credentials, ActivationQrPayload.parse("""{"deviceCode":"YT-0001","code":"OTHER","token":"token-mare-alta-0001"}"""))
    }

    @Test
    fun rejectsShortTokensMissingCodesAndOtherText() {
        assertNull(ActivationQrPayload.parse("ixledex://activate?deviceCode=YT-0001&token=short-token"))
        assertNull(ActivationQrPayload.parse("""{"deviceCode":"","code":"YT-0001","token":"token-mare-alta-0001"}"""))
        assertNull(ActivationQrPayload.parse("https://elsewhere.example/activate?deviceCode=YT-0001&token=token-mare-alta-0001"))
        assertNull(ActivationQrPayload.parse("hello"))
    }
}
