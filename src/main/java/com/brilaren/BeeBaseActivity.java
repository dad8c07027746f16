package com.brilaren;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.brilaren.chat.activity.ChatActivity;
import com.brilaren.dao.DBHelper;
import com.brilaren.entity.UserProfile;
import com.brilaren.util.BeeUtils;
import com.easemob.chat.EMMessage;

/**
 * Base of the app's screens. onCreate sets the fields (sp, context, activity, inflater), the
 * content view, the action bar (its title is asked for even when the bar is hidden) and then
 * calls initViews(). The back key and the action bar's home item go to onKeyBack().
 */
public abstract class BeeBaseActivity extends Activity {

	/**
	 * A fixed id, so each new message replaces the earlier notification instead of adding one.
	 */
	private static final int MSG_NOTIFY_ID = 1001;

	/** SharedPreferences "sp" (login, SMS count-downs, guide flag) */
	protected SharedPreferences sp;
	protected Context context;
	protected Activity activity;
	protected LayoutInflater inflater;
	/** set by initActionBar() */
	protected ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These fields are set before setContentView and initViews, so subclasses may use them in
		// getContentView(), getActionBarTitle() and initViews().
		context = this;
		activity = this;
		sp = getSharedPreferences("sp", MODE_PRIVATE);
		inflater = LayoutInflater.from(this);
		setContentView(getContentView());
		// Runs before initViews(), so getActionBarTitle() cannot rely on fields that initViews()
		// sets.
		initActionBar();
		if (isHideActonBar() && actionBar != null) {
			actionBar.hide();
		}
		initViews();
		if (isShowNetInfo() && !isNetConnected()) {
			Toast.makeText(this, R.string.infra_no_net, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @return the layout of the screen
	 */
	protected abstract int getContentView();

	/**
	 * Finds the views and starts the screen's work; called in onCreate after the action bar.
	 */
	protected abstract void initViews();

	/**
	 * @return the action bar's title; null keeps the default title
	 */
	protected abstract String getActionBarTitle();

	/**
	 * Sets actionBar and its title. Subclasses call super first and then set up actionBar.
	 */
	public void initActionBar() {
		actionBar = getActionBar();
		String title = getActionBarTitle();
		if (actionBar != null && title != null) {
			actionBar.setTitle(title);
		}
	}

	protected void setActionBarTitle(String title) {
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	/**
	 * @return true to hide the action bar (splash, guide, login)
	 */
	protected boolean isHideActonBar() {
		return false;
	}

	/**
	 * @return true to tell the user when there is no network on opening the screen
	 */
	protected boolean isShowNetInfo() {
		return true;
	}

	private boolean isNetConnected() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (SecurityException e) {
			return true;
		}
	}

	/**
	 * Starts a screen with the forward transition.
	 */
	protected void gotoActivity(Intent intent) {
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Transition used when the screen is left (finish()).
	 */
	protected void backEffect() {
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	public void finish() {
		// Every finish() gets the back transition, including the default onKeyBack().
		super.finish();
		backEffect();
	}

	/**
	 * Back key and action bar home item; the default leaves the screen.
	 */
	protected void onKeyBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onKeyBack();
			// Consumed here so the system does not also finish the screen; subclasses decide in
			// onKeyBack().
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onKeyBack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows a status-bar notification for a new chat message; tapping it opens the chat with
	 * the sender. May be called on any thread.
	 */
	protected void notifyNewMessage(EMMessage message) {
		if (message == null) {
			return;
		}
		// The application context keeps the notification from holding this screen.
		Context app = getApplicationContext();
		NotificationManager manager = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		Notification.Builder builder = new Notification.Builder(app);
		String from = message.getFrom();
		Intent intent = new Intent(app, ChatActivity.class);
		intent.putExtra("userId", from);
		// Needed to start an activity from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its "userId" extra
		// becomes the latest sender.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Newer Android versions reject a PendingIntent that states no mutability.
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(app, 0, intent,
				flags);
		String text = app.getString(R.string.infra_new_msg, senderName(from));
		builder.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(app.getString(R.string.app_name))
				.setContentText(text).setTicker(text)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentIntent(pendingIntent);
		manager.notify(MSG_NOTIFY_ID, builder.build());
	}

	/**
	 * @return the sender's user name when his profile is stored, else his chat name (user id)
	 */
	private String senderName(String from) {
		if (BeeUtils.isEmpty(from)) {
			return "好友";
		}
		try {
			UserProfile user = DBHelper
					.getDaoSession(this, BeeApplication.getDBName(this))
					.getUserProfileDao().load(Long.parseLong(from));
			if (user != null && !BeeUtils.isEmpty(user.getUserName())) {
				return user.getUserName();
			}
		} catch (RuntimeException e) {
		}
		return from;
	}
}
