// Stand-in for the Easemob chat SDK (com.easemob.chat.EMChat), written for this app; not the real SDK.
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Start of the chat in this process. init() restores the user of the last login (the chat
 * logs in again by itself, as the app expects after a restart) and forgets listeners of an
 * earlier start. setAppInited() says the app's listeners are in place: invitations and offline
 * messages waiting for the logged-in user are delivered then.
 */
public class EMChat {

    private static final String PREFS = "easemob_standin";
    private static final String KEY_USER = "user";
    private static final EMChat INSTANCE = new EMChat();

    private EMChat() {
    }

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String user = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_USER, null);
        synchronized (ChatStore.LOCK) {
            ChatStore.appContext = app;
            ChatStore.currentUser = user;
            ChatStore.appInited = false;
        }
        EMChatManager.getInstance().clearListeners();
        EMContactManager.getInstance().setContactListener(null);
    }

    public void setAppInited() {
        synchronized (ChatStore.LOCK) {
            ChatStore.appInited = true;
        }
        EMContactManager.getInstance().deliverInvitations();
        EMChatManager.getInstance().deliverOfflineMessages();
    }

    /**
     * Forgets all users, contacts, invitations, messages and listeners and logs out (for tests:
     * the store is static and outlives one test).
     */
    public void clearAll() {
        synchronized (ChatStore.LOCK) {
            ChatStore.clear();
        }
        saveUser(null);
        EMChatManager.getInstance().clearListeners();
        EMContactManager.getInstance().setContactListener(null);
    }

    static void saveUser(String user) {
        Context app;
        synchronized (ChatStore.LOCK) {
            app = ChatStore.appContext;
        }
        if (app == null) {
            return;
        }
        SharedPreferences.Editor editor = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (user == null) {
            editor.remove(KEY_USER);
        } else {
            editor.putString(KEY_USER, user);
        }
        editor.commit();
    }
}
