package com.telterel.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Small helpers of the kit: toasts, one shared progress dialog, keyboard, screen size,
 * video thumbnail, upload folder, network state, system crop.
 */
public class CommonUtil {

    /** request code of the crop screen started by gotoCropImg */
    public static final int REQUEST_CROP = 3;

    /** the one progress dialog shown by showSimpleProgressDialog */
    private static ProgressDialog progressDialog;

    /** time of the last accepted click, -1 before the first */
    private static long lastClickTime = -1;
    /**
     * Real-clock time of the last accepted click, checked together with lastClickTime.
     */
    private static long lastClickRealTime;

    /**
     * Created on first use off the main thread, then reused.
     */
    private static Handler mainHandler;

    /**
     * Runs r now when on the main thread, otherwise posts it to the main thread (SDK callbacks
     * arrive on worker threads).
     */
    private static void runOnMain(Runnable r) {
        // On the main thread the runnable runs at once, so its effect is visible before the caller
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            // The lock keeps two worker threads from each creating a handler.
            synchronized (CommonUtil.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
            mainHandler.post(r);
        }
    }

    public static void showMessage(Context context, String msg) {
        showMessage(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, int resId) {
        // A null context returns before getString, which needs it.
        if (context == null) {
            return;
        }
        showMessage(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
     */
    public static void showMessage(final Context context, final String msg, final int duration) {
        if (context == null || msg == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        });
    }

    /**
     * A false cancelable keeps the back key from closing the dialog.
     */
    public static void showSimpleProgressDialog(String msg, Activity activity) {
        showSimpleProgressDialog(msg, activity, false);
    }

    /**
     * Shows the shared progress dialog with msg, closing one that is still open.
     */
    public static void showSimpleProgressDialog(final String msg, final Activity activity, final boolean cancelable) {
        if (activity == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The old dialog is closed before the finishing check, so it goes away even when
                // no new one can be shown.
                closeProgressDialog();
                if (activity.isFinishing()) {
                    return;
                }
                ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setMessage(msg);
                dialog.setIndeterminate(true);
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(false);
                // Stored before show() so a dismiss posted afterwards finds it.
                progressDialog = dialog;
                dialog.show();
            }
        });
    }

    public static void dismissSimpleProgressDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                closeProgressDialog();
            }
        });
    }

    private static void closeProgressDialog() {
        // The field is cleared first, so a dismiss that throws leaves no stale dialog behind.
        ProgressDialog dialog = progressDialog;
        progressDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window of its activity is gone already
            }
        }
    }

    public static void hideKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view supplies the window token that
        // hideSoftInputFromWindow needs.
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static int getScreenWith(WindowManager wm) {
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(WindowManager wm) {
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int Dp2Px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * @return a thumbnail of the video file at path, or null
     */
    public static Bitmap getVideoThumbnail(String path) {
        if (isStringNullOrEmpty(path)) {
            return null;
        }
        try {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * @return the folder for files prepared for upload (compressed photos), created if needed:
     *         "telterel/upload" on the external storage, else in the temporary folder
     */
    public static File getUploadFolder() {
        File dir = new File(Environment.getExternalStorageDirectory(), "telterel/upload");
        // mkdirs fails without mounted external storage or write permission; the temporary folder
        // is used then.
        if (dir.isDirectory() || dir.mkdirs()) {
            return dir;
        }
        dir = new File(System.getProperty("java.io.tmpdir"), "telterel/upload");
        dir.mkdirs();
        return dir;
    }

    public static boolean isStringNullOrEmpty(String s) {
        // Whitespace-only strings count as empty.
        return s == null || s.trim().length() == 0;
    }

    /**
     * @return true when called again less than 500 ms after the last accepted click (by the
     *         uptime clock and by the real clock, which agree on a device)
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = SystemClock.uptimeMillis();
        long realTime = System.nanoTime() / 1000000L;
        // Rejected clicks don't move lastClickTime, so a burst is measured from the first accepted
        // click: accepted at 1000 ms, 1300 is rejected, 1600 is accepted.
        long timeD = time - lastClickTime;
        // A zero or negative uptime gap is taken as a new click.
        if (lastClickTime >= 0 && 0 < timeD && timeD < 500 && realTime - lastClickRealTime < 500) {
            return true;
        }
        lastClickTime = time;
        lastClickRealTime = realTime;
        return false;
    }

    public static boolean isNetWorkConnected(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            return true;
        }
    }

    /**
     * Starts the system crop screen for the picture at uri (square, 300x300); the cropped bitmap
     * comes back to onActivityResult with requestCode 3 in the extra "data".
     */
    public static void gotoCropImg(Uri uri, Activity activity) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // A small fixed output keeps the bitmap returned in "data" small enough to travel in the
        // result Intent.
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        try {
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            showMessage(activity, "没有可以裁剪图片的应用");
        }
    }

    /**
     * @return the bitmap as JPEG bytes
     */
    public static byte[] getBitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG has no alpha, so transparent pixels come out opaque; quality 100 keeps the most
        // detail.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
