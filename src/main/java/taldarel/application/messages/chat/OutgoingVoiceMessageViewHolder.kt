/*
 * Shows an outgoing voice message in a chat list, with play and stop controls, an elapsed-time
 * readout and a button to request a transcript. Each call to onBind releases the previous player
 * and creates a new one, finds the row's views and wires their click handlers. Tapping play builds
 * a progressive media source from audio_url, starts the visualizer and starts a one-second Timer.
 * The timer increments recordingTime on its own thread and posts the formatted text to the main
 * thread. When playback ends or stop is tapped, the timer is cancelled, so recordingTime and timer
 * are shared between the click handlers, the player listener and the timer thread.
 */
package taldarel.application.messages.chat

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.flexbox.FlexboxLayout
import com.taldarel.ptd.R
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.utils.DateFormatter

import java.util.Timer
import java.util.TimerTask

import taldarel.App
import taldarel.model.Message
import taldarel.shared.ui.AudioVisualizer
import taldarel.shared.ui.setSingleTapOnClickListener

/**
 * The chatkit outgoing text holder base class binds the shared row parts, including the time view
 * used below.
 */
open class OutgoingVoiceMessageViewHolder(
    itemView: View,
    payload: Any?
) : MessageHolders.OutcomingTextMessageViewHolder<Message>(itemView, payload) {

    lateinit var textMessage: TextView
    lateinit var duration: TextView
    lateinit var transcribe: Button
    lateinit var transcribeControls: LinearLayout
    lateinit var transcribeProcessing: ProgressBar
    lateinit var textMessageBubble: FlexboxLayout
    lateinit var play: ImageView
    lateinit var stop: ImageView
    lateinit var visualizer: AudioVisualizer
    lateinit var loading: ProgressBar
    lateinit var voiceMessagePlayer: SimpleExoPlayer
    /**
     * Holds whole seconds: after binding it is the message's stated duration, and during playback
     * it counts elapsed seconds from 0.
     */
    private var recordingTime: Long = 0
    /**
     * A cancelled java.util.Timer cannot be scheduled again, so startTimer replaces this instance
     * each time.
     */
    private var timer: Timer = Timer()
    private var recordingTimeString: String = ""

    /**
     * Timer ticks run off the main thread, so the TextView update is posted to the main looper.
     */
    private fun setRecordingTimeString(value: String) {
        recordingTimeString = value
        Handler(Looper.getMainLooper()).post {
            duration.text = value
        }
    }


    override fun onBind(message: Message?) {
        super.onBind(message)
        // A rebound row first releases the previous message's player, timer and visualizer.
        if (::voiceMessagePlayer.isInitialized) {
            voiceMessagePlayer.release()
            visualizer.stop()
            stopTimer()
        }
        // A new player per bind means a reused row never continues playing the previous message's
        // audio.
        voiceMessagePlayer = ExoPlayerFactory.newSimpleInstance(itemView.context)
        voiceMessagePlayer.addListener(object : Player.EventListener {
            // On natural end the timer is only cancelled, so the last elapsed time stays visible,
            // unlike the stop button, which resets to 0:00.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    play.visibility = View.VISIBLE
                    stop.visibility = View.GONE
                    visualizer.stop()
                    stopTimer()
                }
            }
        })
        loading = itemView.findViewById(R.id.voice_message_loading)
        loading.visibility = View.VISIBLE
        transcribe = itemView.findViewById(R.id.transcribe)
        transcribe.text = "Transcribe"
        transcribe.isEnabled = true
        transcribe.setTextColor(itemView.context.getColor(R.color.white))
        transcribeProcessing = itemView.findViewById(R.id.transcript_loading)
        transcribeProcessing.visibility = View.GONE
        textMessageBubble = itemView.findViewById(R.id.msgContainer)
        textMessage = itemView.findViewById(R.id.messageText)
        transcribeControls = itemView.findViewById(R.id.transcribe_controls)
        play = itemView.findViewById(R.id.play)
        play.visibility = View.GONE
        stop = itemView.findViewById(R.id.stop)
        stop.visibility = View.GONE
        visualizer = itemView.findViewById(R.id.visualizer)
        duration = itemView.findViewById(R.id.duration)
        // media_duration is parsed as seconds, for example "75" shows 1:15; a non-numeric value
        // leaves the readout untouched.
        if(message?.media_duration?.toLongOrNull()!= null) {
            recordingTime = message?.media_duration?.toLongOrNull()!!
            updateDisplay()
        }

        // While audio_url equals the NOT_SET marker, the spinner replaces the play button.
        if(message?.audio_url == MessengerChatViewModel.NOT_SET) {
            loading.visibility = View.VISIBLE
            play.visibility = View.GONE
        } else {
            loading.visibility = View.GONE
            play.visibility = View.VISIBLE
        }
        play.setOnClickListener {
            play.visibility = View.GONE
            stop.visibility = View.VISIBLE
            // Stopping first makes every tap restart playback from the beginning of the newly
            // prepared source.
            voiceMessagePlayer.stop()
            // With a null audio_url, the controls still toggle but nothing plays and the timer
            // does not start.
            message?.audio_url?.let {
                val userAgent = Util.getUserAgent(itemView.context, "PTD")

                val source = ProgressiveMediaSource.Factory(
                    DefaultDataSourceFactory(itemView.context, userAgent)
                ).createMediaSource(Uri.parse(it))
                playVoiceMessage(source)
                visualizer.start()
                startTimer()
            }
        }
        stop.setOnClickListener {
            play.visibility = View.VISIBLE
            stop.visibility = View.GONE
            visualizer.stop()
            voiceMessagePlayer.stop()
            resetTimer()
        }
        // The row only marks itself busy and broadcasts the message key under "key"; the next bind
        // restores the enabled "Transcribe" state.
        transcribe.setSingleTapOnClickListener {
            transcribeProcessing.visibility = View.VISIBLE
            transcribe.text = "Transcribing..."
            transcribe.isEnabled = false
            transcribe.setTextColor(itemView.context.getColor(R.color.colorCoolGrey))
            val intent = Intent("")
            intent.putExtra("key", message?.key)
            LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(intent)
        }
        time?.text = DateFormatter.format(message?.createdAt, DateFormatter.Template.TIME)
        // Only rows with audio choose between these views: no text shows the transcribe controls,
        // existing text shows it in the bubble.
        if (!message?.audio_url.isNullOrEmpty()) {
            if (message?.text.isNullOrEmpty()) {
                textMessageBubble.visibility = View.GONE
                transcribeControls.visibility = View.VISIBLE
            } else {
                textMessage.text = message?.text ?: ""
                textMessageBubble.visibility = View.VISIBLE
                transcribeControls.visibility = View.GONE
            }
        }
    }

    private fun startTimer() {
        // The readout shows 0:00 at once, and the first increment arrives after 1000 ms.
        recordingTime = 0
        setRecordingTimeString("0:00")
        timer = Timer()
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                recordingTime++
                updateDisplay()
            }
        }, 1000, 1000)

    }

    /**
     * recordingTime is kept, so the display freezes at the last counted second.
     */
    private fun stopTimer() {
        timer.cancel()
    }

    private fun resetTimer() {
        timer.cancel()
        recordingTime = 0
        setRecordingTimeString("0:00")

    }

    /**
     * For example, 75 seconds gives 1 and 15, formatted as 1:15, and 5 seconds gives 0:05.
     */
    private fun updateDisplay() {
        val minutes = recordingTime / 60
        val seconds = recordingTime % 60
        val timeString = String.format("%d:%02d", minutes, seconds)
        setRecordingTimeString(timeString)
    }

    /**
     * Setting playWhenReady to true starts playback as soon as enough of the source is buffered.
     */
    private fun playVoiceMessage(mediaSource: ProgressiveMediaSource) {
        voiceMessagePlayer.prepare(mediaSource)
        voiceMessagePlayer.playWhenReady = true
    }
}
