// Stand-in for the Easemob chat SDK (com.easemob.EMEventListener), written for this app; not the real SDK.
package com.easemob;

/**
 * Receives chat events (new message ...). Called on the chat thread (ChatStore.runOnChatThread).
 */
public interface EMEventListener {

    void onEvent(EMNotifierEvent event);
}
