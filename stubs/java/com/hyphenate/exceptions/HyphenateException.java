// Stand-in for the Hyphenate (Easemob) IM SDK, whose only served build cannot run on the JVM:
// error of a call to the IM relay, with the relay's error code.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    private final int errorCode;

    public HyphenateException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
