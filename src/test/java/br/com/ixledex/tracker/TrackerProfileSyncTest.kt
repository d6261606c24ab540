/*
 * Tests TrackerProfileSync against the local server. A successful activate trims and upper-cases
 * the code, sends both credentials as headers and stores the profile in TrackerPreferences. Each
 * kind of failure yields its own message and leaves the device unlinked. fetchAndSave refreshes
 * only an activated device and applies the tracking config from the answer.
 */
package br.com.ixledex.tracker

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrackerProfileSyncTest {
    private val prefs = TrackerPreferences(RuntimeEnvironment.getApplication())

    @Test
    fun activationStoresTheProfileAndSendsTheCredentials() {
        val server = TestBackend.start(TestBackend.profile())
        // Spaces around both values are trimmed, and the code is upper-cased before it is sent.
        val result = TrackerProfileSync.activate(prefs, " yt-0001 ", " token-mare-alta-0001 ")
        val request = server.takeRequest()
        server.shutdown()

        assertEquals("Maré Alta", result.profile?.vesselName)
        assertEquals("/api/v1/tracker/profile", request.path)
        assertEquals("YT-0001", request.getHeader("X-Device-Code"))
        assertEquals("token-mare-alta-0001", request.getHeader("X-Tracker-Token"))
        assertTrue(prefs.isActivated)
        assertEquals("Marinha Demo", prefs.tenantName)
        // A new TrackerPreferences reads the same values back, so they were persisted and not only
        // held by this object.
        assertEquals("YT-0001", TrackerPreferences(RuntimeEnvironment.getApplication()).deviceCode)
        assertEquals("token-mare-alta-0001", TrackerPreferences(RuntimeEnvironment.getApplication()).trackerToken)
        // The map URL is built from the test server's address and the slug "mare-alta".
        assertEquals("http://127.0.0.1:${System.getProperty("test.port")}/rastreio/mare-alta/", prefs.publicMapUrl)
    }

    @Test
    fun activationErrorsLeaveTheDeviceUnlinked() {
        val server = TestBackend.start(
            TestBackend.answer("{}", 401),
            TestBackend.answer("{}", 404),
            TestBackend.answer("""{"ok":true,"vessel":{"name":"Maré Alta"}}"""),
        )
        // The first three calls use the 401 answer, the 404 answer, and a profile without tenant
        // or tracking config, in that order.
        val unauthorized = TrackerProfileSync.activate(prefs, "YT-0001", "wrong-token-0000000")
        val unknown = TrackerProfileSync.activate(prefs, "YT-9999", "token-mare-alta-0001")
        val incomplete = TrackerProfileSync.activate(prefs, "YT-0001", "token-mare-alta-0001")
        server.shutdown()
        // After shutdown the server cannot be reached, so the result carries code -1.
        val unreachable = TrackerProfileSync.activate(prefs, "YT-0001", "token-mare-alta-0001")
        // A blank token is rejected before any request is made, which is why the server counts
        // only 3 requests.
        val blank = TrackerProfileSync.activate(prefs, "YT-0001", "  ")

        assertEquals("Código ou token de ativação inválido.", unauthorized.error)
        assertEquals("Dispositivo não encontrado na CENTRAL MARÉ.", unknown.error)
        assertEquals("A VPS respondeu, mas o perfil da embarcação está incompleto.", incomplete.error)
        assertEquals(-1, unreachable.code)
        assertTrue(unreachable.error!!.startsWith("Não foi possível acessar a VPS"))
        assertEquals("Informe o código do dispositivo e o token de ativação.", blank.error)
        assertEquals(3, server.requestCount)
        assertFalse(prefs.isActivated)
    }

    @Test
    fun fetchAndSaveRefreshesAnActivatedDeviceOnly() {
        val server = TestBackend.start(TestBackend.profile(mode = "manual", navigation = "express", moving = 3))
        // Before activation, fetchAndSave returns null without a request, so the single request
        // counted later comes from the second call.
        assertNull(TrackerProfileSync.fetchAndSave(prefs))
        TestBackend.activatedPrefs()
        prefs.vesselName = "Nome antigo"

        val profile = TrackerProfileSync.fetchAndSave(prefs)
        server.shutdown()

        assertEquals(1, server.requestCount)
        assertEquals("Maré Alta", profile?.vesselName)
        assertEquals("Maré Alta", prefs.vesselName)
        // The express profile applies over manual mode, so the moving interval becomes the
        // server's 3.
        assertEquals(3, prefs.movingIntervalSeconds)
        // The answer has no stopped interval, so this 30 is filled in by the app itself.
        assertEquals(30, prefs.stoppedIntervalSeconds)
        assertTrue(prefs.serverProfileManaged)
    }
}
