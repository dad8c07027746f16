package com.brilaren.handler;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.brilaren.R;

/**
 * Count-down of the "send SMS code" button. Message.obj is the button (a TextView); the seconds
 * left are kept in the SharedPreferences under spKey, so the count-down survives the screen.
 * While seconds are left the button is disabled and shows them, one step a second; then it is
 * enabled again with its own text.
 */
public class GetCodeBtnHandler extends Handler {

	private String spKey;
	private SharedPreferences sp;
	private Context context;
	private CharSequence btnText;

	public GetCodeBtnHandler(String spKey, SharedPreferences sp, Context context) {
		this.spKey = spKey;
		this.sp = sp;
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		TextView btn = (TextView) msg.obj;
		if (btn == null) {
			return;
		}
		// Taken from the first message, before the count replaces the text; later messages must
		// not overwrite it.
		if (btnText == null) {
			btnText = btn.getText();
		}
		if (context instanceof Activity && (((Activity) context).isFinishing()
				|| ((Activity) context).isDestroyed())) {
			// the screen is gone; a new screen goes on from the stored seconds
			return;
		}
		int time = sp.getInt(spKey, 0);
		// For example, 3 stored: shows 3 and stores 2, then 2/1, then 1/0; one second later 0
		// re-enables the button.
		if (time > 0) {
			btn.setEnabled(false);
			btn.setText(context.getString(R.string.infra_code_wait, time));
			// commit writes at once, so a screen opened before the next tick resumes from this
			// value.
			sp.edit().putInt(spKey, time - 1).commit();
			Message next = obtainMessage();
			next.obj = btn;
			sendMessageDelayed(next, 1000);
		} else {
			btn.setEnabled(true);
			btn.setText(btnText);
		}
	}
}
