package taldarel

import android.content.Intent
import android.os.Looper
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ptdserver.PtdServer
import taldarel.store.UserPreferences
import java.time.Duration

/** Starts the PTD server stand-in, points the app at it and launches MainActivity as the system would. */
abstract class AppTest {

    val server = PtdServer()

    @Before
    fun startServer() {
        UserPreferences().apply { baseUrl = server.start(); token = "test-token" }
    }

    @After
    fun stopServer() = server.shutdown()

    fun launch(vararg extras: Pair<String, String>): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper until the condition holds: replies and polls arrive from other threads. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }
}
