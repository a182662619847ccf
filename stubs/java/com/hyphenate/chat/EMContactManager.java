// Stand-in for the Hyphenate (Easemob) IM SDK, whose only served build cannot run on the JVM:
// the blacklist, kept per user at the relay (which then stops that user's messages) and mirrored
// here after login.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMContactManager {
    private final EMClient client;
    private final List<String> blackList = new CopyOnWriteArrayList<>();

    EMContactManager(EMClient client) {
        this.client = client;
    }

    void clear() {
        blackList.clear();
    }

    void loadBlackList() throws HyphenateException {
        set(client.call("blacklist", new JSONObject()));
    }

    private void set(JSONObject result) {
        JSONArray users = result.optJSONArray("users");
        List<String> list = new ArrayList<>();
        for (int i = 0; users != null && i < users.length(); i++) {
            list.add(users.optString(i));
        }
        blackList.clear();
        blackList.addAll(list);
    }

    public List<String> getBlackListUsernames() {
        return new ArrayList<>(blackList);
    }

    /** both: kept for the callers; the relay stops the user's messages either way. */
    public void addUserToBlackList(String username, boolean both) throws HyphenateException {
        change("blacklist/add", username);
    }

    public void removeUserFromBlackList(String username) throws HyphenateException {
        change("blacklist/remove", username);
    }

    private void change(String path, String username) throws HyphenateException {
        try {
            set(client.call(path, new JSONObject().put("user", username)));
        } catch (JSONException e) {
            throw new HyphenateException(1, e.toString());
        }
    }
}
