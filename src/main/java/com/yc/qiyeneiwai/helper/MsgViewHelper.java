package com.yc.qiyeneiwai.helper;

import android.content.Context;
import android.widget.TextView;

import com.yc.qiyeneiwai.util.DisplayUtil;

/**
 * Widths of chat bubbles, relative to the screen width so that the avatars and margins beside a
 * bubble always fit.
 */
public final class MsgViewHelper {

    private MsgViewHelper() {
    }

    /**
     * 文本消息: at most 60% of the screen width, e.g. 648 px on a 1080 px screen.
     */
    public static void setTxtMainMaxWidth(TextView textView, Context context) {
        textView.setMaxWidth((int) (DisplayUtil.getScreenWidth(context) * 0.6f));
    }

    /**
     * 群公告消息: the notice card is wider, at most 70% of the screen width.
     */
    public static void setNoticeMainMaxWidth(TextView textView, Context context) {
        textView.setMaxWidth((int) (DisplayUtil.getScreenWidth(context) * 0.7f));
    }
}
