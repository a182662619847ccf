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
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.HistorySearch;
import com.yc.qiyeneiwai.fragment.ADlistFragment;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.KeyBordUtil;
import com.yc.qiyeneiwai.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 更多联系人: every friend hit of the search screen (twin of MoreGroupActivity). Starts from the
 * friends ("allFriends") and the text ("searchStr") of MsgSearchActivity and asks the server again
 * on the keyboard's search action. Back returns RESULT_OK, 取消 RESULT_CANCELED (the search screen
 * then closes too).
 */
public class MoreContactActivity extends ExpandBaseAcivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {
    private LinearLayout lea_fanhui;
    private LinearLayout lea_qk;
    private LinearLayout lea_no_source;
    private LinearLayout lea_contact;
    private EditText edite_search;
    private TextView tv_cancel;
    private RecyclerView rec_contact;
    private String searchStr;
    /**
     * The adapter holds this same list; searches clear and refill it.
     */
    private List<ADlistFragment.Friend.ResultBean> allFriends = new ArrayList<>();
    private MsgSearchActivity.FriedListAdapter friedListAdapter;
    private String from;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_more_contact);
        hideTitle();
        lea_fanhui = findViewById(R.id.lea_fanhui);
        lea_qk = findViewById(R.id.lea_qk);
        lea_no_source = findViewById(R.id.lea_no_source);
        lea_contact = findViewById(R.id.lea_contact);
        edite_search = findViewById(R.id.edite_search);
        tv_cancel = findViewById(R.id.tv_cancel);
        rec_contact = findViewById(R.id.rec_contact);
        searchStr = getIntent().getStringExtra("searchStr");
        from = getIntent().getStringExtra("from");
        List<ADlistFragment.Friend.ResultBean> passed =
                (List<ADlistFragment.Friend.ResultBean>) getIntent().getSerializableExtra("allFriends");
        if (passed != null) {
            allFriends.addAll(passed);
        }
        if (!TextUtils.isEmpty(searchStr)) {
            edite_search.setText(searchStr);
            edite_search.setSelection(searchStr.length());
            lea_qk.setVisibility(View.VISIBLE);
        }
        showResult(allFriends.size() > 0);
        friedListAdapter = new MsgSearchActivity.FriedListAdapter(this, allFriends, R.layout.friend_list_item);
        rec_contact.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rec_contact.setAdapter(friedListAdapter);
        friedListAdapter.setStrLike(searchStr);
        friedListAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                ADlistFragment.Friend.ResultBean friend = allFriends.get(position);
                if (friend == null || friend.userinfo == null || TextUtils.isEmpty(friend.userinfo._ids)) {
                    return;
                }
                Intent intent = new Intent(MoreContactActivity.this, ChatActivity.class);
                intent.putExtra("chatType", 1);
                intent.putExtra("userId", friend.userinfo._ids);
                startActivity(intent);
                finish();
            }
        });
        lea_fanhui.setOnClickListener(this);
        lea_qk.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        edite_search.addTextChangedListener(this);
        edite_search.setOnEditorActionListener(this);
    }

    private void showResult(boolean hasResult) {
        lea_contact.setVisibility(hasResult ? View.VISIBLE : View.GONE);
        lea_no_source.setVisibility(hasResult ? View.GONE : View.VISIBLE);
    }

    /**
     * Friends whose name contains input, from the server.
     */
    private void getFriendList(final String input) {
        allFriends.clear();
        friedListAdapter.setStrLike(input);
        friedListAdapter.notifyDataSetChanged();
        String uid = SPUtil.getString(this, "USER_ID", "");
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        addSubscribe(HttpHelper.createApi().getFriendListInSearchStr(uid, input)
                .map(new BaseFunc<ADlistFragment.Friend>())
                .compose(RxSchedulers.<ADlistFragment.Friend>io_main())
                .subscribe(new RxSubscriber<ADlistFragment.Friend>() {
                    @Override
                    public void _onNext(ADlistFragment.Friend friend) {
                        if (friend != null && friend.res_code == 200 && friend.result != null) {
                            allFriends.addAll(friend.result);
                        }
                        friedListAdapter.notifyDataSetChanged();
                        showResult(allFriends.size() > 0);
                    }

                    @Override
                    public void _onError(String msg) {
                        showResult(false);
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lea_fanhui:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.lea_qk:
                edite_search.setText("");
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing does not search; only the search action does. An empty box hides the results.
        if (TextUtils.isEmpty(s)) {
            lea_qk.setVisibility(View.GONE);
            lea_contact.setVisibility(View.GONE);
            lea_no_source.setVisibility(View.GONE);
        } else {
            lea_qk.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        KeyBordUtil.showKeyboard(false, this);
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String text = edite_search.getText().toString();
            String uid = SPUtil.getString(this, "USER_ID", "");
            // Like the other search screens, the term is kept as history only for searches
            // started from the contacts page, once per user.
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(text) && "addresslist".equals(from)) {
                List<HistorySearch> list = DataSupport.select("historyStr").where("uid = ? and historyStr=?", uid, text).find(HistorySearch.class);
                if (list.size() == 0) {
                    HistorySearch historySearch = new HistorySearch();
                    historySearch.historyStr = text;
                    historySearch.uid = uid;
                    historySearch.create_time = System.currentTimeMillis();
                    historySearch.save();
                }
            }
            getFriendList(text);
        }
        return true;
    }
}
