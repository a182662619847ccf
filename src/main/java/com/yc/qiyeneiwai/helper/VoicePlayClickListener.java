/*
 * Plays one voice message per listener instance. The static isPlaying and currentPlayListener
 * fields, together with ChatActivity.playMsgId, keep one playback across every instance. onClick
 * stops any current playback and then either plays the local file or downloads a received voice
 * and plays it in the status callback. playVoice routes audio according to the speaker setting,
 * starts MediaPlayer and the icon animation, records itself as the current listener and marks a
 * received one-to-one voice as read. stopPlayVoice runs on a second tap, on completion or before
 * another playback, resets each of these and redraws the list.
 */
package com.yc.qiyeneiwai.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.adapter.MessageAdapter;
import com.yc.qiyeneiwai.helper.hx.HXSDKHelper;

import java.io.File;

/**
 * 播放语音消息
 * A tap plays the voice file with MediaPlayer and animates the voice icon; a tap on the message
 * that is playing stops it, and starting one stops any other. Loudspeaker or earpiece follows the
 * speaker setting. A received voice whose file is not here yet is downloaded first.
 */
public class VoicePlayClickListener implements View.OnClickListener {

    /**
     * Whether a voice message is playing now, and the listener playing it.
     */
    public static boolean isPlaying = false;
    /**
     * Non-null exactly while isPlaying is true: the two fields are set together in playVoice and
     * cleared together in stopPlayVoice.
     */
    public static VoicePlayClickListener currentPlayListener = null;

    private final EMMessage message;
    private final EMVoiceMessageBody voiceBody;
    private final ImageView voiceIconView;
    private final MessageAdapter adapter;
    private final Activity activity;
    private final String username;
    private final View iv_read_status;
    /**
     * voiceAnimation stays null until showAnimation runs; mediaPlayer is null while nothing plays
     * or after prepare fails.
     */
    private AnimationDrawable voiceAnimation = null;
    private MediaPlayer mediaPlayer = null;

    /**
     * @param username       the id of the chat the message belongs to
     * @param iv_read_status the "not listened" dot of a received voice, hidden once it plays
     */
    public VoicePlayClickListener(EMMessage message, ImageView v, MessageAdapter adapter, Activity activity,
                                  String username, View iv_read_status) {
        this.message = message;
        // The message must carry a voice body; any other body type throws ClassCastException here.
        this.voiceBody = (EMVoiceMessageBody) message.getBody();
        this.voiceIconView = v;
        this.adapter = adapter;
        this.activity = activity;
        this.username = username;
        this.iv_read_status = iv_read_status;
    }

    @Override
    public void onClick(View v) {
        if (isPlaying) {
            // Only ChatActivity records the playing id. Elsewhere playingId is null, so a tap
            // always stops the current voice and starts this one.
            String playingId = activity instanceof ChatActivity ? ((ChatActivity) activity).playMsgId : null;
            if (message.getMsgId().equals(playingId)) {
                currentPlayListener.stopPlayVoice();
                return;
            }
            // Stops the other message first, then falls through so this one plays.
            currentPlayListener.stopPlayVoice();
        }
        // A sent voice whose local file is missing cannot be downloaded, so only a toast is shown.
        String localUrl = voiceBody.getLocalUrl();
        if (localUrl != null && new File(localUrl).exists()) {
            playVoice(localUrl);
        } else if (message.direct() == EMMessage.Direct.RECEIVE) {
            downloadAndPlay();
        } else {
            Toast.makeText(activity, "语音文件不存在", Toast.LENGTH_SHORT).show();
        }
    }

    private void downloadAndPlay() {
        Toast.makeText(activity, "正在下载语音，请稍候", Toast.LENGTH_SHORT).show();
        // Replaces any status callback already on the message. The callbacks may arrive on another
        // thread, so each one switches to the UI thread before touching views or the player.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once the download finishes, the body's local path points at the
                        // downloaded file.
                        playVoice(voiceBody.getLocalUrl());
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "语音下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // The download starts only after the callback is attached, so its result is not missed.
        EMClient.getInstance().chatManager().downloadAttachment(message);
    }

    private void playVoice(String filePath) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        // With the speaker setting on, audio goes through the loudspeaker on the music stream.
        // With it off, the earpiece is used through the in-communication mode and the voice-call
        // stream.
        if (HXSDKHelper.getInstance().getModel().getSettingMsgSpeaker()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
        try {
            // prepare runs synchronously on the local file. If it fails, the player is released
            // and the method returns before isPlaying, playMsgId or the animation are set.
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            Toast.makeText(activity, "语音播放失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // At the natural end of playback, the same reset runs as for a tap.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayVoice();
            }
        });
        // The shared state is recorded before start, so a tap arriving during playback finds this
        // listener.
        isPlaying = true;
        currentPlayListener = this;
        if (activity instanceof ChatActivity) {
            ((ChatActivity) activity).playMsgId = message.getMsgId();
        }
        mediaPlayer.start();
        showAnimation();

        if (message.direct() == EMMessage.Direct.RECEIVE) {
            if (iv_read_status != null) {
                iv_read_status.setVisibility(View.INVISIBLE);
            }
            // The adapter leaves the read receipt of a one-to-one voice message to playback.
            if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
                // A failed read receipt is only printed; playback goes on.
                try {
                    EMClient.getInstance().chatManager().ackMessageRead(username, message.getMsgId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showAnimation() {
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            voiceIconView.setImageResource(R.drawable.voice_anim);
        } else {
            voiceIconView.setImageResource(R.drawable.voice_right_anim);
        }
        // Both animation drawables must be AnimationDrawable resources, or this cast throws.
        voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
        voiceAnimation.start();
    }

    /**
     * Also works when mediaPlayer is already null, for example after a second call.
     */
    public void stopPlayVoice() {
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            // Puts back the static icon that matches the message's direction.
            voiceIconView.setImageResource(R.drawable.voice_three);
        } else {
            voiceIconView.setImageResource(R.drawable.voice_right_thress);
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying = false;
        currentPlayListener = null;
        if (activity instanceof ChatActivity) {
            ((ChatActivity) activity).playMsgId = null;
        }
        // Redraws the list after the shared state has been reset.
        adapter.notifyDataSetChanged();
    }
}
