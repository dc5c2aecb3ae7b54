package com.taldarel.ptd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.taldarel.ptd.R;
import com.stfalcon.chatkit.utils.ShapeImageView;

import taldarel.shared.ui.AudioVisualizer;

/**
 * Holds the fourteen child views of an incoming voice message item, including the transcription
 * views, under a RelativeLayout root. Views flow from either inflate overload into bind. bind
 * finds each child, stops with a NullPointerException on the first absent one, and otherwise
 * builds the binding through the private constructor. A root of any other type fails the cast in
 * bind.
 */
public final class ItemIncomingVoiceMessageBinding implements ViewBinding {
  /**
   * Readable only through getRoot, which returns it with the narrower RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The public fields are final and non-null once bind succeeds, so each always refers to the same
   * child view.
   */
  @NonNull
  public final LinearLayout bubble2;

  @NonNull
  public final TextView duration;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView messageTime;

  @NonNull
  public final ShapeImageView messageUserAvatar;

  @NonNull
  public final FlexboxLayout msgContainer;

  @NonNull
  public final ImageView play;

  @NonNull
  public final TextView sender;

  @NonNull
  public final ImageView stop;

  @NonNull
  public final Button transcribe;

  @NonNull
  public final LinearLayout transcribeControls;

  @NonNull
  public final ProgressBar transcriptLoading;

  @NonNull
  public final AudioVisualizer visualizer;

  @NonNull
  public final ProgressBar voiceMessageLoading;

  /**
   * Private so that a binding can exist only after bind has found every child.
   */
  private ItemIncomingVoiceMessageBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bubble2, @NonNull TextView duration, @NonNull TextView messageText,
      @NonNull TextView messageTime, @NonNull ShapeImageView messageUserAvatar,
      @NonNull FlexboxLayout msgContainer, @NonNull ImageView play, @NonNull TextView sender,
      @NonNull ImageView stop, @NonNull Button transcribe,
      @NonNull LinearLayout transcribeControls, @NonNull ProgressBar transcriptLoading,
      @NonNull AudioVisualizer visualizer, @NonNull ProgressBar voiceMessageLoading) {
    this.rootView = rootView;
    this.bubble2 = bubble2;
    this.duration = duration;
    this.messageText = messageText;
    this.messageTime = messageTime;
    this.messageUserAvatar = messageUserAvatar;
    this.msgContainer = msgContainer;
    this.play = play;
    this.sender = sender;
    this.stop = stop;
    this.transcribe = transcribe;
    this.transcribeControls = transcribeControls;
    this.transcriptLoading = transcriptLoading;
    this.visualizer = visualizer;
    this.voiceMessageLoading = voiceMessageLoading;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout_ attributes are not resolved and nothing is
   * attached.
   */
  @NonNull
  public static ItemIncomingVoiceMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must not be null, because parent.addView runs on it.
   */
  @NonNull
  public static ItemIncomingVoiceMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the item's root rather than parent. parent
    // is still used to build the root's LayoutParams.
    View root = inflater.inflate(R.layout.item_incoming_voice_message, parent, false);
    // Attaching after inflation keeps the returned root usable by bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Because the search stops at the first miss, a layout lacking only transcript_loading ends with
   * id equal to R.id.transcript_loading. In that case visualizer and voice_message_loading are
   * never looked up.
   */
  @NonNull
  public static ItemIncomingVoiceMessageBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be named in the error.
    int id;
    // Control falls past this labeled block only through a break, so the code after it always runs
    // with id set to an absent view.
    missingId: {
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

      id = R.id.messageUserAvatar;
      ShapeImageView messageUserAvatar = rootView.findViewById(id);
      if (messageUserAvatar == null) {
        break missingId;
      }

      id = R.id.msgContainer;
      FlexboxLayout msgContainer = rootView.findViewById(id);
      if (msgContainer == null) {
        break missingId;
      }

      id = R.id.play;
      ImageView play = rootView.findViewById(id);
      if (play == null) {
        break missingId;
      }

      id = R.id.sender;
      TextView sender = rootView.findViewById(id);
      if (sender == null) {
        break missingId;
      }

      id = R.id.stop;
      ImageView stop = rootView.findViewById(id);
      if (stop == null) {
        break missingId;
      }

      id = R.id.transcribe;
      Button transcribe = rootView.findViewById(id);
      if (transcribe == null) {
        break missingId;
      }

      id = R.id.transcribe_controls;
      LinearLayout transcribeControls = rootView.findViewById(id);
      if (transcribeControls == null) {
        break missingId;
      }

      id = R.id.transcript_loading;
      ProgressBar transcriptLoading = rootView.findViewById(id);
      if (transcriptLoading == null) {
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

      // The cast needs rootView to be a RelativeLayout and throws ClassCastException otherwise.
      return new ItemIncomingVoiceMessageBinding((RelativeLayout) rootView, bubble2, duration,
          messageText, messageTime, messageUserAvatar, msgContainer, play, sender, stop, transcribe,
          transcribeControls, transcriptLoading, visualizer, voiceMessageLoading);
    }
    // The numeric id is converted to its package:id/entry name so the error reads as a resource
    // name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers never see a binding with some fields unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
