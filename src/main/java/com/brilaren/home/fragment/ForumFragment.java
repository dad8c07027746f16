/*
 * Hosts three ForumListFragment instances, built with "index" arguments 0, 1 and 2, behind three
 * BottomButtons tagged with the same numbers. A button click stores its tag in index, checks only
 * that button, refreshes the options menu and swaps the matching fragment into forum_content. The
 * index field then decides whether the add_log item is shown and which eventType AddEventActivity
 * receives. The second tab is selected on start.
 */
package com.brilaren.home.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.telterel.BaseFragment;
import com.telterel.view.BottomButton;
import com.brilaren.BeeApplication;
import com.brilaren.R;
import com.brilaren.entity.UserProfile;
import com.brilaren.event.activity.AddEventActivity;
import com.brilaren.forum.ForumListFragment;

import java.util.ArrayList;
import java.util.List;

public class ForumFragment extends BaseFragment {
	private BottomButton forumBtn1;
	private BottomButton forumBtn2;
	private BottomButton forumBtn3;
	private ForumListFragment forumFragment1;
	private ForumListFragment forumFragment2;
	private ForumListFragment forumFragment3;

	private List<Fragment> fragments;
	private List<BottomButton> btns;

	@Override
	protected int getContentView() {
		return R.layout.frag_forum;
	}

	/**
	 * Shared by the click listener, onPrepareOptionsMenu and onOptionsItemSelected; the value is a
	 * position in both btns and fragments.
	 */
	private int index = 1;

	@Override
	protected void initViews() {
		// Without this flag onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
		// fragment.
		setHasOptionsMenu(true);
		findViews();
		initData();
		// Set again here so the stored index matches the button checked and the fragment shown on
		// every call of initViews.
		index = 1;
		btns.get(1).setChecked(true);
		getFragmentManager().beginTransaction().replace(R.id.forum_content, fragments.get(1)).commit();
	}

	private void initData() {
		btns = new ArrayList<BottomButton>();
		// Each tag must equal the button's position in btns and its fragment's position in
		// fragments, because the click listener uses the tag to index both lists.
		forumBtn1.setTag(0);
		forumBtn2.setTag(1);
		forumBtn3.setTag(2);
		btns.add(forumBtn1);
		btns.add(forumBtn2);
		btns.add(forumBtn3);
		fragments = new ArrayList<Fragment>();
		// Each fragment gets its own Bundle, so the three index arguments stay 0, 1 and 2.
		Bundle b = new Bundle();
		forumFragment1 = new ForumListFragment();
		b.putInt("index", 0);
		forumFragment1.setArguments(b);
		forumFragment2 = new ForumListFragment();
		Bundle b2 = new Bundle();
		b2.putInt("index", 1);
		forumFragment2.setArguments(b2);
		forumFragment3 = new ForumListFragment();
		Bundle b3 = new Bundle();
		b3.putInt("index", 2);
		forumFragment3.setArguments(b3);
		fragments.add(forumFragment1);
		fragments.add(forumFragment2);
		fragments.add(forumFragment3);
	}

	private void findViews() {
		forumBtn1 = (BottomButton) findViewById(R.id.forum1);
		forumBtn2 = (BottomButton) findViewById(R.id.forum2);
		forumBtn3 = (BottomButton) findViewById(R.id.forum3);
		forumBtn1.setOnClickListener(onForumBtnClick);
		forumBtn2.setOnClickListener(onForumBtnClick);
		forumBtn3.setOnClickListener(onForumBtnClick);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.add_log);
		UserProfile user = BeeApplication.getCurrentUser(context);
		// For example, index 0 shows add_log only for user level "B", index 1 always shows it and
		// index 2 hides it.
		if (index == 0 && user.getUserLevel().equals("B")) {
			item.setVisible(true);
		} else if (index == 1) {
			item.setVisible(true);
		} else {
			item.setVisible(false);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.add_log) {
			UserProfile user = BeeApplication.getCurrentUser(context);
			Intent gotoActivity = new Intent(context, AddEventActivity.class);
			// The same test as in onPrepareOptionsMenu picks "admin_forum"; every other visible
			// case, such as index 1, sends "forum".
			if (index == 0 && user.getUserLevel().equals("B")) {
				gotoActivity.putExtra("eventType", "admin_forum");
			} else {
				gotoActivity.putExtra("eventType", "forum");
			}
			startActivity(gotoActivity);
		}
		// The superclass result is returned even after this item has started an activity.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.log_menu, menu);
	}

	public View.OnClickListener onForumBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			index = (Integer) v.getTag();
			// Clicking the tab that is already checked returns early and does not reload its
			// fragment.
			if (btns.get(index).isChecked()) {
				return;
			}
			for (int i = 0; i < btns.size(); i++) {
				if (i == index) {
					btns.get(i).setChecked(true);
				} else {
					btns.get(i).setChecked(false);
				}
			}
			// This makes onPrepareOptionsMenu run again with the new index, which updates the
			// visibility of add_log.
			activity.invalidateOptionsMenu();
			// The same three fragment instances are reused, so switching back to a tab replaces in
			// the object that was created once in initData.
			getFragmentManager().beginTransaction().replace(R.id.forum_content, fragments.get(index)).commit();
		}
	};

}
