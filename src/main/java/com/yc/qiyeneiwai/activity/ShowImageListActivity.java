/*
 * Shows a full-screen, swipeable gallery of the image messages around one chosen image in a chat
 * conversation. initView reads the conversation id and message id from the Intent. initData then
 * fills two parallel lists, paths and msgIds, from older image messages, the chosen message and
 * newer ones, and works out the index to open at. MyImageAdapter pages over paths with PhotoView,
 * and a tap on a photo closes the screen. Each page change sends a read acknowledgement for that
 * page's message, and the download button saves the current page's image to the gallery on a
 * background thread.
 */
package com.yc.qiyeneiwai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.util.ImageUtils;
import com.yc.qiyeneiwai.util.glide.GlideUtils;
import com.yc.qiyeneiwai.view.PhotoViewPager;
import com.yc.qiyeneiwai.view.photoview.PhotoView;
import com.yc.qiyeneiwai.view.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ShowImageListActivity extends ExpandBaseAcivity implements BaseAdapter.OnItemClickListener {

    private PhotoViewPager vp_photoview;
    private String conversationId;

    private EMConversation conversation;
    private String msgId;
    /**
     * Parallel to msgIds: the same index refers to the same message, since setPathsData appends to
     * both in one step.
     */
    private List<String> paths = new ArrayList<>();
    private List<String> msgIds = new ArrayList<>();
    private MyImageAdapter myImageAdapter;
    /**
     * Set by initData before the pager exists, updated on each page change, and read by the
     * download thread.
     */
    private int currentPosition = 0;//当前显示项
    private LinearLayout lea_more_pic;
    private LinearLayout lea_download;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_show_image_list);
        hideTitle();
        vp_photoview = (PhotoViewPager) this.findViewById(R.id.vp_photoview);
        lea_more_pic = (LinearLayout) this.findViewById(R.id.lea_more_pic);
        lea_download = (LinearLayout) this.findViewById(R.id.lea_download);
        Intent intent = getIntent();
        conversationId = intent.getStringExtra("conversationId");
        msgId = intent.getStringExtra("msgId");
        lea_more_pic.setOnClickListener(this);
        lea_download.setOnClickListener(this);
        // Must run before the adapter is built, because the adapter keeps this same paths list and
        // its count comes from it.
        initData();
        myImageAdapter = new MyImageAdapter(paths, this);
        vp_photoview.setAdapter(myImageAdapter);
        // Called after setAdapter so that the pager opens on the image found by initData instead
        // of page 0.
        vp_photoview.setCurrentItem(currentPosition);
        vp_photoview.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPosition = position;
                vp_photoview.setCurrentItem(position);
                try {
                    // The position indexes msgIds as well as paths. setPathsData adds an id only
                    // together with its path, so the two stay in step.
                    EMMessage message = conversation.getMessage(msgIds.get(position), true);
                    //告诉对方我已经读了你的图片.
                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), msgIds.get(position));
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initData() {
        conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        EMMessage message = conversation.getMessage(msgId, true);
        if (message != null) {
            // Asks for up to 20 image messages earlier than the chosen message's time.
            List<EMMessage> emMessages0 = conversation.searchMsgFromDB(EMMessage.Type.IMAGE, message.getMsgTime(), 20, "", EMConversation.EMSearchDirection.UP);
            // The chosen message is appended after the older ones, so it sits between them and the
            // newer results added next.
            emMessages0.add(message);
            setPathsData(emMessages0);
            List<EMMessage> emMessages1 = conversation.searchMsgFromDB(EMMessage.Type.IMAGE, message.getMsgTime(), 20, "", EMConversation.EMSearchDirection.DOWN);
            setPathsData(emMessages1);
            if (paths != null) {
                EMImageMessageBody imageBody = (EMImageMessageBody) message.getBody();
                // Matches the chosen message's URL the same way setPathsData picked it: local for
                // sent, remote for received. For example, with 3 older images listed, the match is
                // at index 3 and currentPosition becomes 3. The loop does not stop at a match, so
                // a repeated path gives the last index. With no match, currentPosition stays 0.
                for (int i = 0; i < paths.size(); i++) {
                    if (message.direct() == EMMessage.Direct.SEND) {
                        if (paths.get(i).equals(imageBody.getLocalUrl())) {
                            currentPosition = i;
                        }
                    } else if (message.direct() == EMMessage.Direct.RECEIVE) {
                        if (paths.get(i).equals(imageBody.getRemoteUrl())) {
                            currentPosition = i;
                        }
                    }
                }
            }
        }
    }

    /**
     * For a sent message it takes the local file path, and for a received one the remote URL. A
     * message with an empty value is skipped entirely, so neither its id nor a path is added.
     * Messages with any other direction are skipped too.
     */
    private void setPathsData(List<EMMessage> emMessages) {
        for (EMMessage msg : emMessages) {
            EMImageMessageBody imgBody = (EMImageMessageBody) msg.getBody();
            if (msg.direct() == EMMessage.Direct.SEND) {
                if (!TextUtils.isEmpty(imgBody.getLocalUrl())) {
                    msgIds.add(msg.getMsgId());
                    paths.add(imgBody.getLocalUrl());
                }
            } else if (msg.direct() == EMMessage.Direct.RECEIVE) {
                if (!TextUtils.isEmpty(imgBody.getRemoteUrl())) {
                    msgIds.add(msg.getMsgId());
                    paths.add(imgBody.getRemoteUrl());
                }
            }
        }
    }

    @Override
    public void onItemClickListener(View view, int pos) {
        finish();
    }

    /**
     * Builds one PhotoView per page from the URL list, and discards pages instead of reusing them.
     */
    static class MyImageAdapter extends PagerAdapter {
        private List<String> imageUrls;
        private Context context;

        public MyImageAdapter(List<String> imageUrls, Context context) {
            this.imageUrls = imageUrls;
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String imageUrl = imageUrls.get(position);
            PhotoView imageView = new PhotoView(context);
            // The cast needs context to be an Activity, which holds here because the activity
            // passes itself.
            imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    ((Activity) context).finish();
                }
            });
            // An empty URL still gets a page, just with no image loaded.
            if (!TextUtils.isEmpty(imageUrl)) {
                GlideUtils.withShowBigImageNormal(context, imageUrl, imageView);
            }
            // The view added here is also the page key returned to ViewPager, and destroyItem
            // removes it by that key.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public int getCount() {
            return imageUrls != null ? imageUrls.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View itemView = (View) object;
            container.removeView(itemView);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells ViewPager to rebuild every page whenever notifyDataSetChanged is
            // called.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // A page matches its key only by identity, since instantiateItem returns the view
            // itself as the key.
            return v == obj;
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The emptiness check keeps paths.get(currentPosition) from running on an empty list.
        if (id == R.id.lea_download && !paths.isEmpty()) {
            // Glide's get() blocks until the bitmap is loaded, so it runs on a new thread instead
            // of the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //同步方式获取Bitmap
                        Bitmap bitmap = Glide.with(ShowImageListActivity.this)
                                .load(paths.get(currentPosition))
                                .asBitmap()
                                .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .get();
                        // Only a loaded bitmap is saved. Load failures are caught below and only
                        // printed, with no message to the user.
                        if (bitmap != null) {
                            ImageUtils.saveImageToGallery(ShowImageListActivity.this, bitmap);
                        }
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }
}
