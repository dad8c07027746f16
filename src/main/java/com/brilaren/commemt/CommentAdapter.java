/*
 * Binds a list of comments to rows showing the author's avatar and name, the comment text, its
 * creation time and a grid of attached photos. Each row is inflated once and its child views are
 * kept in a ViewHolder tag for reuse. The photo grid is filled by a fresh CommentResourceAdapter
 * on every bind. refreshCommentData swaps the backing list and asks the list view to redraw.
 */
package com.brilaren.commemt;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telterel.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.brilaren.R;
import com.brilaren.entity.CommentModel;
import com.brilaren.entity.UserProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private Activity context;
	private List<CommentModel> comments = new ArrayList<CommentModel>();
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private SimpleDateFormat dateFormat;

	public CommentAdapter(Activity activity, List<CommentModel> comments) {
		this.context = activity;
		this.comments = comments;
		inflater = LayoutInflater.from(activity);
		// Times render as two-digit month and day followed by 24-hour hours and minutes, with no
		// year.
		dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		options = new DisplayImageOptions.Builder()
		                .showImageForEmptyUri(R.drawable.logo) // for empty url
						.showImageOnFail(R.drawable.logo) // if fail
						.showImageOnLoading(R.drawable.logo).cacheInMemory(true)
						.cacheOnDisk(true)
						.displayer(new RoundedBitmapDisplayer(
								(int) activity.getResources().getDimension(
										R.dimen.comment_user_pic_size)))
						.build();
	}

	@Override
	public int getCount() {
		return comments.size();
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
		// Rows are inflated only when there is no recycled view; a recycled view already carries
		// its ViewHolder.
		if (view == null) {
			view = inflater.inflate(R.layout.comment_layout, null, false);
			ViewHolder holder = new ViewHolder();
			holder.userName = (TextView) view.findViewById(R.id.user_name);
			holder.userPic = (ImageView) view.findViewById(R.id.user_pic);
			holder.comment = (TextView) view.findViewById(R.id.comment);
			holder.commentTime = (TextView) view.findViewById(R.id.comment_time);
			holder.gridView = (GridView) view.findViewById(R.id.photo_grid_view);
			view.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) view.getTag();
		// Every bind resets each field, since a recycled row still shows the previous comment's
		// data.
		UserProfile profile = comments.get(position).getUserProfile();
		ImageLoaderUtil.getInstance().displayImg(holder.userPic,
				profile.getUserPic(), options);
		holder.comment.setText(comments.get(position).getCommentContent());
		holder.commentTime.setText(dateFormat.format(comments.get(position).getCreatedTime()));
		holder.userName.setText(profile.getUserName());
		// Builds a new helper on each bind, which sets the grid's adapter, click handler and
		// visibility for this comment's photos.
		CommentResourceAdapter resourceAdapter = new CommentResourceAdapter(context, comments.get(position), holder.gridView);
		resourceAdapter.show();
		
		return view;
	}

	/**
	 * Replaces the list reference rather than copying its items, so the caller's list becomes the
	 * backing data.
	 */
	public void refreshCommentData(List<CommentModel> comments) {
		this.comments = comments;
		super.notifyDataSetChanged();
	}

	class ViewHolder {
		private TextView userName, comment, commentTime;
		private ImageView userPic;
		private GridView gridView;
	}
}
