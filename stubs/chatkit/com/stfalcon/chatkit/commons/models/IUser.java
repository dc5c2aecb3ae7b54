// Stand-in for ChatKit's IUser (com.stfalcon.chatkit is not served), written from this app's callers.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
