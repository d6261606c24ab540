package br.com.ixledex.tracker

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocationQueueDatabaseTest {
    @Test
    fun oldestComesFirstAndARepeatedEventIsStoredOnce() {
        val queue = LocationQueueDatabase(RuntimeEnvironment.getApplication())
        listOf("b", "a", "b", "c").forEach { event ->
            queue.enqueue(QueuedLocation(
                eventId = event, latitude = 1.0, longitude = 2.0, speedKmh = 0.0, bearingDeg = 0.0,
                accuracyM = 3.0, altitudeM = 0.0, timestamp = 1, provider = "gps", batteryPercent = 50,
                charging = true, connectionType = "wifi",
            ))
        }

        val rows = queue.oldest(limit = 2)
        queue.delete(rows.first().id)

        assertEquals(listOf("b", "a"), rows.map { it.eventId })
        assertEquals(true, rows.first().charging)
        assertEquals(listOf("a", "c"), queue.oldest().map { it.eventId })
    }
}
