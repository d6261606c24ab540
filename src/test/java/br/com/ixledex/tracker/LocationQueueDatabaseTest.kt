/*
 * Checks that the location queue returns rows oldest first, stores a repeated eventId only once,
 * keeps the charging flag and deletes rows by id.
 */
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
        listOf("b", "a", "b", "c").forEach { queue.enqueue(TestBackend.queuedLocation(it)) }

        val rows = queue.oldest(limit = 2)
        queue.delete(rows.first().id)

        // The second "b" is not stored, so b, a and c remain and the first page of two is b, a.
        assertEquals(listOf("b", "a"), rows.map { it.eventId })
        assertEquals(true, rows.first().charging)
        assertEquals(listOf("a", "c"), queue.oldest().map { it.eventId })
    }
}
