/*
 * Shows a swipeable intro of three full-screen drawables, with one ImageView built per page by the
 * inner adapter. Entering the screen stores false under the "is_f" preference. Tapping the last
 * page opens HomeActivity and closes this one.
 */
package com.brilaren.home.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.telterel.listener.OnBanDoubleClickListener;
import com.brilaren.BeeBaseActivity;
import com.brilaren.R;

import java.util.List;

public class NavigateActivity extends BeeBaseActivity {
	private ViewPager viewPager;
	private List<ImageView> postions;
	private int[] imgs = { R.drawable.hello_1, R.drawable.hello_2, R.drawable.hello_3 };

	@Override
	protected void initViews() {
		findViews();
		initViewPager();
		// commit() writes the flag synchronously, before the user swipes any page.
		sp.edit().putBoolean("is_f", false).commit();

	}

	private void initViewPager() {
		NavigateAdapter2 adapter = new NavigateAdapter2();
		viewPager.setAdapter(adapter);
	}

	private void findViews() {
		viewPager = (ViewPager) findViewById(R.id.navigate_view_pager);
	}

	@Override
	protected int getContentView() {
		return R.layout.act_navigate;
	}

	@Override
	protected boolean isHideActonBar() {
		return true;
	}

	@Override
	protected String getActionBarTitle() {
		return null;
	}

	/**
	 * Pages are plain ImageViews, and each ImageView is also the key object that instantiateItem
	 * returns to the pager.
	 */
	class NavigateAdapter2 extends PagerAdapter {

		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Because the view itself is the key, identity comparison is enough to match a page to
			// its object.
			return view.equals(obj);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same ImageView that instantiateItem added, which keeps the container in
			// step with the pages the pager holds.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = new ImageView(context);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			// FIT_XY stretches each drawable to fill the page and ignores its aspect ratio.
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setImageResource(imgs[position]);
			container.addView(view);
			// the last page opens the home screen on click
			if (position == 2) {
				view.setOnClickListener(new OnBanDoubleClickListener() {

					@Override
					public void onBanDoubleClick(View v) {
						Intent intent = new Intent(context, HomeActivity.class);
						gotoActivity(intent);
						finish();
					}
				});
			}
			return view;
		}

	}
}
