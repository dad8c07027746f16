package com.brilaren.utils;

import android.content.Context;

import com.brilaren.R;

/**
 * Colour of the title bar of the job-site screens.
 */
public class SetTitleBackground {

	/**
	 * @return a colour resource id (callers pass it to getResources().getColor)
	 */
	public static int SetTitleBackground(Context context) {
		// The same colour for every context; the context is not used.
		return R.color.title_bg;
	}
}
