/*
 * Checks that SplashActivity on an activated device fetches the profile, shows the sync status and
 * the vessel name, stores a renamed vessel and then opens MainActivity. When the server is
 * unreachable, it keeps the stored names.
 */
package br.com.ixledex.tracker

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Test
    fun activatedDeviceSyncsItsProfileThenOpensMain() {
        // The stored name is changed first, so the test can see the server's name replace it.
        val prefs = TestBackend.activatedPrefs().apply { vesselName = "Nome antigo" }
        val server = TestBackend.start(TestBackend.profile())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash finishes once it has started MainActivity, so isFinishing marks the end of
        // its work.
        TestBackend.idleUntil { splash.isFinishing }
        server.shutdown()

        assertEquals("Perfil sincronizado", splash.findViewById<TextView>(R.id.splashSyncStatus).text)
        assertEquals("Maré Alta", splash.findViewById<TextView>(R.id.splashVesselName).text)
        assertEquals("Maré Alta", prefs.vesselName)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }

    @Test
    fun failedSyncKeepsTheStoredNames() {
        // No server is started, so the sync fails and the name saved by activatedPrefs is shown.
        TestBackend.activatedPrefs()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        TestBackend.idleUntil { splash.isFinishing }

        assertEquals("Sem conexão: perfil salvo em uso", splash.findViewById<TextView>(R.id.splashSyncStatus).text)
        assertEquals("Maré Alta", splash.findViewById<TextView>(R.id.splashVesselName).text)
    }
}
