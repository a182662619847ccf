// Stand-in for the Hyphenate (Easemob) IM SDK, whose only served build cannot run on the JVM:
// the folders for chat pictures, voice clips, videos and files, under the app's files dir (the
// Context given to EMClient.init).
package com.hyphenate.util;

import com.hyphenate.chat.EMClient;

import java.io.File;

public class PathUtil {
    private static final PathUtil INSTANCE = new PathUtil();

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    public File getImagePath() {
        return dir("image");
    }

    public File getVoicePath() {
        return dir("voice");
    }

    public File getVideoPath() {
        return dir("video");
    }

    public File getFilePath() {
        return dir("file");
    }

    private File dir(String name) {
        File dir = new File(EMClient.getInstance().getContext().getFilesDir(), "hyphenate/" + name);
        dir.mkdirs();
        return dir;
    }
}
