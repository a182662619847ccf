/*
 * Searches the text messages of one chat conversation for a typed substring and hands the chosen
 * message's id back to the calling screen. initView loads the conversation's whole history once
 * into emMessages and wires the listeners. Pressing the keyboard's search action runs getMsgList,
 * which filters on a single background thread and posts the matches back to the UI thread. There
 * they replace the contents of newMsgs, the list the adapter draws from. The adapter colors the
 * first occurrence of the query in each row, and tapping a row finishes with RESULT_OK and a
 * "msgId" extra.
 */
package com.yc.qiyeneiwai.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.util.DateUtils;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.helper.UserDbHelper;
import com.yc.qiyeneiwai.util.KeyBordUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FindMessageActivity extends ExpandBaseAcivity implements TextWatcher, BaseAdapter.OnItemClickListener, View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Full history searched by the background task; it stays empty when no "getMessageId" extra
     * arrives, so every search then finds nothing.
     */
    private List<EMMessage> emMessages = new ArrayList<>();
    /**
     * The adapter holds this same list object, so it is only changed in place (clear and addAll)
     * and never reassigned; every change happens on the main thread.
     */
    private List<EMMessage> newMsgs = new ArrayList<>();
    private RecyclerView recMessage;

    private EditText acEtSearch;
    private LinearLayout lea_no_source, lea_clear;
    private TextView tv_cancel;

    private String phoneStr, getMessageId;//未处理搜索特殊字符

    private MsgRecordAdapter msgRecordAdapter;

    /**
     * Being single-threaded, it runs searches in submission order, so results from a later search
     * are posted after those of an earlier one; it is shut down in onDestroy.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_find_message);
        hideTitle();
        if (getIntent() != null) {
            getMessageId = getIntent().getStringExtra("getMessageId");
            if (!TextUtils.isEmpty(getMessageId)) {
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(getMessageId);
                // The whole history is searched, not only the messages loaded so far.
                emMessages = conversation.loadMoreMsgFromDB("", conversation.getAllMsgCount());

            }
        }

        acEtSearch = (EditText) findViewById(R.id.ac_et_search);
        lea_no_source = (LinearLayout) findViewById(R.id.lea_no_source);
        lea_clear = (LinearLayout) findViewById(R.id.lea_clear);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        recMessage = (RecyclerView) findViewById(R.id.rec_message);

        // The adapter's data is newMsgs itself, which is why row positions index directly into
        // newMsgs elsewhere.
        msgRecordAdapter = new MsgRecordAdapter(this, newMsgs, R.layout.find_msg_item);


        recMessage.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Stable ids here are just row positions, because getItemId returns the position.
        msgRecordAdapter.setHasStableIds(true);
        recMessage.setAdapter(msgRecordAdapter);

        msgRecordAdapter.setOnItemClickListener(FindMessageActivity.this);
        acEtSearch.addTextChangedListener(this);
        tv_cancel.setOnClickListener(this);
        lea_clear.setOnClickListener(this);
        acEtSearch.setOnEditorActionListener(this);

    }



    @Override
    public void onItemClickListener(View view, int position) {
        Intent intent = new Intent();
        // The caller reads the result under the key "msgId".
        intent.putExtra("msgId", newMsgs.get(position).getMsgId());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executorService.shutdown();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                KeyBordUtil.showKeyboard(false, this);
                finish();
                break;
            case R.id.lea_clear:
                // Setting empty text also fires onTextChanged, which hides the same views; newMsgs
                // keeps the old results until the next search.
                acEtSearch.setText("");
                recMessage.setVisibility(View.GONE);
                lea_clear.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Clears old results at once so they vanish before the new search ends; the query is copied
     * into a final local so the task uses the text as it was at submission.
     */
    private void getMsgList() {//msgRecordAdapter无数据刷新的处理
        if (newMsgs != null)
            newMsgs.clear();
        msgRecordAdapter.notifyDataSetChanged();
        phoneStr = acEtSearch.getText().toString();
        final String query = phoneStr;
        msgRecordAdapter.setSearchStr(phoneStr);
        // One shared single-thread executor runs the filtering off the main thread, one search
        // at a time.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final List<EMMessage> found = new ArrayList<>();
                for (EMMessage emMessage : emMessages) {
                    // A message carrying any of these flags is skipped even if its text matches; a
                    // missing attribute counts as false.
                    if (emMessage.getBooleanAttribute("is_voice_call", false) || emMessage.getBooleanAttribute("is_video_call", false) || emMessage.getBooleanAttribute("is_card", false) || emMessage.getBooleanAttribute("em_recall", false) || emMessage.getBooleanAttribute("IS_REVOKE_MSG", false) || emMessage.getBooleanAttribute("isGroupName", false) || emMessage.getBooleanAttribute("delteGroupMember", false) || emMessage.getBooleanAttribute("creatGroup", false) || emMessage.getBooleanAttribute("is_new_group", false)) {
                        continue;
                    }

                    // Only TXT messages reach the results, which keeps the body cast in the
                    // adapter's convert valid.
                    if (emMessage.getType() == EMMessage.Type.TXT) {
                        EMTextMessageBody emTextMessageBody = (EMTextMessageBody) emMessage.getBody();
                        // Case-sensitive plain substring test: query "ab" matches "cab" but not
                        // "AB", and an empty query matches every remaining text message.
                        if (emTextMessageBody.getMessage().contains(query)) {
                            found.add(emMessage);
                        }
                    }
                }
                // Views and the adapter's list must be changed on the main thread; resetting the
                // search string pairs the highlight with the query that produced these results.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        msgRecordAdapter.setSearchStr(query);
                        newMsgs.clear();
                        newMsgs.addAll(found);
                        msgRecordAdapter.notifyDataSetChanged();
                        if (newMsgs.size() > 0) {
                            lea_no_source.setVisibility(View.GONE);
                            recMessage.setVisibility(View.VISIBLE);
                            msgRecordAdapter.notifyDataSetChanged();
                        } else {
                            lea_no_source.setVisibility(View.VISIBLE);
                            recMessage.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        // The keyboard is hidden as soon as the search is queued, without waiting for results.
        KeyBordUtil.showKeyboard(false, this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Typing alone never searches; only the IME search action does, and returning true
        // consumes every editor action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            getMsgList();
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text hides the clear button, the results and the no-results view; any text only
        // shows the clear button.
        if (TextUtils.isEmpty(s)) {
            lea_clear.setVisibility(View.GONE);
            recMessage.setVisibility(View.GONE);
            lea_no_source.setVisibility(View.GONE);
        } else {
            lea_clear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    static class MsgRecordAdapter extends BaseAdapter<EMMessage> {

        private Context context;
        /**
         * Must be set before rows bind, and convert assumes each bound message contains it.
         */
        private String phoneStr;//未处理搜索特殊字符

        public MsgRecordAdapter(Context context, List<EMMessage> mDatas, int layoutId) {
            super(context, mDatas, layoutId);
            this.context = context;
        }

        public void setSearchStr(String phoneStr) {
            this.phoneStr = phoneStr;
        }

        @Override
        protected void convert(BaseViewHolder holder, EMMessage emMessage, int position, List<Object> payload) {
            if (holder == null || emMessage == null) {
                return;
            }
            TextView contactName = (TextView) holder.getView(R.id.contact_name);
            TextView tvPhoneNumber = (TextView) holder.getView(R.id.tv_phone_number);
            TextView tvTime = (TextView) holder.getView(R.id.tv_time);
            ImageView headImg = (ImageView) holder.getView(R.id.head_img);

            EMTextMessageBody emTextMessageBody = (EMTextMessageBody) emMessage.getBody();
            String fromPhone = emTextMessageBody.getMessage();
            SpannableString spannableString = new SpannableString(fromPhone);
            // Colors the first occurrence only; for text "hello world" and query "wor", indexOf
            // gives 6, so characters 6 to 8 are colored. An empty query gives an empty span at 0.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0099EE")), fromPhone.indexOf(phoneStr), fromPhone.indexOf(phoneStr) + phoneStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvPhoneNumber.setText(spannableString);

            // Formats the message timestamp through the Hyphenate DateUtils helper.
            String time = DateUtils.getTimestampString(new Date(emMessage.getMsgTime()));
            tvTime.setText(time);

            // Looks up the sender id to fill in the avatar and the displayed name.
            UserDbHelper.setMsgUserinfo(context, emMessage.getFrom(), headImg, contactName, EMConversation.EMConversationType.Chat);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

}
