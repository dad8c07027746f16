// Stand-in for the Easemob chat SDK: the in-memory "chat server" behind the com.easemob.chat stand-ins.
// Written for this app; not part of the real SDK.
package com.easemob.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Everything the chat knows, for all users of this process, keyed by user name. All fields are
 * guarded by LOCK. Listener calls go outside the lock to the main thread (connection) or, as the
 * SDK's do, to its own chat thread (events, contacts).
 */
final class ChatStore {

    static final Object LOCK = new Object();

    /** user -> (other user -> conversation of that user with the other) */
    static final Map<String, Hashtable<String, EMConversation>> CONVERSATIONS = new HashMap<String, Hashtable<String, EMConversation>>();
    /** user -> contact user names */
    static final Map<String, Set<String>> CONTACTS = new HashMap<String, Set<String>>();
    /** invitations not yet accepted or refused */
    static final List<Invitation> INVITATIONS = new ArrayList<Invitation>();
    /** messages that came while their recipient was not logged in, not yet delivered */
    static final List<EMMessage> OFFLINE = new ArrayList<EMMessage>();
    /** the SDK's own thread: one callback at a time, in order */
    private static final ExecutorService CHAT_THREAD = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "EMChat-callbacks");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** the logged-in user, null when logged out */
    static String currentUser;
    /** set by EMChat.setAppInited(), cleared by login/logout */
    static boolean appInited;
    static Context appContext;

    private static long lastTime;

    static final class Invitation {
        final String from;
        final String to;
        final String reason;
        boolean delivered;

        Invitation(String from, String to, String reason) {
            this.from = from;
            this.to = to;
            this.reason = reason;
        }
    }

    private ChatStore() {
    }

    static Hashtable<String, EMConversation> conversationsOf(String user) {
        Hashtable<String, EMConversation> table = CONVERSATIONS.get(user);
        if (table == null) {
            table = new Hashtable<String, EMConversation>();
            CONVERSATIONS.put(user, table);
        }
        return table;
    }

    static EMConversation conversation(String user, String other) {
        Hashtable<String, EMConversation> table = conversationsOf(user);
        EMConversation conversation = table.get(other);
        if (conversation == null) {
            conversation = new EMConversation(other);
            table.put(other, conversation);
        }
        return conversation;
    }

    static Set<String> contactsOf(String user) {
        Set<String> set = CONTACTS.get(user);
        if (set == null) {
            set = new LinkedHashSet<String>();
            CONTACTS.put(user, set);
        }
        return set;
    }

    static Invitation removeInvitation(String from, String to) {
        for (int i = 0; i < INVITATIONS.size(); i++) {
            Invitation invitation = INVITATIONS.get(i);
            if (invitation.from.equals(from) && invitation.to.equals(to)) {
                return INVITATIONS.remove(i);
            }
        }
        return null;
    }

    /** Message times strictly increase, so the order of messages is their time order. */
    static long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Runs the listener call, when the main looper comes to it, on the chat thread (as the SDK's listeners run) and waits
     * for it; what it throws is thrown on the main thread, ending the app as on a device.
     */
    static void runOnChatThread(final Runnable runnable) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    CHAT_THREAD.submit(runnable).get();
                } catch (ExecutionException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    static void clear() {
        CONVERSATIONS.clear();
        CONTACTS.clear();
        INVITATIONS.clear();
        OFFLINE.clear();
        currentUser = null;
        appInited = false;
    }
}
