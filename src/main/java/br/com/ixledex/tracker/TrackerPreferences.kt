/*
 * Stores the tracker's settings and state in a private SharedPreferences file, but keeps the token
 * in SecureTokenStore with an in-memory copy. Interval values go through TrackingIntervalPolicy
 * when read and when written. Server profile fields can only be changed by applyTrackingProfile,
 * and activation fields only by saveActivation; clearActivation removes both groups.
 * effectiveIntervalSeconds picks between the server's recommended interval and the manual
 * interval, depending on serverProfileManaged. Setters write with apply(), so the value is on disk
 * later, but reads through the same prefs object see it at once.
 */
package br.com.ixledex.tracker

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

class TrackerPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("tracker_prefs", Context.MODE_PRIVATE)
    private val tokenStore = SecureTokenStore(context.applicationContext)
    /**
     * Holds the token after the first load from tokenStore; null means it has not been loaded yet,
     * or clearActivation has run.
     */
    private var cachedToken: String? = null

    var trackingEnabled: Boolean
        get() = prefs.getBoolean("tracking_enabled", false)
        set(value) { prefs.edit().putBoolean("tracking_enabled", value).apply() }

    /**
     * Sanitized on read as well as on write, so an out-of-range value already stored is corrected
     * when read; the default is 20.
     */
    var manualIntervalSeconds: Int
        get() = TrackingIntervalPolicy.sanitizeManual(prefs.getInt("interval_seconds", 20))
        set(value) { prefs.edit().putInt("interval_seconds", TrackingIntervalPolicy.sanitizeManual(value)).apply() }

    var navigationProfile: String
        get() = prefs.getString("navigation_profile", "standard") ?: "standard"
        /**
         * Stored trimmed, lowercased and cut to 40 characters, so comparisons such as == "express"
         * are made against that form.
         */
        private set(value) { prefs.edit().putString("navigation_profile", value.trim().lowercase().take(40)).apply() }

    var trackingMode: String
        get() = prefs.getString("tracking_mode", "manual") ?: "manual"
        private set(value) { prefs.edit().putString("tracking_mode", value.trim().lowercase().take(40)).apply() }

    /**
     * The default and the sanitize fallback depend on navigationProfile: "express" gives 1, any
     * other profile gives 10; the interval properties below follow the same pattern with their own
     * pairs of values.
     */
    var movingIntervalSeconds: Int
        get() = TrackingIntervalPolicy.sanitizeServer(prefs.getInt("moving_interval_seconds", if (navigationProfile == "express") 1 else 10), if (navigationProfile == "express") 1 else 10)
        private set(value) { prefs.edit().putInt("moving_interval_seconds", TrackingIntervalPolicy.sanitizeServer(value, 10)).apply() }

    var stoppedIntervalSeconds: Int
        get() = TrackingIntervalPolicy.sanitizeServer(prefs.getInt("stopped_interval_seconds", if (navigationProfile == "express") 30 else 120), if (navigationProfile == "express") 30 else 120)
        private set(value) { prefs.edit().putInt("stopped_interval_seconds", TrackingIntervalPolicy.sanitizeServer(value, 120)).apply() }

    var lowBatteryStoppedIntervalSeconds: Int
        get() = TrackingIntervalPolicy.sanitizeServer(prefs.getInt("low_battery_stopped_interval_seconds", if (navigationProfile == "express") 120 else 300), if (navigationProfile == "express") 120 else 300)
        private set(value) { prefs.edit().putInt("low_battery_stopped_interval_seconds", TrackingIntervalPolicy.sanitizeServer(value, 300)).apply() }

    var dockedIntervalSeconds: Int
        get() = TrackingIntervalPolicy.sanitizeServer(prefs.getInt("docked_interval_seconds", if (navigationProfile == "express") 60 else 300), if (navigationProfile == "express") 60 else 300)
        private set(value) { prefs.edit().putInt("docked_interval_seconds", TrackingIntervalPolicy.sanitizeServer(value, 300)).apply() }

    var sleepIntervalSeconds: Int
        get() = TrackingIntervalPolicy.sanitizeServer(prefs.getInt("sleep_interval_seconds", if (navigationProfile == "express") 180 else 600), if (navigationProfile == "express") 180 else 600)
        private set(value) { prefs.edit().putInt("sleep_interval_seconds", TrackingIntervalPolicy.sanitizeServer(value, 600)).apply() }

    var heartbeatIntervalSeconds: Int
        get() = TrackingIntervalPolicy.sanitizeServer(prefs.getInt("heartbeat_interval_seconds", if (navigationProfile == "express") 300 else 600), if (navigationProfile == "express") 300 else 600)
        private set(value) { prefs.edit().putInt("heartbeat_interval_seconds", TrackingIntervalPolicy.sanitizeServer(value, 600)).apply() }

    /**
     * A value of 0 means no recommendation. The setter stores 0 for any value of zero or less; any
     * positive value is sanitized with the current movingIntervalSeconds as fallback.
     */
    var nextRecommendedIntervalSeconds: Int
        get() = prefs.getInt("next_recommended_interval_seconds", 0)
        private set(value) { prefs.edit().putInt("next_recommended_interval_seconds", if (value > 0) TrackingIntervalPolicy.sanitizeServer(value, movingIntervalSeconds) else 0).apply() }

    /**
     * True only when the policy accepts the stored mode and profile and a sync time exists.
     * clearActivation removes profile_last_sync_at, so after it the manual interval is used.
     */
    val serverProfileManaged: Boolean
        get() = TrackingIntervalPolicy.shouldApplyServerProfile(trackingMode, navigationProfile) && profileLastSyncAt > 0

    val effectiveIntervalSeconds: Int
        get() = TrackingIntervalPolicy.effectiveIntervalSeconds(serverProfileManaged, nextRecommendedIntervalSeconds, movingIntervalSeconds, manualIntervalSeconds)

    /**
     * Returns true only when a new, different value was stored. It returns false when the profile
     * is not server-managed or when the sanitized value equals the stored one.
     */
    fun applyRecommendedInterval(seconds: Int): Boolean {
        if (!serverProfileManaged) return false
        val sanitized = TrackingIntervalPolicy.sanitizeServer(seconds, movingIntervalSeconds)
        if (sanitized == nextRecommendedIntervalSeconds) return false
        nextRecommendedIntervalSeconds = sanitized
        return true
    }

    /**
     * The order matters: movingIntervalSeconds is written before nextRecommendedIntervalSeconds,
     * so that setter's sanitize fallback uses the new moving interval. profileLastSyncAt is set
     * last, which is what can make serverProfileManaged true.
     */
    fun applyTrackingProfile(profile: TrackerProfile) {
        navigationProfile = profile.navigationProfile
        trackingMode = profile.trackingMode
        movingIntervalSeconds = profile.movingIntervalSeconds
        stoppedIntervalSeconds = profile.stoppedIntervalSeconds
        lowBatteryStoppedIntervalSeconds = profile.lowBatteryStoppedIntervalSeconds
        dockedIntervalSeconds = profile.dockedIntervalSeconds
        sleepIntervalSeconds = profile.sleepIntervalSeconds
        heartbeatIntervalSeconds = profile.heartbeatIntervalSeconds
        if (TrackingIntervalPolicy.shouldApplyServerProfile(profile.trackingMode, profile.navigationProfile)) {
            nextRecommendedIntervalSeconds = profile.movingIntervalSeconds
        }
        profileLastSyncAt = System.currentTimeMillis()
    }

    /**
     * Creates and stores a random UUID on the first read, and also replaces a blank stored value.
     * clearActivation does not remove device_uuid, so the same id is kept after deactivation.
     */
    val deviceUuid: String
        get() {
            val existing = prefs.getString("device_uuid", null)
            if (!existing.isNullOrBlank()) return existing
            val created = UUID.randomUUID().toString()
            prefs.edit().putString("device_uuid", created).apply()
            return created
        }

    var deviceCode: String
        get() = prefs.getString("device_code", "") ?: ""
        /**
         * Stored trimmed, uppercased and cut to 100 characters.
         */
        private set(value) { prefs.edit().putString("device_code", value.trim().uppercase().take(100)).apply() }

    /**
     * Only the first read goes to tokenStore; later reads return cachedToken, even when it holds
     * an empty string.
     */
    val trackerToken: String
        get() = cachedToken ?: tokenStore.load().also { cachedToken = it }

    /**
     * All three must hold: a code, a non-blank token and a validation time above 0.
     */
    val isActivated: Boolean
        get() = deviceCode.isNotBlank() && trackerToken.isNotBlank() && activationValidatedAt > 0

    var activationValidatedAt: Long
        get() = prefs.getLong("activation_validated_at", 0L)
        private set(value) { prefs.edit().putLong("activation_validated_at", value).apply() }

    var tenantName: String
        get() = prefs.getString("tenant_name", "") ?: ""
        set(value) { prefs.edit().putString("tenant_name", value.trim().take(150)).apply() }

    var vesselName: String
        get() = prefs.getString("vessel_name", "") ?: ""
        set(value) { prefs.edit().putString("vessel_name", value.trim().take(150)).apply() }

    var vesselSlug: String
        get() = prefs.getString("vessel_slug", "") ?: ""
        set(value) { prefs.edit().putString("vessel_slug", value.trim().take(150)).apply() }

    var publicMapUrl: String
        get() = prefs.getString("public_map_url", "") ?: ""
        set(value) { prefs.edit().putString("public_map_url", value.trim().take(500)).apply() }

    var profileLastSyncAt: Long
        get() = prefs.getLong("profile_last_sync_at", 0L)
        set(value) { prefs.edit().putLong("profile_last_sync_at", value).apply() }

    /**
     * SharedPreferences has no double type, so the raw bits are stored as a Long; if nothing is
     * stored, 0L decodes to 0.0. The Float fields below use Int bits in the same way.
     */
    var lastLatitude: Double
        get() = Double.fromBits(prefs.getLong("last_lat", 0L))
        set(value) { prefs.edit().putLong("last_lat", value.toBits()).apply() }

    var lastLongitude: Double
        get() = Double.fromBits(prefs.getLong("last_lon", 0L))
        set(value) { prefs.edit().putLong("last_lon", value.toBits()).apply() }

    var lastAccuracy: Float
        get() = Float.fromBits(prefs.getInt("last_accuracy", 0))
        set(value) { prefs.edit().putInt("last_accuracy", value.toBits()).apply() }

    var lastSpeedKmh: Float
        get() = Float.fromBits(prefs.getInt("last_speed", 0))
        set(value) { prefs.edit().putInt("last_speed", value.toBits()).apply() }

    var lastProvider: String
        get() = prefs.getString("last_provider", "") ?: ""
        set(value) { prefs.edit().putString("last_provider", value.take(40)).apply() }

    var lastLocationAt: Long
        get() = prefs.getLong("last_location_at", 0L)
        set(value) { prefs.edit().putLong("last_location_at", value).apply() }

    var lastSendAt: Long
        get() = prefs.getLong("last_send_at", 0L)
        set(value) { prefs.edit().putLong("last_send_at", value).apply() }

    var lastError: String
        get() = prefs.getString("last_error", "") ?: ""
        set(value) { prefs.edit().putString("last_error", value.take(500)).apply() }

    /**
     * Saves the token to the store and caches the trimmed form, then writes the normalized
     * activation fields. Setting profileLastSyncAt to now means serverProfileManaged can become
     * true at once if the stored mode and profile qualify. lastError is reset to empty.
     */
    fun saveActivation(
        code: String,
        token: String,
        tenant: String,
        vessel: String,
        slug: String,
        mapUrl: String,
    ) {
        tokenStore.save(token)
        cachedToken = token.trim()
        deviceCode = code
        tenantName = tenant
        vesselName = vessel
        vesselSlug = slug
        publicMapUrl = mapUrl
        activationValidatedAt = System.currentTimeMillis()
        profileLastSyncAt = System.currentTimeMillis()
        lastError = ""
    }

    /**
     * Turns tracking off first, then drops the stored and cached token. The remaining keys go in
     * one editor commit: activation, profile, recommendation and last-location data. device_uuid
     * and the manual interval_seconds are kept.
     */
    fun clearActivation() {
        trackingEnabled = false
        tokenStore.clear()
        cachedToken = null
        prefs.edit()
            .remove("device_code")
            .remove("activation_validated_at")
            .remove("tenant_name")
            .remove("vessel_name")
            .remove("vessel_slug")
            .remove("public_map_url")
            .remove("profile_last_sync_at")
            .remove("navigation_profile")
            .remove("tracking_mode")
            .remove("moving_interval_seconds")
            .remove("stopped_interval_seconds")
            .remove("low_battery_stopped_interval_seconds")
            .remove("docked_interval_seconds")
            .remove("sleep_interval_seconds")
            .remove("heartbeat_interval_seconds")
            .remove("next_recommended_interval_seconds")
            .remove("last_lat")
            .remove("last_lon")
            .remove("last_accuracy")
            .remove("last_speed")
            .remove("last_provider")
            .remove("last_location_at")
            .remove("last_send_at")
            .remove("last_error")
            .apply()
    }
}
