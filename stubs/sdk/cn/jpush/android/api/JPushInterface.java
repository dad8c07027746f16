// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface), written for this app; not the real SDK.
package cn.jpush.android.api;

import android.content.Context;

/**
 * No push service here: starting push and reporting screens in front or gone do nothing.
 */
public class JPushInterface {

    private JPushInterface() {
    }

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
