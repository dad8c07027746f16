/*
 * Builds a loading dialog in code, a horizontal row with a spinner and a loading text, and shows
 * it straight from the constructor unless the owning activity is already finishing. Back cancels
 * it, a touch outside does not, and the caller keeps the instance to dismiss it.
 */
package com.brilaren.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilaren.R;

/**
 * Spinner dialog of the job-site screens; it shows itself when created, callers dismiss it.
 */
public class MyLoadingDialog extends Dialog {

	public MyLoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// 16 dp in pixels via the display density, e.g. density 2.0 gives 32 px; the same value
		// spaces the text from the spinner.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar);
		TextView text = new TextView(context);
		text.setText(R.string.infra_loading);
		text.setPadding(padding, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		// A dialog is not shown for a finishing activity, whose window is going away; a context
		// that is not an Activity is always shown.
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			show();
		}
	}
}
