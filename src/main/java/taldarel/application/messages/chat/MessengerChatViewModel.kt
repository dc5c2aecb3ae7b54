/*
 * Keeps one channel's messages in a key map shared by the history fetch, the poller and local
 * sends. fetchChannelHistory fills the map. start then polls every two seconds and compares each
 * server message with the map to raise didAddNewMessage or didUpdateMessage. A send shows its
 * message at once under a fresh key and posts that key to the server, so the server's copy later
 * counts as an update, not a new message. Poller callbacks arrive on the timer's thread, not the
 * main thread.
 */
package taldarel.application.messages.chat

import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException
import taldarel.coordinators.MessengerCoordinator
import taldarel.model.Message
import taldarel.model.MessengerChannel
import taldarel.model.User
import taldarel.networking.PtdClient
import taldarel.networking.fetch
import taldarel.store.UserPreferences
import java.io.IOException
import java.util.Timer
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.timer

/** One channel's messages: its history, what this user sends, and what changes on the server. */
class MessengerChatViewModel(val channel: MessengerChannel, val sender: String) {

    enum class MediaType { Photo, Video, Audio }

    var didAddNewMessage: ((Message) -> Unit)? = null
    var didUpdateMessage: ((Message) -> Unit)? = null
    var transcribeError: ((String) -> Unit)? = null

    /** Every message shown so far by key, as last seen; the poller compares the server's against it. */
    private val known = ConcurrentHashMap<String, Message>()
    private var poller: Timer? = null

    fun fetchChannelHistory(callback: (Result<List<Message>>) -> Unit) {
        PtdClient.api.getMessengerChannelHistory(channel.id).fetch { result ->
            result.onSuccess { history -> history.messages.forEach { known[it.key] = it } }
            callback(result.map { it.messages })
        }
    }

    /** Polls the history off the main thread and reports new and changed messages until stop(). */
    fun start() {
        // Cancels any earlier timer, so calling start twice leaves only one poller.
        stop()
        // Runs as a daemon, so it does not keep the process alive. The first run comes 2000 ms
        // after start and then every 2000 ms, on the timer's own thread, where the blocking
        // execute does not hold up the UI.
        poller = timer(daemon = true, initialDelay = POLL_MILLIS, period = POLL_MILLIS) {
            val messages = try {
                // An error status gives a null body and a network failure is caught; either way
                // this round changes nothing.
                PtdClient.api.getMessengerChannelHistory(channel.id).execute().body()?.messages
            } catch (e: IOException) {
                null
            }
            messages?.forEach { message ->
                val old = known.put(message.key, message)
                // put returns the previous value: none means the message is new, and one that is
                // not equal means it changed. Example: a local video with NOTSET, followed by the
                // server's copy with its url, raises didUpdateMessage.
                if (old == null) didAddNewMessage?.invoke(message) else if (old != message) didUpdateMessage?.invoke(message)
            }
        }
    }

    fun stop() {
        poller?.cancel()
        poller = null
    }

    fun postTextMessage(text: String, user: User) {
        val message = show(Message(text = text), user)
        // The local key is sent, so the server's message matches the one already shown.
        PtdClient.api.sendMessage(channel.id, message.key, text).fetch { }
    }

    /** The message shows at once with its media "NOTSET"; the poller brings the server's url. */
    fun postMediaMessage(file: MultipartBody.Part, mimeType: RequestBody, user: User, mediaType: MediaType) {
        val message = show(when (mediaType) {
            MediaType.Photo -> Message(imageUrl = NOT_SET)
            MediaType.Video -> Message(videoURL = NOT_SET)
            MediaType.Audio -> Message(audio_url = NOT_SET)
        }, user)
        // The key goes as a text/plain part, which ties the upload to the placeholder message.
        PtdClient.api.uploadMessengerMedia(channel.id, message.key.toRequestBody("text/plain".toMediaType()), mimeType, file).fetch { }
    }

    private fun show(content: Message, user: User): Message {
        // Uses a random UUID as the key; isGroup is false when channel.isGroup is null.
        val message = content.copy(key = UUID.randomUUID().toString(), sender = user.id, senderName = user.name,
            sender_avatar = user.avatar, isGroup = channel.isGroup == true)
        // Recorded before the callback, so a poll running meanwhile already sees the key as known.
        known[message.key] = message
        didAddNewMessage?.invoke(message)
        return message
    }

    fun didSelectRecordVideo() {
        MessengerCoordinator.recordVideo { file ->
            val video = MultipartBody.Part.createFormData("send_message_file_upload", "chat-video.mp4",
                file.asRequestBody("video/mp4".toMediaType()))
            // MainActivity stored currentUser before any screen opened.
            postMediaMessage(video, "video".toRequestBody("text/plain".toMediaType()), UserPreferences().currentUser, MediaType.Video)
        }
    }

    /** The transcript becomes the message's text; a failed call or an error reply goes to transcribeError. */
    fun didSelectTranscribe(key: String) {
        PtdClient.api.audioTranscribe(channel.id, key).fetch { result ->
            val reply = result.fold({ it.string() }, { (it as? HttpException)?.response()?.errorBody()?.string() })
            // Null text or JSON that is not an object gives null, so both fields then read as
            // missing.
            val json = runCatching { JsonParser.parseString(reply).asJsonObject }.getOrNull()
            val transcript = json?.get("transcript")?.asString
            val message = known[key]
            if (transcript != null && message != null) {
                known[key] = message.copy(text = transcript).also { didUpdateMessage?.invoke(it) }
            } else {
                // Example: an error body {"error":"too short"} reports "too short"; a body with
                // neither field reports the default text.
                transcribeError?.invoke(json?.get("error")?.asString ?: "The voice message could not be transcribed.")
            }
        }
    }

    fun didSelectPhoto(message: Message) = MessengerCoordinator.showPhoto(message.imageUrl)

    fun didSelectVideo(message: Message) = MessengerCoordinator.playVideo(message.videoURL)

    fun didSelectFeedback(message: Message) = MessengerCoordinator.showFeedback(message)

    companion object {
        const val NOT_SET = "NOTSET"
        const val POLL_MILLIS = 2000L
    }
}
