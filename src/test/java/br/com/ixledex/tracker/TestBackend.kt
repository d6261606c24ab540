package br.com.ixledex.tracker

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.RuntimeEnvironment

/** The local test server on the port that the BuildConfig URLs name in the test run (pom.xml). */
object TestBackend {
    fun start(vararg responses: MockResponse): MockWebServer = MockWebServer().apply {
        responses.forEach(::enqueue)
        start(System.getProperty("test.port")!!.toInt())
    }

    fun answer(body: String, code: Int = 200): MockResponse = MockResponse().setResponseCode(code).setBody(body)

    fun profile(mode: String = "adaptive", navigation: String = "standard", moving: Int = 10) = answer(
        """{"ok":true,"tenant":{"name":"Marinha Demo"},"vessel":{"name":"Maré Alta","slug":"mare-alta"},
        "trackingConfig":{"mode":"$mode","navigationProfile":"$navigation","movingIntervalSeconds":$moving}}""",
    )

    fun activatedPrefs(): TrackerPreferences = TrackerPreferences(RuntimeEnvironment.getApplication()).apply {
        saveActivation("YT-0001", "token-mare-alta-0001", "Marinha Demo", "Maré Alta", "mare-alta", "")
    }
}
