/*
 * Data classes for chat messages, their feedback and notification parts, channels, and the lists
 * that wrap them. Every constructor parameter has a default, so each class also has a no-argument
 * constructor. Message implements ChatKit's image message type: its overrides expose the private
 * text, date and image url, and getUser builds a User from the sender fields.
 */
package taldarel.model

import com.stfalcon.chatkit.commons.models.MessageContentType
import java.util.Date

enum class FeedbackType { RESULTS }

/** What a feedback message is about; the icons are drawable ids, null for the default icon. */
data class MessageFeedback(
    val title: String? = null,
    val feedbackType: FeedbackType? = null,
    val clientIcon: Int? = null,
    val trainerIcon: Int? = null,
    val clientIconBackground: Boolean = false
)

data class GroupedExercise(val exercise_name: String = "")

data class MessageNotification(
    val description: String? = null,
    val grouped_exercises: List<GroupedExercise>? = null
)

/**
 * One chat message. A media url is "NOTSET" while its upload is still being processed; the text of
 * a voice message is its transcript.
 */
data class Message(
    val key: String = "",
    private val text: String? = null,
    private val createdAt: Date = Date(),
    val sender: String = "",
    val senderName: String? = null,
    val sender_avatar: String? = null,
    private val imageUrl: String? = null,
    val videoURL: String? = null,
    val audio_url: String? = null,
    val media_duration: String? = null,
    val isFeedback: Boolean = false,
    val isDisabled: Boolean? = null,
    val isGroup: Boolean = false,
    val seenBy: List<String>? = null,
    val feedback: MessageFeedback? = null,
    val notification: MessageNotification? = null
) : MessageContentType.Image {
    /**
     * The key serves as the message id that ChatKit works with.
     */
    override fun getId() = key
    override fun getText() = text
    override fun getCreatedAt() = createdAt
    /**
     * A null senderName becomes an empty name. Each call makes a new User, and User does not
     * compare by value, so two calls never give equal objects.
     */
    override fun getUser() = User(sender, senderName ?: "", sender_avatar)
    override fun getImageUrl() = imageUrl
}

data class MessageHistory(val messages: List<Message> = listOf())

/**
 * Unlike Message.isGroup, isGroup here is nullable, so a missing value stays null instead of
 * becoming false.
 */
data class MessengerChannel(
    val id: String = "",
    val name: String = "",
    val isGroup: Boolean? = null,
    val enabled: Boolean = true
)

data class MessengerChannelContainer(val channels: List<MessengerChannel> = listOf())
