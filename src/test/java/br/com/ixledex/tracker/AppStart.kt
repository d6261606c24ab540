/*
 * Drives the app from a list of text steps. start launches the launcher activity, and each step
 * then acts on the top entry of stack. After each step, settle pumps the main looper for one
 * second and does the system's work: it opens activities the app started, feeds start intents to
 * one ServiceController, and closes finishing activities while handing their result to the one
 * below. stack and service are the state shared between steps. view, answerPermissions and show
 * all read stack's last entry, so each step works on whatever settle left on top.
 */
package br.com.ixledex.tracker

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start on its host here, Robolectric: not a test (it asserts nothing and runs only when
 * named, see README). It opens the launcher activity as Android would, plays the host's part for
 * the activities the app starts, runs the steps of -Dsteps (separated by ';') and shows the screen
 * it reaches: its texts printed and a screenshot in target/.
 *
 * The services it starts run as well, the location permission dialog is answered by allow or deny,
 * and location feeds a position to the platform LocationManager as a GPS would.
 *
 * Steps: type <view id> <text> | tap <view id> | select <view id> <position> | wait <seconds>
 *   | restart | show | allow | deny | location <lat> <lon> <km/h> | notification-action <title>
 *   | broadcast <action> | allow-installs (the user's answer in the unknown-sources settings)
 *   | camera <image file> (what the camera stand-in sees)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1500dp")
class AppStart {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Activities in the order they were opened, each paired with the intent that opened it. The
     * last one is the screen in front, and its intent is needed again to deliver its result when
     * it closes.
     */
    private val stack = ArrayDeque<Pair<ActivityController<out Activity>, Intent>>()
    /**
     * Holds at most one running service. A later start intent reuses it, whatever class that
     * intent names. It is set back to null once the service is stopped, so the next start builds a
     * fresh one.
     */
    private var service: ServiceController<out Service>? = null
    /**
     * Numbers the screenshots so each show writes a new file: screen-1.png, screen-2.png and so
     * on.
     */
    private var shots = 0
    /**
     * The LocationManager shadow through which location steps push GPS fixes to whatever the app
     * registered.
     */
    private val locations = shadowOf(app.getSystemService(LocationManager::class.java))
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Test
    fun start() {
        launch()
        // A missing property gives no steps, so only launch and the final show run. Blank entries
        // and surrounding spaces are dropped, so "tap a; ;wait 2" gives two steps.
        for (step in System.getProperty("steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $step")
            // Splits into at most three words, and the third keeps its spaces. So "type name Maré
            // Alta" types "Maré Alta", and for location words[2] is "<lon> <km/h>", which is split
            // again below.
            val words = step.split(' ', limit = 3)
            when (words[0]) {
                "type" -> view<TextView>(words[1]).text = words[2]
                "tap" -> view<View>(words[1]).performClick()
                "select" -> view<AdapterView<*>>(words[1]).setSelection(words[2].toInt())
                "wait" -> settle(words[1].toDouble())
                "restart" -> { stack.forEach { it.first.pause().stop().destroy() }; stack.clear(); launch() }
                "show" -> show()
                "allow", "deny" -> answerPermissions(words[0] == "allow")
                "location" -> locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = words[1].toDouble()
                    // words[2] holds the longitude and the speed. The speed is divided by 3.6
                    // because Location.speed is in m/s, so 36 km/h becomes 10 m/s.
                    longitude = words[2].split(' ')[0].toDouble()
                    speed = words[2].split(' ')[1].toFloat() / 3.6f
                    accuracy = 5f
                    // Both the wall-clock time and the elapsed-realtime time are filled in, as a
                    // real GPS fix carries them.
                    time = System.currentTimeMillis()
                    elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                })
                "notification-action" -> notifications.allNotifications.flatMap { it.actions.orEmpty().toList() }
                    .first { it.title == step.substringAfter(' ') }.actionIntent.send()
                "broadcast" -> app.sendBroadcast(Intent(words[1]))
                "camera" -> System.setProperty("camera.image", words[1])
                "allow-installs" -> shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
                else -> error("unknown step: $step")
            }
            // Every step gets one second of settle, so background work, new activities and
            // services are handled before the next step reads the screen.
            settle(1.0)
        }
        // The last screen is shown even when there are no steps.
        show()
    }

    private fun launch() {
        // Uses the manifest's launcher intent; !! stops the run at once if the package has none.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        open(intent)
        // Two seconds allow a first activity that opens another to hand over before the first step
        // runs.
        settle(2.0)
    }

    private fun open(intent: Intent) {
        // The class is read from the intent's component, so only explicit intents can be opened.
        // setup takes the activity through create, start, resume and visible.
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        stack.addLast(Robolectric.buildActivity(activityClass, intent).setup() to intent)
    }

    /** Runs the main looper for a while, starting and closing activities as the system would. */
    private fun settle(seconds: Double) {
        // The deadline is measured in wall-clock time. Each turn advances the looper's own clock
        // by 20 ms and also sleeps 20 ms of real time, so worker threads get time to run too.
        val deadline = System.currentTimeMillis() + (seconds * 1000).toLong()
        while (System.currentTimeMillis() < deadline) {
            // Runs main-looper tasks that fall due in the next 20 ms of looper time, so posted
            // delays play out gradually.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // At most one started activity is taken per turn. An intent for the app's own package
            // is opened on top; any other intent is only printed.
            val started = shadowOf(app).nextStartedActivity
            if (started?.component?.packageName == app.packageName) {
                open(started)
            } else if (started != null) {
                println("started outside the app: $started")
            }
            // Each start intent becomes a startCommand on the single service, which is created on
            // the first intent. The start id passed is always 1.
            shadowOf(app).nextStartedService?.let { intent ->
                val running = service ?: Robolectric.buildService(
                    Class.forName(intent.component!!.className).asSubclass(Service::class.java),
                ).create().also { service = it }
                running.withIntent(intent).startCommand(0, 1)
            }
            // The service is destroyed either when the app called stopService or when it stopped
            // itself.
            val stopped = shadowOf(app).nextStoppedService != null
            if (stopped || service?.get()?.let { shadowOf(it).isStoppedBySelf } == true) {
                service?.destroy()
                service = null
            }
            // filter makes a copy, so removing entries from stack inside the loop is allowed.
            // Every finishing activity is closed here, not only the top one.
            for (closed in stack.filter { it.first.get().isFinishing }) {
                // Only the top activity hands its result to the activity now below it, as a
                // startActivityForResult call would return. A finishing activity lower in the
                // stack is just removed.
                val wasTop = closed == stack.last()
                stack.remove(closed)
                println("== ${closed.first.get().javaClass.simpleName} (closed)")
                // The texts are printed before destroy, so the log keeps the last state of a
                // screen that closed.
                printTexts(closed.first.get().window.decorView)
                val finished = shadowOf(closed.first.get())
                // receiveResult gets the intent that opened the closed activity; the shadow uses
                // it to match the earlier request for a result.
                if (wasTop) stack.lastOrNull()?.first?.get()?.let { shadowOf(it).receiveResult(closed.second, finished.resultCode, finished.resultIntent) }
                closed.first.pause().stop().destroy()
            }
            // Real sleep lets background threads move forward between looper turns.
            Thread.sleep(20)
        }
    }

    private fun answerPermissions(allow: Boolean) {
        val activity = stack.last().first.get()
        val request = shadowOf(activity).lastRequestedPermission
        // allow grants every requested permission to the app before the callback, so permission
        // checks made inside the callback already see them. deny grants nothing and reports
        // PERMISSION_DENIED for every entry.
        if (allow) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
    }

    /**
     * Finds a view in the top activity by its id's resource name, e.g. tap startButton. An unknown
     * name resolves to id 0, which matches no view.
     */
    private fun <T : View> view(name: String): T =
        stack.last().first.get().findViewById(app.resources.getIdentifier(name, "id", app.packageName))

    private fun show() {
        // If every activity has closed, this only prints a note.
        val activity = stack.lastOrNull()?.first?.get() ?: return println("no activity shown")
        println("== ${activity.javaClass.simpleName}")
        printTexts(activity.window.decorView)
        notifications.allNotifications.forEach {
            println("notification: ${it.extras.getString(Notification.EXTRA_TITLE)} | ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}")
        }
        val root = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, which comes from the w400dp-h1500dp
        // qualifiers. Drawing real pixels relies on the native graphics mode set on the class.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The file path is relative to the working directory, and opening its stream fails if
        // target/ does not exist there.
        val file = File("target/screen-${++shots}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
    }

    private fun printTexts(view: View) {
        // Hidden views and everything under them are skipped, so only what is on screen gets
        // printed.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) {
            // A view with an id prints under its resource name, e.g. "vesselNameValue: Maré Alta".
            // Views without an id (View.NO_ID is -1) print as "text".
            val name = if (view.id > 0) app.resources.getResourceEntryName(view.id) else "text"
            println("$name: ${view.text}")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
