/*
 * Binds an outgoing feedback message item: bind finds its nine child views under a RelativeLayout
 * root and hands them to the private constructor. Both inflate overloads inflate the layout and
 * pass the result to bind. The first absent child aborts with a NullPointerException that names
 * it.
 */
package com.taldarel.ptd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.taldarel.ptd.R;

public final class ItemOutgoingFeedbackMessageBinding implements ViewBinding {
  /**
   * Returned by getRoot as a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Once bind returns, each public field is a non-null, final reference to one child view.
   */
  @NonNull
  public final ImageView arrow;

  @NonNull
  public final FlexboxLayout bubble;

  @NonNull
  public final LinearLayout feedbackContainer;

  @NonNull
  public final ImageView feedbackIcon;

  @NonNull
  public final TextView heading;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView messageTime;

  @NonNull
  public final TextView subheading;

  @NonNull
  public final TextView tertiaryHeader;

  /**
   * Reachable only from bind, which has already checked each view.
   */
  private ItemOutgoingFeedbackMessageBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView arrow, @NonNull FlexboxLayout bubble,
      @NonNull LinearLayout feedbackContainer, @NonNull ImageView feedbackIcon,
      @NonNull TextView heading, @NonNull TextView messageText, @NonNull TextView messageTime,
      @NonNull TextView subheading, @NonNull TextView tertiaryHeader) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.bubble = bubble;
    this.feedbackContainer = feedbackContainer;
    this.feedbackIcon = feedbackIcon;
    this.heading = heading;
    this.messageText = messageText;
    this.messageTime = messageTime;
    this.subheading = subheading;
    this.tertiaryHeader = tertiaryHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, leaving the root's layout_ attributes unresolved and the view detached.
   */
  @NonNull
  public static ItemOutgoingFeedbackMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true with a null parent throws a NullPointerException at addView.
   */
  @NonNull
  public static ItemOutgoingFeedbackMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the item root itself, which bind needs, while
    // still using parent for LayoutParams.
    View root = inflater.inflate(R.layout.item_outgoing_feedback_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If heading and subheading were both missing, the lookup would stop at heading, the earlier of
   * the two, and only heading would be named.
   */
  @NonNull
  public static ItemOutgoingFeedbackMessageBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be named in the error.
    int id;
    // Any break lands after this block with id still set to the view that was not found.
    missingId: {
      id = R.id.arrow;
      ImageView arrow = rootView.findViewById(id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.bubble;
      FlexboxLayout bubble = rootView.findViewById(id);
      if (bubble == null) {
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

      id = R.id.messageText;
      TextView messageText = rootView.findViewById(id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.messageTime;
      TextView messageTime = rootView.findViewById(id);
      if (messageTime == null) {
        break missingId;
      }

      id = R.id.subheading;
      TextView subheading = rootView.findViewById(id);
      if (subheading == null) {
        break missingId;
      }

      id = R.id.tertiaryHeader;
      TextView tertiaryHeader = rootView.findViewById(id);
      if (tertiaryHeader == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails this cast with ClassCastException.
      return new ItemOutgoingFeedbackMessageBinding((RelativeLayout) rootView, arrow, bubble,
          feedbackContainer, feedbackIcon, heading, messageText, messageTime, subheading,
          tertiaryHeader);
    }
    // Gives the missing id as a package:id/entry name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
