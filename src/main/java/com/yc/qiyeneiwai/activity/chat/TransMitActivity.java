/*
 * Lists the user's chats so that one or more messages passed in through the intent can be
 * forwarded to a chosen chat. initView reads the forwarding payload and the mode in `kind` from
 * the intent. It builds the list with getMsgData: chat rooms and the "system" conversation are
 * dropped, and the rest are sorted with pinned chats first, then newest first. Tapping a row hands
 * the payload to SendMsgHelper's dialog for that chat. The new-chat button passes the same payload
 * to SelectNewChatActivity instead, and its success closes this screen too.
 */
package com.yc.qiyeneiwai.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.helper.SendMsgHelper;
import com.yc.qiyeneiwai.util.UserUtils;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 合并转发三种方式选取
 * 单条转发
 * 多条转发就用组合起来的
 * <p>
 * 合并发送就使用聊天记录的方式
 */


public class TransMitActivity extends ExpandBaseAcivity implements View.OnClickListener, BaseAdapter.OnItemClickListener {

    private LinearLayout lea_creat_new_chat;

    private RecyclerView rec_msglist;

    /**
     * Both the adapter and onItemClickListener use this list, so a row's position is also its
     * index here.
     */
    private List<EMConversation> emConversations = new ArrayList<>();
    /**
     * Replaced in initView by the "msgs" extra, which is null when the caller did not send one.
     */
    private List<EMMessage> msgs = new ArrayList<>();

    private MessageListAdapter messageListAdapter;
    /**
     * Request code that ties SelectNewChatActivity's result to onActivityResult.
     */
    private static final int REQUEST_MSG_CODE = 4;

    private EMMessage msg;

    /**
     * One of "normal" (single message in `msg`), "zutiao" (several in `msgs`) or "hebing" (merged
     * as a chat record); it decides which extras are passed on and which dialog is shown.
     */
    private String kind;
    /**
     * Defaults to -1 when absent; with conversationId it describes the source chat and is only
     * used in "hebing" mode.
     */
    private int conversationType;
    private String conversationId;


    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_trans_mit);

        setTile("选择一个聊天");

        lea_creat_new_chat = findViewById(R.id.lea_creat_new_chat);

        rec_msglist = findViewById(R.id.rec_msglist);

        msg = getIntent().getParcelableExtra("msg");
        msgs = (List<EMMessage>) getIntent().getSerializableExtra("msgs");
        kind = getIntent().getStringExtra("kind");
        conversationId = getIntent().getStringExtra("conversationId");
        conversationType = getIntent().getIntExtra("conversationType", -1);

        // Must run before the adapter is built, because the adapter is given this list.
        emConversations = getMsgData();
        messageListAdapter = new MessageListAdapter(this, emConversations, R.layout.message_list_item);
        rec_msglist.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rec_msglist.setAdapter(messageListAdapter);
        messageListAdapter.setOnItemClickListener(this);
        lea_creat_new_chat.setOnClickListener(this);
    }

    /**
     * 获取聊天列表
     */
    private List<EMConversation> getMsgData() {
        List<EMConversation> emConversations = new ArrayList<>();

        // The SDK's conversations are copied into a local map, so the loop below reads a fixed set
        // of entries.
        ConcurrentHashMap<String, EMConversation> conversations = new ConcurrentHashMap<>();

        Hashtable<String, EMConversation> conversationHashtable = (Hashtable<String, EMConversation>) EMClient.getInstance().chatManager().getAllConversations();

        if (conversationHashtable != null) {
            conversations.putAll(conversationHashtable);
        }

        // 根据最新一条消息的时间排序
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                // Conversations with no messages get time 0, so within the same pinned state they
                // sort after any chat that has a message.
                if (conversation.getAllMessages().size() != 0) {
                    //不属于聊天室的会话
                    if (conversation.getType() != EMConversation.EMConversationType.ChatRoom) {
                        sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                    }
                } else {
                    if (conversation.getType() != EMConversation.EMConversationType.ChatRoom) {
                        sortList.add(new Pair<Long, EMConversation>(0l, conversation));
                    }
                }
            }

            // If sorting or filtering throws, the method returns null instead of a list.
            try {
                //根据会话的最后一条消息来排序
                sortConversationByLastChatTime(sortList);
                for (int i = 0; i < sortList.size(); i++) {
                    // The chat whose id is "system" is skipped after sorting, so it never appears
                    // as a target.
                    if (!"system".equals(sortList.get(i).second.conversationId())) {
                        emConversations.add(sortList.get(i).second);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return emConversations;
        }
    }


    /**
     * Sorts in place: chats whose ext field is "top" come before the rest, and within each group
     * the larger time comes first. Example: A (top, 100), B (500), C (300) gives A, B, C.
     */
    private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
        // A null list is left alone.
        if (conversationList == null) {
            return;
        }

        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {
                boolean con1IsTop = "top".equals(con1.second.getExtField());
                boolean con2IsTop = "top".equals(con2.second.getExtField());
                if (con1IsTop && !con2IsTop) {
                    return -1;
                } else if (!con1IsTop && con2IsTop) {
                    return 1;
                } else if (con1IsTop && con2IsTop) {
                    // Comparing con2 to con1 reverses the order, so the newest time comes first.
                    return con2.first.compareTo(con1.first);
                } else {
                    return con2.first.compareTo(con1.first);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the new-chat picker closes this screen, and it passes
        // RESULT_OK on to whoever started it.
        if (resultCode == RESULT_OK && requestCode == REQUEST_MSG_CODE) {
            setResult(RESULT_OK);
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lea_creat_new_chat:

                Intent intent = new Intent(this, SelectNewChatActivity.class);
                // Each mode passes on only its own payload; a kind outside the three cases adds
                // none.
                switch (kind) {
                    case "normal"://单条转发
                        intent.putExtra("msg", msg);
                        break;
                    case "zutiao"://组条转发
                        intent.putExtra("msgs", (Serializable) msgs);
                        break;
                    case "hebing"://合并转发
                        intent.putExtra("msgs", (Serializable) msgs);
                        intent.putExtra("conversationType", conversationType);
                        intent.putExtra("conversationId", conversationId);
                        break;
                }
                // The mode is always passed on, so the picker can forward in the same way.
                intent.putExtra("kind", kind);
                startActivityForResult(intent, REQUEST_MSG_CODE);
                break;
        }
    }

    @Override
    public void onItemClickListener(View view, int position) {
        // A null entry makes the tap do nothing.
        if (emConversations.get(position) == null) {
            return;
        }
        String id = emConversations.get(position).conversationId();
        // "normal" and "zutiao" call the same dialog with both msg and msgs; in every mode, only
        // the chat type chosen by isGroup differs between the two branches.
        if ("normal".equals(kind)) {//单条转发
            if (emConversations.get(position).isGroup()) {
                SendMsgHelper.showSendMsgDialog(this, EMMessage.ChatType.GroupChat, id, msg, msgs, kind);
            } else {
                SendMsgHelper.showSendMsgDialog(this, EMMessage.ChatType.Chat, id, msg, msgs, kind);
            }

        } else if ("zutiao".equals(kind)) {//组条转发
            if (emConversations.get(position).isGroup()) {
                SendMsgHelper.showSendMsgDialog(this, EMMessage.ChatType.GroupChat, id, msg, msgs, kind);
            } else {
                SendMsgHelper.showSendMsgDialog(this, EMMessage.ChatType.Chat, id, msg, msgs, kind);
            }

        } else if ("hebing".equals(kind)) {//合并转发
            // Merged forwarding also sends the source chat's type and id, which the single-message
            // dialog does not take.
            if (emConversations.get(position).isGroup()) {
                SendMsgHelper.showSendHbMsgDialog(this, EMMessage.ChatType.GroupChat, id, msgs, conversationType, conversationId);
            } else {
                SendMsgHelper.showSendHbMsgDialog(this, EMMessage.ChatType.Chat, id, msgs, conversationType, conversationId);
            }

        }
    }


    /**
     * Binds each conversation row to a name and an avatar.
     */
    public static class MessageListAdapter extends BaseAdapter<EMConversation> {

        /**
         * A separate list filled with the entries given at construction, so later changes to the
         * passed list do not alter it.
         */
        private List<EMConversation> copyConversationList;

        public MessageListAdapter(Context context, List<EMConversation> entities, int layoutResId) {
            super(context, entities, layoutResId);
            if(entities!=null){
                copyConversationList = new ArrayList<EMConversation>();
                copyConversationList.addAll(entities);
            }
        }
        @Override
        protected void convert(BaseViewHolder holder, EMConversation item, int position, List<Object> payloads) {
            if (holder == null || item == null)
                return;
            TextView tv_name = (TextView) holder.getView(R.id.tv_name);
            CircularImage avatar = (CircularImage) holder.getView(R.id.avatar);

            String name = item.conversationId();
            // Group chats load group details; every other chat loads user details by its id.
            if (item.getType() == EMConversation.EMConversationType.GroupChat) {
                //群聊
                UserUtils.msgGroupInfo(getContext(),name,avatar,tv_name);
            }else{
                UserUtils.msgUserAvatar(getContext(), name,avatar,tv_name);
                // Two fixed ids get a fixed label, set after the user lookup call.
                if(name.equals("item_groups")){
                    tv_name.setText("群聊");
                }else if(name.equals("item_new_friends")){
                    tv_name.setText("申请与通知");
                }
            }

        }


    }
}
