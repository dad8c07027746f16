/*
 * Shows the signed-in user's friends from the local database in a list, with pending friend
 * requests and an add-friend button in a non-selectable header above them. refresh() rebuilds both
 * parts from the DAOs. It runs at start, on every resume, after each handled request, and whenever
 * the user-info completion broadcast arrives while the screen is resumed. Accepting or refusing a
 * request calls the EaseMob contact manager in a background task. Back on the main thread, the
 * code updates the request's status, stores the new friend and broadcasts a request for that
 * user's profile. The friends list is shared between refresh() and FriendAdapter, and isHandling
 * lets only one request be processed at a time.
 */
package com.brilaren.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telterel.util.CommonUtil;
import com.telterel.util.ImageLoaderUtil;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.brilaren.BeeApplication;
import com.brilaren.BeeBaseActivity;
import com.brilaren.Constants;
import com.brilaren.R;
import com.brilaren.dao.DBHelper;
import com.brilaren.dao.FriendDao;
import com.brilaren.dao.InviteMessageDao;
import com.brilaren.dao.UserProfileDao;
import com.brilaren.entity.Friend;
import com.brilaren.entity.InviteMessage;
import com.brilaren.entity.UserProfile;
import com.brilaren.util.BeeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表、待处理的好友请求，以及添加好友的入口
 */
public class FriendActivity extends BeeBaseActivity {

    private ListView listView;
    private View headerView;
    private LinearLayout inviteLayout;
    private View inviteTitle;
    private TextView noFriendText;
    private Button addFriendBtn;

    private FriendDao friendDao;
    private InviteMessageDao inviteMessageDao;
    private UserProfileDao userProfileDao;

    /**
     * Backing list for FriendAdapter; refresh() clears and refills it in place, so the adapter
     * keeps the same reference and only needs notifyDataSetChanged().
     */
    private List<Friend> friends = new ArrayList<Friend>();
    private FriendAdapter adapter;
    private DisplayImageOptions options;
    /**
     * Set when an accept or refuse task starts and cleared in its onPostExecute; both run on the
     * main thread, so a second tap while a task runs is ignored without any locking.
     */
    private boolean isHandling = false;

    @Override
    protected void initViews() {
        // Order matters: refresh() uses the DAOs from initData() and the header views and adapter
        // created in findViews().
        initData();
        findViews();
        initClick();
        refresh();
    }

    private void initData() {
        friendDao = DBHelper.getDaoSession(context,
                BeeApplication.getDBName(context)).getFriendDao();
        inviteMessageDao = DBHelper.getDaoSession(context,
                BeeApplication.getDBName(context)).getInviteMessageDao();
        userProfileDao = DBHelper.getDaoSession(context,
                BeeApplication.getDBName(context)).getUserProfileDao();
        // Shared by the invite rows and the friend rows: the logo is shown while loading, for an
        // empty address and on failure, and pictures are drawn rounded with a radius equal to the
        // avatar size.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.logo)
                .showImageOnFail(R.drawable.logo)
                .showImageOnLoading(R.drawable.logo).cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer((int) context.getResources()
                        .getDimension(R.dimen.chat_user_pic_size)))
                .build();
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.friend_list);
        // Inflated with the list as parent so its layout params fit, but not attached;
        // addHeaderView below adds it, and its false flag makes it unselectable so taps on it
        // don't act as friend clicks.
        headerView = inflater.inflate(R.layout.friend_header, listView, false);
        addFriendBtn = (Button) headerView.findViewById(R.id.friend_add_btn);
        inviteTitle = headerView.findViewById(R.id.friend_invite_title);
        inviteLayout = (LinearLayout) headerView.findViewById(R.id.friend_invite_list);
        noFriendText = (TextView) headerView.findViewById(R.id.friend_empty);
        listView.addHeaderView(headerView, null, false);
        adapter = new FriendAdapter();
        listView.setAdapter(adapter);
    }

    private void initClick() {
        addFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchFriendActivity.class));
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions count the header, so with one header position 1 is
                // friends.get(0); taps outside the friend range are ignored.
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= friends.size()) {
                    return;
                }
                Friend friend = friends.get(index);
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("userId", String.valueOf(friend.getUserId()));
                // The chat screen gets the profile nickname when one is stored locally, otherwise
                // the friend's chat user name.
                intent.putExtra("userName", getShowName(friend.getUserId(), friend.getUserName()));
                startActivity(intent);
            }
        });
    }

    /**
     * 重新读取好友和未处理的好友请求
     */
    private void refresh() {
        // The whole friend list is reloaded from the database on each refresh; with no rows the
        // empty-list text in the header is shown instead.
        friends.clear();
        friends.addAll(friendDao.loadAll());
        adapter.notifyDataSetChanged();
        noFriendText.setVisibility(friends.size() > 0 ? View.GONE : View.VISIBLE);

        // Old invite rows are dropped first, otherwise each refresh would append the same requests
        // again.
        inviteLayout.removeAllViews();
        // Only requests with status "2" are listed; accepting writes "1" and refusing writes "3",
        // so a handled request disappears on the next refresh.
        List<InviteMessage> invites = inviteMessageDao.queryBuilder()
                .where(InviteMessageDao.Properties.Status.eq("2")).list();
        inviteTitle.setVisibility(invites.size() > 0 ? View.VISIBLE : View.GONE);
        for (final InviteMessage invite : invites) {
            View item = inflater.inflate(R.layout.invite_item, inviteLayout, false);
            ImageView pic = (ImageView) item.findViewById(R.id.invite_user_pic);
            TextView name = (TextView) item.findViewById(R.id.invite_user_name);
            TextView reason = (TextView) item.findViewById(R.id.invite_reason);
            Button accept = (Button) item.findViewById(R.id.invite_accept);
            Button refuse = (Button) item.findViewById(R.id.invite_refuse);
            // Invites carry the chat user name; when it parses as a number it is used as the
            // profile key, e.g. "10023" loads profile 10023, while a non-numeric name skips the
            // lookup and is shown as is.
            Long id = parseId(invite.getUserName());
            UserProfile user = id == null ? null : userProfileDao.load(id);
            name.setText(getShowName(id, invite.getUserName()));
            ImageLoaderUtil.getInstance().displayImg(pic, user == null ? null : user.getUserPic(), options);
            // Without a reason text the row shows a generic request sentence.
            if (BeeUtils.isEmpty(invite.getReason())) {
                reason.setText("请求加你为好友");
            } else {
                reason.setText(invite.getReason());
            }
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleInvite(invite, true);
                }
            });
            refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleInvite(invite, false);
                }
            });
            inviteLayout.addView(item);
        }
    }

    /**
     * 同意或拒绝好友请求
     */
    private void handleInvite(final InviteMessage invite, final boolean accept) {
        // Drops the call while another request is being handled, so a double tap can't send two
        // network calls.
        if (isHandling) {
            return;
        }
        isHandling = true;
        CommonUtil.showSimpleProgressDialog(accept ? "正在同意..." : "正在拒绝...", activity);
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs off the main thread because the contact manager call goes over the network;
                // an EaseMobException becomes false and onPostExecute reports the failure in a
                // toast.
                try {
                    if (accept) {
                        EMContactManager.getInstance().acceptInvitation(invite.getUserName());
                    } else {
                        EMContactManager.getInstance().refuseInvitation(invite.getUserName());
                    }
                    return true;
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The flag and progress dialog are reset before the isFinishing() check so they
                // are cleared even when the screen is closing.
                isHandling = false;
                CommonUtil.dismissSimpleProgressDialog();
                if (isFinishing()) {
                    return;
                }
                if (!result) {
                    CommonUtil.showMessage(context, accept ? "同意失败，请稍后再试" : "拒绝失败，请稍后再试");
                    return;
                }
                if (accept) {
                    // Local state changes only after the server call succeeded: the request is
                    // marked handled and the sender is stored as a friend whose id is the numeric
                    // form of the user name.
                    invite.setStatus("1");
                    inviteMessageDao.update(invite);
                    Friend friend = new Friend();
                    friend.setUserName(invite.getUserName());
                    friend.setUserId(Long.parseLong(invite.getUserName()));
                    // insertOrReplace overwrites an existing row with the same key instead of
                    // failing, so accepting the same user again doesn't break.
                    friendDao.insertOrReplace(friend);
                    List<String> userIds = new ArrayList<String>();
                    userIds.add(invite.getUserName());
                    // Asks for the new friend's profile by broadcast; the receiver registered in
                    // onResume refreshes the list when the completion action arrives, picking up
                    // the nickname and picture.
                    getUserInfos(userIds);
                    CommonUtil.showMessage(context, "已添加为好友");
                } else {
                    invite.setStatus("3");
                    inviteMessageDao.update(invite);
                    CommonUtil.showMessage(context, "已拒绝");
                }
                refresh();
            }
        }.execute();
    }

    /**
     * Sends the ids as a string-list extra, so the argument must really be an ArrayList or the
     * cast fails; setPackage keeps the broadcast inside this app.
     */
    private void getUserInfos(List<String> result) {
        Intent intent = new Intent(
                Constants.BroadCast_Intent.ON_GET_USERS_INFO);
        intent.putExtra("userIds", (ArrayList<String>) result);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Returns the numeric id, or null for null or non-numeric input, e.g. "42" gives 42 and "abc"
     * gives null.
     */
    private Long parseId(String userName) {
        try {
            return Long.parseLong(userName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 本地有用户信息时显示昵称，否则显示聊天用户名
     */
    private String getShowName(Long userId, String defaultName) {
        // A null id, a missing profile or an empty nickname all fall back to defaultName.
        if (userId != null) {
            UserProfile user = userProfileDao.load(userId);
            if (user != null && !BeeUtils.isEmpty(user.getUserName())) {
                return user.getUserName();
            }
        }
        return defaultName;
    }

    /**
     * Only rebuilds the screen; the intent contents are not read.
     */
    private BroadcastReceiver getUserInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, paired with onPause; the refresh after it shows changes
        // made while the screen was hidden.
        registerReceiver(getUserInfoReceiver, new IntentFilter(
                Constants.BroadCast_Intent.ON_GET_USERS_INFO_COMPLETED));
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws when the receiver is not registered; that exception is
        // swallowed here.
        try {
            unregisterReceiver(getUserInfoReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Reads the shared friends list directly; positions here start after the header, which the
     * ListView handles itself, and getItemId just returns the position.
     */
    class FriendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are inflated once and their views kept in a ViewHolder tag, so recycled rows
            // skip the lookups.
            if (view == null) {
                view = inflater.inflate(R.layout.friend_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.userPic = (ImageView) view.findViewById(R.id.friend_user_pic);
                holder.userName = (TextView) view.findViewById(R.id.friend_user_name);
                view.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            Friend friend = friends.get(position);
            // The profile is loaded from the database on each bind; a friend without an id gets
            // none.
            UserProfile user = friend.getUserId() == null ? null : userProfileDao.load(friend.getUserId());
            String pic = friend.getUserPic();
            // The picture stored on the friend row wins; the profile picture is used only when
            // that is empty.
            if (BeeUtils.isEmpty(pic) && user != null) {
                pic = user.getUserPic();
            }
            holder.userName.setText(getShowName(friend.getUserId(), friend.getUserName()));
            ImageLoaderUtil.getInstance().displayImg(holder.userPic, pic, options);
            return view;
        }
    }

    class ViewHolder {
        private ImageView userPic;
        private TextView userName;
    }

    /**
     * Shows an up arrow and the title from getActionBarTitle(), without the app logo or home icon.
     */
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
        return R.layout.act_friend;
    }

    @Override
    protected String getActionBarTitle() {
        return "好友";
    }
}
