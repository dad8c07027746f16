/*
 * Full-screen activity that plays the video named by the "url" intent extra. initViews finds the
 * views and, only when the network is connected, builds the media controller and then gives the
 * VideoView its path. Playback starts in the prepared callback, which rechecks connectivity,
 * anchors the controller, hides the progress layout and shows the video. The controller drives the
 * VideoView through a listener adapter, so both share the videoView field.
 */
package com.telterel.video;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import com.telterel.BaseActivity;
import com.telterel.R;
import com.telterel.util.CommonUtil;
import com.telterel.util.ServerUrl;

public class PlayVideoActivity extends BaseActivity {

    private VideoView videoView;
    private MediaController mc;
    private View videoProgressBarLayout;
    
    @Override
    protected void initViews() {
        String url = getIntent().getStringExtra("url");
        findViews();
        // When offline, nothing is loaded and nothing in this class hides the progress layout.
        if (CommonUtil.isNetWorkConnected(context)) {
            // The controller is built first because the prepared callback calls mc.setAnchorView,
            // so mc must already be set.
            initMediaController();
            initVideo(url);
        }

    }

    private void initVideo(String url) {
        try {
            // The path comes from ServerUrl.swap, not the raw extra; any exception during setup
            // shows a toast saying the device cannot play this video format.
            videoView.setVideoPath(ServerUrl.swap(context, url));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // If connectivity drops while preparing, the video never starts and the
                    // progress layout stays visible.
                    if (CommonUtil.isNetWorkConnected(context)) {
                        videoView.start();
                        mc.setAnchorView(videoView.getRootView());
                        videoProgressBarLayout.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                    }
                }
            });

        } catch (Exception e) {
            CommonUtil.showMessage(context, "很抱歉，您的设备不支持播放该格式的视频", Toast.LENGTH_LONG);
        }
    }

    private void findViews() {
        videoView = (VideoView) findViewById(R.id.video_view);
        videoProgressBarLayout = findViewById(R.id.video_progress_bar);        
    }
    
    private void initMediaController() {
        mc = new MediaController(this);
        // Adapter mapping controller commands onto the VideoView: stop pauses rather than
        // releasing, and positions and durations pass as long.
        mc.setMediaPlayer(new MediaController.MediaControllerListener() {
            
            @Override
            public void stop() {
                videoView.pause();
            }
            
            @Override
            public void start() {
                videoView.start();
            }
            
            @Override
            public void seekTo(long pos) {
                // VideoView.seekTo takes an int in milliseconds, so the long position is narrowed.
                videoView.seekTo((int) pos);
            }
            
            @Override
            public boolean isPlaying() {
                return videoView.isPlaying();
            }
            
            @Override
            public long getDuration() {
                return videoView.getDuration();
            }
            
            @Override
            public long getCurrentPosition() {
                return videoView.getCurrentPosition();
            }
            
            @Override
            public void back() {
                
            }
        });
        mc.setVideoName("");
        mc.show();
    }

    @Override
    protected int getContentView() {
        return R.layout.act_play_video;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected boolean isShowNetInfo() {
        return false;
    }
    
    @Override
    protected String getActionBarTitle() {
        return "";
    }
}
