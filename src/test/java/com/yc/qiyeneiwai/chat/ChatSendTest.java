package com.yc.qiyeneiwai.chat;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;
import com.yc.qiyeneiwai.AtFriendActivity;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.ChoiceLocationActivity;
import com.yc.qiyeneiwai.activity.ImageGridActivity;
import com.yc.qiyeneiwai.activity.SelectPicActivity;
import com.yc.qiyeneiwai.activity.chat.ChoiceCardActivity;
import com.yc.qiyeneiwai.config.Constant;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;
import android.os.Environment;
import org.robolectric.shadows.util.DataSource;
import java.util.ArrayList;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMMessage;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Devices;
import com.yc.qiyeneiwai.Gallery;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.util.SmileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user sends from the chat screen reaches the other phone through the relay. */
@RunWith(RobolectricTestRunner.class)
public class ChatSendTest {
    private AppDriver app;
    private Peer bob;

    @Before
    public void setUp() {
        Backend.get();
        SendSteps.laterThanLastTest();
        // the phone's storage is there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Signed in, a friend who wrote first, his chat opened from the 消息 tab. */
    private ChatActivity chatWithFriend() {
        app = Flows.signedIn(Flows.newPhone(), Peer.PWD);
        bob = Peer.friendOf("老周");
        bob.text(Flows.me(), "在吗");
        return bob.openChat(app);
    }

    private void grant(String... permissions) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The one message that reached Bob's phone. */
    private JsonObject received() {
        List<JsonObject> got = bob.await(app);
        assertEquals(got.toString(), 1, got.size());
        return got.get(0);
    }

    private int rows() {
        return ((ListView) app.find("list", 1)).getAdapter().getCount();
    }

    @Test
    public void textWithEmojiReachesTheFriend() {
        chatWithFriend();
        app.tap("img_emoji");
        app.type("et_sendmessage", "你好");
        GridView emoji = (GridView) app.find("gridview", 1);
        emoji.performItemClick(emoji.getChildAt(0), 0, 0);
        app.settle();
        assertTrue(app.shows("btn_send"));
        app.tap("btn_send");

        JsonObject msg = received();
        assertEquals("TXT", msg.get("type").getAsString());
        assertEquals("你好" + SmileUtils.ee_1, msg.getAsJsonObject("body").get("text").getAsString());
        assertEquals("", app.text("et_sendmessage"));
        assertTrue(app.waitUntil(() -> app.findText("你好") != null));
        assertEquals(2, rows());
    }

    @Test
    public void aReplyRightAfterTheLoginReachesTheFriend() {
        // a friend from before writes while the app is signed out; the user logs in and answers from 消息
        String phone = Flows.newPhone();
        String me = Flows.registerOverHttp(phone, Peer.PWD, null);
        bob = Peer.friendOf("老周", me);
        bob.text(me, "在吗");
        app = Flows.signedIn(phone, Peer.PWD);
        Flows.tab(app, 2);
        assertTrue(app.waitUntil(() -> app.findText("老周") != null));
        app.tapText("老周");
        assertTrue(app.waitUntil(() -> app.top() instanceof ChatActivity));
        app.type("et_sendmessage", "马上发");
        app.tap("btn_send");
        assertEquals("马上发", bob.awaitText(app, "马上发").getAsJsonObject("body").get("text").getAsString());
    }

    @Test
    public void emptyTextHidesSendAndTextToAStrangerIsMarkedFailed() {
        app = Flows.signedIn(Flows.newPhone(), Peer.PWD);
        // a stranger (no friend, no colleague) writes first
        String phone = Flows.newPhone();
        Flows.registerOverHttp(phone, Peer.PWD, "陌生人");
        String token = Flows.imLoginOverHttp(phone, Peer.PWD);
        Flows.imSend(token, Flows.me(), false, "TXT", Peer.obj("text", "你好，我是陌生人"), null);
        Flows.tab(app, 2);
        assertTrue(app.waitUntil(() -> app.findText("我是陌生人") != null));
        app.tapText("我是陌生人");
        assertTrue(app.waitUntil(() -> app.top() instanceof ChatActivity));
        app.waitFor(0.3);

        app.type("et_sendmessage", "嗯");
        assertTrue(app.shows("btn_send"));
        app.type("et_sendmessage", "");
        assertFalse(app.shows("btn_send"));
        assertTrue(app.shows("img_more"));

        app.type("et_sendmessage", "你是谁");
        app.tap("btn_send");
        app.waitFor(1);
        assertFalse(Flows.im("fetch", token, new JsonObject()).toString().contains("你是谁"));
        EMMessage sent = (EMMessage) ((ListView) app.find("list", 1)).getAdapter().getItem(1);
        assertEquals(EMMessage.Status.FAIL, sent.status());
        app.tap("msg_status");
        assertNotNull(app.findText("是否添加好友"));
    }

    /** Signed in; Bob made a group with me and wrote in it; the group chat opened from the 消息 tab. */
    private String groupChat() {
        app = Flows.signedIn(Flows.newPhone(), Peer.PWD);
        bob = Peer.friendOf("老周");
        JsonObject group = Flows.api("5bf7590019a05c7d93120956", "owner", bob.id, "members", Flows.me(), "groupname", "周末爬山", "desc", "");
        String groupId = group.getAsJsonObject("groupinfo").get("_id").getAsString();
        bob.send(groupId, true, "TXT", Peer.obj("text", "大家好"), null);
        Flows.tab(app, 2);
        assertTrue(app.waitUntil(() -> app.findText("大家好") != null));
        app.tapText("大家好");
        assertTrue(app.waitUntil(() -> app.top() instanceof ChatActivity));
        app.waitFor(0.3);
        return groupId;
    }

    /** The messages (not receipts) that reached Bob's phone within a second, or the first that came later. */
    private List<JsonObject> bobGot() {
        app.waitFor(1);
        List<JsonObject> got = new ArrayList<>();
        app.waitUntil(() -> {
            for (JsonObject m : bob.fetch()) {
                if (!"CMD".equals(m.get("type").getAsString())) {
                    got.add(m);
                }
            }
            return !got.isEmpty();
        });
        return got;
    }

    @Test
    public void textReachesAGroup() {
        String groupId = groupChat();
        app.type("et_sendmessage", "周六见");
        app.tap("btn_send");
        app.waitFor(1);
        List<JsonObject> got = new ArrayList<>();
        app.waitUntil(() -> {
            got.addAll(bob.fetch());
            return got.size() >= 2;
        });
        // one read receipt for his message, then my text
        assertEquals(got.toString(), 2, got.size());
        assertEquals("is_group_did_read", got.get(0).getAsJsonObject("body").get("action").getAsString());
        JsonObject msg = got.get(1);
        assertEquals("GroupChat", msg.get("chatType").getAsString());
        assertEquals(groupId, msg.get("to").getAsString());
        assertEquals("周六见", msg.getAsJsonObject("body").get("text").getAsString());
    }

    @Test
    public void mentionAGroupMember() {
        groupChat();
        EditText input = (EditText) app.find("et_sendmessage", 1);
        input.append("@");
        app.settle();
        assertTrue(app.waitUntil(() -> app.top() instanceof AtFriendActivity));
        assertTrue(app.waitUntil(() -> app.findText("老周") != null));
        app.tapText("老周");
        assertTrue(app.top() instanceof ChatActivity);
        assertEquals("@老周 ", input.getText().toString());
        input.append("周六见");
        app.settle();
        app.tap("btn_send");
        List<JsonObject> got = bobGot();
        assertEquals(got.toString(), 1, got.size());
        assertEquals("@老周 周六见", got.get(0).getAsJsonObject("body").get("text").getAsString());
        assertTrue(got.get(0).getAsJsonObject("attrs").get(Constant.MESSAGE_AT_LIST).toString().contains(bob.id));
    }

    @Test
    public void holdToRecordSendsAVoiceMessage() {
        chatWithFriend();
        app.tap("img_voice");
        View speak = app.find("tv_press_to_speak", 1);
        // no microphone permission yet: the press only asks for it
        app.hold(speak, 0.2, 10);
        assertFalse(app.shows("recording_container"));
        grant(Manifest.permission.RECORD_AUDIO);
        app.waitFor(1.1);
        // slid up before letting go: the clip is thrown away
        app.hold(speak, 2.1, -50);
        assertTrue(bobGot().isEmpty());
        app.waitFor(1.1);

        int held = app.hold(speak, 2.1, 10);
        List<JsonObject> got = bobGot();
        assertEquals(got.toString(), 1, got.size());
        assertEquals("VOICE", got.get(0).get("type").getAsString());
        assertTrue(held >= 2);
        assertEquals(held, got.get(0).getAsJsonObject("body").get("length").getAsInt());
        assertEquals(2, rows());
    }

    /** The intent the app sent to a device (camera, file picker), the newest first. */
    private Intent outside(String action) {
        for (int i = app.outside.size() - 1; i >= 0; i--) {
            if (action.equals(app.outside.get(i).getAction())) {
                return app.outside.get(i);
            }
        }
        throw new AssertionError("no " + action + " sent; " + app.outside);
    }

    private static void writePicture(File file) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void photoFromTheCamera() throws IOException {
        ChatActivity chat = chatWithFriend();
        app.tap("img_more");
        app.tap("lea_camera");
        // the system asks for the camera; the user refuses
        Devices.deny(app);
        assertEquals("请打开拍照权限!", ShadowToast.getTextOfLatestToast());
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.tap("lea_camera");
        outside(MediaStore.ACTION_IMAGE_CAPTURE);
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        writePicture(shot);
        app.pick(shot);

        List<JsonObject> got = bobGot();
        assertEquals(got.toString(), 1, got.size());
        assertEquals("IMAGE", got.get(0).get("type").getAsString());
        assertTrue(got.get(0).getAsJsonObject("body").get("remoteUrl").getAsString().contains("/im/file/"));
        assertEquals(2, rows());
    }

    @Test
    public void picturesFromTheAlbum() throws IOException {
        ChatActivity chat = chatWithFriend();
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            writePicture(new File(dir, name));
            gallery.images.add(new String[]{new File(dir, name).getAbsolutePath(), "0"});
        }
        app.tap("img_more");
        app.tap("lea_album");
        Devices.deny(app);
        assertEquals("请打开SD卡权限!", ShadowToast.getTextOfLatestToast());
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.tap("lea_album");
        assertTrue(app.top() instanceof SelectPicActivity);
        // nothing ticked: nothing is sent
        app.tap("tv_send");
        assertTrue(bobGot().isEmpty());

        app.tap("img_more");
        app.tap("lea_album");
        app.tap("lea_select", 1);
        app.tap("lea_select", 3);
        app.tap("tv_send");
        assertTrue(app.top() instanceof ChatActivity);
        List<JsonObject> got = bobGot();
        assertEquals(got.toString(), 2, got.size());
        assertEquals("IMAGE", got.get(0).get("type").getAsString());
        assertEquals("IMAGE", got.get(1).get("type").getAsString());
    }

    @Test
    public void videoFromThePhone() throws IOException {
        ChatActivity chat = chatWithFriend();
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Movies/trip.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[20000]);
        }
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // the phone's media decoder: its size, length and the frame in the middle
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getAbsolutePath()), 65400L * 1000 / 2, frame);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getAbsolutePath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "65400");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getAbsolutePath()), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getAbsolutePath()), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY).videos.add(new String[]{video.getAbsolutePath(), "65400"});
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.tap("img_more");
        app.tap("lea_video");
        assertTrue(app.top() instanceof ImageGridActivity);
        app.tapText("01:05");
        assertTrue(app.top() instanceof ChatActivity);
        List<JsonObject> got = bobGot();
        assertEquals(got.toString(), 1, got.size());
        assertEquals("VIDEO", got.get(0).get("type").getAsString());
        assertEquals(65, got.get(0).getAsJsonObject("body").get("length").getAsInt());
    }

    @Test
    public void fileFromThePicker() throws IOException {
        ChatActivity chat = chatWithFriend();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("Download");
        dir.mkdirs();
        File empty = new File(dir, "empty.txt");
        empty.createNewFile();
        File plan = new File(dir, "计划.txt");
        try (FileOutputStream out = new FileOutputStream(plan)) {
            out.write("周六八点出发".getBytes("UTF-8"));
        }
        // an empty file and a file that is gone are refused
        app.tap("img_more");
        app.tap("lea_file");
        outside(Intent.ACTION_GET_CONTENT);
        app.pick(empty);
        assertEquals("文件长度不能为0", ShadowToast.getTextOfLatestToast());
        app.tap("img_more");
        app.tap("lea_file");
        outside(Intent.ACTION_GET_CONTENT);
        app.pick(new File(dir, "gone.txt"));
        assertEquals(chat.getString(R.string.File_does_not_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(bobGot().isEmpty());

        app.tap("img_more");
        app.tap("lea_file");
        outside(Intent.ACTION_GET_CONTENT);
        app.pick(plan);
        List<JsonObject> got = bobGot();
        assertEquals(got.toString(), 1, got.size());
        assertEquals("FILE", got.get(0).get("type").getAsString());
        assertEquals("计划.txt", got.get(0).getAsJsonObject("body").get("fileName").getAsString());
        assertTrue(app.waitUntil(() -> app.findText("计划.txt") != null));
    }

    @Test
    public void myLocation() {
        ChatActivity chat = chatWithFriend();
        app.tap("img_more");
        app.tap("lea_location");
        // the system asks for the location; the user refuses
        Devices.deny(app);
        assertEquals("请打开定位权限", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof ChatActivity);
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        app.tap("lea_location");
        assertTrue(app.waitUntil(() -> app.top() instanceof ChoiceLocationActivity));
        app.waitFor(1);
        RecyclerView places = (RecyclerView) app.find("rec_location", 1);
        assertTrue(app.waitUntil(() -> places.getAdapter().getItemCount() > 0));
        places.findViewHolderForAdapterPosition(0).itemView.performClick();
        app.settle();
        app.tap("textView_commit");
        assertTrue(app.top() instanceof ChatActivity);
        List<JsonObject> got = bobGot();
        assertEquals(got.toString(), 1, got.size());
        assertEquals("LOCATION", got.get(0).get("type").getAsString());
        JsonObject body = got.get(0).getAsJsonObject("body");
        assertEquals(30.657, body.get("lat").getAsDouble(), 0.01);
        assertFalse(body.get("address").getAsString().isEmpty());
    }

    @Test
    public void contactCard() {
        chatWithFriend();
        app.tap("img_more");
        app.tap("lea_card");
        assertTrue(app.top() instanceof ChoiceCardActivity);
        assertTrue(app.waitUntil(() -> app.findText("老周") != null));
        app.tapText("老周");
        assertNotNull(app.findText("确定发送该名片到聊天？"));
        app.tap("button1");
        assertTrue(app.top() instanceof ChatActivity);
        List<JsonObject> got = bobGot();
        assertEquals(got.toString(), 1, got.size());
        JsonObject card = got.get(0);
        assertEquals("名片", card.getAsJsonObject("body").get("text").getAsString());
        assertTrue(card.getAsJsonObject("attrs").get("is_card").getAsBoolean());
        assertTrue(card.getAsJsonObject("attrs").get("card").getAsString().contains(bob.id));
        assertTrue(app.waitUntil(() -> app.findText("个人名片") != null));
    }
}
