/*
 * Decides reporting intervals: manual choices must come from a fixed list, and server values are
 * clamped to 1..86400 seconds.
 */
package br.com.ixledex.tracker

object TrackingIntervalPolicy {
    val manualIntervalsSeconds: List<Int> = listOf(
        1,
        2,
        5,
        10,
        15,
        20,
        30,
        60,
        120,
        180,
        300,
        600,
    )

    fun sanitizeManual(value: Int, fallback: Int = 20): Int {
        return if (value in manualIntervalsSeconds) value else fallback
    }

    fun sanitizeServer(value: Int?, fallback: Int, min: Int = 1, max: Int = 86_400): Int {
        return (value ?: fallback).coerceIn(min, max)
    }

    fun shouldApplyServerProfile(mode: String, navigationProfile: String): Boolean {
        return mode.equals("adaptive", ignoreCase = true) ||
            navigationProfile.equals("express", ignoreCase = true)
    }

    fun effectiveIntervalSeconds(
        managed: Boolean,
        recommended: Int,
        moving: Int,
        manual: Int,
    ): Int {
        if (!managed) {
            return sanitizeManual(manual)
        }

        // When managed, a positive recommendation wins. Otherwise the clamped moving value is
        // used, so recommended 0 with moving 30 yields 30.
        val fallback = sanitizeServer(moving, 10)
        val candidate = recommended.takeIf { it > 0 }
        return sanitizeServer(candidate, fallback)
    }
}
