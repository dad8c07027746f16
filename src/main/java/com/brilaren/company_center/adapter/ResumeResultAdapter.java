/*
 * Shows EmployBean applications as post_manage_employresume_item rows: name, a bracketed line of
 * sex, birth date, education and experience, then job name, apply time and reply status, with
 * status "未查看" drawn in red.
 */
package com.brilaren.company_center.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilaren.R;
import com.brilaren.company_center.bean.EmployBean;

import java.util.List;

/**
 * 简历处理结果适配器
 */
public class ResumeResultAdapter extends BaseAdapter {
	private Context context;
	private List<EmployBean> beans;

	public ResumeResultAdapter(Context context, List<EmployBean> beans) {
		this.context = context;
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Items and ids are exposed here: getItem gives the bean and the id is the position.
		return beans.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// A fresh row is inflated on every call and arg1 is ignored, so the red status colour can
		// never carry over to another row.
		View view = LinearLayout.inflate(context,
				R.layout.post_manage_employresume_item, null);
		TextView txt_status = (TextView) view.findViewById(R.id.status);
		TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
		TextView txt_date = (TextView) view.findViewById(R.id.txt_date);
		TextView txt = (TextView) view.findViewById(R.id.txt);
		TextView txt_time = (TextView) view.findViewById(R.id.txt_time);

		txt_name.setText(beans.get(arg0).getFullname().toString());
		// Parts are joined with two spaces, so S, B, E and X give "(S  B  E  X)"; a null part
		// shows as "null".
		txt_date.setText("(" + beans.get(arg0).getSex_cn() + "  "
				+ beans.get(arg0).getBirthdate() + "  "
				+ beans.get(arg0).getEducation_cn() + "  "
				+ beans.get(arg0).getExperience_cn() + ")");
		txt.setText(beans.get(arg0).getJobs_name());
		txt_time.setText(beans.get(arg0).getApply_addtime());

		txt_status.setText(beans.get(arg0).getReply_status());

		if ("未查看".equals(beans.get(arg0).getReply_status())) {
			// 0xffff0000 is opaque red in ARGB.
			txt_status.setTextColor(0xffff0000);
		}

		return view;
	}

}
