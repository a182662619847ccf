/*
 * Plays the video of a Hyphenate chat message full screen. The message arrives as a Parcelable
 * "message" extra. The local file is used when its path is set and the file exists; otherwise the
 * remote URL is streamed. The player view is reset on pause and destroyed with the activity.
 */
package com.yc.qiyeneiwai.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import chuangyuan.ycj.videolibrary.video.ExoUserPlayer;
import chuangyuan.ycj.videolibrary.video.VideoPlayerManager;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVideoMessageBody;
import com.yc.qiyeneiwai.R;

import java.io.File;

public class VideoViewActivity extends AppCompatActivity{
    private VideoPlayerView videoplay_view;
    private EMMessage message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, which is why this comes ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        videoplay_view = (VideoPlayerView) findViewById(R.id.videoplay_view);
        message = getIntent().getParcelableExtra("message");
        if (message != null) {
            // Assumes the message body is a video body; without a message or body nothing plays.
            EMVideoMessageBody videoBody = (EMVideoMessageBody) message.getBody();
            if (videoBody != null) {
                String fileLocalpaths = videoBody.getLocalUrl();
                if (!TextUtils.isEmpty(fileLocalpaths) && new File(fileLocalpaths).exists()) {
                    ExoUserPlayer userPlayer = new VideoPlayerManager.Builder(0, videoplay_view)
                            .create();
                    //播放自定义的资源文件(本地)
                    userPlayer.setPlayUri(fileLocalpaths);
                    userPlayer.startPlayer();
                }else if(TextUtils.isEmpty(fileLocalpaths) || !new File(fileLocalpaths).exists()){
                    String uri = videoBody.getRemoteUrl();
                    ExoUserPlayer userPlayer = new VideoPlayerManager.Builder(0, videoplay_view)
                            .create();
                    userPlayer.setPlayUri(uri);
                    userPlayer.startPlayer();
                }
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reset on every pause, so playback does not continue in the background.
        videoplay_view.resets();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the player view release its resources when the activity is destroyed.
        videoplay_view.onDestroy();
    }

}
