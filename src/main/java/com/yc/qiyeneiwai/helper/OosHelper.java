package com.yc.qiyeneiwai.helper;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.UserMsgInfoBean;
import com.yc.qiyeneiwai.bean.group.GroupInfoBean;
import com.yc.qiyeneiwai.config.Constant;
import com.yc.qiyeneiwai.network.ApiUrl;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 对象存储(OSS)：群头像；群管理员消息
 */
public final class OosHelper {

    /**
     * Side of the composed group avatar in px.
     */
    private static final int AVATAR_SIZE = 300;
    private static final int GAP = 6;
    private static final int MAX_PHOTOS = 9;

    private OosHelper() {
    }

    /**
     * 群头像: draws up to the first 9 member photos as a grid (1 photo fills the square, 2 to 4 go
     * in 2 columns, 5 to 9 in 3; a short row is centred at the top), stores it in the object store
     * and sets it as the group's photo. The JPEG is posted to ApiUrl.OSS_URL as the multipart file
     * "file"; the store answers with the address it serves the image at, which is then saved on the
     * server (setGroupPhoto) and in the local group and message-list rows. A
     * photo that is empty, not a URL (e.g. the placeholder "123456") or cannot be loaded is drawn as
     * the default avatar. Runs on its own thread; a failed upload changes nothing.
     */
    public static void setPhotoToOos(final Context context, final Object[] photos, final String groupId) {
        final Context appContext = context.getApplicationContext();
        final String uid = SPUtil.getString(context, "USER_ID", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] jpeg = composeAvatar(appContext, photos);
                RequestBody body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", "group_" + groupId + ".jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg))
                        .build();
                Request request = new Request.Builder().url(ApiUrl.OSS_URL).post(body).build();
                try (Response response = HttpHelper.getOkHttpClient().newCall(request).execute()) {
                    ResponseBody responseBody = response.body();
                    if (!response.isSuccessful() || responseBody == null) {
                        return;
                    }
                    // The reply is the usual {errcode, msg, data}; data holds res_code and the url.
                    JSONObject reply = new JSONObject(responseBody.string());
                    JSONObject data = reply.optJSONObject("data");
                    if (reply.optInt("errcode", -1) == 0 && data != null && data.optInt("res_code") == 200) {
                        String url = data.optString("url");
                        if (!TextUtils.isEmpty(url)) {
                            saveGroupPhoto(groupId, uid, url);
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 群管理员消息: the group notice of who was invited, e.g. "张三邀请李四、王五加入了群聊"; the sender
     * himself sees "你邀请李四、王五加入了群聊".
     *
     * @param adminContent the invited members' names
     */
    public static void sendAdmin(ExpandBaseAcivity context, String groupId, String adminContent) {
        String uid = SPUtil.getString(context, "USER_ID", "");
        String nickname = SPUtil.getString(context, "USER_NICKNAME", "");
        EMMessage message = EMMessage.createTxtSendMessage(nickname + "邀请" + adminContent + "加入了群聊", groupId);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setAttribute(Constant.MESSAGE_ATTR_IS_ADMIN, true);
        message.setAttribute(Constant.MESSAGE_ATTR_CREAT_GROUP, true);
        message.setAttribute(Constant.MESSAGE_ATTR_IS_INVITE, true);
        message.setAttribute("uid", uid);
        message.setAttribute("desc", "你邀请" + adminContent + "加入了群聊");
        EMClient.getInstance().chatManager().sendMessage(message);
        TopExtFieldHelper.updateTopTimeFromSendMsg(groupId);
    }

    private static byte[] composeAvatar(Context context, Object[] photos) {
        int count = Math.max(1, Math.min(MAX_PHOTOS, photos.length));
        int columns = count == 1 ? 1 : (count <= 4 ? 2 : 3);
        int rows = (count + columns - 1) / columns;
        int cell = (AVATAR_SIZE - (columns + 1) * GAP) / columns;
        int top = (AVATAR_SIZE - rows * cell - (rows - 1) * GAP) / 2;
        // The first row takes what does not fill a whole row, e.g. 5 photos give 2 on top and 3 below.
        int firstRow = count % columns == 0 ? columns : count % columns;

        Bitmap avatar = Bitmap.createBitmap(AVATAR_SIZE, AVATAR_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(avatar);
        canvas.drawColor(Color.parseColor("#DDDDDD"));
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < count; i++) {
            int row = i < firstRow ? 0 : 1 + (i - firstRow) / columns;
            int inRow = row == 0 ? firstRow : columns;
            int col = row == 0 ? i : (i - firstRow) % columns;
            int left = (AVATAR_SIZE - inRow * cell - (inRow - 1) * GAP) / 2 + col * (cell + GAP);
            int y = top + row * (cell + GAP);
            Rect dst = new Rect(left, y, left + cell, y + cell);
            Bitmap photo = i < photos.length ? loadPhoto(photos[i]) : null;
            if (photo != null) {
                canvas.drawBitmap(photo, centerCropSource(photo), dst, paint);
                photo.recycle();
            } else {
                Drawable defaultAvatar = ContextCompat.getDrawable(context, R.mipmap.touxiang);
                defaultAvatar.setBounds(dst);
                defaultAvatar.draw(canvas);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
        avatar.recycle();
        return out.toByteArray();
    }

    /**
     * The member photo at this URL, or null for an empty or non-http entry or a failed load.
     */
    private static Bitmap loadPhoto(Object photo) {
        String url = photo == null ? "" : photo.toString();
        if (!url.startsWith("http")) {
            return null;
        }
        Request request = new Request.Builder().url(url).build();
        try (Response response = HttpHelper.getOkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            byte[] bytes = body.bytes();
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The largest centred square of the photo, so it fills a square cell without distortion.
     */
    private static Rect centerCropSource(Bitmap photo) {
        int side = Math.min(photo.getWidth(), photo.getHeight());
        int left = (photo.getWidth() - side) / 2;
        int top = (photo.getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * Tells the server the group's new photo; on success the local group rows and the message-list
     * row of the group (userinfo_id holds the group id) get it too.
     */
    private static void saveGroupPhoto(final String groupId, String uid, final String url) {
        HttpHelper.createApi().setGroupPhoto(groupId, uid, url)
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity expandEntity) {
                        if (expandEntity == null || expandEntity.res_code != 200) {
                            return;
                        }
                        ContentValues groupValues = new ContentValues();
                        groupValues.put("photo", url);
                        DataSupport.updateAll(GroupInfoBean.class, groupValues, "group_id = ?", groupId);
                        ContentValues msgValues = new ContentValues();
                        msgValues.put("userinfo_photo", url);
                        DataSupport.updateAll(UserMsgInfoBean.class, msgValues, "userinfo_id = ?", groupId);
                    }

                    @Override
                    public void _onError(String message) {
                    }
                });
    }
}
