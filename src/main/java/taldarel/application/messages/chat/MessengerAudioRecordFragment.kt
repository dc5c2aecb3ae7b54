/*
 * A dialog with an elapsed-time label and one button that toggles recording. The button looks only
 * at whether recorder is null. The first tap creates the temp file and starts the recorder and the
 * one-second tick. The second tap stops both and passes the file's path on. Cancel and onDestroy
 * stop the recorder and delete the file instead. Clicks and ticks all run on the main thread.
 */
package taldarel.application.messages.chat

import android.app.AlertDialog
import android.app.Dialog
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import java.io.File

/**
 * Records a voice message and hands the recorded file's path to [callback]. The caller dismisses
 * the dialog and uploads the file.
 */
class MessengerAudioRecordFragment(private val callback: (String) -> Unit) : DialogFragment() {

    private var recorder: MediaRecorder? = null
    private var file: File? = null
    /**
     * Whole seconds, reset to 0 at each start.
     */
    private var recordingTime: Long = 0
    private lateinit var elapsed: TextView
    private lateinit var record: Button
    private val handler = Handler(Looper.getMainLooper())

    // Counts whole seconds since Record was tapped, ticking on the main thread.
    private val tick = object : Runnable {
        override fun run() {
            recordingTime++
            updateDisplay()
            // Reposts itself, so it keeps ticking until stopRecorder removes it.
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        elapsed = TextView(context).apply {
            textSize = 32f
            gravity = Gravity.CENTER
        }
        record = Button(context).apply {
            text = "Record"
            setOnClickListener { if (recorder == null) startRecording() else stopAndSend() }
        }
        // 24 dp in pixels, for example 48 at density 2.0, truncated by toInt.
        val padding = (24 * resources.displayMetrics.density).toInt()
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, 0)
            addView(elapsed)
            addView(record)
        }
        // Shows 0:00 before recording starts.
        updateDisplay()
        return AlertDialog.Builder(context)
            .setTitle("Voice Message")
            .setView(layout)
            .setNegativeButton("Cancel") { _, _ -> discard() }
            .create()
    }

    private fun startRecording() {
        // The file exists before recording starts, so its path is valid even if the recorder
        // writes nothing into it.
        val output = File.createTempFile("voice-", ".m4a", requireContext().cacheDir)
        @Suppress("DEPRECATION")
        recorder = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(requireContext()) else MediaRecorder()).apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(output.absolutePath)
            // MediaRecorder needs source, format, encoder and output set in this order, then
            // prepare before start; otherwise it throws IllegalStateException.
            prepare()
            start()
        }
        // Set only once start has returned.
        file = output
        recordingTime = 0
        updateDisplay()
        // The first tick comes after a full second, so the label then reads 0:01.
        handler.postDelayed(tick, 1000)
        record.text = "Stop & Send"
    }

    private fun stopAndSend() {
        stopRecorder()
        // The file is not deleted here, and recorder is now null, so onDestroy leaves the file in
        // place for the upload.
        file?.let { callback(it.absolutePath) }
    }

    private fun discard() {
        stopRecorder()
        // Cancel before any recording finds file null and deletes nothing.
        file?.delete()
        file = null
    }

    private fun stopRecorder() {
        handler.removeCallbacks(tick)
        recorder?.apply {
            stop()
            release()
        }
        recorder = null
    }

    private fun updateDisplay() {
        // For 75 seconds, 75/60 = 1 and 75%60 = 15, shown as 1:15.
        elapsed.text = String.format("%d:%02d", recordingTime / 60, recordingTime % 60)
    }

    override fun onDestroy() {
        // Closing the dialog mid-recording (e.g. the chat pausing) still frees the microphone.
        if (recorder != null) discard()
        super.onDestroy()
    }
}
