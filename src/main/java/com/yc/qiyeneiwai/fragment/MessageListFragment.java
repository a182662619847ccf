/*
 * Shows the chat client's conversation list and keeps it current. refreshAll refills the list
 * shared with the adapter from loadConversations, which drops chat rooms and empty conversations
 * and sorts pinned ones first. It then switches between the list and the empty view and asks
 * MainActivity to update its unread badge. It runs on resume, when the tab becomes visible, and
 * through refreshOnUi from the message listener, which is registered in initView and removed in
 * onDestroy. Incoming messages also store unknown groups, redraw group photos after invites and
 * record friend-request commands. The 通讯录 button adds and shows a child contacts fragment over the
 * list.
 */
package com.yc.qiyeneiwai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.SystemNoticeActivity;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseSubFragment;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.config.Constant;
import com.yc.qiyeneiwai.helper.GroupDbHelper;
import com.yc.qiyeneiwai.helper.MsgDataHelper;
import com.yc.qiyeneiwai.helper.TopExtFieldHelper;
import com.yc.qiyeneiwai.helper.UserDbHelper;
import com.yc.qiyeneiwai.util.DateUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.SmileUtils;
import com.yc.qiyeneiwai.util.UserUtils;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息: 会话列表。置顶的会话在前(按置顶时间), 其余按最后一条消息的时间, 新的在前。
 * 收到消息、回到本页或切换到本页时刷新; 点击进入聊天, "system" 会话进入系统消息。
 */
public class MessageListFragment extends BaseSubFragment implements BaseAdapter.OnItemClickListener, EMMessageListener {

    private RecyclerView rec_msg_list;
    private LinearLayout lea_no_msg;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place.
     */
    private List<EMConversation> conversations = new ArrayList<>();
    private ConversationListAdapter conversationListAdapter;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_message_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        rec_msg_list = (RecyclerView) parentView.findViewById(R.id.rec_msg_list);
        lea_no_msg = (LinearLayout) parentView.findViewById(R.id.lea_no_msg);
        // The adapter receives the conversations list itself, which is why refreshAll changes it
        // in place.
        conversationListAdapter = new ConversationListAdapter(getActivity(), conversations, R.layout.item_message_list);
        rec_msg_list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rec_msg_list.setAdapter(conversationListAdapter);
        conversationListAdapter.setOnItemClickListener(this);
        // 通讯录: the contacts hub shows over the conversation list; 消息列表 goes back to it.
        final View fra_address = parentView.findViewById(R.id.fra_address);
        final View tv_msg_list = parentView.findViewById(R.id.tv_msg_list);
        parentView.findViewById(R.id.tv_address_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContacts();
                // The commit in addContacts is asynchronous; running pending transactions first
                // lets findFragmentById find the fragment on the first tap, where it would
                // otherwise return null.
                getChildFragmentManager().executePendingTransactions();
                getChildFragmentManager().beginTransaction().show(getChildFragmentManager().findFragmentById(R.id.fra_address)).commit();
                // The container and the back label are plain views toggled here, apart from the
                // fragment's own shown or hidden state.
                fra_address.setVisibility(View.VISIBLE);
                tv_msg_list.setVisibility(View.VISIBLE);
            }
        });
        tv_msg_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the views are hidden; the child fragment stays added and shown, so the next
                // tap reuses it.
                fra_address.setVisibility(View.GONE);
                tv_msg_list.setVisibility(View.GONE);
            }
        });
        // Registered for the whole life of the view, also while the tab is hidden, so the unread
        // badge of the bottom bar follows new messages.
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    /**
     * Adds the contacts page once, hidden until 通讯录 is tapped (showing it refreshes its recent chats).
     * It stores the friend list that a chat checks before it sends, so the home screen adds it as soon
     * as the login record has come.
     */
    public void addContacts() {
        // The lookup makes repeated calls add at most one contacts fragment.
        if (getChildFragmentManager().findFragmentById(R.id.fra_address) == null) {
            AddressListFragment contacts = new AddressListFragment();
            // commitAllowingStateLoss does not throw after the state is saved; if that transaction
            // is lost, the null check lets a later call add the fragment again.
            getChildFragmentManager().beginTransaction().add(R.id.fra_address, contacts).hide(contacts).commitAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAll();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshAll();
        }
    }

    /**
     * 重新加载会话列表和底部未读数
     */
    public void refreshAll() {
        // Calls that arrive before initView has built the adapter are ignored.
        if (conversationListAdapter == null) {
            return;
        }
        // Cleared and refilled rather than replaced, because the adapter keeps a reference to this
        // list object.
        conversations.clear();
        conversations.addAll(loadConversations());
        conversationListAdapter.notifyDataSetChanged();
        rec_msg_list.setVisibility(conversations.size() > 0 ? View.VISIBLE : View.GONE);
        lea_no_msg.setVisibility(conversations.size() > 0 ? View.GONE : View.VISIBLE);
        // The badge is updated only when hosted by MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).refreshUnreadNum(0);
        }
    }

    /**
     * Conversations with at least one message, chat rooms left out.
     */
    private List<EMConversation> loadConversations() {
        List<EMConversation> list = new ArrayList<>();
        Map<String, EMConversation> all = EMClient.getInstance().chatManager().getAllConversations();
        if (all == null) {
            return list;
        }
        for (EMConversation conversation : all.values()) {
            // Dropping conversations without a last message also guarantees that the comparator
            // and the adapter can read getLastMessage.
            if (conversation.getType() != EMConversation.EMConversationType.ChatRoom
                    && conversation.getLastMessage() != null) {
                list.add(conversation);
            }
        }
        // Pin times are read once per conversation before sorting, instead of calling the helper
        // on every comparison.
        final Map<String, Long> topTimes = new HashMap<>();
        for (EMConversation conversation : list) {
            topTimes.put(conversation.conversationId(), TopExtFieldHelper.seletctTopExtField(conversation.conversationId()));
        }
        // Example: A pinned at 200, B pinned at 100, C unpinned with last message at 50 and D
        // unpinned at 80 sort as A, B, D, C. The later pin comes first, then the newer message.
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation con1, EMConversation con2) {
                long top1 = topTimes.get(con1.conversationId());
                long top2 = topTimes.get(con2.conversationId());
                // A pin time of 0 means not pinned.
                if (top1 > 0 && top2 <= 0) {
                    return -1;
                } else if (top1 <= 0 && top2 > 0) {
                    return 1;
                } else if (top1 > 0) {
                    return Long.compare(top2, top1);
                }
                return Long.compare(con2.getLastMessage().getMsgTime(), con1.getLastMessage().getMsgTime());
            }
        });
        return list;
    }

    @Override
    public void onItemClickListener(View view, int position) {
        // The position indexes the same list the adapter shows.
        EMConversation conversation = conversations.get(position);
        if (conversation == null) {
            return;
        }
        Intent intent;
        // The "system" id opens the notice screen whatever the conversation type.
        if ("system".equals(conversation.conversationId())) {
            intent = new Intent(getActivity(), SystemNoticeActivity.class);
        } else if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
            intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("groupId", conversation.conversationId());
            intent.putExtra("chatType", 2);
        } else {
            intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("userId", conversation.conversationId());
            intent.putExtra("chatType", 1);
        }
        startActivity(intent);
    }

    /**
     * The IM client may call the listener off the main thread, so the list is redrawn on it.
     */
    private void refreshOnUi() {
        FragmentActivity activity = getActivity();
        // Once detached there is no activity, and the refresh is dropped.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshAll();
            }
        });
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // New messages move pinned conversations by their own time.
        TopExtFieldHelper.dealTopMsgList(messages);
        Context context = getApplicationContext();
        // Each message in the batch is checked on its own; a batch without group messages only
        // triggers the refresh.
        for (EMMessage message : messages) {
            // A group that another user put me in is stored when its first message arrives.
            if (context != null && message.getChatType() == EMMessage.ChatType.GroupChat
                    && GroupDbHelper.findOne(message.conversationId(), SPUtil.getString(context, "USER_ID", "")) == null) {
                GroupDbHelper.saveGroupInfo(message.conversationId(), context);
            }
            // Inviting members changes the group picture; the list row is redrawn once the new
            // photo is stored.
            if (message.getChatType() == EMMessage.ChatType.GroupChat
                    && message.getBooleanAttribute("is_invite", false)) {
                GroupDbHelper.updateMsgListGroupPhoto(message.conversationId(), this);
            }
        }
        // One refresh per batch, not per message.
        refreshOnUi();
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        // Command messages do not refresh the list; only friend-request actions are stored.
        for (EMMessage message : messages) {
            // A friend request: counted for the 新朋友 badge of the contacts page.
            if (Constant.NEW_FRIEND.equals(((EMCmdMessageBody) message.getBody()).action())) {
                Context context = getApplicationContext();
                if (context != null) {
                    MsgDataHelper.saveAddFriendCmd(message.getFrom(), context);
                }
            }
        }
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {
        // A recalled message can change a conversation's last message or unread count, so the list
        // is rebuilt.
        refreshOnUi();
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed only here, so the listener lives from initView to the fragment's destruction,
        // across hide and show.
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    /**
     * 会话列表的一行: 头像、名称、最后一条消息、时间、未读数和置顶标记
     */
    static class ConversationListAdapter extends BaseAdapter<EMConversation> {

        ConversationListAdapter(Context context, List<EMConversation> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        protected void convert(BaseViewHolder holder, EMConversation conversation, int position, List<Object> payloads) {
            // a conversation emptied (cleared, friend deleted) since the list was built waits for the next refresh
            if (holder == null || conversation == null || conversation.getLastMessage() == null) {
                return;
            }
            CircularImage avatar = holder.getView(R.id.avatar);
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_msg = holder.getView(R.id.tv_msg);
            TextView tv_time = holder.getView(R.id.tv_time);
            TextView tv_unread = holder.getView(R.id.tv_unread);
            ImageView img_top = holder.getView(R.id.img_top);
            Context context = getContext();
            String id = conversation.conversationId();
            EMMessage lastMessage = conversation.getLastMessage();

            if ("system".equals(id)) {
                avatar.setImageResource(R.drawable.system_notice);
                tv_name.setText("系统消息");
            } else {
                // Name and picture from the local cache, else from the server (which fills it).
                UserDbHelper.setMsgUserinfo(context, id, avatar, tv_name, conversation.getType());
            }

            // The digest is set first for every type; smiley codes in it are turned into images.
            String content = getDigest(lastMessage);
            tv_msg.setText(SmileUtils.getSmiledText(context, content));
            // For group messages received from others, UserUtils rewrites tv_msg over the digest
            // set above.
            if (conversation.getType() == EMConversation.EMConversationType.GroupChat
                    && lastMessage.direct() == EMMessage.Direct.RECEIVE) {
                // "sender:content", with "[有人@我]" when an unread message mentions me.
                UserUtils.setMsgInGroup(lastMessage, context, true, lastMessage.getFrom(), tv_msg, id, content);
            }
            tv_time.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));

            // the conversation's own count, as the bottom tab's: also the messages not loaded yet
            int unread = conversation.getUnreadMsgCount();
            if (unread > 0) {
                tv_unread.setVisibility(View.VISIBLE);
                // Counts above 99 are capped: 150 shows "99+", 7 shows "7".
                tv_unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            } else {
                tv_unread.setVisibility(View.GONE);
            }
            // The helper decides from the id whether the pin icon shows.
            TopExtFieldHelper.seletctIsTop(id, img_top);
        }

        /**
         * 最后一条消息的摘要
         */
        private static String getDigest(EMMessage message) {
            // Types not listed here show an empty digest.
            switch (message.getType()) {
                case TXT:
                    return ((EMTextMessageBody) message.getBody()).getMessage();
                case IMAGE:
                    return "[图片]";
                case VOICE:
                    return "[语音]";
                case VIDEO:
                    return "[视频]";
                case LOCATION:
                    return "[位置]";
                case FILE:
                    return "[文件]";
                default:
                    return "";
            }
        }
    }
}
