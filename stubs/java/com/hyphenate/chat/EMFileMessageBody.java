// Stand-in for the Hyphenate (Easemob) IM SDK, whose only served build cannot run on the JVM:
// base of the bodies with an attachment. The sender uploads the file to the relay (remote URL and
// secret); the receiver downloads it to its local path.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {
    String fileName;
    String localUrl;
    String remoteUrl;
    String secret;
    long fileSize;

    EMFileMessageBody() {
    }

    EMFileMessageBody(File file) {
        fileName = file.getName();
        localUrl = file.getAbsolutePath();
        fileSize = file.length();
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getSecret() {
        return secret;
    }

    @Override
    void write(JSONObject o, boolean local) throws JSONException {
        o.put("fileName", fileName).put("remoteUrl", remoteUrl).put("secret", secret).put("fileSize", fileSize);
        if (local) {
            o.put("localUrl", localUrl);
        }
    }

    @Override
    void read(JSONObject o) {
        fileName = o.optString("fileName");
        remoteUrl = o.optString("remoteUrl", null);
        secret = o.optString("secret", null);
        fileSize = o.optLong("fileSize");
        localUrl = o.optString("localUrl", null);
    }
}
