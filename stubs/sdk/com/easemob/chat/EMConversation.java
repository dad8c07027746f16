// Stand-in for the Easemob chat SDK (com.easemob.chat.EMConversation), written for this app; not the real SDK.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages between the logged-in user and one other user (getUserName()), oldest first.
 */
public class EMConversation {

    private final String userName;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private int unreadMsgCount;

    EMConversation(String userName) {
        this.userName = userName;
    }

    /** The other user of this conversation. */
    public String getUserName() {
        return userName;
    }

    public boolean isGroup() {
        return false;
    }

    /** A copy of the messages, oldest first. */
    public List<EMMessage> getAllMessages() {
        synchronized (ChatStore.LOCK) {
            return new ArrayList<EMMessage>(messages);
        }
    }

    /** The newest message, null when there is none. */
    public EMMessage getLastMessage() {
        synchronized (ChatStore.LOCK) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    public int getUnreadMsgCount() {
        synchronized (ChatStore.LOCK) {
            return unreadMsgCount;
        }
    }

    /** Marks all messages of this conversation as read. */
    public void resetUnreadMsgCount() {
        synchronized (ChatStore.LOCK) {
            unreadMsgCount = 0;
        }
    }

    void addMessage(EMMessage message, boolean unread) {
        messages.add(message);
        if (unread) {
            unreadMsgCount++;
        }
    }
}
