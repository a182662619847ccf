/*
 * Tells another chat user that their friend request was accepted, using the Hyphenate chat client.
 * Two messages go to the same id: a command message with action AGREE_FRIEND, then a text message
 * with the greeting plus attributes isRequestFriend, the local user id read from USER_ID, and a
 * description.
 */
package com.yc.qiyeneiwai.helper;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.yc.qiyeneiwai.util.SPUtil;

public final class FriendHelper {
    private FriendHelper() {
    }

    /**
     * Send agree friend.
     *
     * @param toChatId the to chat id
     * @param context  the context
     */
    public static void sendAgreeFriend(String toChatId, Context context) {
        // A null or empty id sends neither message.
        if (TextUtils.isEmpty(toChatId)) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody cmdMessageBody = new EMCmdMessageBody("AGREE_FRIEND");
        message.setTo(toChatId);
        message.addBody(cmdMessageBody);
        EMClient.getInstance().chatManager().sendMessage(message);

        // The text message is sent whatever becomes of the command message, since nothing here
        // waits on or checks the first send.
        EMMessage message_txt = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message_txt.setChatType(EMMessage.ChatType.Chat);
        message_txt.setAttribute("isRequestFriend", true);
        // Falls back to an empty uid when no USER_ID is saved.
        message_txt.setAttribute("uid", SPUtil.getString(context, "USER_ID", ""));
        message_txt.setAttribute("desc", "你通过了对方的朋友验证请求");

        EMTextMessageBody textMessageBody = new EMTextMessageBody("我通过了你的好友验证请求，现在我们可以开始聊天了");
        message_txt.addBody(textMessageBody);
        message_txt.setTo(toChatId);
        EMClient.getInstance().chatManager().sendMessage(message_txt);
    }
}
