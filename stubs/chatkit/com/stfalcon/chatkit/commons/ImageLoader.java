// Stand-in for ChatKit's ImageLoader (com.stfalcon.chatkit is not served), written from this app's callers.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

import androidx.annotation.Nullable;

public interface ImageLoader {
    void loadImage(ImageView imageView, @Nullable String url, @Nullable Object payload);
}
