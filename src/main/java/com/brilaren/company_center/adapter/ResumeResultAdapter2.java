package com.brilaren.company_center.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilaren.R;

/**
 * Shows ten rows of the post_manage_employresume_item layout with no bound data, and colours a
 * row's status red when the layout's own status text is "未处理".
 */
public class ResumeResultAdapter2 extends BaseAdapter {
	private Context context;

	public ResumeResultAdapter2(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// The row count is fixed at 10 and does not depend on any data.
		return 10;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		View view = LinearLayout.inflate(context,
				R.layout.post_manage_employresume_item, null);
		TextView txt_status = (TextView) view.findViewById(R.id.status);

		// Checks the text as it comes from the freshly inflated layout, since nothing is set on it
		// here.
		if ("未处理".equals(txt_status.getText().toString())) {
			txt_status.setTextColor(0xffff0000);
		}

		return view;
	}

}
