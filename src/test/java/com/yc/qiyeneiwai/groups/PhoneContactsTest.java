package com.yc.qiyeneiwai.groups;

import android.Manifest;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.yc.qiyeneiwai.PhoneBook;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.SendUserCardActivity;
import com.yc.qiyeneiwai.activity.UserInfoDetailActivity;
import com.yc.qiyeneiwai.common.ContactActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 手机联系人: which people of the phone's address book use the app; invite the others by
 * SMS, open the profile of those who are not friends yet.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest {
    @Before
    public void setUp() {
        Backend.get();
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void seeWhoUsesTheAppInviteOneAndOpenAnother() {
        String phone = Flows.newPhone();
        String me = Flows.registerOverHttp(phone, OtherUser.PWD, "阿明");
        Flows.api("5c0e01584da53e173c2a580a", "uid", me, "company_name", "畅修科技" + phone.substring(7));
        OtherUser b = OtherUser.friend("小红", me), w = OtherUser.stranger("老王");
        String zhang = Flows.newPhone();
        PhoneBook.add("张三", zhang);
        PhoneBook.add("老王", w.phone.substring(0, 3) + "-" + w.phone.substring(3, 7) + "-" + w.phone.substring(7));
        PhoneBook.add("小红", b.phone.substring(0, 3) + " " + b.phone.substring(3));
        PhoneBook.add("话费提醒", "10658888");

        AppDriver app = Flows.signedIn(phone, OtherUser.PWD);
        Flows.tab(app, 2);
        app.tap("tv_address_list");
        app.tap("lea_phone_contact");
        assertTrue(app.top() instanceof MainActivity);                // the permissions are asked for
        shadowOf(app.top()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_PHONE_STATE);
        app.tap("lea_phone_contact");
        assertTrue(app.top() instanceof ContactActivity);
        assertTrue(app.waitUntil(() -> app.findText("小红") != null));
        // A–Z: 老王 (a user, not a friend), 小红 (a friend), 张三 (no account); the service number left out
        assertEquals("老王", app.text("contact_name"));
        assertEquals("姓名：老王", app.text("app_name"));
        assertEquals("添加", ((TextView) app.find("wel_state", 1)).getText().toString());
        assertEquals("已添加", ((TextView) app.find("wel_state", 2)).getText().toString());
        RecyclerView list = (RecyclerView) app.find("contacts", 1);
        assertEquals(3, list.getAdapter().getItemCount());
        list.scrollToPosition(2);                                    // a finger scrolls down
        app.settle();
        TextView last = app.findText("张三");
        View row = (View) last.getParent().getParent();
        TextView state = row.findViewById(com.yc.qiyeneiwai.R.id.wel_state);
        assertEquals("添加", state.getText().toString());
        assertNull(app.findText("话费提醒"));

        // 张三 has no account: an SMS invitation
        state.performClick();
        app.settle();
        assertTrue(app.top() instanceof SendUserCardActivity);
        assertEquals("张三", app.text("et_beizhu"));
        app.tap("lea_clear");
        app.tap("tv_invite");
        assertTrue(ShadowToast.showedToast("验证信息或备注名不能为空"));
        app.type("et_post_info", "我是阿明");
        app.tap("tv_invite");
        assertTrue(ShadowToast.showedToast("邀请成功"));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(zhang, sms.getDestinationAddress());
        assertEquals("阿明邀请你加入畅修科技" + phone.substring(7) + "http://invite.example/", sms.getText());
        app.back();

        // 老王 uses the app: his profile, to add him
        list.scrollToPosition(0);
        app.settle();
        app.tap("wel_state", 1);
        assertTrue(app.waitUntil(() -> app.top() instanceof UserInfoDetailActivity && OtherUser.says(app, "tv_nickname", "老王")));
        assertEquals("添加到通讯录", app.text("tv_add_adlist"));
    }
}
