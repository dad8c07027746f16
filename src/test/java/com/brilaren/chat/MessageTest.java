/*
 * Covers the message tab, the chat screen, the friend list with its invitations, friend search and
 * contact events on home. Each test logs in through the login screen as a phone number whose user
 * id is "1", "2" and so on. It then acts as other users through the chat library's manager
 * singletons: messages, invitations and acceptances. It waits until the screen, the unread badge
 * or that user's local database shows the result. The helpers read rows and badges through the
 * base class's texts(), so every value ends in "|".
 */
package com.brilaren.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.widget.*;

import com.brilaren.*;
import com.brilaren.chat.activity.*;
import com.brilaren.dao.*;
import com.brilaren.entity.InviteMessage;
import com.brilaren.entity.UserProfile;
import com.brilaren.home.activity.HomeActivity;
import com.easemob.chat.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.*;

public class MessageTest extends ServerTestBase {
    /**
     * The contact manager singleton; its ...As calls let a test invite or accept on behalf of any
     * user id, not only the one logged in.
     */
    private final EMContactManager cm = EMContactManager.getInstance();

    /**
     * Builds a text message with "1" as its second argument, overwrites the sender with from, and
     * sends it through the chat manager so it lands in from's conversation as a received message.
     */
    private static void msg(String from, String text) {
        EMMessage m = EMMessage.createTxtSendMessage(text, "1");
        m.setFrom(from);
        EMChatManager.getInstance().sendMessage(m, null);
    }

    /**
     * Opens the same per-user database the app writes to, so assertions read what the screens
     * stored rather than what they show.
     */
    private static DaoSession db(String user) {
        return DBHelper.getDaoSession(RuntimeEnvironment.getApplication(), user);
    }

    /**
     * The chat list view exists only once the tab's content is in place, so the click is followed
     * by a wait that fails after 15 s if it never appears.
     */
    private static ListView tab(HomeActivity home) {
        home.findViewById(R.id.msg_btn).performClick();
        waitUntil("message tab", () -> home.findViewById(R.id.chat_list) != null);
        return home.findViewById(R.id.chat_list);
    }

    /**
     * Only the rows currently laid out are read. Two rows give "name|message|name|message|",
     * because texts() ends each part with "|".
     */
    private static String names(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            b.append(texts(list.getChildAt(i).findViewById(R.id.chat_history_name)))
                    .append(texts(list.getChildAt(i).findViewById(R.id.chat_history_msg)));
        }
        return b.toString();
    }

    /**
     * Hidden views add nothing in texts(), so an empty string means no badge and "4|" means the
     * badge shows 4.
     */
    private static String badge(HomeActivity home) {
        return texts(home.findViewById(R.id.msg_btn).findViewById(R.id.un_read_text));
    }

    /**
     * The reset comes first so that a toast from an earlier step cannot end the wait; the text
     * returned is the first toast raised after the action.
     */
    private static String toast(Runnable action) {
        ShadowToast.reset();
        action.run();
        waitUntil("a message", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The friend item is clicked only after the message tab is shown, then the started
     * FriendActivity is built and returned.
     */
    private static FriendActivity friends(HomeActivity home) {
        tab(home);
        shadowOf(home).clickMenuItem(R.id.friend);
        return next(home, FriendActivity.class);
    }

    /**
     * a invites b with an empty reason and b accepts a, which leaves the two as contacts.
     */
    private void befriend(String a, String b) throws Exception {
        cm.addContactAs(a, b, "");
        cm.acceptInvitationAs(b, a);
    }

    @Test
    public void conversationsSortedNamedAndDeleted() {
        HomeActivity home = loginToHome("13800000001");
        UserProfile local = new UserProfile();
        local.setUserId(3L);
        local.setUserName("老张");
        // User 3's name is stored locally before the tab loads, so user 4 is the only sender
        // without a local profile.
        db("1").getUserProfileDao().insert(local);
        home.getSharedPreferences("sp", 0).edit().putBoolean("2", true).commit();
        ListView list = tab(home);
        // Four messages from three senders: user 4 sends twice, so its row shows its later
        // message.
        msg("2", "早");
        msg("3", "好");
        msg("4", "晚");
        msg("4", "在吗");
        // The expected row order is users 2, 4, 3. User 4's name is not local, so it must be
        // fetched, and the next line checks that it was also stored in the profile table.
        waitUntil("names fetched", () -> names(list).equals("李管理|早|赵设计|在吗|老张|好|"));
        assertEquals("赵设计", db("1").getUserProfileDao().load(4L).getUserName());
        // One unread count per message: 1 + 1 + 2 = 4.
        assertEquals("4|", badge(home));
        // Row 1 is user 4's conversation. The first item of its long-press dialog deletes it, and
        // the last assertion checks the chat manager dropped it too.
        list.getChildAt(1).performLongClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        waitUntil("deleted", () -> names(list).equals("李管理|早|老张|好|"));
        assertNull(EMChatManager.getInstance().getAllConversations().get("4"));
    }

    @Test
    public void chatShowsConversationAndSends() {
        // The message arrives before login, so the conversation is already there when the tab
        // first loads.
        msg("2", "你好");
        HomeActivity home = loginToHome("13800000001");
        ListView list = tab(home);
        waitUntil("name", () -> names(list).equals("李管理|你好|"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        ChatActivity chat = next(home, ChatActivity.class);
        // The message text is on screen and the window's texts end with the sender's name.
        assertTrue(texts(chat.getWindow().getDecorView()).matches(".*\\|你好\\|.*李管理\\|"));
        ((EditText) chat.findViewById(R.id.chat_input)).setText("在吗");
        chat.findViewById(R.id.chat_send).performClick();
        waitUntil("sent", () -> texts(chat.findViewById(R.id.chat_msg_list)).endsWith("在吗|"));
        EMConversation c = EMChatManager.getInstance().getConversation("2");
        // Concatenation of sender, text and unread count: the last message is from user 1, and
        // opening the chat left 0 unread.
        assertEquals("1在吗0", c.getLastMessage().getFrom() + c.getLastMessage().getText() + c.getUnreadMsgCount());
    }

    @Test
    public void friendsInvitationsAcceptRefuse() throws Exception {
        // User 1 already has friend 3 and receives two invitations: user 2's with a reason and
        // user 4's with an empty one.
        befriend("1", "3");
        cm.addContactAs("2", "1", "我是李管理");
        cm.addContactAs("4", "1", "");
        HomeActivity home = loginToHome("13800000001");
        tab(home);
        // With invitations pending, the message tab's friend item has its icon created from
        // friend_s.
        assertEquals(R.drawable.friend_s, shadowOf(shadowOf(home).getOptionsMenu().findItem(R.id.friend).getIcon()).getCreatedFromResId());
        FriendActivity f = friends(home);
        ListView list = f.findViewById(R.id.friend_list);
        // An invitation with an empty reason is shown with a default line; the friend already
        // accepted comes last.
        waitUntil("shown", () -> texts(list).matches(".*李管理\\|我是李管理\\|.*赵设计\\|请求加你为好友\\|.*张师傅\\|"));
        LinearLayout inv = f.findViewById(R.id.friend_invite_list);
        // Child 0 of the invitation strip is user 2's; accepting it leaves one invitation and adds
        // user 2 to the friend list.
        inv.getChildAt(0).findViewById(R.id.invite_accept).performClick();
        waitUntil("accepted", () -> inv.getChildCount() == 1 && texts(list).endsWith("李管理|张师傅|"));
        assertTrue(cm.getContactUserNames().contains("2"));
        inv.getChildAt(0).findViewById(R.id.invite_refuse).performClick();
        waitUntil("refused", () -> inv.getChildCount() == 0);
        InviteMessageDao im = db("1").getInviteMessageDao();
        // Status "1" for user 2's accepted invitation and "3" for user 4's refused one, joined as
        // "13"; an unanswered one reads "2" in contactEventsOnHome.
        assertEquals("13", im.load("2").getStatus() + im.load("4").getStatus());
        assertFalse(cm.getContactUserNames().contains("4"));
        // Position 2 is friend 3, whose name becomes the chat screen's title.
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals("张师傅", next(f, ChatActivity.class).getActionBar().getTitle());
        f.findViewById(R.id.friend_add_btn).performClick();
        next(f, SearchFriendActivity.class);
    }

    @Test
    public void searchFriendAndInvite() throws Exception {
        befriend("1", "3");
        HomeActivity home = loginToHome("13800000001");
        // The search answers "already your friend" only once friend 3 is in the local database, so
        // the test waits for that row first.
        waitUntil("friend", () -> db("1").getFriendDao().load(3L) != null);
        FriendActivity f = friends(home);
        f.findViewById(R.id.friend_add_btn).performClick();
        SearchFriendActivity s = next(f, SearchFriendActivity.class);
        TextView phone = s.findViewById(R.id.search_phone);
        Runnable search = () -> s.findViewById(R.id.search).performClick();
        Runnable greet = () -> s.findViewById(R.id.dazhaohu_btn).performClick();
        // Empty phone field.
        assertEquals("请输入手机号码", toast(search));
        phone.setText("13800000009");
        // A number no user has.
        assertEquals("没有找到任何用户", toast(search));
        String[] said = {"不能添加自己为好友", "该用户已经是你的好友了", "请输入打招呼的消息", "发送成功"};
        // i = 0, 1, 2 search "…01", "…03", "…02": self, an existing friend, then a stranger. i = 0
        // and 1 expect a toast straight from the greet button. i = 2 and 3 open the greeting
        // dialog on the same found user, first with an empty text and then with 31 characters,
        // which is reported as sent.
        for (int i = 0; i < 4; i++) {
            if (i < 3) {
                String p = "1380000000" + "132".charAt(i);
                phone.setText(p);
                search.run();
                waitUntil("found", () -> texts(s.findViewById(R.id.user_layout)).contains(p));
            }
            if (i < 2) {
                assertEquals(said[i], toast(greet));
                continue;
            }
            greet.run();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText e = (EditText) shadowOf(d).getView();
            e.setText(i == 2 ? "" : "好".repeat(31));
            assertEquals(said[i], toast(() -> d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        }
        // A successful greeting closes the search screen.
        assertTrue(s.isFinishing());
        // Logging in as user 2 and letting home's first refresh finish stores the invitation user
        // 1 sent.
        refreshed(loginToHome("13800000002"));
        InviteMessage got = db("2").getInviteMessageDao().load("1");
        // The stored reason has 30 of the 31 characters typed, with status "2" for unanswered.
        assertEquals("2" + "好".repeat(30), got.getStatus() + got.getReason());
        SearchFriendActivity s2 = start(SearchFriendActivity.class, new Intent());
        ((TextView) s2.findViewById(R.id.search_phone)).setText("13800000003");
        s2.findViewById(R.id.search).performClick();
        waitUntil("found", () -> texts(s2.findViewById(R.id.user_layout)).contains("13800000003"));
        // Without a chat user the greeting fails, and the screen shows the app's default server
        // error text.
        EMChatManager.getInstance().logout(null); // the chat connection is lost
        waitUntil("chat lost", () -> EMChatManager.getInstance().getCurrentUser() == null);
        s2.findViewById(R.id.dazhaohu_btn).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(d).getView()).setText("你好");
        assertEquals(s2.getString(R.string.server_error_default_msg),
                toast(() -> d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
    }

    @Test
    public void contactEventsOnHome() throws Exception {
        HomeActivity home = loginToHome("13800000001");
        cm.addContactAs("2", "1", "你好");
        // A new invitation alone raises the badge to "1|" and is stored with status "2".
        waitUntil("invited", () -> badge(home).equals("1|"));
        assertEquals("2", db("1").getInviteMessageDao().load("2").getStatus());
        // User 1 invites 3 and 3 accepts, then user 1 accepts 4. Both paths must leave a friend
        // row and a profile row for each.
        cm.addContact("3", "");
        cm.acceptInvitationAs("3", "1");
        cm.acceptInvitationAs("1", "4");
        FriendDao fd = db("1").getFriendDao();
        UserProfileDao ud = db("1").getUserProfileDao();
        waitUntil("friends", () -> fd.load(3L) != null && fd.load(4L) != null && ud.load(3L) != null && ud.load(4L) != null);
        // The listener is private, so reflection fires onContactDeleted directly; the friend row
        // is checked without a wait, so its removal happens within that call.
        Field l = EMContactManager.class.getDeclaredField("contactListener");
        l.setAccessible(true);
        ((EMContactListener) l.get(cm)).onContactDeleted(new ArrayList<>(List.of("3")));
        assertNull(fd.load(3L));
        msg("4", "hi");
        // One pending invitation plus one unread message gives "2|".
        waitUntil("message", () -> badge(home).equals("2|"));
        // User 1's local name is edited and user 2's profile deleted, then the broadcast asks for
        // both ids.
        UserProfile me = ud.load(1L);
        me.setUserName("我");
        ud.update(me);
        ud.deleteByKey(2L);
        home.sendBroadcast(new Intent(Constants.BroadCast_Intent.ON_GET_USERS_INFO)
                .putStringArrayListExtra("userIds", new ArrayList<>(List.of("1", "2"))));
        waitUntil("infos", () -> ud.load(2L) != null);
        // The broadcast restored user 2's missing row but kept user 1's edited name.
        assertEquals("我", ud.load(1L).getUserName());
    }
}
