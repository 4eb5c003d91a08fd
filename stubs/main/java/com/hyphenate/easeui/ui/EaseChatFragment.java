/*
 * Small working replacement for the EaseUI kit's chat screen (the kit is not served): a support
 * Fragment (layout ease_fragment_chat) showing the messages of the conversation whose id is in the
 * arguments ("userId", with "chatType" 1 single, 2 group, 3 chat room), marking them read, with a
 * text box and a send button that sends a text message through EMClient. Messages arriving for this
 * conversation are shown. Its back view calls the activity's onBackPressed; onBackPressed() closes
 * the activity. onActivityCreated runs initView() then setUpView(); subclasses may add to both.
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageListener;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.EaseUI;

import java.util.ArrayList;
import java.util.List;

public class EaseChatFragment extends Fragment {

    protected Bundle fragmentArgs;
    protected int chatType;
    protected String toChatUsername;
    protected EMConversation conversation;

    protected TextView titleBar;
    protected ListView messageListView;
    protected EditText inputView;
    protected Button sendButton;

    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private ArrayAdapter<EMMessage> messageAdapter;

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> received) {
            showNewMessages();
        }

        @Override
        public void onMessageDelivered(List<EMMessage> delivered) {
            showNewMessages();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ease_fragment_chat, container, false);
        titleBar = (TextView) view.findViewById(R.id.ease_title_bar);
        messageListView = (ListView) view.findViewById(R.id.ease_message_list);
        inputView = (EditText) view.findViewById(R.id.ease_chat_input);
        sendButton = (Button) view.findViewById(R.id.ease_chat_send);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentArgs = getArguments();
        chatType = fragmentArgs.getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        toChatUsername = fragmentArgs.getString(EaseConstant.EXTRA_USER_ID);
        initView();
        setUpView();
    }

    /** Shows each message as a line, own messages on the right. */
    protected void initView() {
        messageAdapter = new ArrayAdapter<EMMessage>(getActivity(), android.R.layout.simple_list_item_1, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                EMMessage message = getItem(position);
                // A message whose body is not text shows as an empty line. The EaseUI message list
                // draws image, voice, location and other bodies.
                view.setText(message.getBody() instanceof EMTextMessageBody
                        ? ((EMTextMessageBody) message.getBody()).getMessage() : "");
                view.setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
                return view;
            }
        };
        messageListView.setAdapter(messageAdapter);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputView.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    inputView.setText("");
                    sendTextMessage(content);
                }
            }
        });
    }

    /** Opens the conversation, marks it read and shows its messages. */
    protected void setUpView() {
        titleBar.setText(EaseUI.getInstance().getNick(toChatUsername));
        EMConversation.EMConversationType type = EMConversation.EMConversationType.Chat;
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            type = EMConversation.EMConversationType.GroupChat;
        } else if (chatType == EaseConstant.CHATTYPE_CHATROOM) {
            type = EMConversation.EMConversationType.ChatRoom;
        }
        // For a chat room this only opens the local conversation. Unlike the EaseUI chat fragment,
        // it does not join the room on the server when shown, nor leave it when closed.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, type, true);
        conversation.markAllMessagesAsRead();
        refreshMessages();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    protected void sendTextMessage(String content) {
        sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
    }

    protected void sendMessage(EMMessage message) {
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == EaseConstant.CHATTYPE_CHATROOM) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        refreshMessages();
    }

    /** Reloads the conversation's messages into the list. */
    protected void refreshMessages() {
        messages.clear();
        messages.addAll(conversation.getAllMessages());
        messageAdapter.notifyDataSetChanged();
        messageListView.setSelection(messages.size() - 1);
    }

    /** Closes the chat screen. */
    public void onBackPressed() {
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onDestroy();
    }

    private void showNewMessages() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (conversation != null && isAdded()) {
                    conversation.markAllMessagesAsRead();
                    refreshMessages();
                }
            }
        });
    }
}
