/*
 * Drives MainActivity once under Robolectric against a local server and reports what it shows. The
 * server starts first and its url goes into UserPreferences, so the profile request made in
 * onCreate reaches it. The activity then runs through setup, and the main looper is advanced so
 * that replies can post back. Finally the window's text and pixels are captured, and then the
 * server shuts down.
 */
package taldarel

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ptdserver.PtdServer
import taldarel.store.UserPreferences
import java.io.File
import java.time.Duration

/**
 * The run (the host's part only): starts the PTD server stand-in on 127.0.0.1, points the app at it,
 * launches MainActivity with the extras of -Dextras=key=value,..., prints the text on screen and
 * writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
class RunApp {

    @Test
    fun run() {
        val server = PtdServer()
        UserPreferences().apply { baseUrl = server.start(); token = "run" }
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        // Each comma-separated pair becomes a string extra. Pieces without '=' are dropped, and
        // only the first '=' splits a pair, so "channel=7,x,a=b=c" gives channel→7 and a→b=c. An
        // unset property yields one empty piece, which is dropped.
        System.getProperty("extras", "").split(',').filter { '=' in it }
            .forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=')) }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Thirty rounds advance the paused main looper by 3 s of clock time in 100 ms steps. The
        // real 50 ms sleeps give the network threads time to deliver replies that post back to the
        // main thread.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        val root = activity.window.decorView
        printTexts(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screenshot.png")
        server.shutdown()
    }

    private fun printTexts(view: View) {
        // A hidden view is skipped together with its whole subtree, so texts of screens that are
        // not shown are never printed.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        // top to bottom, as on screen (the chat's list lays its children out in reverse)
        if (view is ViewGroup) (0 until view.childCount).map(view::getChildAt).sortedBy { it.top }.forEach(::printTexts)
    }
}
