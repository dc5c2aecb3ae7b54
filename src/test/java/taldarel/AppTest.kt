/*
 * Base for Robolectric tests that run the whole app against a local PTD server. Before each test,
 * the server starts and its URL and a token are stored, so the next PtdClient.api read builds a
 * client for it. After each test, every launched activity is closed and then the server shuts
 * down. Tests call launch, optionally recreate, and waitUntil so that replies and posted callbacks
 * get to run.
 */
package taldarel

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ptdserver.PtdServer
import taldarel.store.UserPreferences
import java.time.Duration

/** Starts the PTD server stand-in, points the app at it and launches MainActivity as the system would. */
abstract class AppTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own server.
     */
    val server = PtdServer()

    @Before
    fun startServer() {
        // The new base URL makes the next api read build a fresh client, and the token makes every
        // request carry a Bearer header.
        UserPreferences().apply { baseUrl = server.start(); token = "test-token" }
    }

    /** Each launched activity is destroyed after the test, so that no chat polls on into the next one. */
    @After
    fun stopServer() {
        launched.forEach { it.close() }
        // The server stops only after every activity is closed, so no activity is left sending to
        // it.
        server.shutdown()
    }

    /**
     * Every controller that launch made, in order of launch.
     */
    private val launched = mutableListOf<ActivityController<MainActivity>>()

    /** The last launched activity's controller. */
    val controller get() = launched.last()

    fun launch(vararg extras: Pair<String, String>): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        // setup takes the activity through create, start and resume and makes it visible, as a
        // normal launch would.
        launched += Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return controller.get()
    }

    /** As when the phone is turned: a new MainActivity takes over from the saved state. */
    fun recreate(): MainActivity = controller.recreate().get()

    /**
     * A dialog's context may wrap the activity in one or more ContextWrapper layers. This walks
     * the baseContext chain to its end and checks each link for this exact activity.
     */
    fun Dialog.isIn(activity: Activity) = generateSequence(context) { (it as? ContextWrapper)?.baseContext }.any { it === activity }

    /** Runs the main looper until the condition holds: replies and polls arrive from other threads. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        // 300 rounds of 50 ms of looper time plus a 20 ms real sleep give 15 s of looper time and
        // at least 6 s of wall time before the test fails.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            // The real sleep gives the network and server threads time to answer before the next
            // round.
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }
}
