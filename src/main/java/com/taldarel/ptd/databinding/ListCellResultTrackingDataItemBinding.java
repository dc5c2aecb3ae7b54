/*
 * Wraps one inflated list_cell_result_tracking_data_item view and its four required children.
 * inflate creates the view and then calls bind, which every path ends in. bind looks up each child
 * by id, casts the root and builds the holder through the private constructor. A missing child
 * fails at once, rather than later on first use.
 */
package com.taldarel.ptd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.taldarel.ptd.R;

/**
 * Holds typed references to the views of list_cell_result_tracking_data_item, one cell of a set's
 * row.
 */
public final class ListCellResultTrackingDataItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView resultTrackingDataLabel;

  @NonNull
  public final View resultTrackingDivider;

  @NonNull
  public final ImageView resultTrackingNotes;

  @NonNull
  public final View resultTrackingSetBg;

  /**
   * Only bind calls this, with every view already null-checked.
   */
  private ListCellResultTrackingDataItemBinding(@NonNull FrameLayout rootView,
      @NonNull TextView resultTrackingDataLabel, @NonNull View resultTrackingDivider,
      @NonNull ImageView resultTrackingNotes, @NonNull View resultTrackingSetBg) {
    this.rootView = rootView;
    this.resultTrackingDataLabel = resultTrackingDataLabel;
    this.resultTrackingDivider = resultTrackingDivider;
    this.resultTrackingNotes = resultTrackingNotes;
    this.resultTrackingSetBg = resultTrackingSetBg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same view object that was passed to bind, now typed as a FrameLayout.
    return rootView;
  }

  /**
   * This overload inflates with no parent and does not attach.
   */
  @NonNull
  public static ListCellResultTrackingDataItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListCellResultTrackingDataItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the layout root comes back; attaching is a separate addView.
    View root = inflater.inflate(R.layout.list_cell_result_tracking_data_item, parent, false);
    // parent must be non-null when attaching, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListCellResultTrackingDataItemBinding bind(@NonNull View rootView) {
    // The id is recorded before each lookup, so the error names the first missing view.
    int id;
    // A lookup that returns null breaks out of this labeled block to the throw below and skips the
    // remaining lookups; id then holds the id that was not found. Example: if the label and
    // divider are found but the notes view is missing, id is result_tracking_notes and set_bg is
    // never looked up.
    missingId: {
      id = R.id.result_tracking_data_label;
      TextView resultTrackingDataLabel = rootView.findViewById(id);
      if (resultTrackingDataLabel == null) {
        break missingId;
      }

      id = R.id.result_tracking_divider;
      View resultTrackingDivider = rootView.findViewById(id);
      if (resultTrackingDivider == null) {
        break missingId;
      }

      id = R.id.result_tracking_notes;
      ImageView resultTrackingNotes = rootView.findViewById(id);
      if (resultTrackingNotes == null) {
        break missingId;
      }

      id = R.id.result_tracking_set_bg;
      View resultTrackingSetBg = rootView.findViewById(id);
      if (resultTrackingSetBg == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here.
      return new ListCellResultTrackingDataItemBinding((FrameLayout) rootView,
          resultTrackingDataLabel, resultTrackingDivider, resultTrackingNotes,
          resultTrackingSetBg);
    }
    // getResourceName gives the full name in the form package:id/entry, for example ending in
    // id/result_tracking_notes.
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the first missing view, so a broken layout shows which id to look for.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
