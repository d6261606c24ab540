package br.com.ixledex.tracker

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The local test server on the port that the BuildConfig URLs name in the test run (pom.xml). */
object TestBackend {
    private var server: MockWebServer? = null

    /** Also closes the server that an earlier, failed test left open. */
    fun start(vararg responses: MockResponse): MockWebServer = MockWebServer().apply {
        server?.shutdown()
        server = this
        responses.forEach(::enqueue)
        start(System.getProperty("test.port")!!.toInt())
    }

    fun answer(body: String, code: Int = 200): MockResponse = MockResponse().setResponseCode(code).setBody(body)

    fun profile(mode: String = "adaptive", navigation: String = "standard", moving: Int = 10) = answer(
        """{"ok":true,"tenant":{"name":"Marinha Demo"},"vessel":{"name":"Maré Alta","slug":"mare-alta"},
        "trackingConfig":{"mode":"$mode","navigationProfile":"$navigation","movingIntervalSeconds":$moving}}""",
    )

    fun trackingProfile(mode: String, moving: Int) =
        TrackerProfile("Marinha Demo", "Maré Alta", "mare-alta", "", "standard", mode, moving, 120, 300, 300, 600, 600)

    fun queuedLocation(eventId: String, speedKmh: Double = 0.0) = QueuedLocation(
        eventId = eventId, latitude = -23.5, longitude = -46.6, speedKmh = speedKmh, bearingDeg = 90.0,
        accuracyM = 5.0, altitudeM = 2.0, timestamp = 0, provider = "gps", batteryPercent = 80,
        charging = true, connectionType = "wifi",
    )

    fun activatedPrefs(): TrackerPreferences = TrackerPreferences(RuntimeEnvironment.getApplication()).apply {
        saveActivation("YT-0001", "token-mare-alta-0001", "Marinha Demo", "Maré Alta", "mare-alta", "")
    }

    /** Runs the main looper until the work of background threads has come back to it. */
    fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
