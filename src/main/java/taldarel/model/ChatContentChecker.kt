/*
 * Tells ChatKit, for each of the chat's custom content types, whether a message carries that
 * content; ChatKit uses this to choose the bubble's holder.
 */
package taldarel.model

import com.stfalcon.chatkit.messages.MessageHolders

/** Picks the chat's own message kinds; the fragment registers them in the order checked. */
class ChatContentChecker : MessageHolders.ContentChecker<Message> {

    companion object {
        const val CONTENT_TYPE_VIDEO: Byte = 1
        const val CONTENT_TYPE_VOICE_FEEDBACK: Byte = 2
        const val CONTENT_TYPE_VOICE: Byte = 3
        const val CONTENT_TYPE_FEEDBACK: Byte = 4
    }

    /**
     * A feedback message with audio is also true for the voice and feedback types, so registration
     * order decides which holder wins. An empty audio url counts as no audio, but any non-null
     * video url counts, even an empty one. Unknown types give false.
     */
    override fun hasContentFor(message: Message, type: Byte) = when (type) {
        CONTENT_TYPE_VIDEO -> message.videoURL != null
        CONTENT_TYPE_VOICE_FEEDBACK -> message.isFeedback && !message.audio_url.isNullOrEmpty()
        CONTENT_TYPE_VOICE -> !message.audio_url.isNullOrEmpty()
        CONTENT_TYPE_FEEDBACK -> message.isFeedback
        else -> false
    }
}
