/*
 * Immutable snapshot of a vessel's tracker profile after parsing: tenant and vessel identity,
 * public map URL, tracking mode and per-state reporting intervals in seconds.
 */
package br.com.ixledex.tracker

data class TrackerProfile(
    val tenantName: String,
    val vesselName: String,
    val vesselSlug: String,
    val publicMapUrl: String,
    val navigationProfile: String,
    val trackingMode: String,
    val movingIntervalSeconds: Int,
    val stoppedIntervalSeconds: Int,
    val lowBatteryStoppedIntervalSeconds: Int,
    val dockedIntervalSeconds: Int,
    val sleepIntervalSeconds: Int,
    val heartbeatIntervalSeconds: Int,
)
