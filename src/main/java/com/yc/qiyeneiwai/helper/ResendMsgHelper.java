package com.yc.qiyeneiwai.helper;

import android.content.Context;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.yc.qiyeneiwai.adapter.MessageAdapter;

/**
 * 重发消息
 */
public final class ResendMsgHelper {

    private ResendMsgHelper() {
    }

    /**
     * Asks first, then puts the failed message back into the CREATE state and redraws the list;
     * drawing a sent message in that state makes the adapter send it again.
     */
    public static void resendMsg(Context context, final MessageAdapter adapter, final String msgId, final EMConversation conversation) {
        ClearMsgHelper.showConfirm(context, "确认重发该消息？", new Runnable() {
            @Override
            public void run() {
                EMMessage message = conversation.getMessage(msgId, true);
                if (message == null) {
                    return;
                }
                message.setStatus(EMMessage.Status.CREATE);
                adapter.refresh();
            }
        });
    }
}
