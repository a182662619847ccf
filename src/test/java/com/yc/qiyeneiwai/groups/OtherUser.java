package com.yc.qiyeneiwai.groups;

import android.view.View;

import com.google.gson.JsonObject;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.group.GroupListInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Other users for the contacts and group tests: registered over the back end's HTTP API, with
 * their own chat login on the relay, and the finger steps that find a row by its words.
 */
final class OtherUser {
    static final String PWD = "abc12345";
    final String phone;
    final String id;
    final String nickname;
    final String token;

    private OtherUser(String phone, String id, String nickname, String token) {
        this.phone = phone;
        this.id = id;
        this.nickname = nickname;
        this.token = token;
    }

    /** A new user (not a friend of anyone). */
    static OtherUser stranger(String nickname) {
        String phone = Flows.newPhone();
        String id = Flows.registerOverHttp(phone, PWD, nickname);
        return new OtherUser(phone, id, nickname, Flows.imLoginOverHttp(phone, PWD));
    }

    /** A new user who asked user "to" for friendship, with this greeting. */
    static OtherUser asking(String nickname, String verification, String to) {
        OtherUser u = stranger(nickname);
        Flows.api("5bf7590019a05c7d9312094d", "uid", u.id, "friend_id", to, "verification", verification, "comment", "");
        return u;
    }

    /** A new user, friend of user "of" (request and acceptance over HTTP). */
    static OtherUser friend(String nickname, String of) {
        OtherUser u = asking(nickname, "", of);
        Flows.api("5bf758ded6ef0c72c8860019", "uid", of, "friend_id", u.id);
        return u;
    }

    /** A new user, friend of the signed-in user. */
    static OtherUser friend(String nickname) {
        return friend(nickname, Flows.me());
    }

    /** A group this user makes on his phone with these members; returns its id. */
    String makeGroup(String name, String... members) {
        List<String> kv = new ArrayList<>();
        kv.add("groupname");
        kv.add(name);
        kv.add("desc");
        kv.add("");
        kv.add("owner");
        kv.add(id);
        for (String m : members) {
            kv.add("members");
            kv.add(m);
        }
        JsonObject r = Flows.api("5bf7590019a05c7d93120956", kv.toArray(new String[0]));
        return r.getAsJsonObject("groupinfo").get("group_id").getAsString();
    }

    /** A user signed in through the app with nickname "阿明", registered first if the phone is new. */
    static AppDriver signIn(String phone) {
        if (!Flows.registered(phone)) {
            Flows.registerOverHttp(phone, PWD, "阿明");
        }
        return Flows.signedIn(phone, PWD);
    }

    /** 消息 → 通讯录 → 我的群组. */
    static void myGroups(AppDriver app) {
        Flows.tab(app, 2);
        app.tap("tv_address_list");
        app.tap("lea_grouplist");
        app.waitFor(0.5);
        if (!(app.top() instanceof GroupListInfoActivity)) {
            throw new AssertionError("not 我的群组:\n" + app.screen());
        }
    }

    /** Sends a text from this user's phone to a user or (group) a group. */
    void say(String to, boolean group, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        Flows.imSend(token, to, group, "TXT", body, null);
    }

    /** The messages that reached this user's phone since the last look. */
    List<JsonObject> inbox() {
        return Flows.imInbox(token);
    }

    /** Whether the view with this id name is on screen showing exactly the text. */
    static boolean says(AppDriver app, String id, String text) {
        return app.shows(id) && text.equals(app.text(id));
    }

    /** A long press on the row that shows the words. */
    static void pressText(AppDriver app, String words) {
        View v = app.findText(words);
        if (v == null) {
            throw new AssertionError("no text '" + words + "' on\n" + app.screen());
        }
        app.hold(v, 1, 0);
    }
}
