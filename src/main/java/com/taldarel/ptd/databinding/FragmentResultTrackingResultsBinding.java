/*
 * Pushes the results view model's resultItem into the RecyclerView whenever the item or the model
 * changes. setViewModel registers the LiveData as local field 0. A new value arrives through
 * onFieldChange, which marks the binding dirty and asks for a rebind. executeBindings then reads
 * the current value and hands it to the adapter. The mDirty flag, guarded by the binding's lock,
 * lets several changes before a rebind collapse into one list update.
 */
package com.taldarel.ptd.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.taldarel.ptd.R;

import taldarel.application.tracking.resultsTracking.detail.ResultTrackingDetailViewModel;
import taldarel.application.tracking.resultsTracking.detail.results.ResultTrackingResultsAdapterKt;
import taldarel.model.ResultTracking;

/**
 * The data binding of fragment_result_tracking_results, written by hand as data binding would
 * generate it. Its one binding: viewModel.resultItem goes to the list through
 * ResultTrackingResultsAdapterKt.setResultTrackingItem.
 */
public class FragmentResultTrackingResultsBinding extends ViewDataBinding {
  @NonNull
  public final FloatingActionButton resultTrackingAddBtn;

  @NonNull
  public final RecyclerView resultTrackingList;

  @Nullable
  protected ResultTrackingDetailViewModel mViewModel;

  // Set when a rebind is due, cleared when executeBindings runs.
  private boolean mDirty = true;

  /**
   * Local field 0 is viewModel.resultItem, the one observed LiveData.
   */
  public FragmentResultTrackingResultsBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The 1 reserves one observed local field, the slot that setViewModel fills with resultItem.
    super(bindingComponent, root, 1);
    this.resultTrackingAddBtn = root.findViewById(R.id.result_tracking_add_btn);
    this.resultTrackingList = root.findViewById(R.id.result_tracking_list);
    setRootTag(root);
    // Starts dirty with a rebind requested, so the first pass runs even before any model is set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirty = true;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirty;
    }
  }

  /**
   * The layout declares no BR variables, so there is nothing to set by id.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  public void setViewModel(@Nullable ResultTrackingDetailViewModel viewModel) {
    mViewModel = viewModel;
    // Observed with the binding's lifecycle owner; a change comes back through onFieldChange.
    updateLiveDataRegistration(0, viewModel == null ? null : viewModel.getResultItem());
    synchronized (this) {
      mDirty = true;
    }
    requestRebind();
  }

  @Nullable
  public ResultTrackingDetailViewModel getViewModel() {
    return mViewModel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    if (localFieldId == 0) {
      synchronized (this) {
        mDirty = true;
      }
      // True makes the base class request a rebind.
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // When a rebind runs twice with no change in between, the second call finds the flag cleared
      // and does nothing.
      if (!mDirty) {
        return;
      }
      mDirty = false;
    }
    // Null when there is no model or resultItem has no value yet; the adapter then builds no rows.
    ResultTracking resultItem = mViewModel == null ? null : mViewModel.getResultItem().getValue();
    ResultTrackingResultsAdapterKt.setResultTrackingItem(resultTrackingList, resultItem);
  }
}
