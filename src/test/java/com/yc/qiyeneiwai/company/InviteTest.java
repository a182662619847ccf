package com.yc.qiyeneiwai.company;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.CardActivity;
import com.yc.qiyeneiwai.activity.company.AddEmployeeActivity;
import com.yc.qiyeneiwai.activity.company.SelectContactActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D9, J37, J38: invite employees by WeChat, SMS, the company's QR card and the phone's contacts. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /** The phone's address book: a name and a mobile number per row. */
    public static class Contacts extends ContentProvider {
        static final java.util.List<String[]> ROWS = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Data._ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER});
            String key = args == null ? "" : args[0].replace("%", "");
            for (int i = 0; i < ROWS.size(); i++) {
                if (ROWS.get(i)[0].contains(key)) {
                    c.addRow(new Object[]{i + 1, ROWS.get(i)[0], ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, ROWS.get(i)[1]});
                }
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's picture gallery: keeps what the app saves into it. */
    public static class Gallery extends ContentProvider {
        static final java.util.List<java.io.File> SAVED = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            SAVED.add(new java.io.File(getContext().getCacheDir(), "gallery" + SAVED.size() + ".jpg"));
            return android.content.ContentUris.withAppendedId(uri, SAVED.size());
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(SAVED.get((int) android.content.ContentUris.parseId(uri) - 1),
                    android.os.ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }
    }

    @Before
    public void setUp() {
        Backend.get();
    }

    @Test
    public void inviteByWeChatAndSmsAndShowAndSaveTheCompanyCard() {
        Org org = Org.owner("老板");
        Gallery.SAVED.clear();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        AppDriver app = Flows.signedIn(org.phone, Org.PWD);
        Org.openChart(app);
        app.tap("add"); // 添加成员
        assertTrue(app.top() instanceof AddEmployeeActivity);
        String link = "https://invite.example/join?uid=" + org.uid + "&cid=" + org.cid;

        app.tap("lay_weixin");
        assertEquals("你还未安装微信", Org.toast()); // no WeChat on this phone

        app.tap("lay_duanxin");
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(app.top()).getLastRequestedPermission().requestedPermissions[0]);
        Org.grant(app);
        Intent sms = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals("老板邀请你加入" + org.name + link, sms.getStringExtra("sms_body"));

        app.tap("lay_saoyisao"); // the company's QR card
        assertTrue(app.top() instanceof CardActivity);
        assertEquals(org.name, app.text("textView_name"));
        assertNotNull(((BitmapDrawable) ((ImageView) app.find("imageView_code", 1)).getDrawable()).getBitmap());
        app.tap("btn_next"); // 保存图片
        Org.grant(app);
        // the card's picture went into the gallery (the toast that follows needs the JVM to open
        // java.io to Robolectric: --add-opens java.base/java.io=ALL-UNNAMED)
        assertEquals(1, Gallery.SAVED.size());
        assertNotNull(android.graphics.BitmapFactory.decodeFile(Gallery.SAVED.get(0).getPath()));

        app.tap("phone_contact"); // invite by SMS from the card (sending SMS was allowed above)
        assertEquals("老板邀请你加入" + org.name + "https://invite.example/card?uid=" + org.uid + "&cid=" + org.cid,
                app.outside.get(app.outside.size() - 1).getStringExtra("sms_body"));
    }

    @Test
    public void addColleaguesFromThePhonesContacts() {
        Org org = Org.owner("老板");
        String li = Org.person("小李");
        Contacts.ROWS.clear();
        Contacts.ROWS.add(new String[]{"小李", li});
        Contacts.ROWS.add(new String[]{"张三", Flows.newPhone()}); // not using the app
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AppDriver app = Flows.signedIn(org.phone, Org.PWD);
        Org.openChart(app);
        app.tap("add");
        app.tap("lay_txl"); // 从手机通讯录添加
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(app.top()).getLastRequestedPermission().requestedPermissions[0]);
        Org.grant(app);
        assertTrue(app.top() instanceof SelectContactActivity);
        assertTrue(app.waitUntil(() -> app.shows("contact_name")));
        assertEquals("小李", app.text("contact_name"));
        assertEquals(1, ((android.support.v7.widget.RecyclerView) app.find("contacts", 1)).getAdapter().getItemCount());
        Org.tapRow(app, "lea_select_contact", "小李");
        app.waitFor(0.6);
        app.tap("btn_next");
        assertTrue(app.waitUntil(() -> app.top() instanceof AddEmployeeActivity));
        assertEquals("添加成功", Org.toast());
        assertNotNull(Org.member(org.root, "小李"));
    }
}
