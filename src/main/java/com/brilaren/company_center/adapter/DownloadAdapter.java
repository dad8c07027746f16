/*
 * Binds each DownloadBean in the caller's list to a download_resume_item row showing name, sex,
 * birth date, education, experience, wanted jobs and the date part of the download time. Recycled
 * rows are reused through a ViewHolder stored as the row's tag. The adapter keeps the list it was
 * given, so the caller's changes appear after notifyDataSetChanged.
 */
package com.brilaren.company_center.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilaren.R;
import com.brilaren.company_center.bean.DownloadBean;

import java.util.List;

/**
 * 我企业屏幕的简历适配器
 */
public class DownloadAdapter extends BaseAdapter {
	private Context context;
	private List<DownloadBean> beans;

	public DownloadAdapter(Context context, List<DownloadBean> beans) {
		this.context = context;
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		// Every row gives a null item and id 0, so lookups must go through the caller's own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The first use of a row inflates the layout and caches its text views in the tag; a
		// recycled row skips the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.download_resume_item, null);
			holder.txt_name = (TextView) convertView
					.findViewById(R.id.txt_name);
			holder.txt_sex = (TextView) convertView.findViewById(R.id.txt_sex);
			holder.txt_age = (TextView) convertView.findViewById(R.id.txt_age);
			holder.txt_educ = (TextView) convertView
					.findViewById(R.id.txt_educ);
			holder.txt_ex = (TextView) convertView.findViewById(R.id.txt_ex);
			holder.txt_data = (TextView) convertView.findViewById(R.id.txt_data);
			holder.txt_job = (TextView) convertView.findViewById(R.id.txt_job);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every view is set on each call, so a recycled row never keeps text from its earlier
		// bean; each getter must return non-null because toString is called on it.
		holder.txt_name.setText(beans.get(position).getResume_name().toString());
		holder.txt_sex.setText(beans.get(position).getSex_cn().toString());
		holder.txt_age.setText(beans.get(position).getBirthdate().toString());
		holder.txt_educ.setText(beans.get(position).getEducation_cn().toString());
		holder.txt_ex.setText(beans.get(position).getExperience_cn().toString());
		holder.txt_job.setText(beans.get(position).getIntention_jobs().toString());
		String str = beans.get(position).getDown_addtime().toString();
		// show only the date part of the download time (the part before its space), else the time as it is
		if (str.contains(" ")){
			// The cut is at the first space only, so a value "A B C" shows as "A".
			holder.txt_data.setText(str.substring(0,str.indexOf(" ")));
			Log.d("test", "------------------------"+str.substring(0,str.indexOf(" ")));
		} else {
			holder.txt_data.setText(str);
		}
		return convertView;
	}

	/**
	 * Caches a row's text views so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		private TextView txt_name, txt_sex, txt_age, txt_educ, txt_ex, txt_data,txt_job;
	}
}
