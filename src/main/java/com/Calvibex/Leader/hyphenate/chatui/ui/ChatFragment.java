package com.Calvibex.Leader.hyphenate.chatui.ui;

import com.hyphenate.easeui.ui.EaseChatFragment;

/**
 * 聊天页面的Fragment：EaseUI的聊天界面，参数为ChatActivity的extras（userId、chatType）
 */
public class ChatFragment extends EaseChatFragment {

}
