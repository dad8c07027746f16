// Stand-in for the Easemob chat SDK (com.easemob.chat.EMContactListener), written for this app; not the real SDK.
package com.easemob.chat;

import java.util.List;

/**
 * Contact changes of the logged-in user. Called on the chat thread (ChatStore.runOnChatThread).
 */
public interface EMContactListener {

    void onContactAdded(List<String> usernameList);

    void onContactDeleted(List<String> usernameList);

    void onContactInvited(String username, String reason);

    void onContactAgreed(String username);

    void onContactRefused(String username);
}
