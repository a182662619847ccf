/*
 * Plays a chat video from the intent extras: an existing local file at "localpath" plays at once;
 * otherwise, when "remotepath" is given, the chat SDK downloads the file to localFilePath and it
 * plays once the download succeeds; with neither path the screen shows a not-found message.
 * localFilePath is the shared state: initView fixes it before downloadVideo runs, and
 * showLocalVideo and the error callback both read it. Every UI change from the SDK callbacks is
 * posted through runOnUiThread. onPause resets the player view and onDestroy releases it.
 */
package com.yc.qiyeneiwai.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.PathUtil;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import chuangyuan.ycj.videolibrary.video.ExoUserPlayer;
import chuangyuan.ycj.videolibrary.video.VideoPlayerManager;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

/**
 * 播放聊天记录里的视频: 本地文件 "localpath" 存在就直接播放, 否则先用 "remotepath" 和 "secret" 下载到本地再播放
 */
public class ShowVideoActivity extends ExpandBaseAcivity {

    private VideoPlayerView videoplay_view;
    private ProgressBar pb_video_load;
    private TextView tv_video_progress;
    private String localFilePath;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_show_video);
        setTile("视频");
        videoplay_view = findViewById(R.id.videoplay_view);
        pb_video_load = findViewById(R.id.pb_video_load);
        tv_video_progress = findViewById(R.id.tv_video_progress);
        localFilePath = getIntent().getStringExtra("localpath");
        String secret = getIntent().getStringExtra("secret");
        String remotePath = getIntent().getStringExtra("remotepath");
        // A path that is given but not yet on disk falls through to the download branch and stays
        // the download target.
        if (!TextUtils.isEmpty(localFilePath) && new File(localFilePath).exists()) {
            showLocalVideo();
        } else if (!TextUtils.isEmpty(remotePath)) {
            // Example: a remote path ending in "/chat/abc.mp4" is saved as abc.mp4 in the SDK
            // video directory; a path without "/" gives lastIndexOf -1, so the whole string
            // becomes the file name.
            if (TextUtils.isEmpty(localFilePath)) {
                // 没有本地路径时存到视频目录, 文件名取url的最后一段
                localFilePath = new File(PathUtil.getInstance().getVideoPath(),
                        remotePath.substring(remotePath.lastIndexOf("/") + 1)).getAbsolutePath();
            }
            downloadVideo(remotePath, secret);
        } else {
            // Reached when both paths are empty, or when the local file is missing and there is no
            // remote path.
            tv_video_progress.setVisibility(View.VISIBLE);
            tv_video_progress.setText("视频不存在");
        }
    }

    private void showLocalVideo() {
        pb_video_load.setVisibility(View.GONE);
        tv_video_progress.setVisibility(View.GONE);
        // A new player is built on each call and pointed at localFilePath, so the file must
        // already exist when this runs.
        ExoUserPlayer userPlayer = new VideoPlayerManager.Builder(0, videoplay_view).create();
        userPlayer.setPlayUri(localFilePath);
        userPlayer.startPlayer();
    }

    /**
     * 下载视频到 localFilePath, 有 secret 时带上 share-secret 请求头
     */
    private void downloadVideo(String remotePath, String secret) {
        pb_video_load.setVisibility(View.VISIBLE);
        tv_video_progress.setVisibility(View.VISIBLE);
        tv_video_progress.setText("下载中");
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(secret)) {
            headers.put("share-secret", secret);
        }
        // The SDK writes the download straight to localFilePath; headers stays empty when no
        // secret was passed.
        EMClient.getInstance().chatManager().downloadFile(remotePath, localFilePath, headers, new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The download can finish after the user has left, so playback is not
                        // started on a finishing activity.
                        if (isFinishing()) return;
                        showLocalVideo();
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                // 下载失败删掉不完整的文件, 下次进来重新下载
                File file = new File(localFilePath);
                // Only a regular file is deleted, so a directory at the same path is left alone.
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The text view stays visible to show the failure, while the progress bar
                        // is hidden.
                        pb_video_load.setVisibility(View.GONE);
                        tv_video_progress.setText("视频下载失败");
                        showToastShort("视频下载失败");
                    }
                });
            }

            @Override
            public void onProgress(final int progress, String status) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // progress is the SDK's percentage, so 45 shows as "下载中 45%".
                        tv_video_progress.setText("下载中 " + progress + "%");
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the player view whenever the screen leaves the foreground, whether or not
        // playback had started.
        videoplay_view.resets();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoplay_view.onDestroy();
    }
}
