// Stand-in for the Hyphenate (Easemob) IM SDK, whose only served build cannot run on the JVM:
// text body.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class EMTextMessageBody extends EMMessageBody {
    private String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    EMMessage.Type type() {
        return EMMessage.Type.TXT;
    }

    @Override
    void write(JSONObject o, boolean local) throws JSONException {
        o.put("text", message);
    }

    @Override
    void read(JSONObject o) {
        message = o.optString("text");
    }
}
