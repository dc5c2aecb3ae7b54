/*
 * Gives the chat fragment typed references to the layout's message list, input and toolbar, found
 * once by id in the constructor, and holds whatever view model it is handed.
 */
package com.taldarel.ptd.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.taldarel.ptd.R;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;

import taldarel.application.messages.chat.MessengerChatViewModel;

/**
 * The data binding of fragment_messenger_chat, written as data binding would generate it. The
 * layout binds no expression of its view model, so there is nothing to execute.
 */
public class FragmentMessengerChatBinding extends ViewDataBinding {
  @NonNull
  public final MessagesList chatListView;

  @NonNull
  public final MessageInput input;

  @NonNull
  public final Toolbar toolbar;

  @Nullable
  protected MessengerChatViewModel mViewModel;

  public FragmentMessengerChatBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The 0 declares no observed local fields.
    super(bindingComponent, root, 0);
    this.chatListView = root.findViewById(R.id.chatListView);
    this.input = root.findViewById(R.id.input);
    this.toolbar = root.findViewById(R.id.toolbar);
    // Tags the root with this binding, so DataBindingUtil.getBinding on the root returns it.
    setRootTag(root);
  }

  /**
   * Only stores the model; with no bound expressions there is nothing to rebind.
   */
  public void setViewModel(@Nullable MessengerChatViewModel viewModel) {
    this.mViewModel = viewModel;
  }

  @Nullable
  public MessengerChatViewModel getViewModel() {
    return mViewModel;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Rejects every variable id, so the model can be set only through setViewModel.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    // Never pending, so executePendingBindings has nothing to run.
    return false;
  }
}
