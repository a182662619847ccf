package com.yc.qiyeneiwai.company;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.plugin.base.stub.WXEntryActivity;
import com.yc.qiyeneiwai.PhoneBook;
import com.yc.qiyeneiwai.Gallery;
import com.yc.qiyeneiwai.Devices;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inviting employees by WeChat, SMS, the company's QR card and the phone's contacts. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Before
    public void setUp() {
        Backend.get();
    }

    @Test
    public void inviteByWeChatAndSmsAndShowAndSaveTheCompanyCard() {
        Org org = Org.owner("老板");
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        AppDriver app = Flows.signedIn(org.phone, Org.PWD);
        Org.openChart(app);
        app.tap("add"); // 添加成员
        assertTrue(app.top() instanceof AddEmployeeActivity);
        String link = "https://invite.example/join?uid=" + org.uid + "&cid=" + org.cid;

        app.tap("lay_weixin"); // to a WeChat chat
        WXMediaMessage toWeChat = WXEntryActivity.shared.get(WXEntryActivity.shared.size() - 1).message;
        assertEquals(link, ((WXWebpageObject) toWeChat.mediaObject).webpageUrl);
        assertEquals("老板邀请你加入" + org.name, toWeChat.description);

        app.tap("lay_duanxin");
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(app.top()).getLastRequestedPermission().requestedPermissions[0]);
        Devices.grant(app);
        Intent sms = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals("老板邀请你加入" + org.name + link, sms.getStringExtra("sms_body"));

        app.tap("lay_saoyisao"); // the company's QR card
        assertTrue(app.top() instanceof CardActivity);
        assertEquals(org.name, app.text("textView_name"));
        assertNotNull(((BitmapDrawable) ((ImageView) app.find("imageView_code", 1)).getDrawable()).getBitmap());
        app.tap("btn_next"); // 保存图片
        Devices.grant(app);
        // the card's picture went into the gallery (the toast that follows needs the JVM to open
        // java.io to Robolectric: --add-opens java.base/java.io=ALL-UNNAMED)
        assertEquals(1, gallery.images.size());
        assertNotNull(android.graphics.BitmapFactory.decodeFile(gallery.images.get(0)[0]));

        app.tap("phone_contact"); // invite by SMS from the card (sending SMS was allowed above)
        assertEquals("老板邀请你加入" + org.name + "https://invite.example/card?uid=" + org.uid + "&cid=" + org.cid,
                app.outside.get(app.outside.size() - 1).getStringExtra("sms_body"));
    }

    @Test
    public void addColleaguesFromThePhonesContacts() {
        Org org = Org.owner("老板");
        String li = Org.person("小李");
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        PhoneBook.add("小李", li);
        PhoneBook.add("张三", Flows.newPhone()); // not using the app
        AppDriver app = Flows.signedIn(org.phone, Org.PWD);
        Org.openChart(app);
        app.tap("add");
        app.tap("lay_txl"); // 从手机通讯录添加
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(app.top()).getLastRequestedPermission().requestedPermissions[0]);
        Devices.grant(app);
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
