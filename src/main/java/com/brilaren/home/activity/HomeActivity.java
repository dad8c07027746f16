/*
 * Hosts the app's main screen. It logs in again with the stored credentials and keeps the local
 * friend and invite tables in step with the chat SDK's contact callbacks. It also starts and binds
 * the two upload services and swaps four content fragments under a bottom button bar, with a left
 * drawer. initViews fixes the call order: the chat listeners use the DAOs from initDao, and the
 * click and drawer setup use the views from findViews. Chat callbacks run off the main thread, so
 * their UI work goes through runOnUiThread or the handler. onDestroy releases the listeners and
 * bindings that initChat and startServies saved in fields.
 */
package com.brilaren.home.activity;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.telterel.util.CommonUtil;
import com.telterel.view.BottomButton;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.brilaren.BeeApplication;
import com.brilaren.BeeBaseActivity;
import com.brilaren.Constants;
import com.brilaren.R;
import com.brilaren.dao.DBHelper;
import com.brilaren.dao.FriendDao;
import com.brilaren.dao.InviteMessageDao;
import com.brilaren.dao.UserProfileDao;
import com.brilaren.entity.AASubjectLogin;
import com.brilaren.entity.Friend;
import com.brilaren.entity.InviteMessage;
import com.brilaren.entity.TransferObject;
import com.brilaren.home.fragment.ForumFragment;
import com.brilaren.home.fragment.HomeFragment;
import com.brilaren.home.fragment.LogFragment;
import com.brilaren.home.fragment.MessageFragment;
import com.brilaren.http.BeeHttpResListener;
import com.brilaren.http.BeeRequest;
import com.brilaren.login.activity.LoginActivity;
import com.brilaren.services.UploadObjectServices;
import com.brilaren.services.UploadResServices;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 * 
 */
public class HomeActivity extends BeeBaseActivity {
	/** 底部按钮列表 */
	private List<BottomButton> buttons;
	/** 主页按钮 */
	private BottomButton homeBtn;
	/** 日志按钮 */
	private BottomButton logBtn;
	/** 社区按钮 */
	private BottomButton forumBtn;
	/** 消息按钮 */
	private BottomButton msgBtn;
	/** 抽屉面板 */
	private DrawerLayout drawerLayout;
	/** 抽屉监听器 */
	private ActionBarDrawerToggle mDrawerToggle;

	/** fragment列表 */
	private List<Fragment> fragments;
	/**
	 * Kept as fields besides the list; messageFragment is the one the handler refreshes when a new
	 * message arrives.
	 */
	private HomeFragment homeFragment;
	private LogFragment logFragment;
	private ForumFragment forumFragment;
	private MessageFragment messageFragment;

	/** 未读消息数量 */
	private TextView unReadText;

	/** onback 上次点击时间 */
	private long lastClickTime;

	/**
	 * Set by initDao and used by loadFriends, the contact callbacks and updateUnreadLabel.
	 */
	private InviteMessageDao inviteMessageDao;
	private FriendDao friendsDao;

	/** 聊天监听和服务连接，界面销毁时移除 */
	private EMEventListener eventListener;
	private ConnectionListener connectionListener;
	/**
	 * Saved when bound so onDestroy can unbind exactly these connections.
	 */
	private ServiceConnection objConnection, resConnection;

	@Override
	protected int getContentView() {
		return R.layout.act_home;
	}

	@Override
	protected void initViews() {
		// Must run before initChat, whose contact callbacks read and write friendsDao and
		// inviteMessageDao.
		initDao();
		//自动登录
		autoLogin();
		initChat();
		startServies();
		// Must come before initLeftFragment, initClick and the first buttons.get(0), which all use
		// the views it looks up.
		findViews();
		initLeftFragment();
		initFragment();
		initClick();
		loadFriends();
		// Starts on tab 0, which is homeFragment's index in fragments.
		buttons.get(0).setChecked(true);
		getFragmentManager().beginTransaction()
				.replace(R.id.content, fragments.get(0)).commit();
	}

	/**
	 * 自动登录
	 */
	private void autoLogin() {
		String url = "http://203.0.113.15/platform/api/bee/login";
		TransferObject d = new TransferObject();
		AASubjectLogin aaSubjectLogin = new AASubjectLogin();
		// Credentials are read from the preference keys "un" and "up", with an empty default.
		String phone = sp.getString("un", "");
		String pwd = sp.getString("up", "");
		aaSubjectLogin.setLoginName(phone);
		aaSubjectLogin.setLoginPassword(pwd);
		d.setAaSubjectLogin(aaSubjectLogin);
		BeeRequest beeRequest = new BeeRequest(url, new BeeHttpResListener() {

			@Override
			public void onSuccess(TransferObject transferObject) {
				// A null response is ignored; status "S" counts as success and any other status as
				// a rejected login.
				if (transferObject != null) {
					com.brilaren.entity.Message msg = transferObject.getMessage();
					if (msg.getStatus().equals("S")) {
						loginSuccess(transferObject);
					} else {
						CommonUtil.showMessage(context, msg.getMessage());
						// On rejection the "ln" key is removed and LoginActivity starts with
						// NEW_TASK and CLEAR_TASK, which clears the task so Back cannot return
						// here.
						sp.edit().remove("ln")
								.commit();
						Intent intent = new Intent(context, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				}
			}

			@Override
			public void onEnd() {

			}

			// Stores the returned current user; insertOrReplace overwrites an earlier row with the
			// same key.
			private void loginSuccess(TransferObject transferObject) {
				UserProfileDao userProfileDao = DBHelper.getDaoSession(context,
						BeeApplication.getDBName(context)).getUserProfileDao();
				userProfileDao.insertOrReplace(transferObject.getCurrentUser());
			}

			// Network failures do nothing, so the screen stays as it is.
			@Override
			public void onFailed(VolleyError volleyError) {

			}
		}, d);
		beeRequest.execute();
	}

	private void loadFriends() {
		// Fetches the contact names off the main thread; the database writes happen in
		// onPostExecute on the main thread.
		new AsyncTask<Void, Void, List<String>>() {

			@Override
			protected List<String> doInBackground(Void... params) {
				List<String> usernames = null;
				try {
					usernames = EMContactManager.getInstance()
							.getContactUserNames();
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				return usernames;
			}

			@Override
			protected void onPostExecute(List<String> result) {
				// An EaseMobException leaves the result null, and then no sync is done.
				if (result == null)
					return;
				for (String string : result) {
					// Contact usernames must be decimal user ids, because the parsed value is the
					// friend key; a non-numeric name makes parseLong throw.
					long userId = Long.parseLong(string);
					Friend query = friendsDao.load(userId);
					// Only contacts missing locally are inserted, with an empty picture; existing
					// rows are kept as they are.
					if (query == null) {
						Friend friend = new Friend();
						friend.setUserId(userId);
						friend.setUserName(string);
						friend.setUserPic("");
						friendsDao.insert(friend);
					}
				}
				// Info is requested for every contact, not only the newly inserted ones.
				getUserInfos(result);
			}
		}.execute();
	}

	private void initChat() {
		registerBroadcastReceiver();
		// 设置联系人变化监听
		EMContactManager.getInstance().setContactListener(
				new EMContactListener() {

					@Override
					public void onContactRefused(String username) {

					}

					@Override
					public void onContactInvited(String username, String reason) {

						Friend friend = friendsDao.load(Long
								.parseLong(username));
						// Invites from users already stored as friends are ignored. Status "2" is
						// the value updateUnreadLabel counts as an unread invite.
						if (friend == null) {
							Log.i("++++++++++++++++++", "收到好友请求");
							InviteMessage msg = new InviteMessage();
							msg.setReason(reason);
							msg.setUserName(username);
							msg.setStatus("2");
							inviteMessageDao.insertOrReplace(msg);
							List<String> userIds = new ArrayList<String>();
							userIds.add(username);
							getUserInfos(userIds);
							// 回调在聊天线程，界面在主线程更新
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateUnreadLabel();
								}
							});
						}
					}

					@Override
					public void onContactDeleted(List<String> usernameList) {
						for (String username : usernameList) {
							// A Friend holding just the id is enough for deleting by key.
							Friend friend = new Friend();
							friend.setUserName(username);
							friend.setUserId(Long.parseLong(username));
							friendsDao.delete(friend);
						}
					}

					@Override
					public void onContactAgreed(String username) {
						Friend friend = new Friend();
						friend.setUserName(username);
						friend.setUserId(Long.parseLong(username));
						// Replaces any existing row with one holding only the id and name, then
						// requests full info for that user.
						friendsDao.insertOrReplace(friend);
						List<String> userIds = new ArrayList<String>();
						userIds.add(username);
						getUserInfos(userIds);
					}

					@Override
					public void onContactAdded(List<String> usernameList) {
						for (String username : usernameList) {
							Friend friend = new Friend();
							friend.setUserName(username);
							friend.setUserId(Long.parseLong(username));
							friendsDao.insertOrReplace(friend);
						}
						getUserInfos(usernameList);
					}
				});

		// 设置连接监听
		EMChatManager.getInstance().addConnectionListener(
				connectionListener = new ConnectionListener() {

					@Override
					public void onReConnecting() {

					}

					@Override
					public void onReConnected() {

					}

					@Override
					public void onDisConnected(String arg0) {

					}

					@Override
					public void onConnecting(String arg0) {

					}

					@Override
					public void onConnected() {
					}
				});
		// Called only after the contact and connection listeners above are registered.
		EMChat.getInstance().setAppInited();
	}

	/**
	 * 注册广播
	 */
	private void registerBroadcastReceiver() {
		EMChatManager.getInstance().registerEventListener(eventListener = new EMEventListener() {
			@Override
			public void onEvent(EMNotifierEvent event) {
				// 离线消息的数据是消息列表
				EMMessage message = event.getData() instanceof EMMessage
						? (EMMessage) event.getData() : null;
				// The listener subscribes to four event types, but only EventNewMessage does
				// anything; the others go to default.
				switch (event.getEvent()) {
				case EventNewMessage:
					// 刷新bottom bar消息未读数
					EMChatManager.getInstance().loadAllConversations();
					notifyNewMessage(message);
					// 回调在聊天线程，界面在主线程更新
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateUnreadLabel();
						}
					});
					// The handler was created on the main thread, so the fragment refresh runs
					// there; the value 1 is never read.
					handler.sendEmptyMessage(1);
					break;
				default:
					break;
				}
			}
		}, new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage,
				EMNotifierEvent.Event.EventOfflineMessage,
				EMNotifierEvent.Event.EventDeliveryAck,
				EMNotifierEvent.Event.EventReadAck });
	}

	private void initLeftFragment() {
		Fragment frag = new HomeLeftFragment();
		getFragmentManager().beginTransaction()
				.replace(R.id.left_content, frag).commit();

		// Each drawer callback below is forwarded to the toggle, so the action bar indicator
		// follows the drawer.
		mDrawerToggle = new ActionBarDrawerToggle(activity, drawerLayout,
				R.string.open, R.string.close);
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {

				mDrawerToggle.onDrawerStateChanged(newState);
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

				mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
			}

			@Override
			public void onDrawerOpened(View drawerView) {

				mDrawerToggle.onDrawerOpened(drawerView);
			}

			@Override
			public void onDrawerClosed(View drawerView) {

				mDrawerToggle.onDrawerClosed(drawerView);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toggle gets the first chance at the home item; other items fall through to the
		// superclass.
		return mDrawerToggle.onOptionsItemSelected(item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);

	}

	private void startServies() {
		// 上传对象服务
		Intent objIntent = new Intent(context, UploadObjectServices.class);
		// The service is started as well as bound, so it keeps running after onDestroy unbinds it.
		activity.startService(objIntent);
		activity.bindService(objIntent, objConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				BeeApplication.uploadObjService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The binder cast requires the service to run in this process. The static field
				// makes it reachable app-wide and is cleared again on disconnect.
				BeeApplication.uploadObjService = ((UploadObjectServices.LocalBinder) service)
						.getService();
			}
		}, BIND_AUTO_CREATE);

		// 上传附件服务
		Intent resIntent = new Intent(context, UploadResServices.class);
		activity.startService(resIntent);
		activity.bindService(resIntent, resConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				BeeApplication.uploadResService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				BeeApplication.uploadResService = ((UploadResServices.LocalBinder) service)
						.getService();
			}
		}, BIND_AUTO_CREATE);
	}

	private void initClick() {
		homeBtn.setOnClickListener(buttonCliclListener);
		logBtn.setOnClickListener(buttonCliclListener);
		forumBtn.setOnClickListener(buttonCliclListener);
		msgBtn.setOnClickListener(buttonCliclListener);
	}

	private void initFragment() {
		fragments = new ArrayList<Fragment>();
		homeFragment = new HomeFragment();
		fragments.add(homeFragment);
		logFragment = new LogFragment();
		fragments.add(logFragment);
		forumFragment = new ForumFragment();
		fragments.add(forumFragment);
		messageFragment = new MessageFragment();
		fragments.add(messageFragment);
	}

	private View.OnClickListener buttonCliclListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The tag set in findViews (0 to 3) matches the index of the fragment in fragments.
			int index = (Integer) v.getTag();
			// Tapping the tab that is already checked does nothing, so its fragment is not
			// replaced again.
			if (!buttons.get(index).isChecked()) {
				for (int i = 0; i < buttons.size(); i++) {
					if (i == index) {
						buttons.get(i).setChecked(true);
					} else {
						buttons.get(i).setChecked(false);
					}
				}
				getFragmentManager().beginTransaction()
						.replace(R.id.content, fragments.get(index)).commit();

			}

		}
	};

	private void findViews() {
		buttons = new ArrayList<BottomButton>();
		homeBtn = (BottomButton) findViewById(R.id.home_btn);
		homeBtn.setTag(0);
		logBtn = (BottomButton) findViewById(R.id.log_btn);
		logBtn.setTag(1);
		forumBtn = (BottomButton) findViewById(R.id.forum_btn);
		forumBtn.setTag(2);
		msgBtn = (BottomButton) findViewById(R.id.msg_btn);
		msgBtn.setTag(3);
		buttons.add(homeBtn);
		buttons.add(logBtn);
		buttons.add(forumBtn);
		buttons.add(msgBtn);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The unread badge is a child view of the message button.
		unReadText = (TextView) msgBtn.findViewById(R.id.un_read_text);
	}

	@Override
	protected String getActionBarTitle() {
		return "蜜蜂欣装";
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	@Override
	protected void onKeyBack() {
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.closeDrawers();
		} else {
			long time = System.currentTimeMillis();
			long timeD = time - lastClickTime;
			// Example: a press at 10,000 ms shows the hint and stores 10,000; a press at 11,500
			// gives 1,500 < 2,000 and finishes; at 12,500 it would give 2,500 and hint again. The
			// first press compares against 0, so it only hints.
			if (0 < timeD && timeD < 2000) {
				finish();
			} else {
				CommonUtil.showMessage(context, "在按一次返回键退回桌面", Toast.LENGTH_LONG);
			}
			lastClickTime = time;
		}
	}

	protected void updateUnreadLabel() {
		// 获取未读消息数
		int unreadMsgCountTotal = EMChatManager.getInstance()
				.getUnreadMsgsCount();
		// Invites with status "2" count as unread, as set in onContactInvited.
		long unReadInviteMsgCount = inviteMessageDao.queryBuilder()
				.where(InviteMessageDao.Properties.Status.eq("2")).count();
		// Example: 3 unread chat messages plus 2 pending invites shows "5"; a total of 0 hides the
		// badge.
		int totalCount = (int) (unreadMsgCountTotal + unReadInviteMsgCount);
		if (totalCount > 0) {
			unReadText.setText("" + totalCount);
			unReadText.setVisibility(View.VISIBLE);
		} else {
			unReadText.setVisibility(View.GONE);
		}
	}

	private void initDao() {
		friendsDao = DBHelper.getDaoSession(context,
				BeeApplication.getDBName(context)).getFriendDao();
		inviteMessageDao = DBHelper.getDaoSession(context,
				BeeApplication.getDBName(context)).getInviteMessageDao();
	}

	private void getUserInfos(List<String> result) {
		Intent intent = new Intent(
				Constants.BroadCast_Intent.ON_GET_USERS_INFO);
		// The cast requires the caller's list to be an ArrayList; the ids travel as the "userIds"
		// extra of the broadcast.
		intent.putExtra("userIds", (ArrayList<String>) result);
		sendBroadcast(intent);
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message refreshes messageFragment, whatever its what value.
			messageFragment.refresh();
		}

	};

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		// Recomputes the badge on each return, since messages or invites may have arrived while
		// paused.
		super.onResume();
		// 检查未读消息和未读好友请求
		updateUnreadLabel();

		// 清空通知栏
		EMChatManager.getInstance().activityResumed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the listener and connection objects saved in initChat and startServies.
		EMChatManager.getInstance().unregisterEventListener(eventListener);
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		unbindService(objConnection);
		unbindService(resConnection);
	}
}
