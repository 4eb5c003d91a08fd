/*
 * Plain stand-in for the Hyphenate chat cloud's chat manager (the chat cloud is not rebuilt):
 * conversations kept in memory. A sent message is delivered at once; receiveMessage plays a message
 * arriving from the cloud. Registered message listeners are told of both; nothing else is.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
    private final List<EMMessageListener> messageListeners = new ArrayList<EMMessageListener>();

    EMChatManager() {
    }

    public Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<String, EMConversation>(conversations);
    }

    public EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /** Removes the conversation; true when there was one. */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        return conversations.remove(id) != null;
    }

    public void sendMessage(EMMessage message) {
        conversationOf(message).appendMessage(message);
        List<EMMessage> delivered = Collections.singletonList(message);
        for (EMMessageListener listener : new ArrayList<EMMessageListener>(messageListeners)) {
            listener.onMessageDelivered(delivered);
        }
    }

    /** Stand-in only: a message arrives from the cloud (see EMMessage.createTxtReceiveMessage). */
    public void receiveMessage(EMMessage message) {
        conversationOf(message).appendMessage(message);
        List<EMMessage> received = Collections.singletonList(message);
        for (EMMessageListener listener : new ArrayList<EMMessageListener>(messageListeners)) {
            listener.onMessageReceived(received);
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    private EMConversation conversationOf(EMMessage message) {
        EMConversation.EMConversationType type = EMConversation.EMConversationType.Chat;
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            type = EMConversation.EMConversationType.GroupChat;
        } else if (message.getChatType() == EMMessage.ChatType.ChatRoom) {
            type = EMConversation.EMConversationType.ChatRoom;
        }
        return getConversation(message.conversationId(), type, true);
    }
}
