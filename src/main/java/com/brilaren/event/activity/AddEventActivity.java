/*
 * Composes a new event with text, an optional title and up to nine chosen photos, stores it
 * locally and leaves the upload to background services. initViews binds the views, then sets up
 * the adapter and DAOs. The chooser result fills photoUris, which the grid adapter reads. The menu
 * action validates, writes the event and its resource rows, starts the upload services and closes.
 * The eventType extra decides whether a title is shown and required and which message appears, and
 * for workLog the unit extra supplies the event party.
 */
package com.brilaren.event.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telterel.image.chooser.ImageChooserActivity;
import com.telterel.util.CommonUtil;
import com.telterel.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.brilaren.BeeApplication;
import com.brilaren.BeeBaseActivity;
import com.brilaren.Constants;
import com.brilaren.R;
import com.brilaren.dao.DBHelper;
import com.brilaren.entity.BeeUnitModel;
import com.brilaren.services.UploadObjectServices;
import com.brilaren.services.UploadResServices;
import com.brilaren.upload.SEvent;
import com.brilaren.upload.SEventDao;
import com.brilaren.upload.SResource;
import com.brilaren.upload.SResourceDao;
import com.brilaren.util.BeeUtils;

import java.util.ArrayList;

public class AddEventActivity extends BeeBaseActivity {
	private EditText editText;
	private EditText eventTitle;
	private PhotoAdapter adapter;
	private int imageWidth;
	private SEventDao eventDao;
	private SResourceDao resourceDao;
	private GridView gridView;
	private BeeUnitModel unitModel;
	/**
	 * Holds the paths picked in the chooser; it is kept non-null so PhotoAdapter can size itself
	 * from it.
	 */
	private ArrayList<String> photoUris = new ArrayList<>();
	private String videoUri;
	private String type;
	private String eventType;
	private DisplayImageOptions options;

	@Override
	protected void initViews() {
		// findViews must run first, since initData sets the adapter on gridView and shows
		// eventTitle.
		findViews();
		initData();
	}

	private void findViews() {
		editText = (EditText) findViewById(R.id.event_content);
		gridView = (GridView) findViewById(R.id.res_grid_view);
		eventTitle=(EditText)findViewById(R.id.event_title);
	}

	private void initData() {
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageForEmptyUri(R.drawable.log_img_bg)
				.showImageOnFail(R.drawable.log_img_bg)
				.showImageOnLoading(R.drawable.log_img_bg).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).build();
		// Each grid cell is a fifth of the screen width minus CommonUtil.Dp2Px(context, 5). On a
		// 1080-pixel screen where that call returns 15, cells are 201 pixels square.
		imageWidth = CommonUtil.getScreenWith(getWindowManager()) / 5
				- CommonUtil.Dp2Px(context, 5);
			// Set to photo here, so saveEventAndResource takes the photo branch.
			type = "photo";
			eventType=getIntent().getStringExtra("eventType");
			unitModel=(BeeUnitModel)getIntent().getSerializableExtra("unit");
			adapter = new PhotoAdapter();
			gridView.setAdapter(adapter);
			// The title field appears only for these three types, the same ones for which validate
			// requires a title.
			if(eventType.equals("xuqiu")||eventType.equals("forum")||eventType.equals("admin_forum")){
				eventTitle.setVisibility(View.VISIBLE);
			}
		String dbName = BeeApplication.getDBName(context);
		eventDao = DBHelper.getDaoSession(context, dbName)
				.getSEventDao();
		resourceDao = DBHelper.getDaoSession(context, dbName)
				.getSResourceDao();
	}
	public View.OnClickListener onAddResClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent i = new Intent(context,ImageChooserActivity.class);
			// Request code 1 is matched in onActivityResult, and the chooser caps the pick at
			// nine.
			i.putExtra(ImageChooserActivity.MAX_SIZE, 9);
			startActivityForResult(i, 1);
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// The new selection replaces the previous list rather than adding to it. A null
				// extra becomes an empty list, so the grid still shows its add cell.
				photoUris=resultIntent.getStringArrayListExtra("RESULT_PICS_ARRAY");
				
				if(photoUris==null){
					photoUris=new ArrayList<String>();
				}
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

		}
	}

	private void saveEventAndResource() {
		SEvent event = new SEvent();
		String content = editText.getText().toString();
		String title=eventTitle.getText().toString();
		event.setEventContent(content);
		event.setIsUpload(false);
		event.setSendTimes(1);
		event.setEventType(eventType);
		event.setEventSubject(title);
		if(eventType.equals("workLog")){
			event.setEventParty(unitModel.getUnitId()+"");
		}
		// The event is inserted first because its generated row id links every resource row to it.
		Long eventId = eventDao.insert(event);
		if (type.equals("video")) {
			SResource resource = new SResource();
			resource.setReferrenceObjectId(eventId.intValue());
			resource.setResourceLocation(videoUri);
			resource.setResourceName("");
			resource.setResourceType(Constants.RESOURCE_TYPE.VIDEO);
			resource.setIsUpload(false);
			resource.setIsCompress(false);
			resourceDao.insert(resource);
		} else if (type.equals("photo")) {
			// Writes one resource row per photo, each marked not uploaded and not compressed; with
			// no photos only the event row is written.
			for (String photoUrl : photoUris) {
				SResource resource = new SResource();
				resource.setReferrenceObjectId(eventId.intValue());
				resource.setResourceLocation(photoUrl);
				resource.setResourceName("");
				resource.setResourceType(Constants.RESOURCE_TYPE.PHOTO);
				resource.setIsUpload(false);
				resource.setIsCompress(false);
				resourceDao.insert(resource);
			}
		}
		// Both services start only after all rows are inserted, so the pending rows already exist
		// when they run.
		Intent mIntent = new Intent(context,
				UploadObjectServices.class);
		activity.startService(mIntent);
		mIntent = new Intent(context,
				UploadResServices.class);
		activity.startService(mIntent);
	}
	private boolean validate(){
		boolean flag=false;
		String content = editText.getText().toString();
		String title = eventTitle.getText().toString();
		// Title is checked before content, so a form missing both shows only the title prompt.
		// Either failure returns false after the toast.
		if(eventType.equals("xuqiu")||eventType.equals("forum")||eventType.equals("admin_forum")){
			if(BeeUtils.isEmpty(title)){
				CommonUtil.showMessage(context, "请输入标题");
				return flag;
			}
		}
		if(BeeUtils.isEmpty(content)){
			CommonUtil.showMessage(context, "请输入内容");
			return flag;
		}
		flag=true;
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==R.id.add_event){
			// When the check fails, the screen stays open with the user's input intact.
			if(!this.validate()){
				return super.onOptionsItemSelected(item);
			}
			saveEventAndResource();
			// The toast text depends on eventType. Types not listed here show no toast but still
			// finish.
			if(eventType.equals("log")||eventType.equals("workLog")){
				CommonUtil.showMessage(context, "正在后台上传日志，请勿退出程序");
			}else if(eventType.equals("xuqiu")){
				CommonUtil.showMessage(context, "正在后台上传需求，请勿退出程序");
			}else if(eventType.equals("forum") || eventType.equals("admin_forum")){
				CommonUtil.showMessage(context, "正在后台上传帖子，请勿退出程序");
			}
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_event_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected int getContentView() {
		return R.layout.act_add_event;
	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.app_name);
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
	
	/**
	 * Single-cell adapter that shows a thumbnail of videoUri.
	 */
	class VideoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			imageView.setImageBitmap(CommonUtil.getVideoThumbnail(videoUri));
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return imageView;
		}

	}

	class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One cell beyond the photos serves as the add button: three photos give four cells,
			// and position 3 shows the plus image.
			return photoUris.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.image_item, null, false);
			}
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.event_image);
			// The params are changed in place. The ImageView in image_item must sit in a
			// LinearLayout, or this cast fails.
			LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) imageView.getLayoutParams();
			params.width=imageWidth;
			params.height=imageWidth;
			// Both branches attach onAddResClick, so tapping any cell reopens the chooser and
			// replaces the whole selection.
			if(position==photoUris.size()){
				ImageLoaderUtil.getInstance().displayImg(imageView,"drawable://"+R.drawable.jia, options);
				imageView.setOnClickListener(onAddResClick);
			}else {
				ImageLoaderUtil.getInstance().displayImg(imageView,"file://"+ photoUris.get(position), options);
				imageView.setOnClickListener(onAddResClick);
			}
			return convertView;
		}

	}

}
