// Stand-in for the Easemob chat SDK (com.easemob.chat.EMChatManager), written for this app; not the real SDK.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Login, conversations and messages of the in-memory chat. There is no account server: any
 * non-empty user name and password log in. login/logout answer on a background thread;
 * sendMessage answers on the caller's thread; connection listeners are called on the main thread,
 * event listeners on the chat thread (as the SDK's). Messages that came while their recipient was
 * logged out reach him as one EventOfflineMessage (data: the list of them) once his app is inited.
 */
public class EMChatManager {

    /** error code given to EMCallBack.onError */
    public static final int ERROR = -1;

    private static final EMChatManager INSTANCE = new EMChatManager();

    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    private final List<EventRegistration> eventListeners = new CopyOnWriteArrayList<EventRegistration>();

    private static final class EventRegistration {
        final EMEventListener listener;
        final List<EMNotifierEvent.Event> events;

        EventRegistration(EMEventListener listener, EMNotifierEvent.Event[] events) {
            this.listener = listener;
            this.events = events == null ? null : Arrays.asList(events);
        }
    }

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ChatStore.isEmpty(username) || ChatStore.isEmpty(password)) {
                    if (callback != null) {
                        callback.onError(ERROR, "用户名或密码为空");
                    }
                    return;
                }
                synchronized (ChatStore.LOCK) {
                    ChatStore.currentUser = username;
                    ChatStore.appInited = false;
                    ChatStore.conversationsOf(username);
                    ChatStore.contactsOf(username);
                }
                EMChat.saveUser(username);
                for (final ConnectionListener listener : connectionListeners) {
                    ChatStore.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (connectionListeners.contains(listener)) {
                                listener.onConnected();
                            }
                        }
                    });
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }, "EMChat-login").start();
    }

    public void logout(final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (ChatStore.LOCK) {
                    ChatStore.currentUser = null;
                    ChatStore.appInited = false;
                }
                EMChat.saveUser(null);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }, "EMChat-logout").start();
    }

    /** The logged-in user name, null when logged out. */
    public String getCurrentUser() {
        synchronized (ChatStore.LOCK) {
            return ChatStore.currentUser;
        }
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** The listener gets the given kinds of events (all kinds when events is null). */
    public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        if (listener != null) {
            eventListeners.add(new EventRegistration(listener, events));
        }
    }

    public void unregisterEventListener(EMEventListener listener) {
        for (EventRegistration registration : eventListeners) {
            if (registration.listener == listener) {
                eventListeners.remove(registration);
            }
        }
    }

    /** Conversations are always in memory: nothing to load. */
    public void loadAllConversations() {
    }

    /** No notifications are shown: nothing to clear. */
    public void activityResumed() {
    }

    /** Unread messages of all conversations of the logged-in user. */
    public int getUnreadMsgsCount() {
        synchronized (ChatStore.LOCK) {
            int count = 0;
            if (ChatStore.currentUser != null) {
                for (EMConversation conversation : ChatStore.conversationsOf(ChatStore.currentUser).values()) {
                    count += conversation.getUnreadMsgCount();
                }
            }
            return count;
        }
    }

    /** A copy of the logged-in user's conversations, keyed by the other user's name. */
    public Hashtable<String, EMConversation> getAllConversations() {
        synchronized (ChatStore.LOCK) {
            if (ChatStore.currentUser == null) {
                return new Hashtable<String, EMConversation>();
            }
            return new Hashtable<String, EMConversation>(ChatStore.conversationsOf(ChatStore.currentUser));
        }
    }

    /** The logged-in user's conversation with username (made when missing). */
    public EMConversation getConversation(String username) {
        synchronized (ChatStore.LOCK) {
            if (ChatStore.currentUser == null) {
                return new EMConversation(username);
            }
            return ChatStore.conversation(ChatStore.currentUser, username);
        }
    }

    /** Removes the logged-in user's conversation with username and its messages. */
    public boolean deleteConversation(String username, boolean deleteMessages) {
        synchronized (ChatStore.LOCK) {
            if (ChatStore.currentUser == null) {
                return false;
            }
            return ChatStore.conversationsOf(ChatStore.currentUser).remove(username) != null;
        }
    }

    /**
     * Stores the message in the sender's conversation and, unread, in the recipient's. When
     * the recipient is the logged-in user, EventNewMessage goes to the event listeners.
     */
    public void sendMessage(final EMMessage message, EMCallBack callback) {
        if (message == null || ChatStore.isEmpty(message.getFrom()) || ChatStore.isEmpty(message.getTo())) {
            if (callback != null) {
                callback.onError(ERROR, "未登录或没有接收者");
            }
            return;
        }
        String from = message.getFrom();
        String to = message.getTo();
        boolean toCurrentUser;
        synchronized (ChatStore.LOCK) {
            message.setMsgTime(ChatStore.nextTime());
            ChatStore.conversation(from, to).addMessage(message, false);
            if (!from.equals(to)) {
                ChatStore.conversation(to, from).addMessage(message, true);
            }
            toCurrentUser = !from.equals(to) && to.equals(ChatStore.currentUser);
            if (!from.equals(to) && !toCurrentUser) {
                ChatStore.OFFLINE.add(message);
            }
        }
        if (toCurrentUser) {
            fireEvent(EMNotifierEvent.Event.EventNewMessage, message);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Hands the messages that came while the logged-in user was away to the listeners, as one event. */
    void deliverOfflineMessages() {
        List<EMMessage> due = new ArrayList<EMMessage>();
        synchronized (ChatStore.LOCK) {
            for (EMMessage message : ChatStore.OFFLINE) {
                if (message.getTo().equals(ChatStore.currentUser)) {
                    due.add(message);
                }
            }
            ChatStore.OFFLINE.removeAll(due);
        }
        if (!due.isEmpty()) {
            fireEvent(EMNotifierEvent.Event.EventOfflineMessage, due);
        }
    }

    private void fireEvent(EMNotifierEvent.Event event, Object data) {
        final EMNotifierEvent notifierEvent = new EMNotifierEvent(event, data);
        for (final EventRegistration registration : eventListeners) {
            if (registration.events == null || registration.events.contains(event)) {
                ChatStore.runOnChatThread(new Runnable() {
                    @Override
                    public void run() {
                        if (eventListeners.contains(registration)) {
                            registration.listener.onEvent(notifierEvent);
                        }
                    }
                });
            }
        }
    }

    void clearListeners() {
        connectionListeners.clear();
        eventListeners.clear();
    }
}
