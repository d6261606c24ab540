/*
 * Tests NetworkClient.sendPosition against the local server: the request line, the credential
 * headers and the JSON body. Also tests how recommendedIntervalSeconds reads successful, failed
 * and malformed answers.
 */
package br.com.ixledex.tracker

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NetworkClientTest {
    /**
     * 36 km/h is chosen so the body's speedMps comes out as exactly 10.0.
     */
    private val item = TestBackend.queuedLocation("evt-1", speedKmh = 36.0)

    @Test
    fun sendPositionPostsThePayloadWithTheCredentials() {
        val server = TestBackend.start(TestBackend.answer("""{"ok":true,"nextRecommendedIntervalSeconds":30}"""))
        val prefs = TestBackend.activatedPrefs()
        val result = NetworkClient.sendPosition(item, prefs)
        val request = server.takeRequest()
        server.shutdown()
        val payload = JSONObject(request.body.readUtf8())

        assertEquals(30, NetworkClient.recommendedIntervalSeconds(result))
        assertEquals("POST /api/v1/positions HTTP/1.1", request.requestLine)
        assertEquals("YT-0001", request.getHeader("X-Device-Code"))
        assertEquals("token-mare-alta-0001", request.getHeader("X-Tracker-Token"))
        assertEquals(10.0, payload.getDouble("speedMps"), 1e-9)
        // The queued timestamp of 0 becomes the Unix epoch in UTC.
        assertEquals("1970-01-01T00:00:00Z", payload.getString("recordedAt"))
        assertEquals(prefs.deviceUuid, payload.getString("deviceUuid"))
        assertEquals("evt-1", payload.getString("eventId"))
    }

    @Test
    fun unlinkedDeviceSendsNothingAndBadAnswersRecommendNothing() {
        val prefs = TrackerPreferences(RuntimeEnvironment.getApplication())

        // No server runs in this test, so the 401 result for an unlinked device is produced
        // locally and nothing is sent.
        assertEquals(HttpResult(false, 401, "Rastreador não vinculado"), NetworkClient.sendPosition(item, prefs))
        // A recommendation counts only from a successful answer with a positive value in JSON. A
        // failed answer, a value of 0 and a non-JSON body all give null.
        assertNull(NetworkClient.recommendedIntervalSeconds(HttpResult(false, 500, """{"nextRecommendedIntervalSeconds":30}""")))
        assertNull(NetworkClient.recommendedIntervalSeconds(HttpResult(true, 200, """{"nextRecommendedIntervalSeconds":0}""")))
        assertNull(NetworkClient.recommendedIntervalSeconds(HttpResult(true, 200, "ok")))
    }
}
