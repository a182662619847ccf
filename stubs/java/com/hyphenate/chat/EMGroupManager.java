// Stand-in for the Hyphenate (Easemob) IM SDK, whose only served build cannot run on the JVM:
// group calls to the relay (which answers from the back-end store's groups) and the group events
// the relay hands out, passed to the listeners on the main thread. The calls block; the app makes
// them on worker threads.
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
    private final EMClient client;
    private final Map<String, EMGroup> groups = new ConcurrentHashMap<>();
    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    void clear() {
        groups.clear();
    }

    private JSONObject groupCall(String path, String groupId, String user, String name) throws HyphenateException {
        try {
            return client.call(path, new JSONObject().put("groupId", groupId).put("user", user).put("name", name));
        } catch (JSONException e) {
            throw new HyphenateException(1, e.toString());
        }
    }

    /** The group as last fetched from the server, or null. */
    public EMGroup getGroup(String groupId) {
        return groupId == null ? null : groups.get(groupId);
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        JSONObject info = groupCall("group/info", groupId, null, null);
        EMGroup group = new EMGroup(groupId, info.optString("owner", null), info.optBoolean("blocked"));
        groups.put(groupId, group);
        return group;
    }

    public String fetchGroupAnnouncement(String groupId) throws HyphenateException {
        return groupCall("group/info", groupId, null, null).optString("announcement");
    }

    public void changeGroupName(String groupId, String groupName) throws HyphenateException {
        groupCall("group/rename", groupId, null, groupName);
    }

    public void destroyGroup(String groupId) throws HyphenateException {
        groupCall("group/destroy", groupId, null, null);
        dropGroup(groupId);
    }

    public void leaveGroup(String groupId) throws HyphenateException {
        groupCall("group/leave", groupId, null, null);
        dropGroup(groupId);
    }

    public void removeUserFromGroup(String groupId, String username) throws HyphenateException {
        groupCall("group/remove", groupId, username, null);
    }

    public void blockGroupMessage(String groupId) throws HyphenateException {
        groupCall("group/block", groupId, null, null);
        EMGroup group = groups.get(groupId);
        if (group != null) {
            group.msgBlocked = true;
        }
    }

    public void unblockGroupMessage(String groupId) throws HyphenateException {
        groupCall("group/unblock", groupId, null, null);
        EMGroup group = groups.get(groupId);
        if (group != null) {
            group.msgBlocked = false;
        }
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        listeners.remove(listener);
    }

    private void dropGroup(String groupId) {
        groups.remove(groupId);
        if (client.options.deleteMessagesAsExitGroup) {
            client.chatManager().deleteConversation(groupId, true);
        }
    }

    /** A group event from the relay: "destroyed", "removed" (this user), "exited" (a member), "announcement". */
    void onEvent(JSONObject item) {
        final String event = item.optString("event");
        final String groupId = item.optString("groupId");
        final String groupName = item.optString("groupName");
        final String member = item.optString("member");
        final String announcement = item.optString("announcement");
        if ("destroyed".equals(event) || "removed".equals(event)) {
            dropGroup(groupId);
        }
        // Group listeners run on the main thread here, unlike the SDK, which calls them off the UI
        // thread. The local group entry is already dropped before they run.
        client.runOnMain(new Runnable() {
            @Override
            public void run() {
                for (EMGroupChangeListener listener : listeners) {
                    switch (event) {
                        case "destroyed":
                            listener.onGroupDestroyed(groupId, groupName);
                            break;
                        case "removed":
                            listener.onUserRemoved(groupId, groupName);
                            break;
                        case "exited":
                            listener.onMemberExited(groupId, member);
                            break;
                        case "announcement":
                            listener.onAnnouncementChanged(groupId, announcement);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }
}
