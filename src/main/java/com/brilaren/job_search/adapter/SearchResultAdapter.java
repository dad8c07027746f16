/*
 * Feeds a ListView with JobData rows, each showing job name, company, wage, district and add time
 * from the list passed in. The list is held by reference, so changes to it show up after
 * notifyDataSetChanged. Row views are recycled through a ViewHolder stored in each view's tag.
 */
package com.brilaren.job_search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilaren.R;
import com.brilaren.job_search.bean.JobData;

import java.util.List;

/**
 * 职位搜索结果适配器
 */
public class SearchResultAdapter extends BaseAdapter {
	private Context context;
	private List<JobData> beans;

	public SearchResultAdapter(Context context, List<JobData> beans) {
		this.context = context;
		this.beans = beans;
	}

	@Override
	public int getCount() {
		// Throws NullPointerException if the adapter was built with a null list.
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view already carries its holder in its tag, so the five findViewById lookups
		// run only once per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.search_result_item, parent, false);
			holder.jobs_name = (TextView) convertView
					.findViewById(R.id.search_item_jobs_name);
			holder.companyname = (TextView) convertView
					.findViewById(R.id.search_item_companyname);
			holder.wage_cn = (TextView) convertView
					.findViewById(R.id.search_item_wage_cn);
			holder.district_cn = (TextView) convertView
					.findViewById(R.id.search_item_district_cn);
			holder.addtime = (TextView) convertView
					.findViewById(R.id.search_item_addtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JobData bean = beans.get(position);
		holder.jobs_name.setText(text(bean.getJobs_name()));
		holder.companyname.setText(text(bean.getCompanyname()));
		holder.wage_cn.setText(text(bean.getWage_cn()));
		holder.district_cn.setText(text(bean.getDistrict_cn()));
		holder.addtime.setText(text(bean.getAddtime()));
		return convertView;
	}

	/**
	 * Maps null to "" so setText never receives null.
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}

	public class ViewHolder {
		private TextView jobs_name, companyname, wage_cn, district_cn, addtime;
	}
}
