/*
 * Binds an outgoing voice feedback item, keeping its twelve child views under a RelativeLayout
 * root. Callers reach it through either inflate overload, both of which pass the inflated root to
 * bind. bind resolves each child in a set order and throws a NullPointerException naming the first
 * absent one. When all are present, it casts the root and calls the private constructor, so every
 * field of a built binding holds a real view.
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

import taldarel.shared.ui.AudioVisualizer;

public final class ItemOutgoingVoiceFeedbackMessageBinding implements ViewBinding {
  /**
   * Kept private and handed out by getRoot typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The public fields are final and verified non-null by bind, so they need no null checks and
   * never change after construction.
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
  public final TextView heading;

  @NonNull
  public final TextView messageTime;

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
   * Private so that only bind, after finding every view, can create an instance.
   */
  private ItemOutgoingVoiceFeedbackMessageBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView arrow, @NonNull LinearLayout bubble2, @NonNull TextView duration,
      @NonNull LinearLayout feedbackContainer, @NonNull ImageView feedbackIcon,
      @NonNull TextView heading, @NonNull TextView messageTime, @NonNull ImageView play,
      @NonNull ImageView stop, @NonNull TextView subheading, @NonNull AudioVisualizer visualizer,
      @NonNull ProgressBar voiceMessageLoading) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.bubble2 = bubble2;
    this.duration = duration;
    this.feedbackContainer = feedbackContainer;
    this.feedbackIcon = feedbackIcon;
    this.heading = heading;
    this.messageTime = messageTime;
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
   * Inflates with no parent, so the root's layout_ attributes are not applied and the item is not
   * attached anywhere.
   */
  @NonNull
  public static ItemOutgoingVoiceFeedbackMessageBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, otherwise parent.addView throws a
   * NullPointerException.
   */
  @NonNull
  public static ItemOutgoingVoiceFeedbackMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the inflated item rather than parent, which
    // bind needs. parent still shapes the root's LayoutParams.
    View root = inflater.inflate(R.layout.item_outgoing_voice_feedback_message, parent, false);
    // Attaching here afterwards gives the same result as attaching during inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A single failure ends the search: if only voice_message_loading were missing, all eleven
   * earlier lookups would succeed and id would end as R.id.voice_message_loading.
   */
  @NonNull
  public static ItemOutgoingVoiceFeedbackMessageBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be named in the error.
    int id;
    // Execution reaches the lines after this block only via a break, with id holding the id of the
    // view that was not found.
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

      // Throws ClassCastException when rootView is not a RelativeLayout, even if every child
      // lookup succeeded.
      return new ItemOutgoingVoiceFeedbackMessageBinding((RelativeLayout) rootView, arrow, bubble2,
          duration, feedbackContainer, feedbackIcon, heading, messageTime, play, stop, subheading,
          visualizer, voiceMessageLoading);
    }
    // Converts the numeric id to its package:id/entry name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here means callers never get a binding with some fields unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
