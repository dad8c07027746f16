package com.brilaren.net;

import android.app.Activity;

import com.brilaren.tools.MyLoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the job-site screens and their shared loading dialog.
 */
public class SysApplication {

	/** loading dialog of the job-site screen that runs a request */
	public static MyLoadingDialog pd;

	private static SysApplication instance;

	private List<Activity> activities = new ArrayList<Activity>();

	private SysApplication() {
	}

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	/**
	 * Adds a screen; screens already finished are dropped.
	 */
	public void addActivity(Activity activity) {
		// Finished screens are dropped on every add, so the list holds no screen that is already
		// closing.
		Iterator<Activity> it = activities.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		// A screen added twice is kept only once.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}
}
