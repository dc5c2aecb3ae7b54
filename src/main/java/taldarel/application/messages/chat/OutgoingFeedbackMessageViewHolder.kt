/*
 * Binds a chat message that carries feedback into a row built on the chat library's incoming text
 * holder. onBind first lets the base class fill the row, then replaces the time label and bubble
 * background and fills the feedback card from the message's feedback and notification fields.
 */
package taldarel.application.messages.chat

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.taldarel.ptd.R
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.utils.DateFormatter

import taldarel.model.FeedbackType
import taldarel.model.Message

class OutgoingFeedbackMessageViewHolder(itemView: View, payload: Any?) :
        MessageHolders.IncomingTextMessageViewHolder<Message>(itemView, payload) {

    override fun onBind(message: Message?) {
        super.onBind(message)
        time?.let {
            // A null message or a null seenBy list counts as zero viewers.
            val numViews = if (message?.seenBy != null) message.seenBy?.size ?: 0 else 0
            // Only more than one viewer earns the check mark, so a seenBy list of size 1 shows the
            // time followed by "Not seen yet.".
            if (numViews > 1)
                it.text =
                        String.format("%s %s", "\u2713", DateFormatter.format(message?.createdAt, DateFormatter.Template.TIME))
            else
                it.text = String.format("%s Not seen yet.", DateFormatter.format(message?.createdAt, DateFormatter.Template.TIME))
        }
        // Set after super.onBind so it replaces whatever background the base holder applied.
        bubble.background = ContextCompat.getDrawable(itemView.context, R.drawable.message_bubble_outgoing_feedback)

        itemView.findViewById<TextView>(R.id.messageText).setTextColor(itemView.context.getColor(R.color.white))

        val feedbackContainer = itemView.findViewById<LinearLayout>(R.id.feedback_container)
        val heading = itemView.findViewById<TextView>(R.id.heading)
        val subheading = itemView.findViewById<TextView>(R.id.subheading)
        val tertiaryHeader = itemView.findViewById<TextView>(R.id.tertiaryHeader)
        val feedbackIcon = itemView.findViewById<ImageView>(R.id.feedback_icon)
        val arrow = itemView.findViewById<ImageView>(R.id.arrow)
        // A missing title falls back to "Entry", a missing description leaves the subheading
        // empty, and a missing trainerIcon uses the schedule drawable.
        val header = String.format("%s", message?.feedback?.title ?: "Entry")
        heading.text = header
        subheading.text = message?.notification?.description ?: ""
        feedbackIcon.setImageDrawable(ContextCompat.getDrawable(itemView.context,
                message?.feedback?.trainerIcon ?: R.drawable.feedback_schedule))

        // Both branches set the arrow, alpha and tertiary line because a recycled holder keeps the
        // values from its previous bind.
        if (message?.isDisabled == true) {
            subheading.text = "Item no longer available"
            arrow.visibility = View.INVISIBLE
            tertiaryHeader.visibility = View.GONE
            feedbackContainer.alpha = 0.6f
        } else {
            arrow.visibility = View.VISIBLE
            feedbackContainer.alpha = 1f
            // The tertiary line appears only for RESULTS feedback with at least one grouped
            // exercise, and it names the first one.
            if (message?.feedback?.feedbackType == FeedbackType.RESULTS) {
                val firstExercise = message.notification?.grouped_exercises?.firstOrNull()
                if (firstExercise != null) {
                    tertiaryHeader.visibility = View.VISIBLE
                    tertiaryHeader.text = String.format("Feedback for %s", firstExercise.exercise_name)
                } else
                    tertiaryHeader.visibility = View.GONE
            } else
                tertiaryHeader.visibility = View.GONE
        }

    }

}
