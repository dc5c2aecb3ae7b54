/*
 * Binds a voice message that carries feedback. The voice holder it extends fills the row first,
 * then onBind fills the feedback card's heading, subheading and icon and dims the card when the
 * message is disabled.
 */
package taldarel.application.messages.chat

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.taldarel.ptd.R

import taldarel.model.Message

class OutgoingVoiceFeedbackMessageViewHolder(itemView: View, payload: Any?) :
        OutgoingVoiceMessageViewHolder(itemView, payload) {

    override fun onBind(message: Message?) {
        super.onBind(message)

        val feedbackContainer = itemView.findViewById<LinearLayout>(R.id.feedback_container)
        val heading = itemView.findViewById<TextView>(R.id.heading)
        val subheading = itemView.findViewById<TextView>(R.id.subheading)
        val feedbackIcon = itemView.findViewById<ImageView>(R.id.feedback_icon)
        val arrow = itemView.findViewById<ImageView>(R.id.arrow)
        // A missing title, description or trainerIcon falls back to "Entry", an empty subheading
        // or the schedule drawable.
        val header = String.format("%s", message?.feedback?.title ?: "Entry")
        heading.text = header
        subheading.text = message?.notification?.description ?: ""
        feedbackIcon.setImageDrawable(ContextCompat.getDrawable(itemView.context,
                message?.feedback?.trainerIcon ?: R.drawable.feedback_schedule))

        // Both branches set the arrow visibility and alpha, so a recycled holder does not keep the
        // dimmed look of an earlier disabled message.
        if (message?.isDisabled == true) {
            subheading.text = "Item no longer available"
            arrow.visibility = View.INVISIBLE
            feedbackContainer.alpha = 0.6f
        } else {
            arrow.visibility = View.VISIBLE
            feedbackContainer.alpha = 1f
        }

    }

}
