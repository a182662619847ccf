/*
 * Stores and shows local read-receipt and add-friend records through LitePal. Every row is scoped
 * by the logged-in user's id, read from SPUtil under "USER_ID". Group read receipts are saved once
 * per reader, message, group and uid. They are later counted against the group's member rows to
 * label a message's acknowledgement view. Add-friend records are saved once per user_id and
 * counted to drive a badge on the main screen and on the contacts tab. The display methods only
 * reflect rows the save methods have already written.
 */
package com.yc.qiyeneiwai.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.yc.qiyeneiwai.activity.HasReadInfoActivity;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.adapter.MessageAdapter;
import com.yc.qiyeneiwai.bean.AddFriendNumBean;
import com.yc.qiyeneiwai.bean.MsgGroupChatReadBean;
import com.yc.qiyeneiwai.bean.group.GroupUserInfo;
import com.yc.qiyeneiwai.util.SPUtil;

import java.util.List;

import org.litepal.crud.DataSupport;

public final class MsgDataHelper {
    private MsgDataHelper() {
    }

    /**
     * Records that userId has read msgId in group_id; invalid input or a null context exits
     * silently without writing.
     */
    public static void saveMsgGroupChatRead(String msgId,
                                            String userId,
                                            String group_id,
                                            Context context) {

        if (TextUtils.isEmpty(msgId) ||
            TextUtils.isEmpty(userId) ||
            TextUtils.isEmpty(group_id) ||
            context == null) {
            return;
        }

        // The current account's id is stored with each row so records of different accounts on one
        // device stay separate.
        String uid = SPUtil.getString(context, "USER_ID", "");

        List<MsgGroupChatReadBean> result =
                DataSupport.where("userId = ? and msgId = ? and group_id = ? and uid = ?",
                        userId, msgId, group_id, uid).find(MsgGroupChatReadBean.class);
        // Inserting only when no matching row exists keeps repeated acknowledgements from the same
        // reader from inflating the read count.
        if (result.size() == 0) {
            MsgGroupChatReadBean msgGroupChatReadBean = new MsgGroupChatReadBean();
            msgGroupChatReadBean.msgId = msgId;
            msgGroupChatReadBean.userId = userId;
            msgGroupChatReadBean.group_id = group_id;
            msgGroupChatReadBean.uid = uid;
            msgGroupChatReadBean.save();
        }
    }

    /**
     * Labels tv_ack by comparing stored read rows for this message with the stored member rows of
     * the message's conversation, which is treated as the group id.
     */
    public static void setReadAck(TextView tv_ack,
                                  String msgId,
                                  ChatActivity context,
                                  EMMessage message,
                                  boolean isMult) {

        if (tv_ack == null || context == null || message == null) {
            return;
        }

        String uid = SPUtil.getString(context, "USER_ID", "");

        List<MsgGroupChatReadBean> hasReadInfoList =
                DataSupport.where("msgId = ? and group_id = ? and uid = ?", msgId, message.conversationId(), uid).find(MsgGroupChatReadBean.class);

        List<GroupUserInfo> groupUserInfoList =
                DataSupport.where("group_id = ? ", message.conversationId()).find(GroupUserInfo.class);

        if (hasReadInfoList.size() <= 0) {
            tv_ack.setText("未读");
        } else if (hasReadInfoList.size() == groupUserInfoList.size() - 1) {
            tv_ack.setTextColor(Color.parseColor("#999999"));
            tv_ack.setText("全部已读");
        } else {
            tv_ack.setText(hasReadInfoList.size() + "人已读");
            // Only the partly-read label gets a click handler; unread and all-read labels have
            // none set here.
            tv_ack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In multi-select mode a click goes to MsgFunctionHelper with the list's
                    // adapter instead of opening the reader list.
                    if (!isMult) {
                        Intent intent = new Intent(context, HasReadInfoActivity.class);
                        intent.putExtra("group_id", message.conversationId());
                        intent.putExtra("msgId", msgId);
                        context.startActivity(intent);
                    } else {
                        // The cast requires the chat list view's adapter to be a MessageAdapter.
                        MessageAdapter adapter = (MessageAdapter) context.getListView().getAdapter();
                        MsgFunctionHelper.setMultSendAction(message, adapter);
                    }
                }
            });
        }

    }

    /**
     * Records one add-friend entry per user_id for the current account, skipping duplicates so the
     * badge counts distinct users.
     */
    public static void saveAddFriendCmd(String user_id, Context context) {

        if (TextUtils.isEmpty(user_id)) {
            return;
        }

        String uid = SPUtil.getString(context, "USER_ID", "");
        List<AddFriendNumBean> result =
                DataSupport.where("user_id = ? and uid = ?", user_id, uid).find(AddFriendNumBean.class);
        if (result.size() == 0) {
            AddFriendNumBean addFriendNumBean = new AddFriendNumBean();
            addFriendNumBean.user_id = user_id;
            addFriendNumBean.uid = uid;
            addFriendNumBean.save();
        }
    }


    /**
     * Counts all add-friend rows for the current account and shows the count on the badge and on
     * the contacts tab.
     */
    public static void setAddFriendNum(final TextView tv_addlist_unread, final MainActivity context) {

        if (tv_addlist_unread == null || context == null) {
            return;
        }

        String uid = SPUtil.getString(context, "USER_ID", "");
        final List<AddFriendNumBean> result =
                DataSupport.where("uid = ?", uid).find(AddFriendNumBean.class);

        // Counts from 1 to 99 are shown as the number itself; for example, 120 rows fall to the
        // next branch and show "99+".
        if (result.size() > 0 && result.size() <= 99) {
            // The visible branches post their work to the view's message queue, so the text and
            // visibility updates run on the UI thread.
            tv_addlist_unread.post(new Runnable() {
                @Override
                public void run() {
                    tv_addlist_unread.setVisibility(View.VISIBLE);
                    tv_addlist_unread.setText("" + result.size());
                    dealUnread("" + result.size(), context);
                }
            });

        } else if (result.size() > 99) {
            tv_addlist_unread.post(new Runnable() {
                @Override
                public void run() {
                    tv_addlist_unread.setVisibility(View.VISIBLE);
                    tv_addlist_unread.setText("99+");
                    dealUnread("99+", context);
                }
            });
        } else if (result.size() <= 0) {
            // With no rows, both the badge and the contacts tab indicator are hidden.
            tv_addlist_unread.setVisibility(View.GONE);
            if (context.getNv() != null && context.getNv().tv_contacts != null) {
                context.getNv().tv_contacts.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies the badge text onto the navigation's contacts indicator and makes it visible when the
     * navigation object exists.
     */
    private static void dealUnread(String contactUnread, MainActivity context) {
        if (context.getNv() != null) {
            context.getNv().tv_contacts.setVisibility(View.VISIBLE);
            context.getNv().tv_contacts.setText(contactUnread);
        }
    }
}
