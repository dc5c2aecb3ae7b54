// Stand-in for ChatKit's MessageContentType (com.stfalcon.chatkit is not served), written from this app's callers.
package com.stfalcon.chatkit.commons.models;

import androidx.annotation.Nullable;

public interface MessageContentType extends IMessage {

    interface Image extends IMessage {
        @Nullable
        String getImageUrl();
    }
}
