/*
 * Draws twelve bars across the view's width: flat while stopped, random heights redrawn every 100
 * ms while running. start and stop only flip the flag and ask for a redraw, and onDraw does the
 * animating.
 */
package taldarel.shared.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.taldarel.ptd.R

import kotlin.random.Random

/**
 * A row of bars that jump to random heights while audio plays. It shows no real levels, only
 * that playback is running. Stopped, the bars lie flat.
 */
class AudioVisualizer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /**
     * The bars use the accent color, read once when the view is built.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(R.color.colorAccent) }
    private val barCount = 12
    /**
     * onDraw checks this flag both to pick the bar heights and to decide whether to schedule
     * another frame.
     */
    private var running = false

    fun start() {
        running = true
        invalidate()
    }

    fun stop() {
        running = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Each bar takes half of its slot; the other half is the gap.
        val slot = width.toFloat() / barCount
        // A flat bar is a tenth of the view's height, so in a 40 px tall view it is 4 px.
        val flat = height * 0.1f
        for (i in 0 until barCount) {
            // A running height is somewhere from flat up to the full height, so a playing bar is
            // never shorter than a stopped one.
            val barHeight = if (running) flat + Random.nextFloat() * (height - flat) else flat
            // In a 120 px wide view the slot is 10, so bar 0 spans 2.5 to 7.5 and bar 11 spans
            // 112.5 to 117.5. Each bar is centred vertically.
            val left = i * slot + slot / 4
            canvas.drawRect(left, (height - barHeight) / 2, left + slot / 2, (height + barHeight) / 2, paint)
        }
        // Drawing schedules the next frame, so the loop ends by itself once stop() is called.
        if (running) postInvalidateDelayed(100)
    }
}
