/*
 * Small working replacement for the EaseUI kit's conversation list (the kit is not served): a
 * ListView of conversations, each row (layout ease_row_conversation) showing the peer's nickname,
 * the last message (or the text the app's helper gives for it), its time and the unread count.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseUI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EaseConversationList extends ListView {

    public interface EaseConversationListHelper {
        /** The second line of a row for its last message, or null for the message's own text. */
        String onSetItemSecondaryText(EMMessage lastMessage);
    }

    private final List<EMConversation> conversations = new ArrayList<EMConversation>();
    private ConversationAdapter adapter;
    private EaseConversationListHelper conversationListHelper;

    public EaseConversationList(Context context) {
        super(context);
    }

    public EaseConversationList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows these conversations; later calls show the list's new content. */
    public void init(List<EMConversation> conversationList) {
        conversations.clear();
        conversations.addAll(conversationList);
        if (adapter == null) {
            adapter = new ConversationAdapter();
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /** The conversation of a row, counting rows below the header views. */
    public EMConversation getItem(int position) {
        return conversations.get(position);
    }

    public void setConversationListHelper(EaseConversationListHelper helper) {
        this.conversationListHelper = helper;
    }

    private String secondaryText(EMMessage message) {
        String text = conversationListHelper == null ? null : conversationListHelper.onSetItemSecondaryText(message);
        // If there is no helper text and the last message is not text, the second line is left
        // blank. The EaseUI row shows a short digest for such messages, such as a picture or voice
        // tag.
        if (text == null && message.getBody() instanceof EMTextMessageBody) {
            text = ((EMTextMessageBody) message.getBody()).getMessage();
        }
        return text;
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public EMConversation getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowViews row;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ease_row_conversation, parent, false);
                row = new RowViews(convertView);
                convertView.setTag(row);
            } else {
                row = (RowViews) convertView.getTag();
            }
            EMConversation conversation = conversations.get(position);
            row.name.setText(EaseUI.getInstance().getNick(conversation.conversationId()));
            EMMessage last = conversation.getLastMessage();
            row.message.setText(last == null ? "" : secondaryText(last));
            row.time.setText(last == null ? ""
                    : new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(last.getMsgTime())));
            int unread = conversation.getUnreadMsgCount();
            row.unread.setText(String.valueOf(unread));
            row.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    /** One row (layout ease_row_conversation). */
    private static class RowViews {
        final TextView name;
        final TextView time;
        final TextView message;
        final TextView unread;

        RowViews(View root) {
            name = (TextView) root.findViewById(R.id.ease_conversation_name);
            time = (TextView) root.findViewById(R.id.ease_conversation_time);
            message = (TextView) root.findViewById(R.id.ease_conversation_message);
            unread = (TextView) root.findViewById(R.id.ease_conversation_unread);
        }
    }
}
