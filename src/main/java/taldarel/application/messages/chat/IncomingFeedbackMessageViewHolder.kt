/*
 * Binds an incoming text chat message that carries feedback into a ChatKit row. After the base
 * text binding, it sets the time, a feedback bubble background, a heading and description, and one
 * of two icon styles. It also applies a disabled look, an optional exercise line for results
 * feedback and a group avatar. Each view state is set on both branches, since the same holder is
 * rebound to other messages.
 */
package taldarel.application.messages.chat

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.taldarel.ptd.R
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.utils.DateFormatter

import taldarel.model.FeedbackType
import taldarel.model.Message

class IncomingFeedbackMessageViewHolder(itemView: View, payload: Any?):
    MessageHolders.IncomingTextMessageViewHolder<Message>(itemView, payload) {

    override fun onBind(message: Message?) {
        super.onBind(message)
        // The time is only formatted when the layout provides a time view.
        if(time != null) {
            time.text = DateFormatter.format(message?.createdAt, DateFormatter.Template.TIME)
        }
        bubble.background = ContextCompat.getDrawable(itemView.context, R.drawable.message_bubble_incoming_feedback_thread)

        var layout = itemView.findViewById<LinearLayout>(R.id.feedback_container)
        var heading = itemView.findViewById<TextView>(R.id.heading)
        var subheading = itemView.findViewById<TextView>(R.id.subheading)
        var tertiaryHeader = itemView.findViewById<TextView>(R.id.tertiaryHeader)
        var feedbackIcon = itemView.findViewById<ImageView>(R.id.feedback_icon)
        var feedbackIconSml = itemView.findViewById<ImageView>(R.id.feedback_icon_sml)
        var feedbackIconBg = itemView.findViewById<ImageView>(R.id.feedback_icon_bg)
        var arrow = itemView.findViewById<ImageView>(R.id.arrow)

        // Falls back to "Entry" when the message, its feedback or the title is null; the
        // description falls back to an empty string.
        heading.text = String.format("%s", message?.feedback?.title?: "Entry")
        subheading.text = message?.notification?.description?: ""

        // A true flag shows the small icon, tinted with the accent colour, over its background,
        // defaulting to icon_event. False or null shows the large untinted icon, defaulting to
        // feedback_schedule. Hidden icons use INVISIBLE, so they keep their layout space.
        if(message?.feedback?.clientIconBackground == true) {
            feedbackIconSml.setImageDrawable(ContextCompat.getDrawable(itemView.context,
                message?.feedback?.clientIcon?: R.drawable.icon_event))
            feedbackIconSml.setColorFilter(itemView.context.getColor(R.color.colorAccent))
            feedbackIconBg.visibility = View.VISIBLE
            feedbackIconSml.visibility = View.VISIBLE
            feedbackIcon.visibility = View.INVISIBLE
        } else {
            feedbackIcon.setImageDrawable(ContextCompat.getDrawable(itemView.context,
                message?.feedback?.clientIcon?:R.drawable.feedback_schedule))
            feedbackIconBg.visibility = View.INVISIBLE
            feedbackIconSml.visibility = View.INVISIBLE
            feedbackIcon.visibility = View.VISIBLE
        }
        // A disabled item replaces the description with a fixed notice, hides the arrow and
        // exercise line, and fades the container to 60% opacity. The else branch restores full
        // opacity for a holder that last showed a disabled item.
        if(message?.isDisabled == true) {
            subheading.text = "Item no longer available"
            arrow.visibility = View.INVISIBLE
            tertiaryHeader.visibility = View.GONE
            layout.alpha = 0.6f
        } else {
            arrow.visibility = View.VISIBLE
            layout.alpha = 1.0f
            val feedbackType = message?.feedback?.feedbackType
            // The exercise line appears only for RESULTS feedback whose first grouped exercise is
            // non-null. For example, a first exercise named Squat gives "Feedback for Squat".
            if(feedbackType == FeedbackType.RESULTS) {
                if(message?.notification?.grouped_exercises?.firstOrNull() != null) {
                    tertiaryHeader.visibility = View.VISIBLE
                    tertiaryHeader.text = String.format("Feedback for %s",
                        message?.notification?.grouped_exercises!!.first().exercise_name)
                } else {
                    tertiaryHeader.visibility = View.GONE
                }
            } else {
                tertiaryHeader.visibility = View.GONE
            }
        }

        // The avatar is loaded circle-cropped by Glide only for group messages that have one;
        // otherwise it is removed from the layout.
        if(message?.isGroup == true && message?.sender_avatar != null) {
            userAvatar.visibility = View.VISIBLE
            Glide.with(userAvatar)
                .load(message.sender_avatar)
                .apply(RequestOptions.circleCropTransform())
                .into(userAvatar)
        } else {
            userAvatar.visibility = View.GONE
        }
    }

}
