/*
 * Tests TrackingService using the LocationManager shadow as the GPS and the local server as the
 * backend. Positions are posted and removed from the queue, and a recommended interval changes the
 * GPS request. A failed post stays queued until a later fix sends it, the notification's stop
 * action ends tracking, and the start button asks for location first. Boot posts a prompt only
 * when tracking was on.
 */
package br.com.ixledex.tracker

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrackingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locations = shadowOf(app.getSystemService(LocationManager::class.java))
    private val queue = LocationQueueDatabase(app)
    /**
     * Preferences are activated when the test instance is built, so every test runs as a linked
     * device.
     */
    private val prefs = TestBackend.activatedPrefs()

    /**
     * Location permission and trackingEnabled are set after create and before the start command,
     * which uses start id 1.
     */
    private fun startService() = Robolectric.buildService(TrackingService::class.java).create().also {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        prefs.trackingEnabled = true
        it.startCommand(0, 1)
    }

    /**
     * A fix at a fixed place. The speed is kmh / 3.6 in m/s, so 18 km/h becomes 5 m/s, which the
     * posted speedMps shows.
     */
    private fun move(kmh: Float) = locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = -23.0
        longitude = -43.0
        speed = kmh / 3.6f
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    })

    /**
     * single() fails unless exactly one GPS request is registered, so it also confirms that a new
     * interval replaced the old request.
     */
    private fun gpsIntervalMillis() = locations.getLocationRequests(LocationManager.GPS_PROVIDER).single().intervalMillis

    @Test
    fun positionsReachTheServerAndTheRecommendedIntervalApplies() {
        prefs.applyTrackingProfile(TestBackend.trackingProfile("adaptive", moving = 10))
        val server = TestBackend.start(TestBackend.answer("""{"ok":true,"nextRecommendedIntervalSeconds":5}"""))
        startService()
        // The profile's moving interval of 10 s becomes a 10 000 ms GPS request.
        assertEquals(10_000L, gpsIntervalMillis())

        move(18f)
        // After the post, the server recommends 5 s, and the service requests GPS again at 5000
        // ms.
        TestBackend.idleUntil { gpsIntervalMillis() == 5_000L }
        server.shutdown()

        assertEquals(5_000L, gpsIntervalMillis())
        assertEquals(0, queue.count())
        assertTrue(prefs.lastSendAt > 0)
        assertEquals(5.0, JSONObject(server.takeRequest().body.readUtf8()).getDouble("speedMps"), 1e-6)
    }

    @Test
    fun failedPostKeepsThePositionUntilTheServerAnswers() {
        // A 503 for the first post, then two successes: one for the queued row and one for the new
        // fix.
        val server = TestBackend.start(TestBackend.answer("down", 503), TestBackend.answer("{}"), TestBackend.answer("{}"))
        startService()
        move(0f)
        TestBackend.idleUntil { prefs.lastError.isNotEmpty() }
        // The error text combines the HTTP code and the response body.
        assertEquals("Falha no envio: HTTP 503 down", prefs.lastError)
        assertEquals(1, queue.count())

        // Advances the main looper by one effective interval, so anything the service scheduled
        // within that time runs before the next fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(prefs.effectiveIntervalSeconds.toLong()))
        move(0f)
        TestBackend.idleUntil { queue.count() == 0 }
        server.shutdown()
        assertEquals(3, server.requestCount)
        // A successful send clears the stored error.
        assertEquals("", prefs.lastError)
    }

    @Test
    fun notificationStopActionEndsTracking() {
        val service = startService()
        // The stop action is the first action of the foreground notification. The intent saved in
        // its PendingIntent is delivered to the service directly.
        val stop = shadowOf(shadowOf(service.get()).lastForegroundNotification.actions[0].actionIntent).savedIntent
        service.withIntent(stop).startCommand(0, 2)

        assertEquals(TrackingService.ACTION_STOP, stop.action)
        assertFalse(prefs.trackingEnabled)
        // Stopping removes the GPS request, and the service stops itself.
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty())
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun startButtonAsksForLocationThenStartsTheService() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.startButton).performClick()
        // Without permission, the tap only asks for it and starts no service.
        assertNull(shadowOf(app).nextStartedService)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val request = shadowOf(main).lastRequestedPermission
        // Permission is granted on the app before the callback, and each result entry is 0, which
        // is PERMISSION_GRANTED.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, 0))
        assertEquals(TrackingService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertTrue(prefs.trackingEnabled)

        main.findViewById<View>(R.id.stopButton).performClick()
        assertFalse(prefs.trackingEnabled)
        assertEquals(TrackingService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
    }

    @Test
    fun bootPromptsToReopenOnlyWhenTrackingWasOn() {
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        // With tracking off, boot posts no resume notification.
        assertNull(notifications.getNotification(NotificationHelper.RESUME_NOTIFICATION_ID))

        prefs.trackingEnabled = true
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        // "android.title" is the notification's title extra, which carries the stored vessel name.
        assertEquals("Maré Alta", notifications.getNotification(NotificationHelper.RESUME_NOTIFICATION_ID).extras.getString("android.title"))
    }
}
