package br.com.ixledex.tracker

/**
 * One position waiting in LocationQueueDatabase; id is 0 until the row is stored.
 */
data class QueuedLocation(
    val id: Long = 0,
    val eventId: String,
    val latitude: Double,
    val longitude: Double,
    val speedKmh: Double,
    val bearingDeg: Double,
    val accuracyM: Double,
    val altitudeM: Double,
    val timestamp: Long,
    val provider: String,
    val batteryPercent: Int,
    val charging: Boolean,
    val connectionType: String,
)
