package com.yc.qiyeneiwai.chat;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.bean.db.Friends;
import com.yc.qiyeneiwai.config.Constant;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * The other side of a chat: a friend registered over the back end's HTTP API who chats through
 * the relay from his own phone. Also the steps that open a chat with him the way a user does:
 * 消息 tab and the conversation row.
 */
final class Peer {
    static final String PWD = "abc12345";
    final String phone;
    final String id;
    final String nickname;
    final String token;

    private Peer(String phone, String id, String nickname, String token) {
        this.phone = phone;
        this.id = id;
        this.nickname = nickname;
        this.token = token;
    }

    /**
     * A new user, friend of the signed-in user of the app: the user asked (over HTTP), he accepted on
     * his phone, which tells the app (AGREE_FRIEND) as the app's own acceptance does.
     */
    static Peer friendOf(String nickname) {
        Peer peer = friendOf(nickname, Flows.me());
        peer.send(Flows.me(), false, "CMD", obj("action", Constant.AGREE_FRIEND), obj("uid", peer.id));
        return peer;
    }

    /** A new user, friend of user "of" since before (request and acceptance over HTTP). */
    static Peer friendOf(String nickname, String of) {
        String phone = Flows.newPhone();
        String id = Flows.registerOverHttp(phone, PWD, nickname);
        Flows.api("5bf7590019a05c7d9312094d", "uid", of, "friend_id", id, "verification", "", "comment", "");
        Flows.api("5bf758ded6ef0c72c8860019", "uid", id, "friend_id", of);
        return new Peer(phone, id, nickname, Flows.imLoginOverHttp(phone, PWD));
    }

    /**
     * A new process knows no file roots yet: the support FileProvider keeps the roots it read in a
     * static cache, which would still hold the folders of an earlier test of this JVM.
     */
    static void freshFileRoots() {
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user leaves the app: every screen is closed, so nothing of this test (screens still
     * listening to the IM client, a JVM singleton) lives on into the next test.
     */
    static void closeApp(AppDriver app) {
        for (int i = 0; i < 50 && app != null && !app.closed(); i++) {
            app.top().finish();
            app.settle();
        }
    }

    /** Sends from this user's phone; returns the message id. */
    String send(String to, boolean group, String type, JsonObject body, JsonObject attrs) {
        return Flows.imSend(token, to, group, type, body, attrs);
    }

    String text(String to, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        return send(to, false, "TXT", body, null);
    }

    /** What reached this user's phone since the last fetch: the msg items. */
    List<JsonObject> fetch() {
        return Flows.imInbox(token);
    }

    /** Waits (as the app's clock runs) until this user's phone got a message; returns all it got. */
    List<JsonObject> await(AppDriver app) {
        return Flows.imAwait(app, token);
    }

    /** Waits until this user's phone got the text message with these words; returns it. */
    JsonObject awaitText(AppDriver app, String words) {
        JsonObject[] found = new JsonObject[1];
        app.waitUntil(() -> {
            for (JsonObject m : fetch()) {
                if (m.has("body") && m.getAsJsonObject("body").has("text")
                        && m.getAsJsonObject("body").get("text").getAsString().contains(words)) {
                    found[0] = m;
                }
            }
            return found[0] != null;
        });
        if (found[0] == null) {
            throw new AssertionError("no message '" + words + "' reached " + nickname);
        }
        return found[0];
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    /**
     * From MainActivity, once the app holds him as a friend: 消息 tab and the row of the chat with this
     * user, once his messages have arrived. Ends on ChatActivity.
     */
    ChatActivity openChat(AppDriver app) {
        Flows.tab(app, 2);
        app.waitUntil(() -> !DataSupport.where("_ids = ? and uid = ?", id, Flows.me()).find(Friends.class).isEmpty());
        if (!app.waitUntil(() -> app.findText(nickname) != null)) {
            throw new AssertionError("no recent chat with " + nickname + "\n" + app.screen());
        }
        app.tapText(nickname);
        if (!app.waitUntil(() -> app.top() instanceof ChatActivity)) {
            throw new AssertionError(app.screen());
        }
        app.waitFor(0.3);
        return (ChatActivity) app.top();
    }

    /** A finger on the lowest (newest) visible text with the words, e.g. a bubble of the chat. */
    static void tapLastText(AppDriver app, String words) {
        List<TextView> all = app.findTexts(words);
        if (all.isEmpty()) {
            throw new AssertionError("no text '" + words + "' on\n" + app.screen());
        }
        app.tapView(all.get(all.size() - 1));
    }

}
