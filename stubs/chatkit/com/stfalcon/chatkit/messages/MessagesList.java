// Stand-in for ChatKit's MessagesList (com.stfalcon.chatkit is not served), written from this app's callers.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MessagesList extends RecyclerView {

    public MessagesList(Context context) {
        super(context);
    }

    public MessagesList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MessagesList(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // The adapter keeps the newest message at index 0; a reversed layout draws it at the bottom.
    @Override
    @SuppressWarnings("rawtypes")
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        // Only a LinearLayoutManager that is already set gets reversed; ChatKit's MessagesList
        // installs its own reversed layout manager.
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).setReverseLayout(true);
        }
    }
}
