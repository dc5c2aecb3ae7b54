/*
 * Wraps one inflated incoming-voice chat item and holds direct references to its fifteen child
 * views, so callers reach them without repeated lookups. Both inflate overloads end in bind. bind
 * looks up each child under the root. If any child is absent it throws a NullPointerException
 * naming the first one missing. Otherwise it passes them all to the private constructor. The root
 * must be a RelativeLayout because bind casts it, and the stored references stay fixed for the
 * binding's lifetime.
 */
package com.taldarel.ptd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.taldarel.ptd.R;
import com.stfalcon.chatkit.utils.ShapeImageView;

import taldarel.shared.ui.AudioVisualizer;

public final class ItemIncomingVoiceFeedbackMessageBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Every public field below is final and was checked non-null in bind, so callers can use it
   * without a null test.
   */
  @NonNull
  public final ImageView arrow;

  @NonNull
  public final LinearLayout bubble2;

  @NonNull
  public final TextView duration;

  @NonNull
  public final LinearLayout feedbackContainer;

  @NonNull
  public final ImageView feedbackIcon;

  @NonNull
  public final ImageView feedbackIconBg;

  @NonNull
  public final ImageView feedbackIconSml;

  @NonNull
  public final TextView heading;

  @NonNull
  public final TextView messageTime;

  @NonNull
  public final ShapeImageView messageUserAvatar;

  @NonNull
  public final ImageView play;

  @NonNull
  public final ImageView stop;

  @NonNull
  public final TextView subheading;

  @NonNull
  public final AudioVisualizer visualizer;

  @NonNull
  public final ProgressBar voiceMessageLoading;

  /**
   * Only bind calls this, after it has verified each argument, so the constructor just stores them
   * without further checks.
   */
  private ItemIncomingVoiceFeedbackMessageBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView arrow, @NonNull LinearLayout bubble2, @NonNull TextView duration,
      @NonNull LinearLayout feedbackContainer, @NonNull ImageView feedbackIcon,
      @NonNull ImageView feedbackIconBg, @NonNull ImageView feedbackIconSml,
      @NonNull TextView heading, @NonNull TextView messageTime,
      @NonNull ShapeImageView messageUserAvatar, @NonNull ImageView play, @NonNull ImageView stop,
      @NonNull TextView subheading, @NonNull AudioVisualizer visualizer,
      @NonNull ProgressBar voiceMessageLoading) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.bubble2 = bubble2;
    this.duration = duration;
    this.feedbackContainer = feedbackContainer;
    this.feedbackIcon = feedbackIcon;
    this.feedbackIconBg = feedbackIconBg;
    this.feedbackIconSml = feedbackIconSml;
    this.heading = heading;
    this.messageTime = messageTime;
    this.messageUserAvatar = messageUserAvatar;
    this.play = play;
    this.stop = stop;
    this.subheading = subheading;
    this.visualizer = visualizer;
    this.voiceMessageLoading = voiceMessageLoading;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is passed, so the root's layout_ attributes have nothing to be resolved against, and
   * the view comes back detached for the caller to add.
   */
  @NonNull
  public static ItemIncomingVoiceFeedbackMessageBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, or parent.addView throws a
   * NullPointerException.
   */
  @NonNull
  public static ItemIncomingVoiceFeedbackMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, parent still supplies LayoutParams built from the root's layout_
    // attributes. The call also returns the inflated view itself rather than parent, and bind
    // needs that view.
    View root = inflater.inflate(R.layout.item_incoming_voice_feedback_message, parent, false);
    // Adding the view by hand gives the same result as attaching during inflation while keeping
    // the reference to the item's own root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already-inflated view, such as a recycled item. Lookups run in a fixed order and
   * stop at the first miss: with both play and stop absent, only play is named.
   */
  @NonNull
  public static ItemIncomingVoiceFeedbackMessageBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be named in the error.
    int id;
    // The return at the end leaves the block when all views exist. Reaching the code after the
    // block means a break happened, and id then holds the missing view's id.
    missingId: {
      id = R.id.arrow;
      ImageView arrow = rootView.findViewById(id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.bubble2;
      LinearLayout bubble2 = rootView.findViewById(id);
      if (bubble2 == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = rootView.findViewById(id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.feedback_container;
      LinearLayout feedbackContainer = rootView.findViewById(id);
      if (feedbackContainer == null) {
        break missingId;
      }

      id = R.id.feedback_icon;
      ImageView feedbackIcon = rootView.findViewById(id);
      if (feedbackIcon == null) {
        break missingId;
      }

      id = R.id.feedback_icon_bg;
      ImageView feedbackIconBg = rootView.findViewById(id);
      if (feedbackIconBg == null) {
        break missingId;
      }

      id = R.id.feedback_icon_sml;
      ImageView feedbackIconSml = rootView.findViewById(id);
      if (feedbackIconSml == null) {
        break missingId;
      }

      id = R.id.heading;
      TextView heading = rootView.findViewById(id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.messageTime;
      TextView messageTime = rootView.findViewById(id);
      if (messageTime == null) {
        break missingId;
      }

      id = R.id.messageUserAvatar;
      ShapeImageView messageUserAvatar = rootView.findViewById(id);
      if (messageUserAvatar == null) {
        break missingId;
      }

      id = R.id.play;
      ImageView play = rootView.findViewById(id);
      if (play == null) {
        break missingId;
      }

      id = R.id.stop;
      ImageView stop = rootView.findViewById(id);
      if (stop == null) {
        break missingId;
      }

      id = R.id.subheading;
      TextView subheading = rootView.findViewById(id);
      if (subheading == null) {
        break missingId;
      }

      id = R.id.visualizer;
      AudioVisualizer visualizer = rootView.findViewById(id);
      if (visualizer == null) {
        break missingId;
      }

      id = R.id.voice_message_loading;
      ProgressBar voiceMessageLoading = rootView.findViewById(id);
      if (voiceMessageLoading == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a RelativeLayout, even when every child was
      // found.
      return new ItemIncomingVoiceFeedbackMessageBinding((RelativeLayout) rootView, arrow, bubble2,
          duration, feedbackContainer, feedbackIcon, feedbackIconBg, feedbackIconSml, heading,
          messageTime, messageUserAvatar, play, stop, subheading, visualizer, voiceMessageLoading);
    }
    // Turns the int id into a readable package:id/entry name, for example one ending in
    // id/visualizer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
