/*
 * Chat holders for video messages. They are built on the text holders so the message's text sits
 * in the bubble. Both bind as a text message and then call bindVideo to show either the play mark
 * or the spinner.
 */
package taldarel.application.messages.chat

import android.view.View
import android.widget.TextView
import com.stfalcon.chatkit.messages.MessageHolders
import com.taldarel.ptd.R
import taldarel.model.Message

/** Shows the play mark once the video is on the server, and a spinner while its url is "NOTSET". */
private fun bindVideo(itemView: View, text: TextView?, message: Message?) {
    text?.text = message?.text ?: "Video"
    // A null message has a null url, which counts as ready.
    val ready = message?.videoURL != MessengerChatViewModel.NOT_SET
    itemView.findViewById<View>(R.id.video_play).visibility = if (ready) View.VISIBLE else View.GONE
    // Always the opposite of the play mark, so exactly one of the two shows.
    itemView.findViewById<View>(R.id.video_loading).visibility = if (ready) View.GONE else View.VISIBLE
}

class IncomingVideoMessageViewHolder(itemView: View, payload: Any?) :
    MessageHolders.IncomingTextMessageViewHolder<Message>(itemView, payload) {

    override fun onBind(message: Message?) {
        super.onBind(message)
        bindVideo(itemView, text, message)
    }
}

class OutcomingVideoMessageViewHolder(itemView: View, payload: Any?) :
    MessageHolders.OutcomingTextMessageViewHolder<Message>(itemView, payload) {

    override fun onBind(message: Message?) {
        super.onBind(message)
        bindVideo(itemView, text, message)
    }
}
