/*
 * Lays two bars over a video view and drives a player handed in through setMediaPlayer.
 * setAnchorView adds the controller over the anchor and shows the bars. show starts two
 * main-thread timers: one that refreshes the seek bar, times and button every
 * PlayerConfig.DEFAULT_TIME_REFFRESH while the bars are up, and one that hides them after the
 * timeout. A tap toggles the bars, the play button switches between start and stop, and dragging
 * the seek bar seeks the player in thousandths of its duration. Both timers are dropped on hide
 * and when the view leaves its window.
 */
package com.telterel.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telterel.R;

import java.util.Locale;

/**
 * Control bars of the video player: a top bar (back, video name) and a bottom bar
 * (play/pause, position, seek bar, duration). It covers the anchor view; a tap shows or hides
 * the bars, which hide themselves after PlayerConfig.DEFAULT_SHOW_TIME.
 */
public class MediaController extends FrameLayout {

    /**
     * The player the controller drives.
     */
    public interface MediaControllerListener {
        void start();

        void stop();

        /**
         * Receives a position scaled from the seek bar, duration * progress / 1000.
         */
        void seekTo(long pos);

        boolean isPlaying();

        long getDuration();

        /**
         * Values from getDuration and getCurrentPosition are shown by formatTime, which reads them
         * as milliseconds.
         */
        long getCurrentPosition();

        /**
         * Called by the back button before the hosting Activity, if any, is finished.
         */
        void back();
    }

    /**
     * Seek bar range: progress p stands for p/1000 of the duration, so on a 120000 ms video each
     * step is 120 ms.
     */
    private static final int SEEK_MAX = 1000;

    private MediaControllerListener player;
    private View topBar;
    private View bottomBar;
    private TextView nameText;
    private TextView playBtn;
    private TextView currentText;
    private TextView durationText;
    private SeekBar seekBar;
    /**
     * showing is true between show() and hide(), and progressRunnable reposts itself only while it
     * holds; dragging is true while the user holds the seek bar thumb.
     */
    private boolean showing;
    private boolean dragging;
    /**
     * Bound to the main looper, so both runnables touch the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Each run reposts itself, so the loop ends by itself once showing is false; skipping
     * setProgress while dragging keeps the thumb from jumping back under the finger.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (showing) {
                if (!dragging) {
                    setProgress();
                }
                handler.postDelayed(this, PlayerConfig.DEFAULT_TIME_REFFRESH);
            }
        }
    };

    public MediaController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.kit_media_controller, this, true);
        topBar = findViewById(R.id.kit_mc_top);
        bottomBar = findViewById(R.id.kit_mc_bottom);
        nameText = (TextView) findViewById(R.id.kit_mc_name);
        playBtn = (TextView) findViewById(R.id.kit_mc_play);
        currentText = (TextView) findViewById(R.id.kit_mc_current);
        durationText = (TextView) findViewById(R.id.kit_mc_duration);
        seekBar = (SeekBar) findViewById(R.id.kit_mc_seek);
        seekBar.setMax(SEEK_MAX);
        // The bars start hidden with showing false to match, so the first tap shows them.
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        findViewById(R.id.kit_mc_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    player.back();
                }
                // The Activity is finished only when the controller was built with an Activity
                // context; otherwise only player.back() runs.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.stop();
                    } else {
                        player.start();
                    }
                }
                // show() repaints the button from isPlaying and restarts the hide timer, so
                // pressing play keeps the bars up.
                show();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // setProgress also moves the bar; only user moves seek, so the refresh loop never
                // seeks the player.
                if (!fromUser || player == null) {
                    return;
                }
                // Maps the bar back to time, e.g. progress 250 of a 120000 ms duration gives 30000
                // ms; a zero duration seeks to 0.
                long pos = player.getDuration() * progress / SEEK_MAX;
                player.seekTo(pos);
                currentText.setText(formatTime(pos));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                // The bars stay up during the drag; onStopTrackingTouch restarts the countdown
                // through show().
                handler.removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                show();
            }
        });
    }

    public void setMediaPlayer(MediaControllerListener player) {
        this.player = player;
        updatePlayButton();
    }

    public void setVideoName(String name) {
        nameText.setText(name == null ? "" : name);
    }

    /**
     * Puts the controller over view (into it when it is a ViewGroup, else into its parent) and
     * shows the bars.
     */
    public void setAnchorView(View view) {
        // A ViewGroup anchor takes the controller as its child; any other view takes it as a
        // sibling in its parent; a null anchor, or one without a ViewGroup parent, leaves no
        // target.
        ViewGroup target = null;
        if (view instanceof ViewGroup) {
            target = (ViewGroup) view;
        } else if (view != null && view.getParent() instanceof ViewGroup) {
            target = (ViewGroup) view.getParent();
        }
        ViewParent parent = getParent();
        // Already under the target (also when both are null): nothing moves and the bars keep
        // their state.
        if (parent == target) {
            return;
        }
        // A view can have only one parent, so it leaves the old one before addView; with no target
        // it is only removed.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        if (target != null) {
            target.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            show();
        }
    }

    /**
     * Shows the bars for PlayerConfig.DEFAULT_SHOW_TIME.
     */
    public void show() {
        show(PlayerConfig.DEFAULT_SHOW_TIME);
    }

    /**
     * Shows the bars; timeout 0 keeps them until hide().
     */
    public void show(int timeout) {
        showing = true;
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        setProgress();
        updatePlayButton();
        // Removing before posting keeps a single refresh chain even when show() is called many
        // times.
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, PlayerConfig.DEFAULT_TIME_REFFRESH);
        // Each call restarts the hide countdown; a timeout of 0 or less leaves none pending.
        handler.removeCallbacks(hideRunnable);
        if (timeout > 0) {
            handler.postDelayed(hideRunnable, timeout);
        }
    }

    public void hide() {
        showing = false;
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(hideRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN toggles; returning true for every event keeps the whole gesture here,
        // so views under the controller do not get it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (showing) {
                hide();
            } else {
                show();
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending runnables so nothing runs against the detached view.
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }

    private void setProgress() {
        if (player == null) {
            return;
        }
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        if (duration > 0) {
            // Scales position into 0..1000 in long arithmetic, multiplying first, e.g. 30000 of
            // 120000 ms gives 250.
            seekBar.setProgress((int) (SEEK_MAX * position / duration));
        } else {
            // With a duration of 0 or less there is nothing to divide by, so the bar sits at the
            // start.
            seekBar.setProgress(0);
        }
        currentText.setText(formatTime(position));
        durationText.setText(formatTime(duration));
        updatePlayButton();
    }

    private void updatePlayButton() {
        // The pause text while the player plays, the play text otherwise, also when no player is
        // set.
        playBtn.setText(player != null && player.isPlaying() ? "暂停" : "播放");
    }

    private static String formatTime(long ms) {
        // Negative times show as 00:00.
        if (ms < 0) {
            ms = 0;
        }
        // E.g. 3725000 ms gives 1:02:05 and 65000 ms gives 01:05; hours appear only from one hour
        // up and are not padded.
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device locale.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
