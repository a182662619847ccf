// Stand-in for the Hyphenate (Easemob) IM SDK, whose only served build cannot run on the JVM:
// voice clip body with its length in seconds.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class EMVoiceMessageBody extends EMFileMessageBody {
    private int length;

    EMVoiceMessageBody() {
    }

    public EMVoiceMessageBody(File voiceFile, int length) {
        super(voiceFile);
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    @Override
    EMMessage.Type type() {
        return EMMessage.Type.VOICE;
    }

    @Override
    void write(JSONObject o, boolean local) throws JSONException {
        super.write(o, local);
        o.put("length", length);
    }

    @Override
    void read(JSONObject o) {
        super.read(o);
        length = o.optInt("length");
    }
}
