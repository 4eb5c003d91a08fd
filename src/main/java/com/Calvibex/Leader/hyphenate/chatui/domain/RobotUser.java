/*
 * Creates chat users for robots, always storing the username lowercased.
 */
package com.Calvibex.Leader.hyphenate.chatui.domain;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser {
    public RobotUser(String username) {
        super(username.toLowerCase());
    }
}
