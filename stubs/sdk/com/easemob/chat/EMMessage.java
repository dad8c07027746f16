// Stand-in for the Easemob chat SDK (com.easemob.chat.EMMessage), written for this app; not the real SDK.
package com.easemob.chat;

/**
 * A text message from one user to another. Its time is set when it is sent.
 */
public class EMMessage {

    private String from;
    private final String to;
    private long msgTime;
    private final String text;

    private EMMessage(String from, String to, String text) {
        this.from = from;
        this.to = to;
        this.text = text == null ? "" : text;
        this.msgTime = System.currentTimeMillis();
    }

    /**
     * A text message from the logged-in user to toUser, to be passed to
     * EMChatManager.sendMessage.
     */
    public static EMMessage createTxtSendMessage(String text, String toUser) {
        return new EMMessage(EMChatManager.getInstance().getCurrentUser(), toUser, text);
    }

    public String getFrom() {
        return from;
    }

    /**
     * Changes the sender before sending: lets a second user of this process (e.g. in a test)
     * send a message to the logged-in user.
     */
    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    /** The text of the message. */
    public String getText() {
        return text;
    }
}
