/*
 * Keeps one lazily created instance whose init starts the IM client with default options. The
 * synchronized getter makes concurrent first calls share one instance. The callers decide when
 * init runs.
 */
package com.yc.qiyeneiwai;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

/**
 * 需要用户同意隐私协议后才能做的初始化(环信IM SDK)。
 * 启动页在用户同意后调用; 已经同意过的, MyApplication 启动时调用。
 */
public class ApplicationUtils {

    private static ApplicationUtils instance;

    private ApplicationUtils() {
    }

    public static synchronized ApplicationUtils getInstance() {
        if (instance == null) {
            instance = new ApplicationUtils();
        }
        return instance;
    }

    /**
     * 初始化环信
     */
    public void init(MyApplication application) {
        EMOptions options = new EMOptions();
        // Options are left at their defaults, so any IM setting has to be put on this object
        // before this call.
        EMClient.getInstance().init(application, options);
    }
}
