package com.telterel;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telterel.util.CommonUtil;

/**
 * Base of the kit's screens. onCreate sets context, switches to full screen when asked
 * (before setContentView), sets the content view, puts the custom bar (title + a hidden
 * right-hand text button) into the action bar and then calls initViews().
 */
public abstract class BaseActivity extends Activity {

    protected Context context;
    /** the window's action bar; null in full screen or with a theme without one */
    protected ActionBar actionBar;
    /** title of the custom bar */
    protected TextView titleText;
    /** right-hand text button of the custom bar, hidden until a screen shows it */
    protected TextView rightTextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so subclasses can use it in every hook below.
        context = this;
        boolean fullScreen = isFullScreen();
        if (fullScreen) {
            // Must run before setContentView, or the window throws because its features are
            // already fixed.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Inflated even in full screen, so titleText and rightTextBtn are never null in
        // subclasses, though the bar is then not shown.
        View bar = LayoutInflater.from(this).inflate(R.layout.kit_action_bar, null, false);
        titleText = (TextView) bar.findViewById(R.id.kit_action_bar_title);
        rightTextBtn = (TextView) bar.findViewById(R.id.kit_action_bar_right);
        rightTextBtn.setVisibility(View.GONE);
        setContentView(getContentView());
        // Runs before initViews, so a screen can change the title, show the right-hand button and
        // use actionBar there.
        initActionBar(bar, fullScreen);
        initViews();
        // Checked after initViews, so the message shows over the finished screen.
        if (isShowNetInfo() && !CommonUtil.isNetWorkConnected(this)) {
            CommonUtil.showMessage(this, "网络不可用，请检查网络设置");
        }
    }

    private void initActionBar(View bar, boolean fullScreen) {
        String title = getActionBarTitle();
        // A null title shows as empty text.
        titleText.setText(title == null ? "" : title);
        actionBar = fullScreen ? null : getActionBar();
        if (actionBar != null) {
            // The built-in title is hidden so that only the custom bar's title shows.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(bar, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * @return the layout of the screen
     */
    protected abstract int getContentView();

    /**
     * Finds the views and starts the screen's work; called in onCreate after the bar is set up.
     */
    protected abstract void initViews();

    /**
     * @return the title shown in the custom bar; null or "" shows none
     */
    protected abstract String getActionBarTitle();

    /**
     * @return true for a full-screen page without any bar
     */
    protected boolean isFullScreen() {
        return false;
    }

    /**
     * @return true to tell the user when there is no network on opening the screen
     */
    protected boolean isShowNetInfo() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initActionBar closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
