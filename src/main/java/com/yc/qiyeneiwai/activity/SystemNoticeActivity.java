/*
 * Shows the messages of the chat SDK's "system" conversation as a scrolling list of notices. Each
 * message carries its payload as a JSON attribute named "approval". initData sorts the shared
 * messages list oldest first, parses each message into a NoticeBean, and NoticeAdapter binds those
 * beans to rows whose layout depends on the bean's type. Messages enter the list three ways: the
 * first page read from the local database when the view is built, older pages fetched on
 * pull-to-refresh, and live messages delivered to the registered listener. Each path then rebuilds
 * every bean from the whole list, and tapping a notice with a non-empty apply_url opens it in
 * WebBacActivity.
 */
package com.yc.qiyeneiwai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.DateUtils;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.helper.ShortcutBadgerHelper;
import com.yc.qiyeneiwai.view.RefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SystemNoticeActivity extends ExpandBaseAcivity implements BaseAdapter.OnItemClickListener, EMMessageListener {

    private RecyclerView rec_notice;
    /**
     * Parsed beans backing the adapter. A message whose attribute fails to parse is skipped, so
     * positions here need not match positions in messages.
     */
    private List<NoticeBean> noticeBeans;
    private NoticeAdapter noticeAdapter;
    /**
     * Every message loaded or received so far. It only grows and is re-sorted by time on every
     * rebuild, so after initData index 0 is the oldest loaded message.
     */
    private List<EMMessage> messages = new ArrayList<>();
    private EMConversation conversation;
    /**
     * Number of messages read from the database per load, used both for the first page and for
     * each refresh.
     */
    private int pageSize = 10;
    private RefreshView swipe;



    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_system_notice);
        noticeBeans = new ArrayList<>();
        setTile("系统消息");
        rec_notice = findViewById(R.id.rec_notice);
        swipe = findViewById(R.id.swipe);
        conversation = EMClient.getInstance().chatManager().getConversation("system");
        // Without a system conversation the list starts empty instead of calling into null.
        List<EMMessage> emMessages = conversation != null ? conversation.loadMoreMsgFromDB("", pageSize) : new ArrayList<EMMessage>();
        messages.addAll(emMessages);
        // Marking as read happens once, when the screen is built; messages that arrive later are
        // not marked here.
        if (conversation != null) conversation.markAllMessagesAsRead();
        ShortcutBadgerHelper.setReadFromChat(this);
        initRefresh();
        noticeAdapter = new NoticeAdapter(this, noticeBeans, R.layout.item_notice);
        rec_notice.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rec_notice.setAdapter(noticeAdapter);
        noticeAdapter.setOnItemClickListener(this);
        initData(true);
    }

    /**
     * Pull-to-refresh loads the page before the oldest loaded message, using that message's id as
     * the starting point.
     */
    private void initRefresh() {
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            List<EMMessage> newDatamessages;

            @Override
            public void onRefresh() {
                try {
                    // This read throws when nothing is loaded, and the database call throws when
                    // the conversation is null. In either case the outer catch only stops the
                    // spinner.
                    EMMessage message = messages.get(0);
                    // The database read runs on the UI thread. Only the 800 ms pause runs on the
                    // worker thread, after which the result is merged back on the UI thread.
                    newDatamessages = conversation.loadMoreMsgFromDB(message.getMsgId(), pageSize);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // keep the refresh indicator visible for a moment
                                Thread.sleep(800);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only a non-empty page is appended. initData(false)
                                        // re-sorts so the older messages land at the top without
                                        // scrolling the list to the bottom.
                                        if (newDatamessages.size() != 0 && newDatamessages.size() > 0) {
                                            messages.addAll(newDatamessages);
                                            initData(false);
                                        }
                                        swipe.setRefreshing(false);
                                    }
                                });
                            } catch (InterruptedException e) {

                            }
                        }
                    }).start();
                } catch (Exception e) {
                    swipe.setRefreshing(false);
                }
            }
        });
    }

    /**
     * The listener is added on every resume and removed in onStop, so live messages reach this
     * screen only between those two callbacks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    /**
     * Rebuilds noticeBeans from all of messages after clearing it, so repeated calls never
     * duplicate beans. Each bean is stamped with its message's time. The adapter refresh and the
     * optional scroll are posted to the RecyclerView, so they run after the current UI work. With
     * isSelectToBottom true the last index is shown; for example, 10 beans scroll to position 9.
     */
    private void initData(boolean isSelectToBottom) {
        if (noticeBeans != null) noticeBeans.clear();
        sortMsg(messages);
        for (int i = 0; i < messages.size(); i++) {
            EMMessage message = messages.get(i);
            Gson gson = new Gson();
            try {
                // Any exception from reading the attribute or parsing it drops only this message;
                // the loop continues with the next one.
                NoticeBean noticeBean = gson.fromJson(message.getJSONObjectAttribute("approval").toString(), NoticeBean.class);
                noticeBean.msgTime = message.getMsgTime();
                noticeBeans.add(noticeBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        rec_notice.post(new Runnable() {
            @Override
            public void run() {
                noticeAdapter.notifyDataSetChanged();
                if (isSelectToBottom)
                    rec_notice.scrollToPosition(noticeBeans.size() - 1);
            }
        });
    }


    /**
     * Sorts in place by message time, oldest first. Equal times compare as 0, and Collections.sort
     * is stable, so such messages keep their current order. For example, times 300, 100, 200
     * become 100, 200, 300.
     */
    private void sortMsg(List<EMMessage> mAllMsgList) {
        if (mAllMsgList == null) {
            return;
        }
        Collections.sort(mAllMsgList, new Comparator<EMMessage>() {
            @Override
            public int compare(EMMessage o1, EMMessage o2) {
                if (o1.getMsgTime() == o2.getMsgTime()) {
                    return 0;
                }
                if (o2.getMsgTime() > o1.getMsgTime()) {
                    return -1;
                }
                if (o1.getMsgTime() > o2.getMsgTime())
                    return 1;
                return 0;

            }
        });
    }

    /**
     * The position indexes noticeBeans, not messages. Null beans and blank URLs are ignored;
     * otherwise the URL is passed as the "url" extra.
     */
    @Override
    public void onItemClickListener(View view, int position) {
        if (noticeBeans.get(position) == null)
            return;
        if (TextUtils.isEmpty(noticeBeans.get(position).apply_url))
            return;
        Intent intent = new Intent(this, WebBacActivity.class);
        intent.putExtra("url", noticeBeans.get(position).apply_url);
        startActivity(intent);

    }

    /**
     * The work is moved to the UI thread because it changes messages and the adapter's data. Only
     * messages whose conversation id is "system" are kept. The list is then rebuilt and scrolled
     * to the newest notice, even when no message in the batch matched.
     */
    @Override
    public void onMessageReceived(List<EMMessage> list) {
        if (list == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (EMMessage message : list) {
                    if (message.conversationId().equals("system")) {
                        messages.add(message);
                    }
                }
                initData(true);
            }
        });
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {

    }

    @Override
    public void onMessageRead(List<EMMessage> list) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> list) {

    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object o) {

    }


    /**
     * Gson target for the "approval" attribute, so field names must match the JSON keys; Gson
     * ignores keys that have no field. msgTime does not come from the JSON and is set from the
     * message after parsing.
     */
    public static class NoticeBean implements Serializable {

        public String type;
        public String start_time;
        public String name;
        public String content;
        public String apply_id;
        public String status;
        public String jump_type;
        public String apply_url;
        public boolean order_received;
        public long msgTime;
        public String color;
    }


    /**
     * Binds one NoticeBean to each item_notice row; the list it shows is the activity's
     * noticeBeans, which the activity refills in place.
     */
    static class NoticeAdapter extends BaseAdapter<NoticeBean> {


        public NoticeAdapter(Context context, List<NoticeBean> data, int layoutId) {
            super(context, data, layoutId);
        }

        /**
         * Rows are recycled, so each branch sets the views it relies on. Every branch sets the
         * visibility of the start-time row, and every branch also decides whether the status text
         * is shown, so a reused row never keeps the previous row's choice for these two.
         */
        @Override
        protected void convert(BaseViewHolder holder, NoticeBean o, int position, List<Object> payloads) {
            if (holder == null) return;
            if (o == null) return;

            TextView tv_msg_time = holder.getView(R.id.tv_msg_time);
            ImageView img_head = holder.getView(R.id.img_head);
            TextView tv_detail_kind = holder.getView(R.id.tv_detail_kind);
            TextView tv_kind = holder.getView(R.id.tv_kind);
            TextView tv_notice_detail = holder.getView(R.id.tv_notice_detail);
            TextView tv_notice_start = holder.getView(R.id.tv_notice_start);
            TextView tv_notice_statu = holder.getView(R.id.tv_notice_statu);
            LinearLayout lea_start_time = holder.getView(R.id.lea_start_time);
            tv_msg_time.setText(DateUtils.getTimestampString(new Date(o.msgTime)));


            // A string switch requires type to be non-null, and the first branch also requires
            // status to be non-null. Each known label picks an icon and fields; any other type
            // falls to default, which shows the status in the color sent with the notice.
            switch (o.type) {
                case "审批":
                    img_head.setBackgroundResource(R.drawable.shenpi);
                    tv_kind.setText("审批");
                    tv_detail_kind.setText("审批");
                    tv_notice_detail.setText(o.name);
                    lea_start_time.setVisibility(View.VISIBLE);
                    tv_notice_start.setText(o.start_time);
                    tv_notice_statu.setVisibility(View.VISIBLE);
                    // Each listed status gets a fixed text color; any other status hides the
                    // status view for this row.
                    switch (o.status) {
                        case "待审批":
                            tv_notice_statu.setTextColor(Color.parseColor("#F2B92A"));
                            tv_notice_statu.setText(o.status);
                            break;
                        case "审批通过":
                            tv_notice_statu.setTextColor(Color.parseColor("#43AB2E"));
                            tv_notice_statu.setText(o.status);
                            break;
                        case "审批驳回":
                            tv_notice_statu.setTextColor(Color.parseColor("#D93929"));
                            tv_notice_statu.setText(o.status);
                            break;
                        case "审批未通过":
                            tv_notice_statu.setTextColor(Color.parseColor("#D93929"));
                            tv_notice_statu.setText(o.status);
                            break;
                        case "转审":
                            tv_notice_statu.setTextColor(Color.rgb(1.0f, 0.5f, 0.0f));
                            tv_notice_statu.setText(o.status);
                            break;
                        default:
                            tv_notice_statu.setVisibility(View.GONE);
                            break;
                    }
                    break;
                case "公告":
                    // Notices of this type put the name in the bold detail line and reuse the
                    // status view to show the start time, hiding the separate start-time row.
                    tv_notice_statu.setVisibility(View.VISIBLE);
                    img_head.setBackgroundResource(R.drawable.gonggao_notice);
                    tv_kind.setText("公告");
                    tv_detail_kind.getPaint().setFakeBoldText(true);
                    tv_detail_kind.setText(o.name);
                    tv_notice_detail.setText(o.content);
                    lea_start_time.setVisibility(View.GONE);
                    // TextView.setTextSize with a single argument uses sp units.
                    tv_notice_statu.setTextSize(12);
                    tv_notice_statu.setTextColor(Color.parseColor("#999999"));
                    tv_notice_statu.setText(o.start_time + "");
                    break;
                case "工资条":
                    img_head.setBackgroundResource(R.drawable.shenpi);
                    // Uses the type string itself as the kind label instead of a fixed text, like
                    // the default branch.
                    tv_kind.setText(o.type);
                    tv_detail_kind.setText(o.name);
                    tv_notice_detail.setText(o.content);
                    lea_start_time.setVisibility(View.VISIBLE);
                    tv_notice_start.setText(o.start_time);
                    tv_notice_statu.setVisibility(View.GONE);
                    break;
                case "评论":
                    img_head.setBackgroundResource(R.drawable.system_notice);
                    tv_kind.setText("评论");
                    tv_detail_kind.setText("评论");
                    tv_notice_detail.setText(o.name);
                    lea_start_time.setVisibility(View.VISIBLE);
                    tv_notice_start.setText(o.start_time);
                    tv_notice_statu.setVisibility(View.GONE);
                    break;
                default:
                    img_head.setBackgroundResource(R.drawable.shenpi);
                    tv_kind.setText(o.type);
                    tv_detail_kind.setText(o.name);
                    tv_notice_detail.setText(o.content);
                    lea_start_time.setVisibility(View.VISIBLE);
                    tv_notice_start.setText(o.start_time);
                    tv_notice_statu.setVisibility(View.VISIBLE);
                    // A missing or malformed color string is logged and leaves the status text
                    // color unchanged; the status text is still set.
                    try {
                        tv_notice_statu.setTextColor(Color.parseColor(o.color));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tv_notice_statu.setText(o.status);

                    break;
            }
        }
    }

}
