/*
 * Small working replacement for the EaseUI kit's @-mention helper (the kit is not served). The chat
 * screen of this replacement sends and shows plain text only and records no @-mentions, so a group
 * has no mention to forget.
 */
package com.hyphenate.easeui.model;

public class EaseAtMessageHelper {

    private static final EaseAtMessageHelper INSTANCE = new EaseAtMessageHelper();

    public static EaseAtMessageHelper get() {
        return INSTANCE;
    }

    /** Forgets the unread mentions of this user in a group (there are none to forget here). */
    public void removeAtMeGroup(String groupId) {
    }
}
