package com.yc.qiyeneiwai.helper.hx;

import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.util.SPUtil;

/**
 * 环信SDK辅助类: holds the IM settings model.
 */
public final class HXSDKHelper {

    private static volatile HXSDKHelper instance;
    private final HXSDKModel model = new HXSDKModel();

    private HXSDKHelper() {
    }

    public static HXSDKHelper getInstance() {
        if (instance == null) {
            synchronized (HXSDKHelper.class) {
                if (instance == null) {
                    instance = new HXSDKHelper();
                }
            }
        }
        return instance;
    }

    public HXSDKModel getModel() {
        return model;
    }

    /**
     * Message settings, kept in the preferences under the keys the settings screen uses
     * ("NOTIFICATION_NEW_MESSAGE", "LOUDSPEAKER"), so both always agree. Both default to on.
     */
    public static class HXSDKModel {

        /**
         * 新消息通知
         */
        public void setSettingMsgNotification(boolean paramBoolean) {
            SPUtil.putBoolean(MyApplication.getContext(), "NOTIFICATION_NEW_MESSAGE", paramBoolean);
        }

        /**
         * true plays voice messages through the loudspeaker, false through the earpiece.
         */
        public boolean getSettingMsgSpeaker() {
            return SPUtil.getBoolean(MyApplication.getContext(), "LOUDSPEAKER", true);
        }

        public void setSettingMsgSpeaker(boolean paramBoolean) {
            SPUtil.putBoolean(MyApplication.getContext(), "LOUDSPEAKER", paramBoolean);
        }
    }
}
