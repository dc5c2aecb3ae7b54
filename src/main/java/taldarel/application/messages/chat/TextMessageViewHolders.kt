/*
 * Chat holders for text messages. Each lets the chat library's base holder bind first and then
 * adds to the bound views: a group sender's name on incoming messages, and a seen tick before the
 * time on outgoing ones.
 */
package taldarel.application.messages.chat

import android.view.View
import android.widget.TextView
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.utils.DateFormatter
import com.taldarel.ptd.R
import taldarel.model.Message

/** A one-to-one incoming text; the base holder binds its text, time and avatar. */
class IncomingTextMessageViewHolder(itemView: View, payload: Any?) :
    MessageHolders.IncomingTextMessageViewHolder<Message>(itemView, payload)

/** A group's incoming text, headed by its sender's name. */
class IncomingGroupTextMessageViewHolder(itemView: View, payload: Any?) :
    MessageHolders.IncomingTextMessageViewHolder<Message>(itemView, payload) {

    override fun onBind(message: Message?) {
        super.onBind(message)
        // A null message or sender name clears the label, so a recycled view shows no stale name.
        itemView.findViewById<TextView>(R.id.sender).text = message?.senderName ?: ""
    }
}

class OutgoingTextMessageViewHolder(itemView: View, payload: Any?) :
    MessageHolders.OutcomingTextMessageViewHolder<Message>(itemView, payload) {

    override fun onBind(message: Message?) {
        super.onBind(message)
        // As on outgoing feedback, the tick shows once seenBy holds someone besides the sender.
        val seen = (message?.seenBy?.size ?: 0) > 1
        // Overwrites the time the base holder set, giving text such as "✓ 14:05".
        time?.text = String.format("%s%s", if (seen) "\u2713 " else "", DateFormatter.format(message?.createdAt, DateFormatter.Template.TIME))
    }
}
