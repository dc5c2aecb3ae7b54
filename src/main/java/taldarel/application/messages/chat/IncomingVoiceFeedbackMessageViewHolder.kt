/*
 * Binds an incoming voice message that carries feedback. The voice holder binds first, then this
 * fills the same feedback header views as the text variant: the heading, the description, one of
 * two icon styles and a disabled look. Unlike the text variant, it sets no exercise line, avatar,
 * time or bubble background.
 */
package taldarel.application.messages.chat

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.taldarel.ptd.R

import taldarel.model.Message

class IncomingVoiceFeedbackMessageViewHolder(itemView: View, payload: Any?):
    IncomingVoiceMessageViewHolder(itemView, payload) {

    override fun onBind(message: Message?) {
        super.onBind(message)

        var layout = itemView.findViewById<LinearLayout>(R.id.feedback_container)
        var heading = itemView.findViewById<TextView>(R.id.heading)
        var subheading = itemView.findViewById<TextView>(R.id.subheading)
        var feedbackIcon = itemView.findViewById<ImageView>(R.id.feedback_icon)
        var feedbackIconSml = itemView.findViewById<ImageView>(R.id.feedback_icon_sml)
        var feedbackIconBg = itemView.findViewById<ImageView>(R.id.feedback_icon_bg)
        var arrow = itemView.findViewById<ImageView>(R.id.arrow)

        // The title falls back to "Entry", and the description to an empty string, when any link
        // in the chain is null.
        heading.text = String.format("%s", message?.feedback?.title?: "Entry")
        subheading.text = message?.notification?.description?: ""

        // A true flag shows the accent-tinted small icon over its background, defaulting to
        // icon_event; otherwise the large icon shows, defaulting to feedback_schedule.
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

        // A disabled item gets a fixed notice, a hidden arrow and 60% opacity; the else branch
        // restores the arrow and full opacity for a rebound holder.
        if(message?.isDisabled == true) {
            subheading.text = "Item no longer available"
            arrow.visibility = View.INVISIBLE
            layout.alpha = 0.6f
        } else {
            arrow.visibility = View.VISIBLE
            layout.alpha = 1.0f
        }
    }
}
