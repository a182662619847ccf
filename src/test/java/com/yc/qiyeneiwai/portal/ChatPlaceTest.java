package com.yc.qiyeneiwai.portal;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.yc.qiyeneiwai.Devices;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.ChoiceLocationActivity;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.activity.chat.SearchAllActivity;
import com.yc.qiyeneiwai.bean.db.Friends;

import org.litepal.crud.DataSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Picking a place (found through the place search) and send it in a chat opened from a portal link. */
@RunWith(RobolectricTestRunner.class)
public class ChatPlaceTest {

    @Before
    public void setUp() {
        Backend.get();
    }

    @Test
    public void aPlaceFoundBySearchIsSentToTheFriend() {
        // a friend from before; the login keeps the friend list on the phone (a chat sends only to those it holds)
        String phone = Flows.newPhone();
        String me = Flows.registerOverHttp(phone, "abc12345", null);
        String bobPhone = Flows.newPhone();
        String bob = Flows.registerOverHttp(bobPhone, "abc12345", "位置小李");
        Flows.api("5bf7590019a05c7d9312094d", "uid", bob, "friend_id", me, "verification", "", "comment", "");
        Flows.api("5bf758ded6ef0c72c8860019", "uid", me, "friend_id", bob);
        String token = Flows.imLoginOverHttp(bobPhone, "abc12345");
        AppDriver app = Flows.signedIn(phone, "abc12345");
        assertTrue(app.waitUntil(() -> !DataSupport.where("_ids = ? and uid = ?", bob, me).find(Friends.class).isEmpty()));
        Flows.tab(app, 3);
        PortalTabsTest.click(app, (WebView) app.find("web_main", 1),
                PortalTabsTest.param("{\"type\":\"chat\",\"uid\":\"" + bob + "\"}"));
        assertTrue(app.top() instanceof ChatActivity);
        app.waitFor(0.3);
        app.tap("img_more");
        app.tap("lea_location");
        Devices.grant(app);
        assertTrue(app.top() instanceof ChoiceLocationActivity);
        RecyclerView list = (RecyclerView) app.find("rec_location", 1);
        assertTrue(app.waitUntil(() -> list.getAdapter().getItemCount() > 0));

        app.tap("query");
        assertTrue(app.screen(), app.top() instanceof SearchAllActivity);
        app.type("edite_search", "科技馆");
        // the keyboard's search key
        app.search("edite_search");
        assertTrue(app.waitUntil(() -> app.shows("tv_location_name") && app.text("tv_location_name").contains("科技馆")));
        Devices.tapRow(app, "tv_location_name", 1);
        assertTrue(app.top() instanceof ChoiceLocationActivity);
        assertTrue(app.waitUntil(() -> app.text("tv_location_name").contains("科技馆")));
        app.tap("textView_commit");
        assertTrue(app.top() instanceof ChatActivity);

        List<JsonObject> got = Flows.imAwait(app, token);
        assertFalse(got.isEmpty());
        JsonObject msg = got.get(got.size() - 1);
        assertEquals("LOCATION", msg.get("type").getAsString());
        assertEquals("四川科技馆", msg.getAsJsonObject("body").get("address").getAsString());
        assertEquals(30.6612, msg.getAsJsonObject("body").get("lat").getAsDouble(), 1e-4);
    }
}
