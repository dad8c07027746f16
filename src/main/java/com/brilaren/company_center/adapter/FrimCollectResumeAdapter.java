/*
 * Lists CollectResumeBean rows in frim_collect_resume_item layouts with full name, sex, birth
 * date, education, experience, the favourites time and wanted jobs. Rows are recycled through a
 * ViewHolder tag, and the adapter keeps the caller's list, so the caller's changes show after
 * notifyDataSetChanged.
 */
package com.brilaren.company_center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilaren.R;
import com.brilaren.company_center.bean.CollectResumeBean;

import java.util.List;

/**
 * 企业收藏简历适配器
 */
public class FrimCollectResumeAdapter extends BaseAdapter {
	private Context context;
	private List<CollectResumeBean> beans;

	public FrimCollectResumeAdapter(Context context,
			List<CollectResumeBean> beans) {
		this.context = context;
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives no item object and id 0 for every row, so callers read the bean from their own
		// list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row pays for inflation and lookups; a recycled row gets its cached views back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.frim_collect_resume_item, null);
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
		// The name comes from getFullname and the date from getFavoritesa_ddtime; all seven views
		// are set on each call, so a recycled row is fully overwritten, and each getter must
		// return non-null for its toString.
		holder.txt_name.setText(beans.get(position).getFullname().toString());
		holder.txt_sex.setText(beans.get(position).getSex_cn().toString());
		holder.txt_age.setText(beans.get(position).getBirthdate().toString());
		holder.txt_educ.setText(beans.get(position).getEducation_cn().toString());
		holder.txt_ex.setText(beans.get(position).getExperience_cn().toString());
		holder.txt_data.setText(beans.get(position).getFavoritesa_ddtime().toString());
		holder.txt_job.setText(beans.get(position).getIntention_jobs().toString());
		return convertView;
	}

	/**
	 * Caches the seven text views of one inflated row.
	 */
	class ViewHolder {
		private TextView txt_name, txt_sex, txt_age, txt_educ, txt_ex, txt_data,txt_job;
	}
}
