// Stand-in for the Hyphenate (Easemob) IM SDK, whose only served build cannot run on the JVM:
// command body (an action name; command messages are not kept in conversations).
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class EMCmdMessageBody extends EMMessageBody {
    private String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }

    @Override
    EMMessage.Type type() {
        return EMMessage.Type.CMD;
    }

    @Override
    void write(JSONObject o, boolean local) throws JSONException {
        o.put("action", action);
    }

    @Override
    void read(JSONObject o) {
        action = o.optString("action");
    }
}
