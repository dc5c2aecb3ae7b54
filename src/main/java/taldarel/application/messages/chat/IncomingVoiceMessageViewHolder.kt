/*
 * Binds an incoming voice message row in a chat list, showing sender, time, avatar, playback
 * controls and either transcript text or a button to request one. Each onBind builds a fresh
 * ExoPlayer, wires the play, stop and transcribe taps, and resets every widget because the holder
 * is reused for other messages. Pressing play streams the audio URL while a java.util.Timer counts
 * elapsed seconds into recordingTime, and updateDisplay turns that count into m:ss text. The
 * player, visualizer and duration label are shared by the click handlers, the player listener and
 * the timer thread, so onBind must run before any of them.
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

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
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

open class IncomingVoiceMessageViewHolder
(itemView: View, payload: Any?) :
    MessageHolders.IncomingTextMessageViewHolder<Message>(itemView, payload) {

    // Recreated on every bind; the isInitialized check in onBind decides whether a previous player
    // must be released first.
    lateinit var voiceMessagePlayer: SimpleExoPlayer
    lateinit var duration: TextView

    // Seconds shown in the duration label: the message's stored length after binding, then the
    // elapsed play time while the timer runs.
    private var recordingTime: Long = 0

    // The setter posts to the main looper because the timer task calls it from the timer's
    // background thread, and views may only be changed on the main thread.
    private var recordingTimeString = ""
        set(value) {
            field = value
            Handler(Looper.getMainLooper()).post {
                duration.text = value
            }
        }
    lateinit var play: ImageView
    lateinit var stop: ImageView
    lateinit var textMessage: TextView
    lateinit var loading: ProgressBar
    lateinit var transcribe: Button
    lateinit var transcribeProcessing: ProgressBar
    lateinit var transcribeControls: LinearLayout
    lateinit var textMessageBubble: FlexboxLayout
    lateinit var visualizer: AudioVisualizer
    // Replaced in startTimer, because a cancelled java.util.Timer cannot schedule new tasks.
    private var timer: Timer = Timer()

    override fun onBind(message: Message?) {
        super.onBind(message)
        // A rebound row first releases the previous message's player, timer and visualizer.
        if (::voiceMessagePlayer.isInitialized) {
            voiceMessagePlayer.release()
            visualizer.stop()
            stopTimer()
        }
        voiceMessagePlayer = ExoPlayerFactory.newSimpleInstance(itemView.context)
        voiceMessagePlayer.addListener(
            object : Player.EventListener {
                override fun onPlayerStateChanged(
                    playWhenReady: Boolean,
                    playbackState: Int
                ) {
                    // When playback ends on its own, the row returns to the play state but keeps
                    // the elapsed count on screen, unlike the stop button, which resets it.
                    if (playbackState == Player.STATE_ENDED) {
                        play.visibility = View.VISIBLE
                        stop.visibility = View.GONE
                        visualizer.stop()
                        stopTimer()
                    }
                }
            })
        loading = itemView.findViewById(R.id.voice_message_loading)
        loading.visibility = View.GONE
        transcribe = itemView.findViewById(R.id.transcribe)
        // Text, enabled state and colour are restored here because an earlier binding of this
        // recycled view may have left it in the "Transcribing..." state.
        transcribe.text = "Transcribe"
        transcribe.isEnabled = true
        transcribe.setTextColor(itemView.context.getColor(R.color.colorPrimary))
        transcribeProcessing = itemView.findViewById(R.id.transcript_loading)
        transcribeProcessing.visibility = View.GONE
        textMessageBubble = itemView.findViewById(R.id.msgContainer)
        textMessage = itemView.findViewById(R.id.messageText)
        transcribeControls = itemView.findViewById(R.id.transcribe_controls)
        play = itemView.findViewById(R.id.play)
        play.visibility = View.VISIBLE
        stop = itemView.findViewById(R.id.stop)
        stop.visibility = View.GONE
        visualizer = itemView.findViewById(R.id.visualizer)
        duration = itemView.findViewById(R.id.duration)
        // If media_duration is missing or not numeric, this block is skipped and the label is not
        // set from it.
        message?.media_duration?.toLongOrNull()?.apply {
            recordingTime = this
            updateDisplay()
        }

        // Audio not available yet: show the loading indicator instead of play
        if (message?.audio_url.equals(MessengerChatViewModel.NOT_SET)) {
            loading.visibility = View.VISIBLE

            play.visibility = View.GONE
        } else {
            loading.visibility = View.GONE
            play.visibility = View.VISIBLE
        }
        play.setOnClickListener {
            play.visibility = View.GONE
            stop.visibility = View.VISIBLE
            // Stopping first means a repeated play starts over with a newly prepared source.
            voiceMessagePlayer.stop()
            message?.audio_url?.let {
                val userAgent: String =
                    Util.getUserAgent(itemView.context, "PTD")
                val mediaSource: ProgressiveMediaSource = ProgressiveMediaSource.Factory(
                    DefaultDataSourceFactory(
                        itemView.context,
                        userAgent
                    )
                )
                    .createMediaSource(Uri.parse(it))
                playVoiceMessage(mediaSource)
                visualizer.start()
                startTimer()
            }
        }
        stop.setOnClickListener {
            play.visibility = View.VISIBLE
            stop.visibility = View.GONE
            voiceMessagePlayer.stop()
            visualizer.stop()
            resetTimer()
        }

        // Disables and greys the button so the request is not sent twice, then sends a local
        // broadcast carrying the message key.
        transcribe.setSingleTapOnClickListener {
            transcribeProcessing.visibility = View.VISIBLE
            transcribe.text = "Transcribing..."
            transcribe.isEnabled = false
            transcribe.setTextColor(itemView.context.getColor(R.color.colorCoolGrey))
            LocalBroadcastManager.getInstance(App.appContext)
                .sendBroadcast(Intent("").apply {
                    putExtra("key", message?.key)
                })
        }

        val userName = itemView.findViewById<TextView>(R.id.sender)
        // The sender name is shown only for group messages or a null message, which gets empty
        // text; safe calls cover a layout without this view.
        if (message != null && !message.isGroup) {
            userName?.visibility = View.GONE
        } else {
            userName?.visibility = View.VISIBLE
            userName?.text = message?.senderName ?: ""
        }

        time?.text = DateFormatter.format(message?.createdAt, DateFormatter.Template.TIME)

        if (message != null && message.isGroup && message.sender_avatar != null) {
            userAvatar.visibility = View.VISIBLE
            Glide.with(userAvatar).load(message.sender_avatar).apply(
                RequestOptions.circleCropTransform()
            ).into(userAvatar)
        } else {
            userAvatar.visibility = View.GONE
        }
        // When audio exists, stored text is shown as a transcript in place of the transcribe
        // controls; without text, transcription is offered.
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
        // Counting restarts at 0:00 and ticks every 1000 ms after a one-second delay, so the label
        // reads 0:01 after the first second.
        recordingTime = 0L
        recordingTimeString = "0:00"
        timer = Timer()
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                recordingTime++
                updateDisplay()
            }
        }, 1000L, 1000L)
    }

    // Leaves the last elapsed value on the label; resetTimer also returns it to 0:00.
    private fun stopTimer() {
        timer.cancel()
    }

    private fun resetTimer() {
        timer.cancel()
        recordingTime = 0L
        recordingTimeString = "0:00"
    }


    // Example: 75 seconds gives min 1 and sec 15, shown as "1:15"; %02d pads 5 seconds to "0:05".
    private fun updateDisplay() {
        val min = recordingTime / 60
        val sec = recordingTime % 60
        recordingTimeString = String.format("%d:%02d", min, sec)
    }

    private fun playVoiceMessage(mediaSource: ProgressiveMediaSource) {
        voiceMessagePlayer.prepare(mediaSource)
        voiceMessagePlayer.playWhenReady = true
    }


}
