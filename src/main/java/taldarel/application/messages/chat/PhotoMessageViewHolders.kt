/*
 * Chat holders for photo messages, incoming and outgoing. They take the chat library's image
 * holders as they are and only fix their message type to Message.
 */
package taldarel.application.messages.chat

import android.view.View
import com.stfalcon.chatkit.messages.MessageHolders
import taldarel.model.Message

/** The base holders load the photo through the chat's image loader. */
class IncomingPhotoMessageViewHolder(itemView: View, payload: Any?) :
    MessageHolders.IncomingImageMessageViewHolder<Message>(itemView, payload)

class OutgoingPhotoMessageViewHolder(itemView: View, payload: Any?) :
    MessageHolders.OutcomingImageMessageViewHolder<Message>(itemView, payload)
