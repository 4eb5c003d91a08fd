/*
 * Small working replacement for the EaseUI kit's entry point (the kit is not served): it holds the
 * app's user-profile provider, from which the conversation list and the chat screen take nicknames.
 */
package com.hyphenate.easeui;

import com.hyphenate.easeui.domain.EaseUser;

public class EaseUI {

    public interface EaseUserProfileProvider {
        /** The profile of a chat id, or null when the app has none. */
        EaseUser getUser(String username);
    }

    private static final EaseUI INSTANCE = new EaseUI();
    private EaseUserProfileProvider userProfileProvider;

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    public void setUserProfileProvider(EaseUserProfileProvider provider) {
        this.userProfileProvider = provider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProfileProvider;
    }

    /** The nickname the provider gives for a chat id, else the id itself. */
    public String getNick(String username) {
        EaseUser user = userProfileProvider == null ? null : userProfileProvider.getUser(username);
        return user == null ? username : user.getNick();
    }
}
