/*
 * Checks TrackingIntervalPolicy's pure rules, then how TrackerPreferences combines a manual
 * interval, an applied server profile and a recommended interval into effectiveIntervalSeconds.
 */
package br.com.ixledex.tracker

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IntervalRulesTest {
    private val prefs = TrackerPreferences(RuntimeEnvironment.getApplication())

    @Test
    fun policyRules() {
        // A manual value of 7 comes back as 20. Server values are kept within 1 to 86 400 seconds,
        // which is one day.
        assertEquals(20, TrackingIntervalPolicy.sanitizeManual(7))
        assertEquals(1, TrackingIntervalPolicy.sanitizeServer(0, 10))
        assertEquals(86_400, TrackingIntervalPolicy.sanitizeServer(100_000, 10))
        // EXPRESS applies a server profile over manual mode; standard does not.
        assertTrue(TrackingIntervalPolicy.shouldApplyServerProfile("manual", "EXPRESS"))
        assertFalse(TrackingIntervalPolicy.shouldApplyServerProfile("manual", "standard"))
        // With the first flag off, the manual 60 wins. With it on, a recommended 5 wins, and a
        // recommendation of 0 falls back to the profile's 10.
        assertEquals(60, TrackingIntervalPolicy.effectiveIntervalSeconds(false, 5, 10, 60))
        assertEquals(10, TrackingIntervalPolicy.effectiveIntervalSeconds(true, 0, 10, 60))
        assertEquals(5, TrackingIntervalPolicy.effectiveIntervalSeconds(true, 5, 10, 60))
    }

    @Test
    fun manualIntervalRulesUntilAServerProfileIsApplied() {
        prefs.manualIntervalSeconds = 60
        assertEquals(60, prefs.effectiveIntervalSeconds)
        // With no server profile applied, a recommendation is refused.
        assertFalse(prefs.applyRecommendedInterval(5))

        prefs.applyTrackingProfile(TestBackend.trackingProfile("adaptive", moving = 15))
        assertEquals(15, prefs.effectiveIntervalSeconds)
        // Returns true only when the value changes, so sending the same 5 again returns false.
        assertTrue(prefs.applyRecommendedInterval(5))
        assertFalse(prefs.applyRecommendedInterval(5))
        assertEquals(5, prefs.effectiveIntervalSeconds)

        // Clearing the activation drops the profile and the recommendation, leaving the manual 60.
        prefs.clearActivation()
        assertEquals(60, prefs.effectiveIntervalSeconds)
    }
}
