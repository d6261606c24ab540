/*
 * Drives MainActivity through its views against the local test server: activation with a bad token
 * and then a good one, unlinking, the interval spinner and the server test button. The activity is
 * built lazily on first use, so a test can save preferences first and have the activity read them
 * when it is created.
 */
package br.com.ixledex.tracker

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val main: Activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()

    private fun tap(id: Int) = main.findViewById<View>(id).performClick()

    @Test
    fun activationShowsTheErrorThenTheLinkedVessel() {
        // Answers are used in order: 401 for the first activation, then the profile for the
        // second.
        val server = TestBackend.start(TestBackend.answer("{}", 401), TestBackend.profile())
        main.findViewById<TextView>(R.id.deviceCodeInput).text = "yt-0001"
        main.findViewById<TextView>(R.id.tokenInput).text = "wrong-token-000000"
        tap(R.id.activateButton)
        TestBackend.idleUntil { text(R.id.activationMessage).startsWith("Código") }
        assertEquals("Código ou token de ativação inválido.", text(R.id.activationMessage))

        main.findViewById<TextView>(R.id.tokenInput).text = "token-mare-alta-0001"
        tap(R.id.activateButton)
        TestBackend.idleUntil { main.findViewById<View>(R.id.activationCard).visibility == View.GONE }
        server.shutdown()

        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.trackerContent).visibility)
        // The code entered as "yt-0001" is shown in upper case.
        assertEquals("YT-0001", text(R.id.deviceCodeValue))
        assertEquals("Marinha Demo", text(R.id.tenantNameValue))
        assertEquals("Maré Alta", text(R.id.vesselNameValue))
    }

    @Test
    fun unlinkStopsTrackingEmptiesTheQueueAndShowsTheCardAgain() {
        val prefs = TestBackend.activatedPrefs()
        // One row is queued so that unlinking has something to empty.
        LocationQueueDatabase(main).enqueue(TestBackend.queuedLocation("e"))
        tap(R.id.unlinkButton)

        assertFalse(prefs.isActivated)
        assertEquals(0, LocationQueueDatabase(main).count())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.activationCard).visibility)
        // Unlinking asks the system to stop TrackingService.
        assertEquals(TrackingService::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService.component?.className)
    }

    @Test
    fun intervalChoiceIsStoredAndShownAgain() {
        // Selects the position that 60 holds in the policy's list, so the test follows whatever
        // order that list has.
        main.findViewById<Spinner>(R.id.intervalSpinner).setSelection(TrackingIntervalPolicy.manualIntervalsSeconds.indexOf(60))
        // Idling lets the spinner's selection callback run and store the choice.
        shadowOf(Looper.getMainLooper()).idle()
        // A second activity reads the stored interval back into its own spinner.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals(60, TrackerPreferences(main).manualIntervalSeconds)
        assertEquals("60 s", again.findViewById<Spinner>(R.id.intervalSpinner).selectedItem)
    }

    @Test
    fun testServerShowsTheAnswerOrTheFailure() {
        TestBackend.activatedPrefs()
        val server = TestBackend.start(TestBackend.answer("""{"ok":true}"""))
        tap(R.id.testServerButton)
        TestBackend.idleUntil { text(R.id.subMessage).startsWith("Servidor") }
        // The server is shut down after one answer, so the second tap reaches nothing and the
        // failure carries code -1.
        server.shutdown()
        assertEquals("Servidor respondeu: HTTP 200", text(R.id.subMessage))

        tap(R.id.testServerButton)
        TestBackend.idleUntil { text(R.id.subMessage).startsWith("Falha") }
        assertTrue(text(R.id.subMessage).startsWith("Falha no servidor: HTTP -1"))
    }
}
