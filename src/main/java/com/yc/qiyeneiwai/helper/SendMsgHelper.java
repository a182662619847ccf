package com.yc.qiyeneiwai.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.bean.UserMsgInfoBean;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 转发消息
 * After the user confirms, the messages are sent to the chosen chat, the toast "已发送" shows and
 * the picking screen closes with RESULT_OK (the screens before it pass that on).
 */
public final class SendMsgHelper {

    private SendMsgHelper() {
    }

    /**
     * 单条转发 (kind "normal": msg) or 逐条转发 (kind "zutiao": every message of msgs, oldest first,
     * each as a message of its own).
     */
    public static void showSendMsgDialog(final Activity context, final EMMessage.ChatType chatType, final String toChatId,
                                         final EMMessage msg, final List<EMMessage> msgs, final String kind) {
        String text = "zutiao".equals(kind) ? "确定逐条转发这" + msgs.size() + "条消息？" : "确定转发该消息？";
        ClearMsgHelper.showConfirm(context, text, new Runnable() {
            @Override
            public void run() {
                if ("zutiao".equals(kind)) {
                    List<EMMessage> sorted = new ArrayList<>(msgs);
                    MsgFunctionHelper.sortMsgs(sorted);
                    for (EMMessage message : sorted) {
                        send(copyMessage(message, chatType, toChatId));
                    }
                } else {
                    send(copyMessage(msg, chatType, toChatId));
                }
                sendDone(context, toChatId);
            }
        });
    }

    /**
     * 合并转发: one text message standing for all of msgs. Its body is the record's title, e.g.
     * "张三与李四的聊天记录" (one-to-one, conversationType 1) or "项目群的聊天记录" (group); the attributes
     * "em_chat_record", "msgIds" (the ids, oldest first) and "conversationId" (the chat they come
     * from) let the record be listed and opened.
     */
    public static void showSendHbMsgDialog(final Activity context, final EMMessage.ChatType chatType, final String toChatId,
                                           final List<EMMessage> msgs, final int conversationType, final String conversationId) {
        final String title = getRecordTitle(context, conversationType, conversationId);
        ClearMsgHelper.showConfirm(context, "确定发送[聊天记录]" + title + "？", new Runnable() {
            @Override
            public void run() {
                List<EMMessage> sorted = new ArrayList<>(msgs);
                MsgFunctionHelper.sortMsgs(sorted);
                JSONArray msgIds = new JSONArray();
                for (EMMessage message : sorted) {
                    msgIds.put(message.getMsgId());
                }
                EMMessage message = EMMessage.createTxtSendMessage(title, toChatId);
                message.setChatType(chatType);
                message.setAttribute("em_chat_record", true);
                message.setAttribute("msgIds", msgIds);
                message.setAttribute("conversationId", conversationId);
                message.setAttribute("em_force_notification", true);//强制推送
                send(message);
                sendDone(context, toChatId);
            }
        });
    }

    /**
     * A new outgoing message with the content of msg. Text keeps its card or chat-record
     * attributes; every other kind reuses the original body, so an image, voice, video, file or
     * location is sent again from the file or place it already refers to.
     */
    private static EMMessage copyMessage(EMMessage msg, EMMessage.ChatType chatType, String toChatId) {
        EMMessage message;
        if (msg.getType() == EMMessage.Type.TXT) {
            message = EMMessage.createTxtSendMessage(((EMTextMessageBody) msg.getBody()).getMessage(), toChatId);
            if (msg.getBooleanAttribute("is_card", false)) {
                message.setAttribute("is_card", true);
                message.setAttribute("card", msg.getStringAttribute("card", ""));
            }
            if (msg.getBooleanAttribute("em_chat_record", false)) {
                message.setAttribute("em_chat_record", true);
                message.setAttribute("conversationId", msg.getStringAttribute("conversationId", ""));
                try {
                    message.setAttribute("msgIds", msg.getJSONArrayAttribute("msgIds"));
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        } else {
            message = EMMessage.createSendMessage(msg.getType());
            message.addBody(msg.getBody());
            message.setTo(toChatId);
        }
        message.setChatType(chatType);
        message.setAttribute("em_force_notification", true);//强制推送
        return message;
    }

    private static void send(EMMessage message) {
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    private static void sendDone(Activity context, String toChatId) {
        TopExtFieldHelper.updateTopTimeFromSendMsg(toChatId);
        AppUtil.showToast(context, "已发送");
        context.setResult(Activity.RESULT_OK);
        context.finish();
    }

    /**
     * "我与对方的聊天记录" for a one-to-one chat, "群名的聊天记录" for a group; a name not stored locally
     * is the one the chat shows (its title, from the server), else the id (one-to-one) or "群聊" (group).
     */
    private static String getRecordTitle(Activity context, int conversationType, String conversationId) {
        UserMsgInfoBean info = UserDbHelper.findOne(conversationId);
        String name = info == null ? null : info.userinfo_name;
        ChatActivity chat = ChatActivity.activityInstance;
        if (TextUtils.isEmpty(name) && chat != null && conversationId.equals(chat.getToChatUid())) {
            name = ((TextView) chat.findViewById(R.id.chat_title)).getText().toString();
        }
        if (conversationType == ChatActivity.CHATTYPE_GROUP) {
            return (TextUtils.isEmpty(name) ? "群聊" : name) + "的聊天记录";
        }
        return SPUtil.getString(context, "USER_NICKNAME", "") + "与"
                + (TextUtils.isEmpty(name) ? conversationId : name) + "的聊天记录";
    }
}
