// Stand-in for the Easemob chat SDK (com.easemob.chat.ConnectionListener), written for this app; not the real SDK.
package com.easemob.chat;

/**
 * Connection state of the chat. The stand-in only ever calls onConnected(), after a login.
 */
public interface ConnectionListener {

    void onConnected();

    void onConnecting(String progress);

    void onDisConnected(String error);

    void onReConnected();

    void onReConnecting();
}
