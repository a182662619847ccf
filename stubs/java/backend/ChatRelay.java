// The IM relay of the back-end stand-in: it stands in for the Hyphenate (Easemob) IM server that
// the app's com.hyphenate stand-in client talks to. All calls are POSTs of a JSON object to
// /im/<path>; every reply is a JSON object with "code" 0, or a non-zero "code" and "error".
// Except for login, each call carries the "token" that login returned.
//
//   login            {user, password}             -> {token}   (password: the IM password the back end handed out)
//   logout           {}
//   nick             {nick}
//   send             {msg}                        message JSON: {id?, to, chatType: Chat|GroupChat, type: TXT|IMAGE|
//                                                 VIDEO|LOCATION|VOICE|FILE|CMD, time?, attrs: {..}, body: {..}};
//                                                 body: text | action | address, lat, lng | fileName, remoteUrl,
//                                                 secret, fileSize (+ width, height, thumbUrl | length | length, thumbUrl)
//   fetch            {}                           -> {items: [...]} and empties the queue; an item is
//                                                 {kind: msg, msg} | {kind: read|delivered, msgId, from} |
//                                                 {kind: group, event: destroyed|removed|exited|announcement, groupId,
//                                                 groupName, member, announcement}
//   ack              {to, msgId}                  read receipt for the sender "to"
//   upload           {name, data (base64)}        -> {url, secret}; GET /im/file/<id> returns the bytes
//   blacklist, blacklist/add, blacklist/remove {user} -> {users}
//   group/info       {groupId}                    -> {owner, members, name, announcement, blocked}
//   group/rename     {groupId, name}   group/announce {groupId, announcement}   group/destroy {groupId}   group/leave {groupId}
//   group/remove     {groupId, user}   group/block {groupId}   group/unblock {groupId}
//   notice           {to, approval}               no token: the back end's own account "system" sends the user a
//                                                 system notice (text = approval.name, attr approval = the object)
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ChatRelay implements HttpHandler {
    private static final String JSON = "application/json; charset=utf-8";
    private final Store store;
    /**
     * Login tokens, message queues, the IM-side group state and uploaded files exist only in these
     * in-memory maps, so they are all lost when the process exits, unlike a real IM server, which
     * keeps offline messages, groups and files across restarts.
     */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, List<JsonObject>> queues = new HashMap<>();
    private final Map<String, Set<String>> blackLists = new HashMap<>();
    /** user -> groups whose messages the user blocked */
    private final Map<String, Set<String>> blockedGroups = new HashMap<>();
    /** group -> users who left or were removed through the IM while the store still lists them */
    private final Map<String, Set<String>> gone = new HashMap<>();
    private final Set<String> destroyed = new HashSet<>();
    /**
     * group -> members and owner the IM group holds. The back end puts people in (create, invite,
     * join); taking them out is the app's own IM call (remove, leave, destroy), made after the back
     * end has already dropped them, so the IM keeps them until then.
     */
    private final Map<String, Set<String>> held = new HashMap<>();
    private final Map<String, String> owners = new HashMap<>();
    private final Map<String, String> groupNames = new HashMap<>();
    private final Map<String, String> announcements = new HashMap<>();
    private final Map<String, String> nicknames = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    private ChatRelay(Store store) {
        this.store = store;
    }

    public static void register(HttpServer server, Store store) {
        server.createContext("/im/", new ChatRelay(store));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/im/".length());
            if (path.startsWith("file/")) {
                byte[] bytes;
                synchronized (this) {
                    bytes = files.get(path.substring("file/".length()));
                }
                reply(exchange, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes, "application/octet-stream");
                return;
            }
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JsonObject in = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            JsonObject out;
            synchronized (this) {
                out = answer(path, in, exchange.getRequestHeaders().getFirst("Host"));
            }
            reply(exchange, 200, out.toString().getBytes(StandardCharsets.UTF_8), JSON);
        } catch (RuntimeException e) {
            reply(exchange, 200, error(1, e.toString()).toString().getBytes(StandardCharsets.UTF_8), JSON);
        }
    }

    private JsonObject answer(String path, JsonObject in, String host) {
        if (path.equals("login")) {
            String user = str(in, "user");
            String password = store.imPassword(user);
            if (password == null || !password.equals(str(in, "password"))) {
                return error(202, "用户名或密码错误");
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, user);
            JsonObject out = ok();
            out.addProperty("token", token);
            return out;
        }
        if (path.equals("notice")) {
            JsonObject approval = in.getAsJsonObject("approval");
            JsonObject msg = new JsonObject();
            msg.addProperty("to", str(in, "to"));
            msg.addProperty("chatType", "Chat");
            msg.addProperty("type", "TXT");
            JsonObject body = new JsonObject();
            body.addProperty("text", str(approval, "name"));
            msg.add("body", body);
            JsonObject attrs = new JsonObject();
            attrs.add("approval", approval);
            msg.add("attrs", attrs);
            return send("system", msg);
        }
        String me = tokens.get(str(in, "token"));
        if (me == null) {
            return error(201, "未登录");
        }
        String groupId = str(in, "groupId");
        String user = str(in, "user");
        switch (path) {
            case "logout":
                tokens.remove(str(in, "token"));
                return ok();
            case "nick":
                nicknames.put(me, str(in, "nick"));
                return ok();
            case "send":
                return send(me, in.getAsJsonObject("msg"));
            case "fetch": {
                List<JsonObject> items = queues.remove(me);
                JsonArray array = new JsonArray();
                for (JsonObject item : items == null ? new ArrayList<JsonObject>() : items) {
                    array.add(item);
                    JsonObject msg = item.getAsJsonObject("msg");
                    if (msg != null && "Chat".equals(str(msg, "chatType"))) {
                        queue(str(msg, "from"), receipt("delivered", str(msg, "id"), me));
                    }
                }
                JsonObject out = ok();
                out.add("items", array);
                return out;
            }
            case "ack":
                queue(str(in, "to"), receipt("read", str(in, "msgId"), me));
                return ok();
            case "upload": {
                String name = str(in, "name");
                String id = UUID.randomUUID().toString().replace("-", "")
                        + (name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
                files.put(id, Base64.getDecoder().decode(str(in, "data")));
                JsonObject out = ok();
                out.addProperty("url", "http://" + host + "/im/file/" + id);
                out.addProperty("secret", UUID.randomUUID().toString());
                return out;
            }
            case "blacklist/add":
                set(blackLists, me).add(user);
                return blackList(me);
            case "blacklist/remove":
                set(blackLists, me).remove(user);
                return blackList(me);
            case "blacklist":
                return blackList(me);
            default:
                return group(path, me, groupId, user, in);
        }
    }

    private JsonObject group(String path, String me, String groupId, String user, JsonObject in) {
        List<String> members = members(groupId);
        if (members.isEmpty()) {
            return error(600, "群组不存在");
        }
        String owner = owner(groupId);
        boolean isOwner = me.equals(owner);
        if (!path.equals("group/info") && !members.contains(me)) {
            return error(602, "你不在该群组中");
        }
        switch (path) {
            case "group/info": {
                JsonObject out = ok();
                out.addProperty("owner", owner);
                JsonArray array = new JsonArray();
                for (String member : members) {
                    array.add(member);
                }
                out.add("members", array);
                out.addProperty("name", groupNames.getOrDefault(groupId, ""));
                out.addProperty("announcement", announcements.getOrDefault(groupId, ""));
                out.addProperty("blocked", set(blockedGroups, me).contains(groupId));
                return out;
            }
            case "group/rename":
                groupNames.put(groupId, str(in, "name"));
                return ok();
            case "group/announce":
                if (!isOwner) {
                    return error(603, "只有群主可以修改群公告");
                }
                announcements.put(groupId, str(in, "announcement"));
                groupEvent(members, null, "announcement", groupId, null);
                return ok();
            case "group/destroy":
                if (!isOwner) {
                    return error(603, "只有群主可以解散群组");
                }
                destroyed.add(groupId);
                groupEvent(members, me, "destroyed", groupId, null);
                return ok();
            case "group/leave":
                set(gone, groupId).add(me);
                members.remove(me);
                groupEvent(members, null, "exited", groupId, me);
                return ok();
            case "group/remove":
                if (!isOwner) {
                    return error(603, "只有群主可以移除成员");
                }
                if (!members.contains(user)) {
                    return error(602, "该用户不在群组中");
                }
                set(gone, groupId).add(user);
                members.remove(user);
                groupEvent(Collections.singletonList(user), null, "removed", groupId, user);
                groupEvent(members, null, "exited", groupId, user);
                return ok();
            case "group/block":
                set(blockedGroups, me).add(groupId);
                return ok();
            case "group/unblock":
                set(blockedGroups, me).remove(groupId);
                return ok();
            default:
                return error(404, "unknown call " + path);
        }
    }

    /** One-to-one: to the peer unless the peer blacklisted the sender. Group: to every other member. */
    private JsonObject send(String me, JsonObject msg) {
        if (msg == null) {
            return error(500, "no msg");
        }
        msg.addProperty("from", me);
        if (!msg.has("id")) {
            msg.addProperty("id", UUID.randomUUID().toString());
        }
        if (!msg.has("time")) {
            msg.addProperty("time", System.currentTimeMillis());
        }
        String to = str(msg, "to");
        JsonObject item = new JsonObject();
        item.addProperty("kind", "msg");
        item.add("msg", msg);
        if (msg.has("chatType") && !"Chat".equals(str(msg, "chatType"))) {
            List<String> members = members(to);
            if (!members.contains(me)) {
                return error(602, "你不在该群组中");
            }
            for (String member : members) {
                if (!member.equals(me) && !set(blackLists, member).contains(me)
                        && !set(blockedGroups, member).contains(to)) {
                    queue(member, item);
                }
            }
        } else {
            if (to == null) {
                return error(500, "no recipient");
            }
            if (set(blackLists, to).contains(me)) {
                return error(210, "对方已将你加入黑名单");
            }
            queue(to, item);
        }
        JsonObject out = ok();
        out.addProperty("id", str(msg, "id"));
        return out;
    }

    /** Those the IM group holds: the store's members (and those it dropped since), less those who left or were removed here; none once destroyed. */
    private List<String> members(String groupId) {
        if (groupId == null || destroyed.contains(groupId)) {
            return new ArrayList<String>();
        }
        List<String> members = store.groupMembers(groupId);
        Set<String> in = set(held, groupId);
        Set<String> left = gone.get(groupId);
        if (left != null) {
            in.removeAll(left);
            left.retainAll(members);
            members.removeAll(left);
        }
        in.addAll(members);
        return new ArrayList<>(in);
    }

    private String owner(String groupId) {
        String owner = store.groupOwner(groupId);
        if (owner != null) {
            owners.put(groupId, owner);
        }
        return owners.get(groupId);
    }

    private void groupEvent(List<String> to, String except, String event, String groupId, String member) {
        JsonObject item = new JsonObject();
        item.addProperty("kind", "group");
        item.addProperty("event", event);
        item.addProperty("groupId", groupId);
        item.addProperty("groupName", groupNames.getOrDefault(groupId, ""));
        item.addProperty("member", member == null ? "" : member);
        item.addProperty("announcement", announcements.getOrDefault(groupId, ""));
        for (String user : to) {
            if (!user.equals(except)) {
                queue(user, item);
            }
        }
    }

    private JsonObject receipt(String kind, String msgId, String from) {
        JsonObject item = new JsonObject();
        item.addProperty("kind", kind);
        item.addProperty("msgId", msgId);
        item.addProperty("from", from);
        return item;
    }

    private JsonObject blackList(String me) {
        JsonArray array = new JsonArray();
        for (String user : set(blackLists, me)) {
            array.add(user);
        }
        JsonObject out = ok();
        out.add("users", array);
        return out;
    }

    private void queue(String user, JsonObject item) {
        if (user != null) {
            queues.computeIfAbsent(user, k -> new ArrayList<>()).add(item);
        }
    }

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject ok() {
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        return out;
    }

    private static JsonObject error(int code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("error", message);
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.close();
        }
    }
}
