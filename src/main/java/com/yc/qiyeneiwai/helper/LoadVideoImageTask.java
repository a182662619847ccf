/*
 * Loads a video message's thumbnail for a chat row: doInBackground decodes the local file off the
 * UI thread, and onPostExecute then either shows the bitmap or fetches it. On success the bitmap
 * is set on the view and cached under its path, and the view is made clickable. A click opens
 * playback or, in multi-select mode, hands the message to MsgFunctionHelper. Without a bitmap, a
 * failed or received message is downloaded while online, and the adapter is then refreshed so the
 * row is redrawn.
 */
package com.yc.qiyeneiwai.helper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.ImageUtils;
import com.yc.qiyeneiwai.activity.VideoViewActivity;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.adapter.MessageAdapter;
import com.yc.qiyeneiwai.util.ImageCache;
import com.yc.qiyeneiwai.util.NetworkUtils;

import java.io.File;

public class LoadVideoImageTask extends AsyncTask<Object, Void, Bitmap> {

    private ImageView imageView = null;
    String thumbnailPath = null;
    String thumbnailUrl = null;
    ChatActivity activity;
    EMMessage message;
    BaseAdapter adapter;
    private boolean isMult = false;


    @Override
    protected Bitmap doInBackground(Object... params) {
        // Arguments are positional and must come in exactly this order: path, url, ImageView,
        // ChatActivity, EMMessage, BaseAdapter, Boolean. A wrong type fails here on the background
        // thread with ClassCastException.
        thumbnailPath = (String) params[0];
        thumbnailUrl = (String) params[1];
        imageView = (ImageView) params[2];
        activity = (ChatActivity) params[3];
        message = (EMMessage) params[4];
        adapter = (BaseAdapter) params[5];
        isMult = (boolean) params[6];

        // A missing file yields null, which onPostExecute takes as the cue to try downloading the
        // thumbnail.
        File file = new File(thumbnailPath);
        if (file.exists()) {
            // Passes 460 by 460 to ImageUtils as the target size for scaling.
            return ImageUtils.decodeScaleImage(thumbnailPath, 460, 460);
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap image) {
        super.onPostExecute(image);
        if (image != null) {
            imageView.setImageBitmap(image);
            // Cached under the file path so later binds can reuse the bitmap, and the tag stores
            // the same path on the view.
            ImageCache.getInstance().put(thumbnailPath, image);
            imageView.setClickable(true);
            imageView.setTag(thumbnailPath);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isMult) {
                        MessageAdapter adapter = (MessageAdapter) activity.getListView().getAdapter();
                        MsgFunctionHelper.setMultSendAction(message, adapter);
                    } else {
                        if (thumbnailPath != null) {
                            Intent intent = new Intent(activity, VideoViewActivity.class);
                            intent.putExtra("message", message);
                            // 如果是接收的消息
                            if (message != null && message.direct() == EMMessage.Direct.RECEIVE) {
                                // Read acks are sent only for unacked one-to-one messages, and
                                // group and chat-room messages are skipped. A failure is only
                                // printed, and playback still opens.
                                if (!message.isAcked() && message.getChatType() != EMMessage.ChatType.GroupChat
                                        && message.getChatType() != EMMessage.ChatType.ChatRoom) {
                                    try {
                                        EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(),
                                                message.getMsgId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // 跳转到视频播放页面
                            activity.startActivity(intent);
                        }
                    }
                }
            });
        } else {
            // Only failed or received messages are fetched again, and only with a network
            // connection; otherwise the view keeps whatever it showed before.
            if ((message.status() == EMMessage.Status.FAIL || message.direct() == EMMessage.Direct.RECEIVE) &&
                    NetworkUtils.isNetworkConnected(activity)) {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        EMClient.getInstance().chatManager().downloadThumbnail(message);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void unused) {
                        // Runs on the UI thread after the download finishes, so the list rebinds
                        // its rows with the new thumbnail.
                        adapter.notifyDataSetChanged();
                    }
                }.execute();
            }
        }
    }
}
