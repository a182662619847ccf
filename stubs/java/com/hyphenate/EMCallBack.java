// Stand-in for the Hyphenate (Easemob) IM SDK, whose only served build cannot run on the JVM:
// callback of login, sending and downloading.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
