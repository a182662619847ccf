/*
 * Lets the user pick recipients from their recent conversations and send them a card message, in
 * single or multi-select mode. The static flag status holds the mode: a tap either opens a confirm
 * popup for one target, or toggles that row into selectBeans and updates the bottom bar counts.
 * Other screens opened from here (groups, organisation, selected-card list) can reach the same
 * selection through getInstance() and getSelectBeans(); on return, onActivityResult recounts it
 * and re-syncs the check marks. Confirming a popup calls sendCardMsg, which sends the messages,
 * finishes this screen and closes the other selection screens.
 */
package com.yc.qiyeneiwai.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cxyzy.cet.ClearEditText;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessage.ChatType;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.company.NewOrganizationActivity;
import com.yc.qiyeneiwai.activity.company.NewSearchOragnMemActivity;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.bean.db.Conversation;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.activity.ActivityManager;
import com.yc.qiyeneiwai.util.glide.GlideUtils;
import com.yc.qiyeneiwai.view.pop.DoublePopuWidonw;
import com.yc.qiyeneiwai.view.pop.SinglePopuWidonw;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择联系人
 * */
public class SelectContactActivity extends ExpandBaseAcivity implements View.OnClickListener {
    /**
     * Public request codes for the selected-card and organisation screens, so onActivityResult can
     * tell which screen returned.
     */
    public static final int SELECT_CARD = 3;
    public static final int SELECT_ORAG = 4;
    private static final int MSG_RESRESH = 1;
    private static final int REQUEST_SELECT_GROUP = 2;
    /**
     * Set in initView and cleared in onDestroy, so getInstance() returns null once this screen is
     * destroyed.
     */
    private static SelectContactActivity instance;
    /**
     * Static, so the mode outlives a single instance. onDestroy resets it, and the new_chat click
     * reads it to add the "from" extra.
     */
    public static boolean status = false;   // true为多选  false为单选
    private ClearEditText edite_search;
    private LinearLayout lea_select_group;
    private LinearLayout new_chat;
    private RecyclerView rec_lately_friend;
    private TextView tv_lately, tv_status, tv_select_detail, tv_send;
    private String uid, userJson = "";
    private String group_id;
    /**
     * Holds the current targets. SelectBean equality uses only id, so remove() with a freshly
     * built bean drops the one added earlier with the same id.
     */
    private List<SelectBean> selectBeans = new ArrayList<>();
    private SelectFriendAdapter selectFriendAdapter;
    SinglePopuWidonw singlePopuWidonw;
    DoublePopuWidonw doublePopuWidonw;

    /**
     * The adapter holds this same list object, so search refills it in place rather than replacing
     * it, and the adapter sees the change.
     */
    private List<Conversation> conversationList = new ArrayList<>();

    public static SelectContactActivity getInstance() {
        return instance;
    }

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_select_contact);
        setTile("选择联系人");
        setRightText("多选");
        instance = this;
        uid = SPUtil.getString(this, "USER_ID", "");
        group_id = SPUtil.getString(this, "COMPANY_ID", "");
        // Loaded before the adapter is built, because the adapter is handed this list and keeps
        // rendering it.
        conversationList = Conversation.getConversation(uid);
        userJson = getIntent().getStringExtra("userJson");

        edite_search = findViewById(R.id.edite_search);
        lea_select_group = findViewById(R.id.lea_select_group);
        new_chat = findViewById(R.id.new_chat);
        rec_lately_friend = findViewById(R.id.rec_lately_friend);
        tv_lately = findViewById(R.id.tv_lately);
        tv_status = findViewById(R.id.tv_status);
        tv_select_detail = findViewById(R.id.tv_select_detail);
        tv_send = findViewById(R.id.tv_send);

        rec_lately_friend.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        selectFriendAdapter = new SelectFriendAdapter(this, conversationList, R.layout.select_lately_item);
        rec_lately_friend.setAdapter(selectFriendAdapter);
        edite_search.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        lea_select_group.setOnClickListener(this);
        new_chat.setOnClickListener(this);
        tv_select_detail.setOnClickListener(this);

        // The bottom bar with the counts and send button is shown only in multi-select mode.
        if (!status)
            findViewById(R.id.lay_btm).setVisibility(View.GONE);
        // With no stored company id, there is no organisation to browse.
        if (StringUtils.isEmpty(group_id))
            new_chat.setVisibility(View.GONE);

        selectFriendAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int pos) {
                // Multi-select toggles membership, and the row's is_check flag is kept equal to
                // it. For example, tapping an unchecked row adds its bean and sets the check;
                // tapping again removes the bean by matching id and clears the check.
                if (status) {
                    SelectBean select = new SelectBean();
                    select.id = conversationList.get(pos)._ids;
                    select.isGroup = false;
                    select.photo = conversationList.get(pos).photo;
                    select.name = conversationList.get(pos).nickName;
                    if (conversationList.get(pos).is_check) {
                        selectBeans.remove(select);
                        conversationList.get(pos).is_check = false;
                    } else {
                        selectBeans.add(select);
                        conversationList.get(pos).is_check = true;
                    }
                    bindNum();
                    selectFriendAdapter.notifyDataSetChanged();
                } else {
                    // Single mode replaces any earlier selection with just this row, so the send
                    // path sees exactly one target.
                    SelectBean select = new SelectBean();
                    select.id = conversationList.get(pos)._ids;
                    select.photo = conversationList.get(pos).photo;
                    select.name = conversationList.get(pos).nickName;
                    select.isGroup = false;
                    selectBeans.clear();
                    selectBeans.add(select);
                    showPop(userJson, select);
                }
            }
        });
        edite_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text reloads every conversation; otherwise the filtered query fills the
                // list. In multi mode, fileter re-derives each row's check from selectBeans so the
                // ticks survive a new search.
                conversationList.clear();
                if (StringUtils.isEmpty(s.toString()))
                    conversationList.addAll(Conversation.getConversation(uid));
                else
                    conversationList.addAll(Conversation.getConversationInWhere(s.toString(), uid));
                if (status)
                    fileter();
                else
                    selectFriendAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs whatever the result code is. Every listed return recounts the selection, and the
        // card and organisation returns also re-sync the row checks.
        if (requestCode == REQUEST_SELECT_GROUP)
            bindNum();
        else if (requestCode == SELECT_CARD) {
            bindNum();
            fileter();
        } else if (requestCode == SELECT_ORAG) {
            bindNum();
            fileter();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lea_select_group:
                Intent intent = new Intent(this, SelectGroupActivity.class);
                intent.putExtra("userJson", userJson);
                startActivityForResult(intent, REQUEST_SELECT_GROUP);
                break;
            case R.id.new_chat:
                Intent orag1 = new Intent(this, NewOrganizationActivity.class);
                String company_name = SPUtil.getString(SelectContactActivity.this, "USER_COMPANYNAME", "");
                orag1.putExtra("companyId", SPUtil.getString(this, "USER_DEPID", ""));
                orag1.putExtra("title", company_name);
                orag1.putExtra("userJson", userJson);
                if (SelectContactActivity.status)
                    orag1.putExtra("from", "select");
                startActivityForResult(orag1, SELECT_ORAG);
                break;
            case R.id.tv_send:
                showDobPop(userJson);
                break;
            case R.id.tv_select_detail:
                Intent select = new Intent(this, SelectedCardActivity.class);
                startActivityForResult(select, SELECT_CARD);
                break;
        }
    }

    /**
     * Counts beans by isGroup. With 2 friends and 1 group it shows "2个人,1个群组" and the active send
     * background. With none it shows the prompt and hides the detail as INVISIBLE, which keeps its
     * layout space.
     */
    public void bindNum() {
        int friend_num = 0, group_num = 0;
        for (SelectBean bean : selectBeans) {
            if (bean.isGroup)
                group_num++;
            else
                friend_num++;
        }
        if (friend_num > 0 || group_num > 0) {
            tv_send.setBackgroundResource(R.drawable.user_send_msg_dra);
            tv_status.setText("已选择：");
            tv_select_detail.setVisibility(View.VISIBLE);
            tv_select_detail.setText(friend_num + "个人," + group_num + "个群组");
        } else {
            tv_send.setBackgroundResource(R.drawable.no_select_dra);
            tv_status.setText("请选择联系人");
            tv_select_detail.setVisibility(View.INVISIBLE);
        }
    }

    public List<SelectBean> getSelectBeans() {
        return selectBeans;
    }

    @Override
    protected void onDestroy() {
        // Resetting the static mode and instance means the next opening starts in single-select
        // mode, with no stale reference kept.
        super.onDestroy();
        status = false;
        instance = null;
        if (selectBeans != null)
            selectBeans.clear();
    }

    /**
     * Builds two text messages for each target: a card message whose body is "名片" and which
     * carries the is_card and card attributes, and a note with leave_text. The note gets a chat
     * type and is sent only when leave_text is non-empty. For example, three targets including the
     * current user, with a note, send 4 messages, because the user's own id is skipped.
     */
    public void sendCardMsg(String cardInfo, String leave_text) {

        for (SelectBean select : selectBeans) {
            EMMessage eMMessage = EMMessage.createTxtSendMessage("名片", select.id);
            EMMessage eMMessage2 = EMMessage.createTxtSendMessage(leave_text, select.id);
            // isGroup decides between group chat and one-to-one chat for both messages.
            if (select.isGroup) {
                eMMessage.setChatType(ChatType.GroupChat);
                if (!StringUtils.isEmpty(leave_text))
                    eMMessage2.setChatType(ChatType.GroupChat);
            } else {
                eMMessage.setChatType(ChatType.Chat);
                if (!StringUtils.isEmpty(leave_text))
                    eMMessage2.setChatType(ChatType.Chat);
            }
            eMMessage.setAttribute("is_card", true);
            eMMessage.setAttribute("card", cardInfo);
            // Compared with the logged-in user's id from preferences, so the user never sends a
            // card to themselves.
            if (!select.id.equals(SPUtil.getString(SelectContactActivity.this, "USER_ID", "")))
                EMClient.getInstance().chatManager().sendMessage(eMMessage);
            if (!StringUtils.isEmpty(leave_text)) {
                if (!select.id.equals(SPUtil.getString(SelectContactActivity.this, "USER_ID", "")))
                    EMClient.getInstance().chatManager().sendMessage(eMMessage2);
            }
        }

        // Finishes this screen and then closes the other selection screens that may be on the
        // stack, returning to where the flow started.
        finish();
        //关闭 选择群组activity
        ActivityManager.getInstance().finishActivity(NewOrganizationActivity.class);
        ActivityManager.getInstance().finishActivity(SelectedCardActivity.class);
        ActivityManager.getInstance().finishActivity(SelectGroupActivity.class);
        ActivityManager.getInstance().finishActivity(NewSearchOragnMemActivity.class);
        showToastLong("发送完成");

    }

    /**
     * Toggles between single and multi-select. Both branches first clear the selection and all row
     * checks, so switching mode never carries earlier picks over.
     */
    @Override
    protected void setOnRightListener() {
        super.setOnRightListener();
        selectBeans.clear();
        clearStatus();
        if (status) {
            SelectContactActivity.getInstance().getSelectBeans().clear();
            setRightText("多选");
            status = false;
            selectFriendAdapter.setStauts(false);
            findViewById(R.id.lay_btm).setVisibility(View.GONE);
        } else {
            setRightText("单选");
            status = true;
            selectFriendAdapter.setStauts(true);
            findViewById(R.id.lay_btm).setVisibility(View.VISIBLE);
            // Refreshes the bar right away so it shows the empty-selection prompt.
            bindNum();
        }
    }

    /**
     * Renders one conversation row. stauts controls whether the selection icon is shown, and the
     * icon reflects the row's is_check flag.
     */
    class SelectFriendAdapter extends BaseAdapter<Conversation> {
        private Context context;
        /**
         * Holds the activity's conversationList object, so its size tracks search results.
         */
        private List<Conversation> emConversations;
        private boolean stauts = false;

        public SelectFriendAdapter(Context context, List<Conversation> datas, int layoutId) {
            super(context, datas, layoutId);
            if (context != null)
                this.context = context;
            if (datas != null)
                this.emConversations = datas;
        }

        @Override
        protected void convert(BaseViewHolder helper, Conversation data, int position, List<Object> payloads) {
            if (data == null)
                return;
            CircularImage img_head = helper.getView(R.id.img_head);
            ImageView img_select = helper.getView(R.id.img_select);
            TextView tv_name = helper.getView(R.id.tv_name);
            View view = helper.getView(R.id.view);
            LinearLayout lea_select = helper.getView(R.id.lea_select);

            tv_name.setText(data.nickName);
            GlideUtils.withCricleUser(context, data.photo, img_head);
            if (stauts) {
                img_select.setVisibility(View.VISIBLE);
                img_select.setImageResource(data.is_check ? R.drawable.xuanzhong : R.drawable.weixuan);
            } else {
                img_select.setVisibility(View.GONE);
            }
            // The separator is hidden under the last row only.
            if (position == emConversations.size() - 1) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Redraws every row so the icons appear or disappear at once.
         */
        public void setStauts(boolean stauts) {
            this.stauts = stauts;
            notifyDataSetChanged();
        }
    }


    /**
     * Restores full window opacity after a popup closes.
     */
    private void lighton() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    /**
     * Dims the window to 0.3 alpha while a popup is shown.
     */
    private void lightof() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
    }

    /**
     * The popup is created once and reused; setData loads the card content and the single target
     * on each tap. It is shown and the window dimmed only if it is not already visible. Each call
     * re-registers the listeners, replacing the previous ones.
     */
    private void showPop(final String content, SelectBean select) {
        if (singlePopuWidonw == null)
            singlePopuWidonw = new SinglePopuWidonw(SelectContactActivity.this);
        singlePopuWidonw.setData(content, select);
        if (!singlePopuWidonw.isShowing()) {
            singlePopuWidonw.showAtLocation(tv_lately, Gravity.CENTER, 0, 0);
            lightof();
        }
        singlePopuWidonw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Hides the keyboard left open by the popup's message field, then restores
                // brightness.
                colseSoftInputMethod(singlePopuWidonw.edit_msg);
                lighton();
            }
        });
        singlePopuWidonw.setOnItemClickListener(new SinglePopuWidonw.OnItemClickListener() {
            @Override
            public void onItemClcik(int pos, String leave_text) {
                colseSoftInputMethod(singlePopuWidonw.edit_msg);
                // Position 0 is the confirm action; any other position only hides the keyboard.
                if (pos == 0) {
                    sendCardMsg(content, leave_text);
                }
            }
        });
    }

    /**
     * Same flow as showPop, but given the whole selectBeans list, so the popup works on every
     * current target.
     */
    private void showDobPop(final String content) {
        if (doublePopuWidonw == null)
            doublePopuWidonw = new DoublePopuWidonw(SelectContactActivity.this);
        doublePopuWidonw.setData(content, selectBeans);
        if (!doublePopuWidonw.isShowing()) {
            doublePopuWidonw.showAtLocation(tv_lately, Gravity.CENTER, 0, 0);
            lightof();
        }
        doublePopuWidonw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lighton();
                colseSoftInputMethod(doublePopuWidonw.edit_msg);
            }
        });
        doublePopuWidonw.setOnItemClickListener(new DoublePopuWidonw.OnItemClickListener() {
            @Override
            public void onItemClcik(int pos, String leave_text) {
                colseSoftInputMethod(doublePopuWidonw.edit_msg);
                if (pos == 0) {
                    sendCardMsg(content, leave_text);
                }
            }
        });
    }

    /**
     * A selected friend or group. It is Serializable so it can be handed to other screens, and
     * equality and hash both use only id, so a friend and a group with the same id count as one
     * entry.
     */
    public static class SelectBean implements Serializable {
        public String id;
        public boolean isGroup = false;
        public String photo;
        public String name;

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Hash comes from id alone, with null as 0, to stay consistent with equals.
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            SelectBean other = (SelectBean) obj;
            if (!id.equals(other.id)) {
                return false;
            }
            return true;
        }

    }

    /**
     * Sets each row's is_check to true exactly when some bean in selectBeans has the same id as
     * the row's _ids. Every row is reset first, so checks removed elsewhere disappear.
     */
    private void fileter() {
        for (Conversation item : conversationList) {
            item.is_check = false;
            for (SelectBean bean : selectBeans) {
                if (bean.id.equals(item._ids)) {
                    item.is_check = true;
                    break;
                }
            }
        }
        selectFriendAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every row's check without touching selectBeans; callers clear that list themselves.
     */
    private void clearStatus() {
        if (conversationList != null) {
            for (Conversation item : conversationList)
                item.is_check = false;
        }
        selectFriendAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing and dropping both popups on pause means the next show builds a fresh one. The
        // dismiss listeners set in showPop and showDobPop restore brightness.
        if (doublePopuWidonw != null && doublePopuWidonw.isShowing()) {
            doublePopuWidonw.dismiss();
            doublePopuWidonw = null;
        }
        if (singlePopuWidonw != null && singlePopuWidonw.isShowing()) {
            singlePopuWidonw.dismiss();
            singlePopuWidonw = null;
        }
    }

}
