// Stand-in for the Hyphenate (Easemob) IM SDK, whose only served build cannot run on the JVM:
// video body; its thumbnail is uploaded and downloaded beside the video.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class EMVideoMessageBody extends EMFileMessageBody {
    int length;
    String localThumb;
    String thumbnailUrl;

    EMVideoMessageBody() {
    }

    public EMVideoMessageBody(String videoFilePath, String thumbPath, int duration, long videoFileLength) {
        super(new File(videoFilePath));
        localThumb = thumbPath;
        length = duration;
        fileSize = videoFileLength;
    }

    public String getLocalThumb() {
        return localThumb;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public long getVideoFileLength() {
        return fileSize;
    }

    @Override
    EMMessage.Type type() {
        return EMMessage.Type.VIDEO;
    }

    @Override
    void write(JSONObject o, boolean local) throws JSONException {
        super.write(o, local);
        o.put("length", length).put("thumbUrl", thumbnailUrl);
        if (local) {
            o.put("thumbLocal", localThumb);
        }
    }

    @Override
    void read(JSONObject o) {
        super.read(o);
        length = o.optInt("length");
        thumbnailUrl = o.optString("thumbUrl", null);
        localThumb = o.optString("thumbLocal", null);
    }
}
