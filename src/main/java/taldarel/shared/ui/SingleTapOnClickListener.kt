/*
 * Adds a debounced click listener to any View. It times taps with the elapsed-realtime clock, so
 * changing the wall clock does not affect it.
 */
package taldarel.shared.ui

import android.os.SystemClock
import android.view.View

/**
 * With taps at 0, 600 and 1000 ms, the action runs at 0 and at 1000. The tap at 600 is dropped and
 * does not restart the window, because lastTap moves only on an accepted tap.
 */
private const val SINGLE_TAP_INTERVAL_MS = 1000L

/**
 * Like setOnClickListener, but a tap within one second of the last accepted tap is ignored, so a
 * double tap runs the action only once.
 */
fun View.setSingleTapOnClickListener(action: (View) -> Unit) {
    // Null until the first tap, so the very first tap is always accepted.
    var lastTap: Long? = null
    // lastTap lives in this listener's closure, so each view, and each new listener set on the
    // same view, starts fresh.
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        val last = lastTap
        if (last == null || now - last >= SINGLE_TAP_INTERVAL_MS) {
            lastTap = now
            action(view)
        }
    }
}
