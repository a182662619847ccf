package com.yc.qiyeneiwai.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.adapter.MessageAdapter;
import com.yc.qiyeneiwai.bean.group.GroupUserInfo;
import com.yc.qiyeneiwai.config.Constant;
import com.yc.qiyeneiwai.view.MsgEditText;

import java.util.List;

import org.json.JSONArray;
import org.litepal.crud.DataSupport;

/**
 * 群聊@功能
 */
public final class AtFriendHelper {

    private AtFriendHelper() {
    }

    /**
     * Inserts "@name " at the cursor for every picked member id, e.g. "@张三 @李四 ". The "@" the
     * user typed to open the picker is reused for the first name. The name is the member's group
     * nickname, else the nickname stored with the group's members, else the id itself.
     */
    public static void setAtFriendText(List<String> results, Activity context, MsgEditText editText) {
        if (results == null || results.size() == 0) {
            return;
        }
        String groupId = context instanceof ChatActivity ? ((ChatActivity) context).getToChatUid() : null;
        for (int i = 0; i < results.size(); i++) {
            String userId = results.get(i);
            String name = getMemberName(userId, groupId);
            int start = editText.getSelectionStart();
            String before = editText.getText().toString().substring(0, start);
            boolean typedAt = i == 0 && (before.endsWith("@") || before.endsWith("＠"));
            String insert = (typedAt ? "" : "@") + name + " ";
            editText.getEditableText().insert(start, insert);
            editText.addAtUser(userId, "@" + name);
        }
        editText.requestFocus();
    }

    /**
     * Sends content as a group text message that mentions the members in userIds (ids joined by
     * ","). Like a plain text it is put into the conversation and the adapter sends it when the
     * row is drawn; the ids go in the "em_at_list" attribute.
     */
    public static void sendAtMessage(String userIds, EMConversation conversation, int chatType, String toChatUid,
                                     String content, MsgEditText editText, Activity context, MessageAdapter adapter) {
        if (content.length() <= 0) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        if (chatType == ChatActivity.CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.addBody(new EMTextMessageBody(content));
        message.setTo(toChatUid);
        message.setAttribute("em_force_notification", true);//强制推送
        JSONArray atList = new JSONArray();
        for (String id : userIds.split(",")) {
            atList.put(id);
        }
        message.setAttribute(Constant.MESSAGE_AT_LIST, atList);
        conversation.insertMessage(message);
        TopExtFieldHelper.updateTopTimeFromSendMsg(conversation.conversationId());
        adapter.refreshSelectLast();
        editText.setText("");
        editText.setCursorVisible(true);
        context.setResult(Activity.RESULT_OK);
    }

    private static String getMemberName(String userId, String groupId) {
        List<GroupUserInfo> members = groupId == null
                ? DataSupport.where("memeber_id = ?", userId).find(GroupUserInfo.class)
                : DataSupport.where("memeber_id = ? and group_id = ?", userId, groupId).find(GroupUserInfo.class);
        if (members.size() > 0) {
            GroupUserInfo member = members.get(0);
            if (!TextUtils.isEmpty(member.group_nickname)) {
                return member.group_nickname;
            }
            if (!TextUtils.isEmpty(member.user_nickname)) {
                return member.user_nickname;
            }
        }
        return userId;
    }
}
