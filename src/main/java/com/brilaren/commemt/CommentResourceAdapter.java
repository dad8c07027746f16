/*
 * Shows the photos attached to one comment in a grid and opens a full-screen pager when one is
 * tapped. The constructor collects the locations of resources whose type is the comment-photo type
 * into urls. show then either fills the grid with the inner PhotoAdapter or hides it. The class is
 * not itself an adapter; the inner class is the one handed to the grid.
 */
package com.brilaren.commemt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telterel.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.brilaren.Constants;
import com.brilaren.R;
import com.brilaren.entity.CommentModel;
import com.brilaren.entity.Resource;
import com.brilaren.view.PhotoViewPageActivity;

import java.util.ArrayList;
import java.util.List;

public class CommentResourceAdapter {

	private Context context;
	private List<Resource> resources;
	private GridView photoGridView;
	private CommentModel commentModel;
	private DisplayImageOptions options;
	private List<String> urls;

	public CommentResourceAdapter(Activity activity,
			CommentModel commentModel, GridView photoGridView) {
		this.context = activity;
		this.commentModel = commentModel;
        this.photoGridView = photoGridView;	
		init();
	}

	private void init() {
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.log_img_bg) 
				.showImageOnFail(R.drawable.log_img_bg)
				.showImageOnLoading(R.drawable.log_img_bg)
				.cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// Resources of other types are skipped, so a comment may have resources but no urls.
		resources = commentModel.getResources();
		urls = new ArrayList<String>();
		if(resources != null){
			for(int i=0;i<resources.size();i++){
				if(resources.get(i).getResourceType().equals(Constants.RESOURCE_TYPE.COMMENT_PHOTO)){
					urls.add(resources.get(i).getResourceLocation());
				}
			}
		}
	}

	public void show() {
		// The grid is hidden when there are no resources or none of them are comment photos.
		// Hiding is needed because the grid view may be recycled from a row that showed photos.
		if (resources != null && resources.size() > 0) {
			if (urls.size() > 0) {
				photoGridView.setVisibility(View.VISIBLE);
				PhotoAdapter adapter = new PhotoAdapter();
				photoGridView.setAdapter(adapter);
				photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(context, PhotoViewPageActivity.class);
						// Passes the full url list and the tapped position so the pager opens at
						// that photo; isShowNormalPic is set to true for that viewer.
						intent.putExtra("urls", (ArrayList<String>)urls);
						intent.putExtra("index", position);
						intent.putExtra("isShowNormalPic", true);
						context.startActivity(intent);
					}
				});
			} else {
				photoGridView.setVisibility(View.GONE);
			}
		} else {
			photoGridView.setVisibility(View.GONE);
		}
	}

	class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return urls.size();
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
			// A new ImageView is built on each call and the recycled view is ignored. The
			// placeholder shows until the image loads.
			ImageView image = new ImageView(context);
			ViewGroup.LayoutParams params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			image.setLayoutParams(params);
			image.setImageDrawable(context.getResources().getDrawable(R.drawable.log_img_bg));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// FIT_CENTER with adjusted bounds lets the cell height follow the image's aspect ratio
			// within the column width.
			image.setAdjustViewBounds(true);
			// request a 400x400 thumbnail at quality 65
		    ImageLoaderUtil.getInstance().displayImg(image, urls.get(position) + "?imageView/1/w/400/h/400/q/65",
					options);
		    return image;
		}

	}
}
