/*
 * Searches groups, contacts and chat messages for a typed term and shows up to three hits per
 * section, with a "more" link that opens the full list. Group hits come from the local LitePal
 * group table, or from the server when that table has none. Contact hits come from the server, and
 * message hits come from the local Hyphenate store, scanned on the main thread. The keyboard
 * search action and a tapped history tag both run initData, which bumps searchSeq so that network
 * replies for an older term are dropped. The hasFriend, hasGroup and hasRecord flags drive
 * showNoResource, which swaps the result scroll view for an empty-state view.
 */
package com.yc.qiyeneiwai.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.activity.group.GroupListActivity;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.HistorySearch;
import com.yc.qiyeneiwai.bean.group.GroupInfoBean;
import com.yc.qiyeneiwai.fragment.ADlistFragment;
import com.yc.qiyeneiwai.helper.SearchHelper;
import com.yc.qiyeneiwai.helper.UserDbHelper;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.HanziToPinyin;
import com.yc.qiyeneiwai.util.KeyBordUtil;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.glide.GlideUtils;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.litepal.crud.DataSupport;

/**
 * The activity is its own text watcher, click listener and editor-action listener, so every
 * listener registered in initView leads back to a method of this class.
 */
public class MsgSearchActivity extends ExpandBaseAcivity implements TextWatcher,View.OnClickListener,TextView.OnEditorActionListener {

    private EditText edite_search;
    private NestedScrollView nested_main;
    private TagFlowLayout id_flowlayout;
    private LinearLayout lea_clear;
    private LinearLayout lea_contact;
    private TextView tv_cancel;
    private RecyclerView rec_contact;
    private LinearLayout lea_contact_more;
    private LinearLayout lea_history;
    private LinearLayout lea_his_clear;
    private LinearLayout lea_group;
    private LinearLayout lea_group_more;
    private RecyclerView rec_group;
    private GroupInfoAdapter groupInfoAdapter;
    /**
     * Backing list of groupInfoAdapter, refilled on each search with at most the first three group
     * hits; the adapter holds this same list object, so it is cleared and filled in place rather
     * than replaced.
     */
    private List<GroupListActivity.GroupBean.GrouplistBean> grouplistBeans =new ArrayList<>();
    /**
     * Every group hit of the current search, passed whole to MoreGroupActivity when the group
     * "more" row is tapped.
     */
    private List<GroupListActivity.GroupBean.GrouplistBean> allGrouplists = new ArrayList<>();
    /**
     * Backing list of friedListAdapter, holding at most the first three contact hits of the
     * current search.
     */
    private List<ADlistFragment.Friend.ResultBean> resultBeans =new ArrayList<>();
    /**
     * Every contact hit of the current search, handed to MoreContactActivity as a serialized
     * extra.
     */
    private List<ADlistFragment.Friend.ResultBean> allFriends =new ArrayList<>();
    private FriedListAdapter friedListAdapter;
    /**
     * Value of the "from" intent extra; "addresslist" turns on search history, and the value is
     * forwarded to each "more" screen.
     */
    private String from ="";
    private HistorySearchAdapter historySearchAdapter;
    /**
     * The newest search terms of the current user, at most ten, shared with the tag adapter of the
     * history flow layout.
     */
    private List<HistorySearch> historySearches =new ArrayList<>();
    /**
     * Backing list of recordListAdapter: at most three conversations whose recent messages contain
     * the term.
     */
    private List<EMConversation> emConversations = new ArrayList<>();
    /**
     * Every matching conversation of the current search; only their ids are passed on to
     * MoreRecordActivity.
     */
    private List<EMConversation> allConversations = new ArrayList<>();
    private RecordListAdapter recordListAdapter;
    /**
     * Set by the contact, group and record searches, and read together by showNoResource to choose
     * between the result list and the empty state.
     */
    private boolean hasFriend = false;
    private boolean hasGroup  = false;
    private boolean hasRecord = false;
    private LinearLayout lea_no_source;
    private LinearLayout lea_record;
    private LinearLayout lea_record_more;
    private RecyclerView rec_record;
    /**
     * Request codes for the three "more" screens; onActivityResult closes this screen when any of
     * them returns result code 0.
     */
    private static final int REQUEST_CODE_GROUP =4;
    private static final int REQUEST_CODE_CONTACT =5;
    private static final int REQUEST_CODE_RECORD =6;
    /**
     * Search generation counter. initData increments it, and each network callback compares it
     * with the value captured when its request started, so a reply for an older term is ignored.
     */
    private int searchSeq = 0;

    @Override
    protected void initView() {
        // The content layout has to be set before the findViewById calls below, or they would find
        // no views.
        setContentLayout(R.layout.activity_msg_search);
        hideTitle();
        edite_search = (EditText) findViewById(R.id.edite_search);
        nested_main = (NestedScrollView) findViewById(R.id.nested_main);
        id_flowlayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        lea_clear = (LinearLayout) findViewById(R.id.lea_clear);
        lea_contact = (LinearLayout) findViewById(R.id.lea_contact);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        lea_contact_more = (LinearLayout) findViewById(R.id.lea_contact_more);
        lea_history = (LinearLayout) findViewById(R.id.lea_history);
        lea_his_clear = (LinearLayout) findViewById(R.id.lea_his_clear);
        lea_group = (LinearLayout) findViewById(R.id.lea_group);
        lea_group_more = (LinearLayout) findViewById(R.id.lea_group_more);
        lea_no_source = (LinearLayout) findViewById(R.id.lea_no_source);
        rec_contact = (RecyclerView) findViewById(R.id.rec_contact);
        rec_group = (RecyclerView) findViewById(R.id.rec_group);
        lea_record = (LinearLayout) findViewById(R.id.lea_record);
        lea_record_more = (LinearLayout) findViewById(R.id.lea_record_more);
        rec_record = (RecyclerView) findViewById(R.id.rec_record);

        //软键盘的处理
        edite_search.requestFocus();
        // The search box gets focus and the keyboard opens at once, so the user can type without
        // tapping the field first.
        KeyBordUtil.showKeyboard(true,this);
        // The assignment inside the condition stores the extra in from even when the test fails;
        // if the extra is absent, from becomes null, which the later "addresslist".equals(from)
        // checks handle.
        if(!TextUtils.isEmpty(from = getIntent().getStringExtra("from"))&&"addresslist".equals(from)){
            historySearchAdapter = new HistorySearchAdapter(historySearches,this,id_flowlayout);
            id_flowlayout.setAdapter(historySearchAdapter);
            id_flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // A tapped tag gets a fresh timestamp, so it sorts first the next time history
                    // loads. Its text goes into the box with the cursor at the end, and the search
                    // runs directly, because setText alone only reaches onTextChanged and does not
                    // start a search.
                    if(historySearches.get(position) != null){
                        updateHistoryTime(historySearches.get(position));
                        edite_search.setText(historySearches.get(position).historyStr);
                        edite_search.setSelection(historySearches.get(position).historyStr.length());
                        initData(historySearches.get(position).historyStr);
                    }
                    return true;
                }
            });
            // History is loaded only in address-list mode, the only mode in which
            // historySearchAdapter exists to show it.
            searchHistory();
        }
        // The three adapters must exist before any search, since initData calls setStrLike and
        // notifyDataSetChanged on each of them.
        initRecordSearch();
        initContactSearch();
        initGroupSearch();
        // Listeners are attached after the adapters and views are ready, so no callback can reach
        // a half-initialised screen.
        edite_search.addTextChangedListener(this);
        edite_search.setOnEditorActionListener(this);
        lea_clear.setOnClickListener(this);
        lea_contact_more.setOnClickListener(this);
        lea_record_more.setOnClickListener(this);
        lea_group_more.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        lea_his_clear.setOnClickListener(this);
    }

    /**
     * Moves a history term to the front by rewriting create_time to the current time on every row
     * with the same user id and term. searchHistory sorts by that column in descending order.
     * Nothing happens for a null entry or when no user id is stored.
     */
    private void updateHistoryTime(HistorySearch historySearch) {
        if(historySearch == null) return;
        String uid = SPUtil.getString(this,"USER_ID","");
        if(TextUtils.isEmpty(uid)){
            return;
        }
        // The lookup only guards the update: when no row exists for this user and term, nothing is
        // written.
        List<HistorySearch> customer3 = DataSupport.where("uid = ? and historyStr = ?",uid,historySearch.historyStr).find(HistorySearch.class);
        if (customer3.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("create_time",System.currentTimeMillis());
            DataSupport.updateAll(HistorySearch.class,values,"uid = ? and historyStr = ?",uid,historySearch.historyStr);
        }
    }

    /**
     * Reloads historySearches from LitePal for the current user, newest first, keeping at most ten
     * terms. For example, 14 stored terms give the 10 with the latest create_time. Without a
     * stored user id the list is left empty and the section visibility is not changed.
     */
    private void searchHistory() {
        if(historySearches != null)
        historySearches.clear();
        String uid = SPUtil.getString(this,"USER_ID","");
        if(TextUtils.isEmpty(uid)){
            return;
        }
        List<HistorySearch> searches = new ArrayList<>();
        // Only the historyStr column is selected, which is the one field the tag view and the tag
        // click use.
        searches.addAll(DataSupport.select("historyStr").where("uid = ?",uid).order("create_time desc").find(HistorySearch.class));
        if(searches.size() > 0){
          // Both loops copy the first min(size, 10) rows, so the list never holds more than ten
          // terms.
          if(searches.size()>10){
              for (int i = 0; i < 10; i++) {
                  historySearches.add(searches.get(i));
              }
          }else {
              for (int i = 0; i < searches.size(); i++) {
                  historySearches.add(searches.get(i));
              }
          }
            // The adapter is null outside address-list mode, so the notify is guarded.
            if(historySearchAdapter != null)
            historySearchAdapter.notifyDataChanged();
            if(historySearches.size()>0){
                lea_history.setVisibility(View.VISIBLE);
            }else {
                lea_history.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finds groups whose name or member names contain the typed text. It queries the local
     * GroupInfoBean table with LIKE patterns wrapped in % on both sides, and only when that
     * returns nothing does it ask the server. Local rows are copied into GrouplistBean so that the
     * adapter and MoreGroupActivity see a single type. It fills the shared group lists in place
     * and needs initData to have cleared them first.
     */
    private void getGroupInfo() {
        String uid = SPUtil.getString(this,"USER_ID","");
        if(TextUtils.isEmpty(uid)){
            return;
        }
        List<GroupInfoBean> searches = DataSupport.where("name like ? or membersName like ?",
                "%"+edite_search.getText().toString()+"%",
                "%"+edite_search.getText().toString()+"%").find(GroupInfoBean.class);
        if(searches.size()>0){
            hasGroup = true;
            // Each local row is copied field by field into the bean type used by the adapter and
            // the more screen.
            for (GroupInfoBean g : searches) {
                GroupListActivity.GroupBean.GrouplistBean group = new GroupListActivity.GroupBean.GrouplistBean();
                group.group_id = (g.group_id);
                group.uid = (g.uid);
                group.update_id = (g.update_id);
                group.name = (g.name);
                group.status = (g.status);
                group.desc = (g.desc);
                group.hex_create_time = (g.hex_create_time);
                group.hex_update_time = (g.hex_update_time);
                group.member = (g.member);
                group.photo = (g.photo);
                group.update_time = (g.update_time);
                group.membersName = (g.membersName);
                allGrouplists.add(group);
            }
            if(allGrouplists.size()>0){
                lea_group.setVisibility(View.VISIBLE);
                // Top-three rule: two hits show both and hide "more"; five hits show the first
                // three and show "more", while allGrouplists keeps all five.
                if(allGrouplists.size()<=3){
                    grouplistBeans.addAll(allGrouplists);
                    lea_group_more.setVisibility(View.GONE);
                }else {
                    grouplistBeans.add(allGrouplists.get(0));//群1
                    grouplistBeans.add(allGrouplists.get(1));
                    grouplistBeans.add(allGrouplists.get(2));
                    lea_group_more.setVisibility(View.VISIBLE);
                }
                groupInfoAdapter.notifyDataSetChanged();
            }else {
                lea_group.setVisibility(View.GONE);
            }
        }else {
            // Server fallback, used only when no local group matched. The current searchSeq is
            // captured so that the callback can tell whether a newer search has started since.
            final int seq = searchSeq;
            HttpHelper.createApi().blurSearchGroup(uid,edite_search.getText().toString())
                    .map(new BaseFunc<GroupListActivity.GroupBean>())
                    .compose(RxSchedulers.<GroupListActivity.GroupBean>io_main())
                    .subscribe(new RxSubscriber<GroupListActivity.GroupBean>() {
                        @Override
                        public void _onNext(GroupListActivity.GroupBean bean) {
                            // A reply that arrives after a newer search began is dropped, so it
                            // cannot mix into that search's lists.
                            if (seq != searchSeq) return;
                            if (bean == null) return;
                            // Only res_code 200 counts as success; any other code is handled like
                            // an empty result.
                            if (bean.res_code == 200){
                                if(grouplistBeans == null)
                                    return;
                                if(bean.grouplist.size()>0){
                                    hasGroup = true;
                                    // The full server list goes to allGrouplists for the more
                                    // screen, and the same top-three rule then fills
                                    // grouplistBeans.
                                    allGrouplists.addAll(bean.grouplist);
                                    lea_group.setVisibility(View.VISIBLE);
                                    if(bean.grouplist.size()<=3){
                                        grouplistBeans.addAll(bean.grouplist);
                                        lea_group_more.setVisibility(View.GONE);
                                    }else {
                                        grouplistBeans.add(bean.grouplist.get(0));//群1
                                        grouplistBeans.add(bean.grouplist.get(1));
                                        grouplistBeans.add(bean.grouplist.get(2));
                                        lea_group_more.setVisibility(View.VISIBLE);
                                    }
                                    groupInfoAdapter.notifyDataSetChanged();
                                    // showNoResource is called after hasGroup is updated, so the
                                    // empty-state view reflects this reply.
                                    showNoResource();
                                }else {
                                    lea_group.setVisibility(View.GONE);
                                    hasGroup = false;
                                    showNoResource();
                                }
                            }else {
                                lea_group.setVisibility(View.GONE);
                                hasGroup = false;
                                showNoResource();
                            }
                        }

                        @Override
                        public void _onError(String e) {
                            // A failure for the current search is treated as no group hits; a
                            // failure for an older search is ignored.
                            if (seq != searchSeq) return;
                            lea_group.setVisibility(View.GONE);
                            hasGroup = false;
                            showNoResource();
                        }
                    });
        }
    }

    /**
     * Binds resultBeans to the contact list. Tapping a row opens a one-to-one chat (chatType 1)
     * with that user's _ids and closes the search. Rows whose _ids is empty do nothing.
     */
    private void initContactSearch() {
        friedListAdapter = new FriedListAdapter(this,resultBeans,R.layout.friend_list_item);
        rec_contact.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        rec_contact.setAdapter(friedListAdapter);
        friedListAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                if(resultBeans.get(position) == null)return;
                if(TextUtils.isEmpty(resultBeans.get(position).userinfo._ids)) return;
                Intent intent = new Intent(MsgSearchActivity.this,ChatActivity.class);
                intent.putExtra("chatType", 1);
                intent.putExtra("userId",resultBeans.get(position).userinfo._ids);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Asks the server for contacts matching the current text, tagging the request with searchSeq
     * as the group search does. Every hit goes into allFriends and the first three go into
     * resultBeans. Before that, each hit gets its letter field from its nickname.
     */
    private void getFriendList() {
        String uid = SPUtil.getString(this,"USER_ID","");
        final int seq = searchSeq;
        HttpHelper.createApi().getFriendListInSearchStr(uid,edite_search.getText().toString())
                .map(new BaseFunc<ADlistFragment.Friend>())
                .compose(RxSchedulers.<ADlistFragment.Friend>io_main())
                .subscribe(new RxSubscriber<ADlistFragment.Friend>() {
                    @Override
                    public void _onNext(ADlistFragment.Friend friend) {
                       // A late reply for an outdated term is discarded, leaving the flags and
                       // sections untouched.
                       if(seq != searchSeq)return;
                       // A null body or null result returns early without changing hasFriend or
                       // the visibility of the contact section.
                       if(friend == null|| friend.result == null)return;
                        if(friend.res_code == 200){
                          if(friend.result.size()>0){
                              hasFriend = true;
                              showNoResource();
                              allFriends.addAll(friend.result);
                              lea_contact.setVisibility(View.VISIBLE);
                              for (ADlistFragment.Friend.ResultBean r : friend.result) {
                                  // The letter is written into the same objects held by
                                  // allFriends, so MoreContactActivity receives them with letter
                                  // already set.
                                  r.letter = HanziToPinyin.getLetter(r.userinfo.user_nickname);
                              }
                              // Same top-three rule as for groups: at most three rows here, and
                              // the "more" row only when there are four or more hits.
                              if(friend.result.size()<=3){
                                  resultBeans.addAll(friend.result);
                                  lea_contact_more.setVisibility(View.GONE);
                              }else {
                                  resultBeans.add(friend.result.get(0));//联系人1
                                  resultBeans.add(friend.result.get(1));
                                  resultBeans.add(friend.result.get(2));
                                  lea_contact_more.setVisibility(View.VISIBLE);
                              }
                              friedListAdapter.notifyDataSetChanged();
                          }else {
                              lea_contact.setVisibility(View.GONE);
                              hasFriend = false;
                              showNoResource();
                          }
                        }else {
                            // A non-200 code hides the contact section and counts as no contact
                            // hits.
                            lea_contact.setVisibility(View.GONE);
                            hasFriend = false;
                            showNoResource();
                        }
                    }

                    @Override
                    public void _onError(String e) {
                        if(seq != searchSeq)return;
                        lea_contact.setVisibility(View.GONE);
                        hasFriend = false;
                        showNoResource();
                    }
                });
    }

    /**
     * Shows the empty-state view when none of the three flags is set, and the result scroll view
     * otherwise; the two conditions are complementary, so exactly one view ends up visible.
     */
    private void showNoResource() {
        if(!(hasFriend||hasGroup||hasRecord)){
            nested_main.setVisibility(View.GONE);
            lea_no_source.setVisibility(View.VISIBLE);
        }
        if(hasRecord||hasGroup ||hasFriend){
            nested_main.setVisibility(View.VISIBLE);
            lea_no_source.setVisibility(View.GONE);
        }
    }

    /**
     * Starts one search for term s. An empty term returns before searchSeq changes, so pending
     * replies stay valid. Each section's lists are cleared and the adapter told before the new
     * term is set and the lookups start. The group and contact lookups may finish later on the
     * network callback. The record scan runs synchronously and has finished when this method
     * returns.
     */
    private void initData(String s) {
        if(TextUtils.isEmpty(s)){return;}
        // Incremented before any request is sent, so callbacks from the previous term already see
        // a different value when they compare.
        searchSeq++;
        //群聊
        if(grouplistBeans != null)
        grouplistBeans.clear();
        if(allGrouplists != null)
        allGrouplists.clear();
        // Notifying right after clearing keeps the RecyclerView from holding rows for items that
        // are no longer in the list while the lookup runs.
        groupInfoAdapter.notifyDataSetChanged();
        // The adapter reads strLike at bind time, so rows bound after this point highlight the new
        // term.
        groupInfoAdapter.setStrLike(s);
        getGroupInfo();
        //联系人
        if(resultBeans != null)
        resultBeans.clear();
        if(allFriends != null)
        allFriends.clear();
        friedListAdapter.notifyDataSetChanged();
        friedListAdapter.setStrLike(s);
        getFriendList();
        // The record lists are cleared here; getMsgData refills them and then notifies
        // recordListAdapter.
        if(allConversations != null)
        allConversations.clear();
        if(emConversations != null)
        emConversations.clear();
        recordListAdapter.setStrLike(s);
        getMsgData(s);
    }

    /**
     * Scans every local conversation except chat rooms for the term. For each one it loads up to
     * 100 stored messages and stops at the first message whose text, location address or file name
     * contains the term, so a conversation is listed at most once. All hits go to allConversations
     * and the first three to emConversations; for example, four hits show three rows and the
     * "more" row.
     */
    private void getMsgData(String s) {
        // The conversations are copied into a fresh map, so the loop below works on a copy of the
        // map returned by getAllConversations.
        ConcurrentHashMap<String, EMConversation> conversations = new ConcurrentHashMap<>();
        Hashtable<String, EMConversation> conversations1 = (Hashtable<String, EMConversation>) EMClient.getInstance().chatManager().getAllConversations();
        if(conversations1 != null){
            conversations.putAll(conversations1);
        }
        List<Pair<Long, EMConversation>> pairs = new ArrayList<Pair<Long, EMConversation>>();

        synchronized (conversations) {
            for (EMConversation emc: conversations.values()) {
                // Empty conversations get time 0 instead of a call to getLastMessage, which is
                // only made when the conversation has messages.
                if (emc.getAllMessages().size() != 0) {
                    if (emc.getType() != EMConversation.EMConversationType.ChatRoom) {
                        pairs.add(new Pair<Long, EMConversation>(emc.getLastMessage().getMsgTime(), emc));
                    }
                } else{
                    if (emc.getType() != EMConversation.EMConversationType.ChatRoom) {
                        pairs.add(new Pair<Long, EMConversation>(0L, emc));
                    }
                }
            }

            try{
                List<EMConversation> conversationList =new ArrayList<>();
                for(int i=0;i<pairs.size();i++){
                    EMConversation conversation = pairs.get(i).second;
                    if(conversation != null){
                        boolean added = false;
                        // Matching only sees messages loaded here, at most 100 per conversation;
                        // older messages are not searched.
                        List<EMMessage> messages = conversation.loadMoreMsgFromDB("",100);
                        for (EMMessage message : messages) {
                            switch (message.getType()){
                                case TXT:
                                    // Text messages carrying any of these attributes are skipped,
                                    // so their text never produces a match. The same list appears
                                    // in the click handler and in RecordListAdapter.
                                    if(message.getBooleanAttribute("is_card",false)
                                            || message.getBooleanAttribute("is_voice_call",false)
                                            || message.getBooleanAttribute("is_video_call",false)
                                            || message.getBooleanAttribute("em_recall",false)
                                            || message.getBooleanAttribute("IS_REVOKE_MSG",false)
                                            || message.getBooleanAttribute("isGroupName",false)
                                            || message.getBooleanAttribute("delteGroupMember",false)
                                            || message.getBooleanAttribute("creatGroup",false)
                                            || message.getBooleanAttribute("is_new_group",false)
                                            || message.getBooleanAttribute("em_chat_record",false)){
                                        // This break leaves the switch only; the loop then goes on
                                        // to the next message.
                                        break;
                                    }
                                    //txt消息
                                    EMTextMessageBody body = (EMTextMessageBody) message.getBody();
                                    // The match is a case-sensitive substring test on the raw
                                    // message text.
                                    if(s.equals(body.getMessage()) || body.getMessage().contains(s)){
                                        conversationList.add(conversation);
                                        added = true;
                                    }
                                    break;
                                case LOCATION   :
                                    //地理位置消息
                                    EMLocationMessageBody locationMessageBody = (EMLocationMessageBody) message.getBody();
                                    if(s.equals(locationMessageBody.getAddress()) || locationMessageBody.getAddress().contains(s)){
                                        conversationList.add(conversation);
                                        added = true;
                                    }
                                    break;
                                case FILE       :
                                    //文件消息
                                    EMNormalFileMessageBody normalFileMessageBody = (EMNormalFileMessageBody) message.getBody();
                                    if(s.equals(normalFileMessageBody.getFileName()) || normalFileMessageBody.getFileName().contains(s)){
                                        conversationList.add(conversation);
                                        added = true;
                                    }
                                    break;
                            }
                            // Once the conversation has been added, the loop stops, so a
                            // conversation with several matching messages is still listed only
                            // once.
                            if(added){
                                break;
                            }
                        }
                    }
                }
                // Every matching conversation is kept here so that the record "more" row can pass
                // all of their ids.
                allConversations.addAll(conversationList);
                // Same top-three split as the other sections, with hasRecord set for
                // showNoResource.
                if(conversationList.size()<=3 && conversationList.size()>0){
                    hasRecord = true;
                    emConversations.addAll(conversationList);
                    lea_record.setVisibility(View.VISIBLE);
                    lea_record_more.setVisibility(View.GONE);
                }else if(conversationList.size() > 3){
                    hasRecord = true;
                    emConversations.add(conversationList.get(0));
                    emConversations.add(conversationList.get(1));
                    emConversations.add(conversationList.get(2));
                    lea_record.setVisibility(View.VISIBLE);
                    lea_record_more.setVisibility(View.VISIBLE);
                }else {
                    hasRecord = false;
                    lea_record.setVisibility(View.GONE);
                }
                recordListAdapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
                lea_record.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds emConversations to the record list. A tap recounts the matches in that conversation:
     * several matches open MoreMessageActivity with the matching messages, and a single match
     * opens the chat at that message.
     */
    private void initRecordSearch() {
        recordListAdapter = new RecordListAdapter(this, emConversations, R.layout.message_list_info_item);
        rec_record.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        rec_record.setAdapter(recordListAdapter);
        recordListAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                // Tapping a conversation recounts its matches against the term of the last search,
                // using the newest 100 messages and the same flag filter as getMsgData.
                final EMConversation conversation = emConversations.get(position);
                final String strLike = recordListAdapter.strLike;
                 if (conversation == null) {
                    return;
                }

                String conversationId = conversation.conversationId();
                List<EMMessage> messages = conversation.loadMoreMsgFromDB("",100);
                List<EMMessage> conversationList = new ArrayList<>();
                for (EMMessage message : messages) {
                    switch (message.getType()){
                        case TXT:
                            if(message.getType().toString().equals("TXT")){
                                if(  message.getBooleanAttribute("is_voice_call",false)
                                        || message.getBooleanAttribute("is_video_call",false)
                                        || message.getBooleanAttribute("is_card",false)
                                        || message.getBooleanAttribute("em_recall",false)
                                        || message.getBooleanAttribute("IS_REVOKE_MSG",false)
                                        || message.getBooleanAttribute("isGroupName",false)
                                        || message.getBooleanAttribute("delteGroupMember",false)
                                        || message.getBooleanAttribute("creatGroup",false)
                                        || message.getBooleanAttribute("is_new_group",false)
                                        || message.getBooleanAttribute("em_chat_record",false)){
                                    // continue skips this message and moves on to the next one;
                                    // inside a switch within a loop, break would only leave the
                                    // switch.
                                    continue;
                                }
                                //txt消息
                                EMTextMessageBody body = (EMTextMessageBody) message.getBody();
                                if(strLike.equals(body.getMessage()) || body.getMessage().contains(strLike)){
                                    conversationList.add(message);
                                }
                            }
                            break;
                        case LOCATION   :
                            //地理位置消息
                            EMLocationMessageBody locationMessageBody = (EMLocationMessageBody) message.getBody();
                            if(strLike.equals(locationMessageBody.getAddress()) || locationMessageBody.getAddress().contains(strLike)){
                                conversationList.add(message);
                            }
                            break;
                        case FILE       :
                            //文件消息
                            EMNormalFileMessageBody normalFileMessageBody = (EMNormalFileMessageBody) message.getBody();
                            if(strLike.equals(normalFileMessageBody.getFileName()) || normalFileMessageBody.getFileName().contains(strLike)){
                                conversationList.add(message);
                            }
                            break;
                    }
                }
                // More than one match opens a list of the matching messages for this conversation;
                // this screen stays open.
                if(conversationList.size() > 1){
                    Intent intent = new Intent(MsgSearchActivity.this,MoreMessageActivity.class);
                    intent.putExtra("conversationId",conversationId);
                    intent.putExtra("messages", (Serializable) conversationList);
                    startActivity(intent);
                }else if(conversationList.size() == 1 ){
                    if(!"system".equals(conversationId)){
                        Intent intent = new Intent(MsgSearchActivity.this,ChatActivity.class);
                        if(conversation.isGroup()){
                            intent.putExtra("chatType",2);
                            intent.putExtra("groupId",conversationId);
                        }else {
                            intent.putExtra("chatType", 1);
                            intent.putExtra("userId",conversationId);
                        }
                        intent.putExtra("msgId",conversationList.get(0).getMsgId());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Binds grouplistBeans to the group list. A tap opens the group chat (chatType 2) with the
     * group's id and name, then closes the search screen.
     */
    private void initGroupSearch() {
        groupInfoAdapter = new GroupInfoAdapter(this,grouplistBeans,R.layout.group_list_info_item);
        rec_group.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        rec_group.setAdapter(groupInfoAdapter);
        groupInfoAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                if(grouplistBeans.get(position) == null)return;
                Intent intent = new Intent(MsgSearchActivity.this,ChatActivity.class);
                intent.putExtra("groupId",grouplistBeans.get(position).group_id);
                intent.putExtra("groupName",grouplistBeans.get(position).name);
                intent.putExtra("chatType",2);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Typing alone never starts a search; only the search key or a history tag does. An empty box
     * hides the clear button and the contact and group sections and brings history back. A
     * non-empty box shows the clear button and hides history.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(TextUtils.isEmpty(s)){
            lea_clear.setVisibility(View.GONE);
            lea_contact.setVisibility(View.GONE);
            lea_group.setVisibility(View.GONE);
            // History is reloaded from the database only when the in-memory list already has
            // entries, so a list emptied by clearHistorySearch stays hidden.
            lea_history.setVisibility(historySearches.size()>0?View.VISIBLE:View.GONE);
            if(historySearches.size()>0)
            searchHistory();
        }else {
            lea_clear.setVisibility(View.VISIBLE);
            lea_history.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is Activity.RESULT_CANCELED, which is also what a screen returns when it
        // finishes without setting a result. So each of the three more screens closes this one as
        // well when it returns that way.
        if(requestCode == REQUEST_CODE_CONTACT && resultCode == 0){
            finish();
        }
        if(requestCode == REQUEST_CODE_GROUP && resultCode == 0 ){
            finish();
        }
        if(requestCode == REQUEST_CODE_RECORD && resultCode == 0 ){
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // All clickable views of the screen share this handler and are told apart by view id.
        switch (v.getId()){
            case R.id.tv_cancel:
                // The keyboard is hidden before finishing, so it does not stay open over the
                // previous screen.
                KeyBordUtil.showKeyboard(false,this);
                finish();
                break;
            case R.id.lea_clear:
                // Setting empty text fires onTextChanged, which hides the contact and group
                // sections and restores history; the record section is hidden here as well.
                edite_search.setText("");
                lea_clear.setVisibility(View.GONE);
                lea_contact.setVisibility(View.GONE);
                lea_group.setVisibility(View.GONE);
                lea_record.setVisibility(View.GONE);
                break;
            // The full contact hit list, the current text and from are passed on. The screen is
            // started for a result so that onActivityResult can close this one afterwards.
            case R.id.lea_contact_more:
                Intent intent = new Intent(MsgSearchActivity.this, MoreContactActivity.class);
                intent.putExtra("searchStr",edite_search.getText().toString());
                intent.putExtra("allFriends", (Serializable) allFriends);
                intent.putExtra("from",from);
                startActivityForResult(intent,REQUEST_CODE_CONTACT);
                break;
            case R.id.lea_group_more:
                Intent intent2 = new Intent(MsgSearchActivity.this, MoreGroupActivity.class);
                intent2.putExtra("searchStr",edite_search.getText().toString());
                intent2.putExtra("allGrouplists", (Serializable) allGrouplists);
                intent2.putExtra("from",from);
                startActivityForResult(intent2,REQUEST_CODE_GROUP);
                break;
            case R.id.lea_his_clear:
                clearHistorySearch();
                break;
            case R.id.lea_record_more:
                // Only conversation ids are passed for the record hits, together with the search
                // text and from.
                Intent intent3 = new Intent(MsgSearchActivity.this, MoreRecordActivity.class);
                intent3.putExtra("searchStr",edite_search.getText().toString());
                List<String> ids = new ArrayList<>();
                for (EMConversation emConversation : allConversations) {
                    ids.add(emConversation.conversationId());
                }
                intent3.putExtra("conversationIds", (Serializable) ids);
                intent3.putExtra("from",from);
                startActivityForResult(intent3,REQUEST_CODE_RECORD);
                break;
        }
    }

    /**
     * Deletes every stored history term of the current user id, empties the in-memory list, hides
     * the history section and shows a short toast.
     */
    private void clearHistorySearch() {
        DataSupport.deleteAll(HistorySearch.class,"uid=?",SPUtil.getString(this,"USER_ID",""));
        if(historySearches!= null)
        historySearches.clear();
        showToastShort("清除成功");
        lea_history.setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard for any editor action, but searches only on the search action. In
     * address-list mode a non-empty term is saved to history first, unless the same user already
     * has that exact term stored, which avoids duplicates. Returns true, so the editor action is
     * always consumed.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        //隐藏软键盘
        KeyBordUtil.showKeyboard(false,this);
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            String uid = SPUtil.getString(this,"USER_ID","");
            if(!TextUtils.isEmpty(uid)){
                List<HistorySearch> customer = DataSupport.select("historyStr").where("uid = ? and historyStr=?",uid,edite_search.getText().toString()).find(HistorySearch.class);
                // The term is saved only when a user id exists, the mode is address-list, the text
                // is non-empty and the lookup found no row.
                if (customer.size() == 0 && "addresslist".equals(from) && !TextUtils.isEmpty(edite_search.getText().toString())) {
                    //存储数据库
                    HistorySearch historySearch = new HistorySearch();
                    historySearch.historyStr = edite_search.getText().toString();
                    historySearch.uid = uid;
                    historySearch.saves(historySearch);
                }
            }
            // The search runs even without a user id; initData itself ignores an empty term.
            initData(edite_search.getText().toString());
        }
        return true;
    }


    /**
     * Tag adapter for the history flow layout, showing each stored term as an inflated TextView; a
     * null entry gives no view.
     */
    static class  HistorySearchAdapter extends TagAdapter<com.yc.qiyeneiwai.bean.HistorySearch> {
        private Context context;
        private TagFlowLayout id_flowlayout;

        public HistorySearchAdapter(List<com.yc.qiyeneiwai.bean.HistorySearch> datas, Context context, TagFlowLayout id_flowlayout) {
            super(datas);
            if(context!=null)
            this.context = context;
            if(id_flowlayout!=null)
            this.id_flowlayout = id_flowlayout;
        }

        @Override
        public View getView(FlowLayout parent, int position, com.yc.qiyeneiwai.bean.HistorySearch haveTags) {
            if(haveTags == null){return null;}
            // Inflating with attachToRoot false returns the TextView itself, and the flow layout
            // adds it itself.
            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.history_search_item,id_flowlayout, false);
            tv.setText(haveTags.historyStr);
            return tv;
        }
    }


    /**
     * Binds a contact row: avatar, a company line and a nickname with the term highlighted. The
     * company line is hidden when it is empty or equals the signed-in user's company stored under
     * USER_COMPANYNAME.
     */
    static class  FriedListAdapter extends BaseAdapter<ADlistFragment.Friend.ResultBean> {
        private Context context;
        private String strLike;
        public FriedListAdapter(Context context, List<ADlistFragment.Friend.ResultBean> list, int layoutId) {
            super(context, list, layoutId);
            if(context!=null)
            this.context = context;
        }

        @Override
        protected void convert(BaseViewHolder holder, ADlistFragment.Friend.ResultBean item, int position, List<Object> s) {
            if(item == null)return;
            CircularImage img =   holder.getView(R.id.img_head);
            TextView tv_name = holder.getView(R.id.friendname);
            TextView tv_desc = holder.getView(R.id.friend_company);
            TextView tv_catalog = holder.getView(R.id.catalog);
            tv_catalog.setVisibility(View.GONE);
            // Glide shows the default picture while loading and when the photo fails or is
            // missing.
            Glide.with(context).load(item.userinfo.user_photo).placeholder(R.drawable.defaut_pic).error(R.drawable.defaut_pic).into(img);
            if(!TextUtils.isEmpty(item.userinfo.user_company)){
                if(item.userinfo.user_company.equals(SPUtil.getString(context,"USER_COMPANYNAME",""))){
                    tv_desc.setVisibility(View.GONE);
                }else {
                    tv_desc.setVisibility(View.VISIBLE);
                    tv_desc.setText(item.userinfo.user_company);
                }
            }else {
                tv_desc.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(item.userinfo.user_nickname)){
                // With no term set, the plain nickname is shown.
                if(TextUtils.isEmpty(strLike)){
                    tv_name.setText(item.userinfo.user_nickname);
                }else {
                    if(strLike.equals(item.userinfo.user_nickname)){
                        tv_name.setText(Html.fromHtml("<font color='#118DF0'>"+item.userinfo.user_nickname+"</font>"));
                    }else {
                        // This loop sets is to false as soon as one character differs from the
                        // whole term. The nickname is then fully highlighted only when every
                        // character equals the term, as with nickname "aaa" and term "a"; a
                        // multi-character term never passes.
                        char[] chars = item.userinfo.user_nickname.toCharArray();
                        boolean is = true;
                        for (int i = 0; i < chars.length; i++) {
                            if(!String.valueOf(chars[i]).equals(strLike)){
                                is = false;
                                break;
                            }
                        }
                        if(is){
                            tv_name.setText(Html.fromHtml("<font color='#118DF0'>"+item.userinfo.user_nickname+"</font>"));
                        }else {
                            if(item.userinfo.user_nickname.contains(strLike)){
                                // Pattern.quote makes the term match literally, so characters such
                                // as "." or "*" typed by the user are not read as regex.
                                // The limit -1 keeps trailing empty parts, e.g. "abca" split on
                                // "a" gives ["", "bc", ""].
                                String[] allStr = item.userinfo.user_nickname.split(Pattern.quote(strLike), -1);
                                // SearchHelper.setHtmlColor builds the HTML from the split parts
                                // and the term, and Html.fromHtml renders it.
                                String s1 = SearchHelper.setHtmlColor(allStr, strLike);
                                tv_name.setText(Html.fromHtml(s1));
                                tv_catalog.setVisibility(View.GONE);
                            }else {
                                tv_name.setText(item.userinfo.user_nickname);
                            }
                        }


                    }

                }

            }

        }

        /**
         * Stores the term read at bind time; initData sets it on every search, right after
         * clearing the list.
         */
        public void setStrLike(String strLike) {
            this.strLike = strLike;
        }
    }

    /**
     * Binds a group row: a round avatar, the name with the first occurrence of the term coloured,
     * and below it the member names that contain the term. A group with an empty name gets a fixed
     * placeholder title.
     */
    static class  GroupInfoAdapter extends BaseAdapter<GroupListActivity.GroupBean.GrouplistBean> {
        private Context context;
        private String strLike;
        public GroupInfoAdapter(Context context, List<GroupListActivity.GroupBean.GrouplistBean> list, int layoutId) {
            super(context, list, layoutId);
            if(context!=null)
            this.context = context;
        }

        @Override
        protected void convert(BaseViewHolder holder, GroupListActivity.GroupBean.GrouplistBean item, int position, List<Object> paylod) {

          // Null items or holders are skipped, so nothing in the row is rebound.
          if(item == null||holder == null) return;
            CircularImage img =   holder.getView(R.id.img_head);
            TextView tv_name = holder.getView(R.id.tv_group_name);
            TextView tv_desc = holder.getView(R.id.tv_contains);
            GlideUtils.withCricle(context,item.photo,img);
            if(!TextUtils.isEmpty(item.name)){
                if(TextUtils.isEmpty(strLike)){
                    tv_name.setText(item.name);
                }else {
                    if(item.name.contains(strLike)){
                        // Only the first occurrence is coloured. For example, name "abcab" with
                        // term "ab" becomes "" + coloured "ab" + "cab".
                        int index = item.name.indexOf(strLike);
                        int length = strLike.length();
                        String sub1 = item.name.substring(0,index);
                        String sub2 = item.name.substring(index,index+length);
                        String sub3 =item.name.substring(index+length,item.name.length());
                        tv_name.setText(Html.fromHtml(sub1+"<font color=#118DF0>"+sub2+"</font>"+sub3));
                    }else {
                        tv_name.setText(item.name);
                    }
                    // The member line is shown only when membersName contains the term; otherwise
                    // it is hidden.
                    if(!TextUtils.isEmpty(item.membersName)){
                        if(item.membersName.contains(strLike)){
                            //高亮
                            tv_desc.setVisibility(View.VISIBLE);
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("包含：");
                            // A comma-separated list is split, and only members containing the
                            // term are kept. Each kept member has its first occurrence coloured,
                            // and members are joined with "、", with none after the last. For
                            // example, "ab,cd,xab" with term "ab" gives coloured "ab", then "、",
                            // then "x" with coloured "ab".
                            if(item.membersName.contains(",")){
                                String[] strings = item.membersName.split(",");
                                List<String> stringList = new ArrayList<>();
                                for (int i = 0; i <strings.length ; i++) {
                                    if(strings[i].contains(strLike)){
                                        stringList.add(strings[i]);
                                    }else if(strings[i].equals(strLike)){
                                        stringList.add(strings[i]);
                                    }
                                }
                                for (int i = 0; i < stringList.size(); i++) {
                                    if(stringList.get(i).contains(strLike)){
                                        int index1 =stringList.get(i).indexOf(strLike);
                                        int length1 = strLike.length();
                                        String sub11 = stringList.get(i).substring(0,index1);
                                        String sub21 = stringList.get(i).substring(index1,index1+length1);
                                        String sub31 =stringList.get(i).substring(index1+length1,stringList.get(i).length());
                                        stringBuilder.append(sub11+"<font color=#118DF0>"+sub21+"</font>"+sub31);
                                        if(i != stringList.size()-1){
                                            stringBuilder.append("、");
                                        }
                                    }else if(stringList.get(i).equals(strLike)){
                                        stringBuilder.append("<font color=#118DF0>"+stringList.get(i)+"</font>");
                                        if(i != stringList.size()-1){
                                            stringBuilder.append("、");
                                        }
                                    }
                                }
                                tv_desc.setText(Html.fromHtml(stringBuilder.toString()));
                            }else {
                                int index1 = item.membersName.indexOf(strLike);
                                int length1 = strLike.length();
                                String sub11 = item.membersName.substring(0,index1);
                                String sub21 = item.membersName.substring(index1,index1+length1);
                                String sub31 =item.membersName.substring(index1+length1,item.membersName.length());
                                stringBuilder.append(sub11+"<font color=#118DF0>"+sub21+"</font>"+sub31);
                                tv_desc.setText(Html.fromHtml(stringBuilder.toString()));
                            }
                        }else {
                            tv_desc.setVisibility(View.GONE);
                        }
                    }else {
                        tv_desc.setVisibility(View.GONE);
                    }

                }

            }else {
               // A fixed title is used when the group has no name.
               tv_name.setText("聊天群");
            }
        }

        public void setStrLike(String strLike) {
            this.strLike = strLike;
        }
    }

    /**
     * Binds a conversation row: sender info, plus either a count of matching messages or the
     * single match with the term coloured. Each bind reloads up to 100 messages from the local
     * store and applies the same filter as getMsgData, so binding costs a database read per row.
     */
    static class  RecordListAdapter extends BaseAdapter<EMConversation> {
        private Context context;
        private String strLike;
        public RecordListAdapter(Context context, List<EMConversation> list, int layoutId) {
            super(context, list, layoutId);
            if(context!=null)
            this.context = context;
        }

        @Override
        protected void convert(BaseViewHolder holder, EMConversation conversation, int position, List<Object> s) {
            if (holder == null ||conversation == null) return;
            final TextView mName = holder.getView(R.id.tv_name);
            final CircularImage iconImg = holder.getView(R.id.avatar);
            final TextView mMessage = holder.getView(R.id.tv_last_msg);
            LinearLayout lea_more_kind = holder.getView(R.id.lea_more_kind);
            // The extra-kind area of the shared layout is never used in search rows, so it is
            // hidden on every bind.
            lea_more_kind.setVisibility(View.GONE);
            String username = conversation.conversationId();
            //获取本地消息在聊天控件的时候去消息来源人的信息
            if(!TextUtils.isEmpty(username) && !"system".equals(username)){
                UserDbHelper.setMsgUserinfo(context,username,iconImg,mName,conversation.getType());
            }

            List<EMMessage> messages = conversation.loadMoreMsgFromDB("",100);

            List<MsgBodybean> msgBodybeans = new ArrayList<>();
            for (EMMessage message : messages) {
                // A bean is created for every message, but only matching messages are added to the
                // list.
                MsgBodybean msgBodybean = new MsgBodybean();
                switch (message.getType()){
                    case TXT:
                        // The same flags are excluded here as in getMsgData and the click handler.
                        // Keep the filters in mind together when changing any of them.
                        if(message.getBooleanAttribute("is_card",false)
                                || message.getBooleanAttribute("is_voice_call",false)
                                || message.getBooleanAttribute("is_video_call",false)
                                || message.getBooleanAttribute("em_recall",false)
                                || message.getBooleanAttribute("IS_REVOKE_MSG",false)
                                || message.getBooleanAttribute("isGroupName",false)
                                || message.getBooleanAttribute("delteGroupMember",false)
                                || message.getBooleanAttribute("creatGroup",false)
                                || message.getBooleanAttribute("is_new_group",false)
                                ||  message.getBooleanAttribute("em_chat_record",false)){
                            break;
                        }
                        //txt消息
                        EMTextMessageBody body = (EMTextMessageBody) message.getBody();
                        if(strLike.equals(body.getMessage()) || body.getMessage().contains(strLike)){
                            msgBodybean.content = body.getMessage();
                            msgBodybean.type = message.getType();
                            msgBodybeans.add(msgBodybean);

                        }
                        break;
                    case LOCATION   :
                        //地理位置消息
                        EMLocationMessageBody locationMessageBody = (EMLocationMessageBody) message.getBody();
                        if(strLike.equals(locationMessageBody.getAddress()) || locationMessageBody.getAddress().contains(strLike)){
                            msgBodybean.content = locationMessageBody.getAddress();
                            msgBodybean.type = message.getType();
                            msgBodybeans.add(msgBodybean);
                        }
                        break;
                    case FILE       :
                        //文件消息
                        EMNormalFileMessageBody normalFileMessageBody = (EMNormalFileMessageBody) message.getBody();
                        if(strLike.equals(normalFileMessageBody.getFileName()) || normalFileMessageBody.getFileName().contains(strLike)){
                            msgBodybean.content = normalFileMessageBody.getFileName();
                            msgBodybean.type = message.getType();
                            msgBodybeans.add(msgBodybean);
                        }
                        break;
                }

            }

            // Several matches show the count followed by a fixed label, for example 3 matches give
            // "3" and the label.
            if(msgBodybeans.size()>1){
                mMessage.setText(msgBodybeans.size()+"条相关记录");
            }else if(msgBodybeans.size()==1){
                // Content exactly equal to the term goes to the else branch below, which colours
                // the whole content with the type prefix.
                if(!strLike.equals(msgBodybeans.get(0).content)){
                    char[] chars = msgBodybeans.get(0).content.toCharArray();
                    boolean is = true;
                    for (int i = 0; i < chars.length; i++) {
                        if(!String.valueOf(chars[i]).equals(strLike)){
                            is = false;
                            break;
                        }
                    }
                    // Content made only of repeats of a one-character term, such as "aaa" for "a",
                    // is coloured whole; location and file hits get their fixed prefix.
                    if(is){
                        switch (msgBodybeans.get(0).type){
                            case TXT:
                                //txt消息
                                mMessage.setText(Html.fromHtml("<font color='#118DF0'>"+msgBodybeans.get(0).content+"</font>"));
                                break;
                            case LOCATION   :
                                //地理位置消息
                                mMessage.setText(Html.fromHtml("[位置]"+"<font color='#118DF0'>"+msgBodybeans.get(0).content+"</font>"));
                                break;
                            case FILE       :
                                mMessage.setText(Html.fromHtml("[文件]"+"<font color='#118DF0'>"+msgBodybeans.get(0).content+"</font>"));
                                break;
                        }

                    }else {
                        if(msgBodybeans.get(0).content.contains(strLike)){
                            // The split parts go to SearchHelper.setHtmlColor together with the
                            // term, as in FriedListAdapter, and the result is prefixed according
                            // to the message type.
                            String[] allStr = msgBodybeans.get(0).content.split(Pattern.quote(strLike), -1);
                            switch (msgBodybeans.get(0).type){
                                case TXT:
                                    //txt消息
                                    String s1 = SearchHelper.setHtmlColor(allStr, strLike);
                                    mMessage.setText(Html.fromHtml(s1));
                                    break;
                                case LOCATION   :
                                    //地理位置消息
                                    String s2 = SearchHelper.setHtmlColor(allStr, strLike);

                                    mMessage.setText(Html.fromHtml("[位置]"+s2));
                                    break;
                                case FILE       :
                                    //文件消息
                                    String s3 = SearchHelper.setHtmlColor(allStr, strLike);

                                    mMessage.setText(Html.fromHtml("[文件]"+s3));
                                    break;
                            }

                        }else {
                            // Content without the term is shown as plain text.
                            mMessage.setText(msgBodybeans.get(0).content);
                        }
                    }

                }else {
                    switch (msgBodybeans.get(0).type){
                        case TXT:
                            //txt消息
                            mMessage.setText(Html.fromHtml("<font color='#118DF0'>"+msgBodybeans.get(0).content+"</font>"));
                            break;
                        case LOCATION   :
                            //地理位置消息
                            mMessage.setText(Html.fromHtml("[位置]"+"<font color='#118DF0'>"+msgBodybeans.get(0).content+"</font>"));
                            break;
                        case FILE       :
                            mMessage.setText(Html.fromHtml("[文件]"+"<font color='#118DF0'>"+msgBodybeans.get(0).content+"</font>"));
                            break;
                    }

                }

            }

        }

        /**
         * The click handler in initRecordSearch reads this same field, so the rows and the tap
         * recount always use the term of the last search.
         */
        public void setStrLike(String strLike) {
            this.strLike = strLike;
        }

        /**
         * Content and type of one matching message, kept during a bind so that the single-match
         * case can choose its prefix and highlighting.
         */
        private class MsgBodybean implements Serializable {
            public String content;
            public EMMessage.Type type;
        }
    }
}
