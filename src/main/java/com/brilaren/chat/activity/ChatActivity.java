/*
 * A one-to-one text chat with the user whose id arrives in the extra "userId". messages is a copy
 * of the chat SDK conversation. refresh() rebuilds it on create, on each resume, after each send
 * and its callbacks, and on each new-message event, and also resets the unread count. The event
 * listener is registered only between onResume and onPause. SDK callbacks go through runOnUiThread
 * before touching the list or the adapter. Messages from userId show on the other side; all others
 * show as mine.
 */
package com.brilaren.chat.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telterel.util.CommonUtil;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.brilaren.BeeApplication;
import com.brilaren.BeeBaseActivity;
import com.brilaren.R;
import com.brilaren.dao.DBHelper;
import com.brilaren.entity.UserProfile;
import com.brilaren.util.BeeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 与一个用户的单聊
 */
public class ChatActivity extends BeeBaseActivity {

    /**
     * May be null or empty, in which case refresh and sendText return early. getView's
     * userId.equals is then never reached, because messages stays empty.
     */
    private String userId;
    private ListView listView;
    private EditText inputText;
    private Button sendBtn;
    private TextView emptyText;
    private MessageAdapter adapter;
    /**
     * Owned by this screen and changed only in refresh on the UI thread; the adapter reads it
     * directly.
     */
    private List<EMMessage> messages = new ArrayList<EMMessage>();
    private SimpleDateFormat dateFormat;

    @Override
    protected void initViews() {
        userId = getIntent().getStringExtra("userId");
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        listView = (ListView) findViewById(R.id.chat_msg_list);
        inputText = (EditText) findViewById(R.id.chat_input);
        sendBtn = (Button) findViewById(R.id.chat_send);
        emptyText = (TextView) findViewById(R.id.chat_empty);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        // The empty view replaces the list whenever the adapter count is 0.
        listView.setEmptyView(emptyText);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        // onResume calls refresh again right after creation, so the first display loads the
        // conversation twice.
        refresh();
    }

    /**
     * 重新读取会话中的消息并标记为已读
     */
    private void refresh() {
        if (BeeUtils.isEmpty(userId)) {
            return;
        }
        EMConversation conversation = EMChatManager.getInstance().getConversation(userId);
        // Clear and refill, so the adapter keeps a stable list between refreshes whatever the SDK
        // does with its own.
        messages.clear();
        if (conversation != null) {
            List<EMMessage> all = conversation.getAllMessages();
            if (all != null) {
                messages.addAll(all);
            }
            // Shown messages count as read, so the unread count is reset each time the list is
            // rebuilt.
            conversation.resetUnreadMsgCount();
        }
        adapter.notifyDataSetChanged();
        if (messages.size() > 0) {
            // Jumps to the newest message, which is last in the list.
            listView.setSelection(messages.size() - 1);
        }
    }

    private void sendText() {
        String text = inputText.getText().toString().trim();
        // Trimmed first, so whitespace-only text is rejected with a message.
        if (BeeUtils.isEmpty(text)) {
            CommonUtil.showMessage(context, "请输入消息内容");
            return;
        }
        if (BeeUtils.isEmpty(userId)) {
            // Returns before the input is cleared, so with no recipient the typed text stays.
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(text, userId);
        inputText.setText("");
        // Both outcomes post their refresh to the UI thread, since messages and the adapter are
        // only touched there.
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }

            @Override
            public void onError(int code, final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure shows a toast, then refreshes so the list shows what the
                        // conversation now holds.
                        CommonUtil.showMessage(context, "发送失败");
                        refresh();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // Refreshing right away shows the new message at once, before the SDK reports the outcome.
        refresh();
    }

    /**
     * A single field instance, so the listener registered in onResume is the same one removed in
     * onPause.
     */
    private EMEventListener eventListener = new EMEventListener() {
        @Override
        public void onEvent(EMNotifierEvent event) {
            switch (event.getEvent()) {
                // Any new message, even one from another chat, triggers a full reload of this
                // conversation; for other chats the list just stays the same.
                case EventNewMessage:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only to new-message events and only while this screen is in front; the refresh
        // catches up on anything that arrived while it was paused.
        EMChatManager.getInstance().registerEventListener(eventListener,
                new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
        refresh();
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, so no refresh is posted while the screen is paused.
        EMChatManager.getInstance().unregisterEventListener(eventListener);
        super.onPause();
    }

    class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are reused; the holder is built once per inflated row and looked up by tag
            // after that.
            if (view == null) {
                view = inflater.inflate(R.layout.chat_msg_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.time = (TextView) view.findViewById(R.id.chat_msg_time);
                holder.otherLayout = view.findViewById(R.id.chat_msg_other_layout);
                holder.otherText = (TextView) view.findViewById(R.id.chat_msg_other);
                holder.mineLayout = view.findViewById(R.id.chat_msg_mine_layout);
                holder.mineText = (TextView) view.findViewById(R.id.chat_msg_mine);
                view.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            EMMessage message = messages.get(position);
            // A null text shows as an empty bubble instead of throwing in setText.
            String text = message.getText() == null ? "" : message.getText();
            holder.time.setText(dateFormat.format(new Date(message.getMsgTime())));
            // 对方发来的消息显示在左边，自己发出的显示在右边
            if (userId.equals(message.getFrom())) {
                holder.otherLayout.setVisibility(View.VISIBLE);
                holder.mineLayout.setVisibility(View.GONE);
                holder.otherText.setText(text);
            } else {
                holder.otherLayout.setVisibility(View.GONE);
                holder.mineLayout.setVisibility(View.VISIBLE);
                holder.mineText.setText(text);
            }
            return view;
        }
    }

    class ViewHolder {
        private TextView time, otherText, mineText;
        private View otherLayout, mineLayout;
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_chat;
    }

    /**
     * 标题为对方的昵称：优先用传入的userName，其次本地的用户信息，最后是用户id
     */
    @Override
    protected String getActionBarTitle() {
        // This runs from onCreate's initActionBar before initViews sets userId, so it reads the
        // intent directly.
        String name = getIntent().getStringExtra("userName");
        String id = getIntent().getStringExtra("userId");
        if (BeeUtils.isEmpty(name) && !BeeUtils.isEmpty(id)) {
            try {
                // Only NumberFormatException is caught; a non-numeric chat name skips the lookup
                // and falls through to the id below.
                UserProfile user = DBHelper.getDaoSession(this, BeeApplication.getDBName(this))
                        .getUserProfileDao().load(Long.parseLong(id));
                if (user != null) {
                    name = user.getUserName();
                }
            } catch (NumberFormatException e) {
                // 非数字的聊天用户名，直接显示
            }
        }
        if (BeeUtils.isEmpty(name)) {
            name = id;
        }
        // The result is null only when both the name and the id are missing; the fixed title is
        // used then.
        return name == null ? "聊天" : name;
    }
}
