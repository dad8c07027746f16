package com.brilaren.commemt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telterel.image.chooser.ImageChooserActivity;
import com.telterel.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.brilaren.R;

import java.util.List;

public class CommentPhotoAdapter extends BaseAdapter {

	private List<String> photoUris;
	private LayoutInflater inflater;
	private DisplayImageOptions resOptions;
	private Activity activity;
	private int imageWidth;

	public CommentPhotoAdapter(Activity activity, List<String> photoUris, int imageWidth) {
		this.activity = activity;
		this.photoUris = photoUris;
		inflater = LayoutInflater.from(activity);
		this.imageWidth = imageWidth;
		// Samples large images down by powers of two and decodes them as RGB_565 to lower the
		// memory used by each thumbnail.
		resOptions = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.showImageForEmptyUri(R.drawable.log_img_bg) 
		.showImageOnFail(R.drawable.log_img_bg)
		.showImageOnLoading(R.drawable.log_img_bg)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheOnDisk(true)
		.build();
	}

	@Override
	public int getCount() {
		// one extra cell for the "add photo" button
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
	public View getView(int position, View view, ViewGroup parent) {
		if(view == null){
			view = inflater.inflate(R.layout.image_item, null, false);
		}
		ImageView imageview = (ImageView) view.findViewById(R.id.event_image);
		// The cast requires the image's parent in image_item to be a LinearLayout. Setting width
		// and height to the same value makes every cell square.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageview.getLayoutParams();
		params.width = imageWidth;
		params.height = imageWidth;
		// Index photoUris.size() is the last cell. With three photos, positions 0 to 2 show files
		// and position 3 shows the plus icon.
		if(position == photoUris.size()){
			ImageLoaderUtil.getInstance().displayImg(imageview, "drawable://" + R.drawable.jia,
					resOptions);
			imageview.setOnClickListener(onAddResClick);
		}else{
			ImageLoaderUtil.getInstance().displayImg(imageview, "file://" + photoUris.get(position),
					resOptions);
			imageview.setOnClickListener(onAddResClick);
		}
		return view;
	}

	/**
	 * Request code 1 identifies the chooser result in the activity's onActivityResult, and
	 * MAX_SIZE 9 limits the selection.
	 */
	public View.OnClickListener onAddResClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(activity, ImageChooserActivity.class);
			intent.putExtra(ImageChooserActivity.MAX_SIZE, 9);
			activity.startActivityForResult(intent, 1);
		}
	};
}
