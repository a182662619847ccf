// Stand-in for the Hyphenate (Easemob) IM SDK, whose only served build cannot run on the JVM:
// body of a plain file.
package com.hyphenate.chat;

import java.io.File;

public class EMNormalFileMessageBody extends EMFileMessageBody {

    EMNormalFileMessageBody() {
    }

    public EMNormalFileMessageBody(File file) {
        super(file);
    }

    public long getFileSize() {
        return fileSize;
    }

    @Override
    EMMessage.Type type() {
        return EMMessage.Type.FILE;
    }
}
