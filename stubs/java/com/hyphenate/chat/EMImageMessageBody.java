// Stand-in for the Hyphenate (Easemob) IM SDK, whose only served build cannot run on the JVM:
// picture body. The size is read from the file; the thumbnail is the picture itself.
package com.hyphenate.chat;

import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {
    int width;
    int height;
    String thumbnailLocalPath;
    String thumbnailUrl;

    EMImageMessageBody() {
    }

    public EMImageMessageBody(File imageFile) {
        super(imageFile);
        thumbnailLocalPath = localUrl;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localUrl, options);
        width = Math.max(options.outWidth, 0);
        height = Math.max(options.outHeight, 0);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String thumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    @Override
    EMMessage.Type type() {
        return EMMessage.Type.IMAGE;
    }

    @Override
    void write(JSONObject o, boolean local) throws JSONException {
        super.write(o, local);
        o.put("width", width).put("height", height).put("thumbUrl", thumbnailUrl);
        if (local) {
            o.put("thumbLocal", thumbnailLocalPath);
        }
    }

    @Override
    void read(JSONObject o) {
        super.read(o);
        width = o.optInt("width");
        height = o.optInt("height");
        thumbnailUrl = o.optString("thumbUrl", null);
        thumbnailLocalPath = o.optString("thumbLocal", null);
    }
}
