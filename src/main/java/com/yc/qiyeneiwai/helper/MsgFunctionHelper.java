package com.yc.qiyeneiwai.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.yc.qiyeneiwai.activity.ContactDetailActivity;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.activity.chat.TransMitActivity;
import com.yc.qiyeneiwai.adapter.MessageAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.UserMsgInfoBean;
import com.yc.qiyeneiwai.config.Constant;
import com.yc.qiyeneiwai.helper.hx.HXSDKHelper;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.SPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 消息功能：多选、转发、删除、撤回、合并记录、排序、扬声器
 * A message is selected in multi-select mode while its "msg_select" attribute is true.
 */
public final class MsgFunctionHelper {

    /**
     * Request codes of the forward screen: ChatActivity leaves multi-select when either returns.
     */
    private static final int REQUEST_TRANSMIT_ONE_BY_ONE = 33;
    private static final int REQUEST_TRANSMIT_MERGED = 34;
    /**
     * At most this many lines of a merged record are previewed.
     */
    private static final int HEBING_PREVIEW_LINES = 4;

    private MsgFunctionHelper() {
    }

    /**
     * 多选时点击消息：选中或取消选中，并刷新
     */
    public static void setMultSendAction(EMMessage message, MessageAdapter adapter) {
        boolean selected = message.getBooleanAttribute(Constant.MULT_SELECT, false);
        message.setAttribute(Constant.MULT_SELECT, !selected);
        adapter.notifyDataSetChanged();
    }

    /**
     * 将消息都变为未选中状态
     */
    public static void msgMultiUnSelect(EMConversation conversation) {
        for (EMMessage message : conversation.getAllMessages()) {
            message.setAttribute(Constant.MULT_SELECT, false);
        }
    }

    /**
     * 多选删除: asks first, then deletes the selected messages from the local conversation and
     * leaves multi-select mode.
     */
    public static void msgMultiDelete(final EMConversation conversation, final Activity context, final MessageAdapter adapter) {
        final List<EMMessage> selected = getSelectMsgs(conversation);
        if (selected.size() == 0) {
            AppUtil.showToast(context, "请选择要删除的消息");
            return;
        }
        ClearMsgHelper.showConfirm(context, "确定删除所选的" + selected.size() + "条消息？", new Runnable() {
            @Override
            public void run() {
                for (EMMessage message : selected) {
                    conversation.removeMessage(message.getMsgId());
                }
                if (context instanceof ChatActivity) {
                    ((ChatActivity) context).setMultCancel();
                }
                adapter.refresh();
            }
        });
    }

    /**
     * 多选转发: 逐条转发 or 合并转发 of the selected messages, oldest first, through the forward
     * screen (TransMitActivity kinds "zutiao" and "hebing").
     *
     * @param chatType ChatActivity.CHATTYPE_SINGLE or CHATTYPE_GROUP, kept for the merged record
     */
    public static void msgTransmit(final Activity context, final EMConversation conversation, final int chatType) {
        final List<EMMessage> selected = getSelectMsgs(conversation);
        if (selected.size() == 0) {
            AppUtil.showToast(context, "请选择要转发的消息");
            return;
        }
        new AlertDialog.Builder(context)
                .setItems(new String[]{"逐条转发", "合并转发"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, TransMitActivity.class);
                        intent.putExtra("msgs", new ArrayList<>(selected));
                        if (which == 0) {
                            intent.putExtra("kind", "zutiao");
                            context.startActivityForResult(intent, REQUEST_TRANSMIT_ONE_BY_ONE);
                        } else {
                            intent.putExtra("kind", "hebing");
                            intent.putExtra("conversationId", conversation.conversationId());
                            intent.putExtra("conversationType", chatType);
                            context.startActivityForResult(intent, REQUEST_TRANSMIT_MERGED);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 撤回: sends the chat a notice carrying the recalled message's id ("IS_REVOKE_MSG", "msgId");
     * receivers remove that message and show the notice instead. The sender sees "你撤回了一条消息",
     * everybody else "昵称撤回了一条消息". The caller removes the message locally.
     */
    public static void msgRevoke(Activity context, String toChatUid, String msgId, int chatType) {
        String nickname = SPUtil.getString(context, "USER_NICKNAME", "");
        EMMessage message = EMMessage.createTxtSendMessage(nickname + "撤回了一条消息", toChatUid);
        if (chatType == ChatActivity.CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.setAttribute(Constant.MESSAGE_ATTR_IS_REVOKE, true);
        message.setAttribute(Constant.IS_REVOKE_MSG, true);
        message.setAttribute("msgId", msgId);
        message.setAttribute("uid", SPUtil.getString(context, "USER_ID", ""));
        message.setAttribute("desc", "你撤回了一条消息");
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * 合并转发的聊天记录预览: the first lines of the record, one per message, "昵称：内容", e.g.
     * "张三：你好\n李四：[图片]". Only messages stored on this phone (in any chat) can be shown.
     */
    public static void msgDealHebing(String conversationId, JSONArray msgIds, Context context, TextView textView) {
        List<EMMessage> messages = new ArrayList<>();
        if (msgIds != null) {
            for (int i = 0; i < msgIds.length(); i++) {
                try {
                    EMMessage message = EMClient.getInstance().chatManager().getMessage(msgIds.getString(i));
                    if (message != null) {
                        messages.add(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        sortMsgs(messages);
        final List<EMMessage> shown = messages.subList(0, Math.min(messages.size(), HEBING_PREVIEW_LINES));
        final Map<String, String> names = new HashMap<>();
        // a row that the list hands to another record no longer takes this record's names
        final Object row = msgIds;
        textView.setTag(row);
        for (EMMessage message : shown) {
            final String from = message.getFrom();
            if (message.direct() == EMMessage.Direct.SEND || names.containsKey(from)) {
                continue;
            }
            UserMsgInfoBean info = UserDbHelper.findOne(from);
            if (info != null && !TextUtils.isEmpty(info.userinfo_name)) {
                names.put(from, info.userinfo_name);
                continue;
            }
            names.put(from, from);
            // as the opened record names him (UserUtils.msgPageUserAvatar): the remark, else the nickname
            HttpHelper.createApi().getUserDetail(SPUtil.getString(context, "USER_ID", ""), from, SPUtil.getString(context, "COMPANY_ID", "123"))
                    .map(new BaseFunc<ContactDetailActivity.ContactDetailInfo>())
                    .compose(RxSchedulers.<ContactDetailActivity.ContactDetailInfo>io_main())
                    .subscribe(new RxSubscriber<ContactDetailActivity.ContactDetailInfo>() {
                        @Override
                        public void _onNext(ContactDetailActivity.ContactDetailInfo data) {
                            if (data.res_code == 200 && data.result != null && textView.getTag() == row) {
                                names.put(from, TextUtils.isEmpty(data.result.comment) ? data.result.userinfo.user_nickname : data.result.comment);
                                showHebing(shown, names, context, textView);
                            }
                        }

                        @Override
                        public void _onError(String errorMsg) {
                        }
                    });
        }
        showHebing(shown, names, context, textView);
    }

    private static void showHebing(List<EMMessage> shown, Map<String, String> names, Context context, TextView textView) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < shown.size(); i++) {
            if (i > 0) {
                sb.append("\n");
            }
            EMMessage message = shown.get(i);
            String name = message.direct() == EMMessage.Direct.SEND ? SPUtil.getString(context, "USER_NICKNAME", "") : names.get(message.getFrom());
            sb.append(name).append("：").append(getMsgSummary(message));
        }
        textView.setText(sb.toString());
    }

    /**
     * 按时间排序，最早的在前
     */
    public static void sortMsgs(List<EMMessage> msgs) {
        Collections.sort(msgs, new Comparator<EMMessage>() {
            @Override
            public int compare(EMMessage o1, EMMessage o2) {
                return Long.compare(o1.getMsgTime(), o2.getMsgTime());
            }
        });
    }

    /**
     * 扬声器/听筒: follows the speaker setting of HXSDKHelper.
     */
    public static void setSpeakOn(AudioManager audioManager) {
        audioManager.setSpeakerphoneOn(HXSDKHelper.getInstance().getModel().getSettingMsgSpeaker());
    }

    private static List<EMMessage> getSelectMsgs(EMConversation conversation) {
        List<EMMessage> selected = new ArrayList<>();
        for (EMMessage message : conversation.getAllMessages()) {
            if (message.getBooleanAttribute(Constant.MULT_SELECT, false)) {
                selected.add(message);
            }
        }
        sortMsgs(selected);
        return selected;
    }

    private static String getMsgSummary(EMMessage message) {
        switch (message.getType()) {
            case TXT:
                if (message.getBooleanAttribute(Constant.MESSAGE_ATTR_IS_CARD, false)) {
                    return "[名片]";
                }
                if (message.getBooleanAttribute(Constant.MESSAGE_ATTR_IS_CHAT_RECORD, false)) {
                    return "[聊天记录]";
                }
                return ((EMTextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            case VIDEO:
                return "[视频]";
            case FILE:
                return "[文件]";
            case LOCATION:
                return "[位置]";
            default:
                return "";
        }
    }
}
