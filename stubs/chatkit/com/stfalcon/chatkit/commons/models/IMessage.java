// Stand-in for ChatKit's IMessage (com.stfalcon.chatkit is not served), written from this app's callers.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
