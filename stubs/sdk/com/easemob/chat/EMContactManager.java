// Stand-in for the Easemob chat SDK (com.easemob.chat.EMContactManager), written for this app; not the real SDK.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts and invitations of the in-memory chat. The listener hears only about changes of
 * the logged-in user, on the chat thread (as the SDK's): an invitation to that user (at once when the app is
 * inited, else when it calls EMChat.setAppInited()), an invitation of that user agreed or
 * refused, a contact added. The ...As methods act for a given user instead of the logged-in
 * one (a second user of this process, e.g. in a test).
 */
public class EMContactManager {

    private static final EMContactManager INSTANCE = new EMContactManager();

    private volatile EMContactListener contactListener;

    private EMContactManager() {
    }

    public static EMContactManager getInstance() {
        return INSTANCE;
    }

    public void setContactListener(EMContactListener listener) {
        contactListener = listener;
    }

    /** The logged-in user's contacts. */
    public List<String> getContactUserNames() throws EaseMobException {
        synchronized (ChatStore.LOCK) {
            return new ArrayList<String>(ChatStore.contactsOf(requireUser()));
        }
    }

    /** Invites toUser to become a contact of the logged-in user. */
    public void addContact(String toUser, String reason) throws EaseMobException {
        addContactAs(currentUser(), toUser, reason);
    }

    /** Accepts the invitation of username: both become contacts. */
    public void acceptInvitation(String username) throws EaseMobException {
        acceptInvitationAs(currentUser(), username);
    }

    /** Refuses the invitation of username. */
    public void refuseInvitation(String username) throws EaseMobException {
        refuseInvitationAs(currentUser(), username);
    }

    public void addContactAs(String fromUser, String toUser, String reason) throws EaseMobException {
        checkNames(fromUser, toUser);
        synchronized (ChatStore.LOCK) {
            ChatStore.removeInvitation(fromUser, toUser);
            ChatStore.INVITATIONS.add(new ChatStore.Invitation(fromUser, toUser, reason == null ? "" : reason));
        }
        deliverInvitations();
    }

    public void acceptInvitationAs(final String user, final String inviter) throws EaseMobException {
        checkNames(user, inviter);
        String current;
        synchronized (ChatStore.LOCK) {
            ChatStore.removeInvitation(inviter, user);
            ChatStore.contactsOf(user).add(inviter);
            ChatStore.contactsOf(inviter).add(user);
            current = ChatStore.currentUser;
        }
        if (inviter.equals(current)) {
            notifyListener(new Call() {
                @Override
                public void to(EMContactListener listener) {
                    listener.onContactAgreed(user);
                    listener.onContactAdded(listOf(user));
                }
            });
        } else if (user.equals(current)) {
            notifyListener(new Call() {
                @Override
                public void to(EMContactListener listener) {
                    listener.onContactAdded(listOf(inviter));
                }
            });
        }
    }

    public void refuseInvitationAs(final String user, String inviter) throws EaseMobException {
        checkNames(user, inviter);
        String current;
        synchronized (ChatStore.LOCK) {
            ChatStore.removeInvitation(inviter, user);
            current = ChatStore.currentUser;
        }
        if (inviter.equals(current)) {
            notifyListener(new Call() {
                @Override
                public void to(EMContactListener listener) {
                    listener.onContactRefused(user);
                }
            });
        }
    }

    /** Hands the invitations waiting for the logged-in user to the listener, once each. */
    void deliverInvitations() {
        final List<ChatStore.Invitation> due = new ArrayList<ChatStore.Invitation>();
        synchronized (ChatStore.LOCK) {
            if (ChatStore.currentUser == null || !ChatStore.appInited) {
                return;
            }
            for (ChatStore.Invitation invitation : ChatStore.INVITATIONS) {
                if (!invitation.delivered && invitation.to.equals(ChatStore.currentUser)) {
                    invitation.delivered = true;
                    due.add(invitation);
                }
            }
        }
        for (final ChatStore.Invitation invitation : due) {
            notifyListener(new Call() {
                @Override
                public void to(EMContactListener listener) {
                    listener.onContactInvited(invitation.from, invitation.reason);
                }
            });
        }
    }

    private interface Call {
        void to(EMContactListener listener);
    }

    private void notifyListener(final Call call) {
        ChatStore.runOnChatThread(new Runnable() {
            @Override
            public void run() {
                EMContactListener listener = contactListener;
                if (listener != null) {
                    call.to(listener);
                }
            }
        });
    }

    /** A modifiable ArrayList: the app casts the list it gets to ArrayList. */
    private static List<String> listOf(String user) {
        List<String> list = new ArrayList<String>();
        list.add(user);
        return list;
    }

    private static String currentUser() throws EaseMobException {
        synchronized (ChatStore.LOCK) {
            return requireUser();
        }
    }

    private static String requireUser() throws EaseMobException {
        if (ChatStore.currentUser == null) {
            throw new EaseMobException("未登录聊天服务器");
        }
        return ChatStore.currentUser;
    }

    private static void checkNames(String user, String other) throws EaseMobException {
        if (ChatStore.isEmpty(user) || ChatStore.isEmpty(other)) {
            throw new EaseMobException("用户名为空");
        }
        if (user.equals(other)) {
            throw new EaseMobException("不能添加自己为好友");
        }
    }
}
