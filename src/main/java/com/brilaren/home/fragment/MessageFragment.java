/*
 * Lists the chat conversations that have messages, with pinned ones first and the rest ordered
 * newest first. Each conversation's user name is parsed as a numeric id and looked up in the local
 * profile store. A missing profile is requested by broadcast, and the info-completed broadcast
 * triggers refresh, which reloads the list in place. The adapter shares conversationList and users
 * with this fragment. A long press can delete a conversation. The friend menu icon changes when
 * any invite with status "2" is stored.
 */
package com.brilaren.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telterel.BaseFragment;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.brilaren.BeeApplication;
import com.brilaren.Constants;
import com.brilaren.R;
import com.brilaren.chat.activity.ChatActivity;
import com.brilaren.chat.activity.FriendActivity;
import com.brilaren.chat.adapter.ChatAllHistoryAdapter;
import com.brilaren.dao.DBHelper;
import com.brilaren.dao.InviteMessageDao;
import com.brilaren.dao.UserProfileDao;
import com.brilaren.entity.UserProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 聊天
 * 
 */
public class MessageFragment extends BaseFragment {
	private ListView listView;
	private MenuItem friendItem;
	private UserProfileDao userProfileDao;
	private ChatAllHistoryAdapter adapter;
	private InviteMessageDao inviteMessageDao;
	protected InputMethodManager inputMethodManager;
	/**
	 * Profile cache keyed by user id and shared with the adapter. It is filled while conversations
	 * load and is never cleared.
	 */
	private Map<Long, UserProfile> users;
	/**
	 * The same list instance given to the adapter, so refresh changes it in place instead of
	 * replacing it.
	 */
	private List<EMConversation> conversationList;
	
	private boolean hidden = true;

	@Override
	protected void initViews() {
		setHasOptionsMenu(true);
		this.findViews();
		this.initData();
		this.initClick();
	}

	private void initClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EMConversation conversation = (EMConversation) adapter.getItem(position);
				String userId = conversation.getUserName();
				Intent intent = new Intent(context, ChatActivity.class);
				// The conversation's user name must parse as a numeric id. If no profile is stored
				// locally, the userName extra is left out.
				UserProfile user = userProfileDao.load(Long.parseLong(userId));
				intent.putExtra("userId", userId);
				if(user != null){
					intent.putExtra("userName", user.getUserName());
				}
				startActivity(intent);
			}
		});

		// The receiver is registered here, during view setup, and unregistered in onDestroy.
		registerForContextMenu(listView);
		IntentFilter intent = new IntentFilter();
		intent.addAction(Constants.BroadCast_Intent.ON_GET_USERS_INFO_COMPLETED);
		activity.registerReceiver(getUserInfoReceiver, intent);
	}

	private void initData() {
		users = new HashMap<Long, UserProfile>();
		// The DAO must be set before loadConversationsWithRecentChat runs, because that method
		// looks up profiles through it.
		userProfileDao = DBHelper.getDaoSession(context,
				BeeApplication.getDBName(context)).getUserProfileDao();
		conversationList = loadConversationsWithRecentChat();
		adapter = new ChatAllHistoryAdapter(getActivity(), 1, conversationList,
				users);
		listView.setAdapter(adapter);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		boolean b = false;
		if (item.getItemId() == R.id.del_msg) {
			// The long-pressed row's position comes from the menu info the list attached to the
			// context menu.
			EMConversation tobeDeleteCons = adapter
					.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
			// 删除此会话
			EMChatManager.getInstance().deleteConversation(
					tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup());
			// The conversation is also removed from the adapter, because the shared list is not
			// reloaded here.
			adapter.remove(tobeDeleteCons);
			adapter.notifyDataSetChanged();
			b = true;
		} else {
			b = super.onContextItemSelected(item);
		}
		return b;
	}

	/**
	 * 获取所有会话
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : conversations.values()) {
			// Conversations with no messages are left out of the list.
			if (conversation.getAllMessages().size() != 0) {
				list.add(conversation);
				// A user name that is not numeric throws NumberFormatException here and stops the
				// whole load.
				Long id = Long.parseLong(conversation.getUserName());
				if(users.get(id) == null){
					UserProfile user = userProfileDao.load(id);
					if(user == null){
						// A profile missing from the DAO is requested by broadcast. It is
						// requested again on every load until the completed broadcast's refresh
						// finds it stored.
						ArrayList<String> userIds = new ArrayList<String>();
						userIds.add(""+id);
						Intent intent = new Intent(Constants.BroadCast_Intent.ON_GET_USERS_INFO);
						intent.putExtra("userIds", userIds);
						activity.sendBroadcast(intent);
					}else{
						users.put(user.getUserId(), user);
					}
				}
			}
		}
		// 排序
		sortConversationByLastChatTime(list);
		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 */
	private void sortConversationByLastChatTime(
			List<EMConversation> conversationList) {
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1,
					final EMConversation con2) {

				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				int result = 0;
				// Pin flags are read from sp by user name, and default to false.
				Boolean isTop1 = sp.getBoolean(con1.getUserName(), false);
				Boolean isTop2 = sp.getBoolean(con2.getUserName(), false);

				// Two pinned conversations compare as equal, and Collections.sort is stable, so
				// they keep their order from the map.
				if (isTop1 && isTop2) {
				} else if (isTop1 && !isTop2) {
					result = -1;
				} else if (!isTop1 && isTop2) {
					result = 1;
				} else {
					if (con2LastMessage.getMsgTime() == con1LastMessage
							.getMsgTime()) {
					}else{
						// Unpinned conversations sort by last message time, descending: times 200
						// and 100 put the 200 conversation first.
						result = con2LastMessage.getMsgTime() > con1LastMessage
								.getMsgTime() ? 1 : -1;
					}
				}

				return result;
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.friends_menu, menu);
		friendItem = menu.findItem(R.id.friend);
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.friend) {
			Intent intent = new Intent(context, FriendActivity.class);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	private void findViews() {
		listView = (ListView) findViewById(R.id.chat_list);

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
	}

	@Override
	protected int getContentView() {
		return R.layout.frag_message;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
		// Invalidating the menu reruns onPrepareOptionsMenu, which updates the friend icon for
		// invites that arrived meanwhile.
		activity.invalidateOptionsMenu();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		inviteMessageDao = DBHelper.getDaoSession(context,
				BeeApplication.getDBName(context)).getInviteMessageDao();
		friendItem = menu.findItem(R.id.friend);
		// Any stored invite with status "2" switches the icon to friend_s; otherwise the plain
		// friend icon is restored.
		if (inviteMessageDao.queryBuilder()
				.where(InviteMessageDao.Properties.Status.eq("2")).count() > 0) {
			friendItem.setIcon(R.drawable.friend_s);
		} else {
			friendItem.setIcon(R.drawable.friend);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; that exception is swallowed here.
			activity.unregisterReceiver(getUserInfoReceiver);
		} catch (Exception e) {
			
		}
	}
	
	private BroadcastReceiver getUserInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	/**
	 * 刷新页面
	 */
	public void refresh() {
		// The adapter is null until initData has run, and refresh then does nothing.
		if (adapter != null) {
			// The list is refilled in place because the adapter holds this same instance.
			conversationList.clear();
			conversationList.addAll(loadConversationsWithRecentChat());
			adapter.notifyDataSetChanged();
		}
	}
}
