/*
 * Runs a group search screen. It starts from a search string and a group list passed in the
 * Intent, shows them in a list, and asks the server again when the user presses the keyboard
 * search action. The adapter is built over the same list object as allGrouplists. getGroupInfo
 * clears that list in place and then appends the server results, so the list on screen follows it.
 * Typing, the clear button and each network outcome switch between the empty view and the results
 * view. Tapping a row opens that group's chat and closes this screen.
 */
package com.yc.qiyeneiwai.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.activity.group.GroupListActivity;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.HistorySearch;
import com.yc.qiyeneiwai.fragment.MyCreatFragment;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.KeyBordUtil;
import com.yc.qiyeneiwai.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MoreGroupActivity extends ExpandBaseAcivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {
    private LinearLayout lea_fanhui;
    private LinearLayout lea_qk;
    private LinearLayout lea_no_source;
    private LinearLayout lea_group;
    private EditText edite_search;
    private TextView tv_cancel;
    private RecyclerView rec_group;
    private String searchStr;
    /**
     * initView replaces this with the Intent extra, which can be null, so later code checks for
     * null before clearing or appending.
     */
    private List<GroupListActivity.GroupBean.GrouplistBean> allGrouplists=new ArrayList<>();
    private MyCreatFragment.GroupInfoAdapter groupInfoAdapter;
    /**
     * Names the screen that opened this one. Searches are saved to history only when it equals
     * "addresslist".
     */
    private String from;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_more_group);
        hideTitle();
        lea_fanhui = findViewById(R.id.lea_fanhui);
        lea_qk = findViewById(R.id.lea_qk);
        lea_no_source = findViewById(R.id.lea_no_source);
        lea_group = findViewById(R.id.lea_group);
        edite_search = findViewById(R.id.edite_search);
        tv_cancel = findViewById(R.id.tv_cancel);
        rec_group = findViewById(R.id.rec_group);
        // The extras are read before initData so that the adapter is built over the passed list
        // and the passed search string.
        searchStr=getIntent().getStringExtra("searchStr");
        from=getIntent().getStringExtra("from");
        allGrouplists= (List<GroupListActivity.GroupBean.GrouplistBean>) getIntent().getSerializableExtra("allGrouplists");
        // The text watcher is attached only afterwards, at the end of initView, so this setText
        // does not fire onTextChanged. That is why the clear button is shown by hand here.
        if (!TextUtils.isEmpty(searchStr)){
            edite_search.setText(searchStr);
            edite_search.setSelection(searchStr.length());
            lea_qk.setVisibility(View.VISIBLE);
        }
        // Only a non-empty list swaps the empty view for the list. Otherwise the layout's default
        // visibility stays.
        if (allGrouplists!=null && allGrouplists.size()>0){
            lea_no_source.setVisibility(View.GONE);
            lea_group.setVisibility(View.VISIBLE);
        }
        // Must run before any search, because getGroupInfo uses groupInfoAdapter, which is created
        // here.
        initData(searchStr);
        lea_fanhui.setOnClickListener(this);
        lea_qk.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        edite_search.addTextChangedListener(this);
        edite_search.setOnEditorActionListener(this);
    }

    private void initData( final String str) {
        groupInfoAdapter = new MyCreatFragment.GroupInfoAdapter(this,allGrouplists, R.layout.group_list_info_item);
        rec_group.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rec_group.setAdapter(groupInfoAdapter);
        groupInfoAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                // Position indexes allGrouplists directly, which works because the adapter shows
                // that same list.
                if (allGrouplists.get(position) != null) {
                    Intent intent = new Intent(MoreGroupActivity.this, ChatActivity.class);
                    intent.putExtra("groupId", allGrouplists.get(position).group_id);
                    intent.putExtra("groupName", allGrouplists.get(position).name);
                    // chatType 2 opens a group chat. MoreMessageActivity uses 1 for a one-to-one
                    // chat.
                    intent.putExtra("chatType", 2);
                    startActivity(intent);
                    // Closing this screen means back from the chat skips the search results.
                    finish();
                }
            }
        });
        groupInfoAdapter.setStrLike(str);
        groupInfoAdapter.notifyDataSetChanged();

    }
    /**
     * Clears the old results at once, so they disappear while the request is pending. When no
     * USER_ID is stored it returns after clearing, leaving an empty list and sending no request.
     */
    private void getGroupInfo(final String input ){
        if (allGrouplists!=null){
            allGrouplists.clear();
            groupInfoAdapter.notifyDataSetChanged();
        }
        groupInfoAdapter.setStrLike(input);
        String uid= SPUtil.getString(MoreGroupActivity.this,"USER_ID","");
        if (TextUtils.isEmpty(uid)){
            return;
        }
        HttpHelper.createApi().blurSearchGroup(uid,input).map(new BaseFunc<GroupListActivity.GroupBean>()).compose(RxSchedulers.<GroupListActivity.GroupBean>io_main())
                .subscribe(new RxSubscriber<GroupListActivity.GroupBean>() {
                    @Override
                    public void _onNext(GroupListActivity.GroupBean groupBean) {
                        if (groupBean==null){
                            return;
                        }
                        // A non-200 code is handled like an empty result and shows the empty view.
                        if (groupBean.res_code==200) {

                            if (allGrouplists==null){
                                return;
                            }
                            // An empty grouplist shows the empty view. Otherwise the results are
                            // appended to the list that was cleared before the request.
                            if (groupBean.grouplist.size()>0){
                                lea_no_source.setVisibility(View.GONE);
                                lea_group.setVisibility(View.VISIBLE);
                                allGrouplists.addAll(groupBean.grouplist);
                                groupInfoAdapter.notifyDataSetChanged();
                            }else {
                                lea_no_source.setVisibility(View.VISIBLE);
                                lea_group.setVisibility(View.GONE);
                            }

                        }else {
                            lea_no_source.setVisibility(View.VISIBLE);
                            lea_group.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        lea_no_source.setVisibility(View.VISIBLE);
                        lea_group.setVisibility(View.GONE);

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Back finishes with RESULT_OK and cancel with RESULT_CANCELED. Clear only empties the
        // field and stays on this screen.
        switch (v.getId()){
            case R.id.lea_fanhui:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.lea_qk:
                // Clearing the text fires onTextChanged, which also hides the clear button, the
                // results and the empty view.
                edite_search.setText("");
                lea_qk.setVisibility(View.GONE);
                lea_group.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text only hides the results. allGrouplists keeps its items until the next search.
        if (TextUtils.isEmpty(s)){
            lea_qk.setVisibility(View.GONE);
            lea_group.setVisibility(View.GONE);
            lea_no_source.setVisibility(View.GONE);
        }else {
            lea_qk.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard is hidden for every editor action, not only search.
        KeyBordUtil.showKeyboard(false,this);
        if (actionId== EditorInfo.IME_ACTION_SEARCH){
           String uid= SPUtil.getString(this,"USER_ID","");
            if (!TextUtils.isEmpty(uid)) {
                // Looks for a history row with the same uid and text, so the same search is not
                // stored twice.
                List<HistorySearch> list = DataSupport.select("historyStr").where("uid = ? and historyStr=?", uid, edite_search.getText().toString()).find(HistorySearch.class);
                // Saves a row only when there is no duplicate, the screen was opened from
                // "addresslist" and the text is not empty. For example, searching "abc" twice from
                // there stores one row.
                if (list.size() == 0  && "addresslist".equals(from) && !TextUtils.isEmpty(edite_search.getText().toString()))
                {
                    HistorySearch historySearch = new HistorySearch();
                    historySearch.historyStr = edite_search.getText().toString();
                    historySearch.uid = uid;
                    historySearch.create_time = System.currentTimeMillis();
                    historySearch.save();
                }
            }

            // Runs even when no uid is stored. getGroupInfo then clears the list and stops.
            getGroupInfo(edite_search.getText().toString());
        }
        // Returning true consumes every editor action, whatever its id.
        return true;
    }
}
