/*
 * Looks up a user by phone number and lets the current user send that person a contact request
 * with a short greeting. The search button posts the typed number to a server. The first user in
 * the reply is stored in the user field and shown in the result layout, which also arms the
 * greeting button. That button checks the local friend table and the account id before opening a
 * dialog, and the greeting is sent on a background task that closes the screen when done. The user
 * field is shared between the search callbacks, the button handler and the background task.
 */
package com.brilaren.chat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.telterel.util.CommonUtil;
import com.telterel.util.ImageLoaderUtil;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.brilaren.BeeApplication;
import com.brilaren.BeeBaseActivity;
import com.brilaren.R;
import com.brilaren.dao.DBHelper;
import com.brilaren.dao.FriendDao;
import com.brilaren.entity.TransferObject;
import com.brilaren.entity.UserProfile;
import com.brilaren.http.BeeHttpResListener;
import com.brilaren.http.BeeRequest;
import com.brilaren.util.BeeUtils;

public class SearchFriendActivity extends BeeBaseActivity {

	private EditText searchTitle;
	private ImageView searchBtn;
	private ImageView userPic;
	private TextView phone, userName;
	private Button dazhaohuBtn;
	private UserProfile user;
	private View userLayout;
	private DisplayImageOptions options;
	private FriendDao friendDao;

	@Override
	protected void initViews() {
		// Views must be looked up before initClick attaches listeners to them. initData must set
		// friendDao and options before any search result can be shown.
		findViews();
		initData();
		initClick();
	}

	private void initData() {
		// The database is chosen by BeeApplication.getDBName, the same value later compared with a
		// found user's id to block adding oneself.
		friendDao = DBHelper.getDaoSession(context,
				BeeApplication.getDBName(context)).getFriendDao();
		// The logo stands in for empty, failed or still-loading avatars, and the displayer rounds
		// corners using the avatar size dimension.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.logo) // for empty url
				.showImageOnFail(R.drawable.logo) // if fail
				.showImageOnLoading(R.drawable.logo).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer((int) context.getResources()
								.getDimension(R.dimen.comment_user_pic_size)))
				.build();
	}
    
	
	private void initClick(){
		
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CommonUtil.hideKeyBoard(activity);
				String phoneStr = searchTitle.getText().toString();
				// An empty number only shows a prompt and sends no request.
				if (BeeUtils.isEmpty(phoneStr)) {
					CommonUtil.showMessage(context, "请输入手机号码");
				} else {
					searchUser(phoneStr);
				}
			}
		});
		
		// Replaced by the real handler once a user has been found
		dazhaohuBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Runs the contact request off the main thread. addContact gets the found user's id as a
	 * string plus the greeting from args[0], and an EaseMobException yields false. onPostExecute
	 * closes the progress dialog opened by the dialog's positive button, shows a success or
	 * server-error message, and finishes the activity either way.
	 */
	private AsyncTask<String, Void, Boolean> sendMsg = new AsyncTask<String, Void, Boolean>(){
		@Override
		protected Boolean doInBackground(String... args) {
			try {
				EMContactManager.getInstance().addContact(user.getUserId()+"",
						args[0]);
			} catch (EaseMobException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean sent) {
			CommonUtil.dismissSimpleProgressDialog();
			CommonUtil.showMessage(context, sent ? "发送成功" : getString(R.string.server_error_default_msg));
			finish();
		}
		
	};
	
	private void searchUser(String phoneStr) {
		// The progress dialog opened here is closed in onEnd.
		CommonUtil.showSimpleProgressDialog("正在查找用户", activity);
		String url = "http://203.0.113.10/platform/api/bee/findByPhone";
		TransferObject data = new TransferObject();
		data.setUserBindingPhone(phoneStr);
		BeeRequest resquest = new BeeRequest(url, new BeeHttpResListener() {

			@Override
			public void onSuccess(TransferObject baseData) {
				if (baseData != null && baseData.getUsers() != null
						&& baseData.getUsers().size() > 0) {
					// Only the first match is used when the reply lists several users.
					user = baseData.getUsers().get(0);
					showUserInfo();
				}else{
					CommonUtil.showMessage(context, "没有找到任何用户");
					// Clearing user and hiding the layout stops the result of an earlier search
					// from staying on screen.
					user = null;
					userLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailed(VolleyError error) {
				CommonUtil.showMessage(context, R.string.server_error_default_msg);
				user = null;
				userLayout.setVisibility(View.GONE);
			}

			@Override
			public void onEnd() {
				// Runs after success or failure, so the progress dialog is closed in both cases.
				CommonUtil.dismissSimpleProgressDialog();
			}
		}, data);
		resquest.execute();
	}

	protected void showUserInfo() {
		userLayout.setVisibility(View.VISIBLE);
		ImageLoaderUtil.getInstance().displayImg(userPic, user.getUserPic(),
				options);
		// The phone shown is read from the input box at display time, not from the user record.
		phone.setText(searchTitle.getText().toString());
		userName.setText(user.getUserName());
		// Re-arms the button for each result. The handler reads the user field at click time, so
		// it acts on the latest match.
		dazhaohuBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// A user already stored in the friend table, keyed by user id, is rejected first.
				// A user whose id string equals the database name is then rejected as oneself.
				if(friendDao.load(user.getUserId()) != null){
					CommonUtil.showMessage(context, "该用户已经是你的好友了");
				}else if(user.getUserId().toString().equals(BeeApplication.getDBName(context))){
					CommonUtil.showMessage(context, "不能添加自己为好友");
				}else{
					final EditText customTitleView = (EditText) inflater.inflate(R.layout.dialog_edit_text, null);
					// The greeting is capped at 30 characters.
					customTitleView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
					customTitleView.setHint("打个招呼呗");
					new AlertDialog.Builder(activity)
							.setTitle("打招呼").setView(customTitleView)
							.setPositiveButton("确定", new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String msg = customTitleView.getText().toString();
									// An empty greeting shows a prompt and sends nothing.
									if(checkMsg(msg)){
										CommonUtil.showSimpleProgressDialog("正在为您发送消息...", activity);
										sendMsg.execute(msg);
										dialog.dismiss();
									}
								}
								
							}).setNegativeButton("取消", new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
								
							}).show();
				}
			}
		});
	}
	
	/**
	 * Returns false and shows a prompt when the greeting is empty, otherwise true.
	 */
	private boolean checkMsg(String msg){
		if (BeeUtils.isEmpty(msg)) {
			CommonUtil.showMessage(context, "请输入打招呼的消息");
			return false;
		}
		return true;
	}

	private void findViews() {
		searchTitle = (EditText) findViewById(R.id.search_phone);
		searchBtn = (ImageView) findViewById(R.id.search);
		phone = (TextView)findViewById(R.id.user_phone);
		userName = (TextView) findViewById(R.id.user_name);
		userPic = (ImageView) findViewById(R.id.user_pic);
		dazhaohuBtn = (Button) findViewById(R.id.dazhaohu_btn);
		userLayout = findViewById(R.id.user_layout);
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		// Hides the logo and home icon and shows the title with an up arrow.
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	@Override
	protected int getContentView() {
		return R.layout.act_search_friend;
	}

	@Override
	protected String getActionBarTitle() {
		return "添加好友";
	}
}
