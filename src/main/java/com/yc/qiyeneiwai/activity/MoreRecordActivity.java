/*
 * Lists chat conversations whose stored messages match a search string, starting from the
 * conversation ids and search string passed in the launching intent. initView resolves those ids
 * through getAllConversations, then initData builds the adapter over allConversations and installs
 * the row click handler. A search action from the keyboard may save the text to search history,
 * then runs getMsgData. That method clears and refills the same allConversations list from all
 * non-chat-room conversations the chat SDK holds, then calls notifyDataSetChanged. Clicking a row
 * re-scans that conversation with the current searchStr and opens either the match list or the
 * chat at the single match.
 */
package com.yc.qiyeneiwai.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.bean.HistorySearch;
import com.yc.qiyeneiwai.util.KeyBordUtil;
import com.yc.qiyeneiwai.util.SPUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.litepal.crud.DataSupport;

public class MoreRecordActivity extends ExpandBaseAcivity implements TextWatcher, TextView.OnEditorActionListener {
    private RecyclerView rec_record;
    private EditText edite_search;
    private LinearLayout lea_fanhui;
    private LinearLayout lea_qk;
    private LinearLayout lea_no_source;
    private LinearLayout lea_record;
    private TextView tv_cancel;
    /**
     * Row adapter borrowed from MsgSearchActivity and created once in initData over
     * allConversations; setStrLike hands it the current search string.
     */
    private MsgSearchActivity.RecordListAdapter recordListAdapter;
    /**
     * Starts as the intent's "searchStr" extra and is replaced by the box text on each search
     * action; the row click handler reads this field rather than the initData parameter.
     */
    private String searchStr;
    /**
     * Screen the user came from; only the value "addresslist" lets onEditorAction save a search to
     * history.
     */
    private String from;
    /**
     * Conversations behind the rows: filled from conversationIds in initView, then cleared and
     * refilled by each getMsgData; the click handler skips null entries.
     */
    private List<EMConversation> allConversations = new ArrayList<>();
    /**
     * Replaced in initView by the list from the "conversationIds" extra, which getAllConversations
     * then iterates.
     */
    private List<String> conversationIds = new ArrayList<>();

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_more_record);
        hideTitle();
        lea_fanhui = (LinearLayout) findViewById(R.id.lea_fanhui);
        lea_qk = (LinearLayout) findViewById(R.id.lea_qk);
        lea_no_source = (LinearLayout) findViewById(R.id.lea_no_source);
        lea_record = (LinearLayout) findViewById(R.id.lea_record);
        edite_search = (EditText) findViewById(R.id.edite_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        rec_record = (RecyclerView) findViewById(R.id.rec_record);
        searchStr = getIntent().getStringExtra("searchStr");//查询的字符串
        from = getIntent().getStringExtra("from");//从哪个界面过来的
        // This cast must come before getAllConversations, which loops over conversationIds.
        conversationIds = (List<String>) getIntent().getSerializableExtra("conversationIds");
        getAllConversations();


        // A non-empty incoming string is put in the box with the cursor at its end and the clear
        // button shown.
        if (!TextUtils.isEmpty(searchStr)) {
            EditText editText = edite_search;
            editText.setText(searchStr);
            editText.setSelection(searchStr.length());
            lea_qk.setVisibility(View.VISIBLE);
        }
        // With at least one conversation the result list replaces the empty view; otherwise the
        // layout's own visibility is kept.
        if (allConversations != null && allConversations.size() > 0) {
            lea_no_source.setVisibility(View.GONE);
            lea_record.setVisibility(View.VISIBLE);
        }
        initData(searchStr);
        lea_fanhui.setOnClickListener(this);
        lea_qk.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        edite_search.addTextChangedListener(this);
        edite_search.setOnEditorActionListener(this);
    }

    /**
     * 会话列表
     */
    private void getAllConversations() {
        // Each id is looked up through the chat manager and appended in order, so row positions
        // follow the order of conversationIds.
        for (String cvid :
                conversationIds) {
            allConversations.add(EMClient.getInstance().chatManager().getConversation(cvid));
        }
    }


    /**
     * 初始化数据
     */
    private void initData(final String searchStr) {
        // Later searches reuse this adapter and change only the list contents and its search
        // string.
        recordListAdapter = new MsgSearchActivity.RecordListAdapter(this, allConversations, R.layout.message_list_info_item);
        rec_record.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rec_record.setAdapter(recordListAdapter);
        recordListAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            /**
             * 往系统数据库中查询数据
             *
             * @param view
             * @param position
             */
            @Override
            public void onItemClickListener(View view, int position) {
                if (allConversations.get(position) == null) return;
                // A null field becomes "", and every String contains "", so with no search every
                // searchable message in the conversation matches.
                String searchStr = MoreRecordActivity.this.searchStr == null ? "" : MoreRecordActivity.this.searchStr;
                // At most 100 stored messages are scanned per conversation, loaded with an empty
                // start message id.
                List<EMMessage> eslist = allConversations.get(position).loadMoreMsgFromDB("", 100);
                List<EMMessage> emlist = new ArrayList<>();
                for (EMMessage em :
                        eslist) {
                    switch (em.getType()) {
                        case FILE:
                            EMNormalFileMessageBody fileBody = (EMNormalFileMessageBody) em.getBody();
                            String fileName = (fileBody.getFileName());
                            // The equals test is covered by contains, so any file name containing
                            // the string matches, e.g. "report.pdf" for "rep".
                            if (searchStr.equals(fileName) || fileName.contains(searchStr))
                                emlist.add(em);
                            break;
                        case LOCATION:
                            EMLocationMessageBody locationBody = (EMLocationMessageBody) em.getBody();
                            String address = locationBody.getAddress();
                            if (searchStr.equals(address) || address.contains(searchStr))
                                emlist.add(em);
                            break;
                        case TXT:
                            // Text messages flagged as calls, cards, recalls, group notices or
                            // chat records are not searched; getMsgData skips the same set of
                            // flags.
                            if (em.getType().toString().equals("TXT") && !em.getBooleanAttribute("is_voice_call", false) && !em.getBooleanAttribute("is_video_call", false) && !em.getBooleanAttribute("is_card", false) &&
                                    !em.getBooleanAttribute("em_recall", false) &&
                                    !em.getBooleanAttribute("IS_REVOKE_MSG", false) &&
                                    !em.getBooleanAttribute("isGroupName", false) &&//群改名
                                    !em.getBooleanAttribute("delteGroupMember", false) &&//群删人
                                    !em.getBooleanAttribute("creatGroup", false) &&//创建讨论组
                                    !em.getBooleanAttribute("is_new_group", false) &&//建群成功
                                    !em.getBooleanAttribute("em_chat_record", false)) {


                                EMTextMessageBody textBody = (EMTextMessageBody) em.getBody();
                                String message = textBody.getMessage();
                                if (searchStr.equals(message) || message.contains(searchStr))
                                    emlist.add(em);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Two or more matches open MoreMessageActivity with the whole match list; exactly
                // one opens ChatActivity at that message; zero opens nothing. E.g. 3 matches go to
                // MoreMessageActivity with this conversation's id.
                if (emlist.size() > 1) {
                    Intent intent = new Intent(MoreRecordActivity.this, MoreMessageActivity.class);
                    intent.putExtra("messages", (Serializable) emlist);
                    intent.putExtra("conversationId", allConversations.get(position).conversationId());
                    startActivity(intent);
                } else if (emlist.size() == 1) {
                    Intent intent = new Intent(MoreRecordActivity.this, ChatActivity.class);
                    // One-to-one conversations are opened with userId and chatType 1; every other
                    // conversation type uses groupId and chatType 2.
                    if (allConversations.get(position).getType() == EMConversation.EMConversationType.Chat) {
                        intent.putExtra("userId", allConversations.get(position).conversationId());
                        intent.putExtra("chatType", 1);
                    } else {
                        intent.putExtra("groupId", allConversations.get(position).conversationId());
                        intent.putExtra("chatType", 2);
                    }
                    intent.putExtra("msgId", emlist.get(0).getMsgId());
                    startActivity(intent);
                }
            }
        });
        recordListAdapter.setStrLike(searchStr);
        recordListAdapter.notifyDataSetChanged();
    }

    /**
     * Searches every conversation the chat SDK holds, not only the ids from the intent, adding
     * each conversation at most once on its first matching message, then shows the result list or
     * the empty view.
     */
    private void getMsgData(final String searchStr) {
        if (allConversations != null) {
            allConversations.clear();
        }
        // The SDK's map entries are copied into a local map before being walked.
        ConcurrentHashMap<String, EMConversation> conversations = new ConcurrentHashMap<String, EMConversation>();
        Hashtable<String, EMConversation> conversations2 = (Hashtable<String, EMConversation>) EMClient.getInstance().chatManager().getAllConversations();
        if (conversations2 != null)
            conversations.putAll(conversations2);

        // 聊天室会话不参与搜索
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                if (conversation.getAllMessages().size() != 0) {
                    if (conversation.getType() != EMConversation.EMConversationType.ChatRoom) {
                        sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                    }
                } else {
                    if (conversation.getType() != EMConversation.EMConversationType.ChatRoom) {
                        sortList.add(new Pair<>(0l, conversation));
                    }
                }
            }
        }

        try {
            for (int i = 0; i < sortList.size(); i++) {
                EMConversation emConversation = sortList.get(i).second;
                if (emConversation == null) continue;
                // As in the click handler, only up to 100 stored messages per conversation are
                // checked.
                List<EMMessage> eslist = emConversation.loadMoreMsgFromDB("", 100);
                // 每个会话只要有一条消息匹配就加入一次
                messages:
                for (EMMessage em :
                        eslist) {
                    // Inside this switch a plain break ends only the switch, so the scan moves on
                    // to the next message; break messages stops scanning this conversation after
                    // its first match.
                    switch (em.getType()) {
                        case FILE:
                            EMNormalFileMessageBody fileBody = (EMNormalFileMessageBody) em.getBody();
                            String fileName = (fileBody.getFileName());
                            // An empty search string is contained in every name, so each
                            // conversation with at least one searchable message is listed.
                            if (searchStr.equals(fileName) || fileName.contains(searchStr)) {
                                allConversations.add(emConversation);
                                break messages;
                            }
                            break;
                        case LOCATION:
                            EMLocationMessageBody locationBody = (EMLocationMessageBody) em.getBody();
                            String address = locationBody.getAddress();
                            if (searchStr.equals(address) || address.contains(searchStr)) {
                                allConversations.add(emConversation);
                                break messages;
                            }
                            break;
                        case TXT:

                            // Calls, cards, recalls, chat records and group notices are skipped and
                            // scanning moves on to the next message, as on item click.
                            if (em.getBooleanAttribute("is_card", false)) {
                                continue;
                            } else if (em.getBooleanAttribute("em_chat_record", false)) {
                                continue;
                            } else if (em.getBooleanAttribute("is_voice_call", false) || em.getBooleanAttribute("is_video_call", false) ||
                                    em.getBooleanAttribute("em_recall", false) || em.getBooleanAttribute("IS_REVOKE_MSG", false) ||
                                    em.getBooleanAttribute("isGroupName", false) || em.getBooleanAttribute("delteGroupMember", false) ||
                                    em.getBooleanAttribute("creatGroup", false) || em.getBooleanAttribute("is_new_group", false)) {
                                continue;
                            }

                            EMTextMessageBody textBody = (EMTextMessageBody) em.getBody();
                            String message = textBody.getMessage();
                            if (searchStr.equals(message) || message.contains(searchStr)) {
                                allConversations.add(emConversation);
                                break messages;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // The result list and the empty view are set opposite each other, depending on whether
            // any conversation matched.
            lea_record.setVisibility(allConversations.size() > 0 ? View.VISIBLE : View.GONE);
            lea_no_source.setVisibility(allConversations.size() > 0 ? View.GONE : View.VISIBLE);
            recordListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            lea_record.setVisibility(View.GONE);
            lea_no_source.setVisibility(View.VISIBLE);
            recordListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Emptying the box hides the clear button and both result views; typing only shows the
        // clear button, and results refresh only on a search action.
        if (TextUtils.isEmpty(s)) {
            lea_qk.setVisibility(View.GONE);
            lea_record.setVisibility(View.GONE);
            lea_no_source.setVisibility(View.GONE);
        } else
            lea_qk.setVisibility(View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard is hidden and true returned for every editor action, but only the search
        // action runs a search.
        KeyBordUtil.showKeyboard(false, this);
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            //点击搜索
            String uid = SPUtil.getString(this, "USER_ID", "");
            // History is written only when a user id is stored in preferences.
            if (!TextUtils.isEmpty(uid)) {
                // Looks for an existing history row with the same user and text, so the same
                // search isn't saved twice.
                List<HistorySearch> list = DataSupport.select("historyStr")
                        .where("uid = ? and historyStr=?", uid, edite_search.getText().toString())
                        .find(HistorySearch.class);
                // A row is saved only if none exists, the screen came from "addresslist" and the
                // text is non-empty; create_time is epoch milliseconds.
                if (list.size() == 0 && ("addresslist".equals(from)) && !TextUtils.isEmpty(edite_search.getText().toString())) {
                    HistorySearch search = new HistorySearch();
                    search.historyStr = edite_search.getText().toString();
                    search.uid = uid;
                    search.create_time = System.currentTimeMillis();
                    search.save();
                }
            }
            // The field is updated before searching so later row clicks filter with the same
            // string that built the list.
            searchStr = edite_search.getText().toString();
            recordListAdapter.setStrLike(edite_search.getText().toString());
            getMsgData(edite_search.getText().toString());

            return true;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The back button returns RESULT_OK and cancel returns RESULT_CANCELED, so the caller
            // can tell the two exits apart.
            case R.id.lea_fanhui:
                //返回
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.lea_qk:
                //清空
                edite_search.setText("");
                // setText("") also triggers onTextChanged, which hides the empty view as well.
                lea_qk.setVisibility(View.GONE);
                lea_record.setVisibility(View.GONE);
                break;
            case R.id.tv_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
