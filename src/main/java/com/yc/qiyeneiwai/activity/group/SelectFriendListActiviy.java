/*
 * Shows the signed-in user's friends as a checkable, letter-grouped list for picking members of a
 * new group. initView builds the adapter over resultBeans, then initData loads friends from the
 * server, tags each with an index letter, marks those already in the selection held by
 * SelectContactForGroupActivity.getInstance(), sorts them and copies the sorted list into mainR.
 * Searching refills resultBeans from mainR with nickname matches, and cancelling the search
 * restores it. Row taps flip a friend's check mark and hand that friend to the shared selection,
 * whose size drives the next button and the count hint.
 */
package com.yc.qiyeneiwai.activity.group;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cxyzy.cet.ClearEditText;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.SelectedActivity;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.db.Users;
import com.yc.qiyeneiwai.fragment.ADlistFragment;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.HanziToPinyin;
import com.yc.qiyeneiwai.util.NetUtil;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.glide.GlideUtils;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class SelectFriendListActiviy extends ExpandBaseAcivity implements View.OnClickListener,BaseAdapter.OnItemClickListener {

    private ClearEditText edite_search;
    private RecyclerView rec_friend_list;
    private FriedListAdapter friedListAdapter;
    /**
     * The list shown on screen; the adapter holds this same instance, so filtering and restoring
     * always clear and refill it in place rather than replacing it.
     */
    private List<ADlistFragment.Friend.ResultBean> resultBeans = new ArrayList<>();
    /**
     * Full sorted friend list kept for searching; it holds the same bean objects as resultBeans,
     * so a check mark set on a filtered row also shows after the full list returns.
     */
    private List<ADlistFragment.Friend.ResultBean> mainR = new ArrayList<>();
    private String uid ;
    private LinearLayout lay_search,lay_edit;
    private TextView txt_cancel;
    private Button btn_next;
    private TextView hint_txt,hint_num;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_select_friend_list_activiy);
        setTile("我的好友");
        uid = SPUtil.getString(this, "USER_ID", "");
        edite_search = (ClearEditText) findViewById(R.id.edite_search);
        rec_friend_list = (RecyclerView) findViewById(R.id.rec_friend_list);
        lay_search = (LinearLayout) findViewById(R.id.lay_search);
        txt_cancel = (TextView) findViewById(R.id.txt_cancel);
        lay_edit = (LinearLayout) findViewById(R.id.lay_edit);
        btn_next = (Button) findViewById(R.id.btn_next);
        hint_txt = (TextView) findViewById(R.id.hint_txt);
        hint_num = (TextView) findViewById(R.id.hint_num);
        // An empty highlight string makes rows show the remark or nickname with no highlighting.
        friedListAdapter = new FriedListAdapter(this,resultBeans, R.layout.friend_list_item,"");
        rec_friend_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rec_friend_list.setAdapter(friedListAdapter);
        friedListAdapter.setOnItemClickListener(this);
        // Runs before any data arrives so the button and hint show the empty-selection state;
        // SelectContactForGroupActivity.getInstance() must already be non-null here, since
        // is_check calls it without a check.
        is_check();
        initData();
        edite_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every edit; an empty string returns early in nameSearch, so clearing
                // the box leaves the last filtered list until cancel calls bindMain.
                nameSearch(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData(){
        // Both lists are cleared so a reload never duplicates friends.
        if (resultBeans != null){
            resultBeans.clear();
            mainR.clear();
        }
        ///获取好友信息
        addSubscribe(HttpHelper.createApi().getFriendListInfo(uid).map(new BaseFunc<ADlistFragment.Friend>()).compose(RxSchedulers.<ADlistFragment.Friend>io_main())
                .subscribe(new RxSubscriber<ADlistFragment.Friend>() {
                    @Override
                    public void _onNext(ADlistFragment.Friend data) {
                        //用户列表
                        if (data != null && data.result != null && data.res_code == 200) {
                            if (data.result.size() > 0) {
                                for (ADlistFragment.Friend.ResultBean resultBean : data.result) {
                                    // Letters must be set before sort and before the adapter's
                                    // section lookup, which both read letter.
                                    resultBean.letter = HanziToPinyin.getLetter(resultBean.userinfo.user_nickname);
                                }
                                // Check marks are restored from the shared selection before the
                                // beans reach either list.
                                getFiltrate(data.result);
                                resultBeans.addAll(data.result);
                                sort();
                                // Copied after sorting so mainR keeps the sorted order used when
                                // bindMain restores it.
                                mainR.addAll(resultBeans);
                                friedListAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    @Override
                    public void _onError(String message) {
                        showToastShort(message);
                    }
                }));

    }

    /**
     * 列表排序
     */
    public void sort() {
        // Orders by index letter with "#" last, e.g. letters B, #, A become A, B, #. Equal letters
        // compare as 0, so friends within a letter keep their server order because
        // Collections.sort is stable. A pair with a null bean or userinfo returns -1.
        Collections.sort(resultBeans, (Comparator<ADlistFragment.Friend.ResultBean>) (friend, friend2) -> {
            if (friend != null && friend2 != null && friend.userinfo != null && friend2.userinfo != null) {
                if (friend.letter.equals(friend2.letter)) {
                    return friend.letter.compareTo(friend2.letter);
                } else {
                    if ("#".equals(friend.letter)) {
                        return 1;
                    } else if ("#".equals(friend2.letter)) {
                        return -1;
                    } else {
                        return friend.letter.compareTo(friend2.letter);
                    }
                }
            }
            return -1;
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.btn_next:
                // Group creation is delegated to the shared selection activity; on success this
                // screen returns RESULT_OK and closes, and on error it stays open with nothing
                // shown.
                if (SelectContactForGroupActivity.getInstance() != null){
                    SelectContactForGroupActivity.getInstance().doCreatGroup(this, new NetUtil() {
                        @Override
                        public void success(String body) {
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void error() {

                        }
                    });
                }
                break;
            case R.id.hint_num:
                Intent intent = new Intent(this,SelectedActivity.class);
                // Opens the selected-members screen; its result is handled in onActivityResult,
                // which does not check this request code.
                startActivityForResult(intent,77);
                break;
            case R.id.lay_search:
                // Switches to search mode: the search bar replaces the placeholder and the title
                // is hidden.
                lay_search.setVisibility(View.GONE);
                lay_edit.setVisibility(View.VISIBLE);
                hideTitle();
                edite_search.requestFocus();
                break;
            case R.id.txt_cancel:
                // Restores the full list before the text is cleared; clearing the text alone would
                // not, because nameSearch ignores empty input.
                bindMain();
                lay_search.setVisibility(View.VISIBLE);
                lay_edit.setVisibility(View.GONE);
                showTitle();
                edite_search.setText(null);
                closeKeyboard();
                break;
            default:
                break;

        }
    }

    @Override
    public void onItemClickListener(View v, int pos) {
        // pos indexes resultBeans, so in search mode it points into the filtered list.
        if (resultBeans.get(pos) != null){
            if (resultBeans.get(pos).userinfo.is_Check){
                resultBeans.get(pos).userinfo.is_Check = false;
            }else{
                resultBeans.get(pos).userinfo.is_Check = true;
            }
            // A Users copy of the row's id, nickname and photo is passed to addUserId every time,
            // whether the row was just checked or unchecked.
            Users users = new Users();
            users.set_ids(resultBeans.get(pos).userinfo._ids);
            users.setUser_nickname(resultBeans.get(pos).userinfo.user_nickname);
            users.setUser_photo(resultBeans.get(pos).userinfo.user_photo);
            SelectContactForGroupActivity.getInstance().addUserId(users);
            friedListAdapter.notifyDataSetChanged();
            // Refreshes the button state and count from the shared selection after the change.
            is_check();
        }
    }

    private void nameSearch(String name) {
        if (StringUtils.isEmpty(name)) {
            return;
        }
        if (resultBeans != null || resultBeans.size() != 0) {
            resultBeans.clear();
        }
        // Matching is a case-sensitive substring test on the nickname only; remarks are not
        // searched.
        for (ADlistFragment.Friend.ResultBean friend : mainR) {
            if (friend.userinfo.user_nickname.contains(name)) {
                resultBeans.add(friend);
            }
        }
        sort();
        // Passes the highlight text and the current list, so section lookups and highlighting
        // follow the filtered rows.
        friedListAdapter.setStrLike(name,resultBeans);
        friedListAdapter.notifyDataSetChanged();
    }

    /**
     * Binds friend rows and treats each row's uppercased first letter as its section, showing a
     * letter header only on the first row of each section.
     */
    public static class FriedListAdapter extends BaseAdapter<ADlistFragment.Friend.ResultBean> implements SectionIndexer {
        private Context context;
        private List<ADlistFragment.Friend.ResultBean> list;
        private String strLike;

        public FriedListAdapter(Context context, List<ADlistFragment.Friend.ResultBean> list, int itemRes, String strLike) {
            super(context, list, itemRes);
            if (context != null){
                this.context = context;
            }
            if (list != null){
                this.list = list;
            }
            this.strLike = strLike;
        }

        /**
         * Replaces the list used by the section lookups, which must be the list being displayed
         * for headers to line up with rows.
         */
        public void setStrLike(String str,List<ADlistFragment.Friend.ResultBean> list) {
            this.strLike = str;
            this.list = list;
        }

        @Override
        protected void convert(BaseViewHolder hodler, ADlistFragment.Friend.ResultBean friend, int position, List<Object> objects) {
            if (friend == null) {
                return;
            }
            CircularImage view = hodler.getView(R.id.img_head);
            TextView friendName = hodler.getView(R.id.friendname);
            TextView friend_company = hodler.getView(R.id.friend_company);
            TextView lastTxt = hodler.getView(R.id.catalog);
            ImageView is_check = hodler.getView(R.id.is_chang);
            is_check.setVisibility(View.VISIBLE);
            // The radio icon mirrors the bean's is_Check flag, which taps and getFiltrate set.
            if (friend.userinfo.is_Check){
                is_check.setBackgroundResource(R.mipmap.radio_on);
            }else {
                is_check.setBackgroundResource(R.mipmap.radio_off);
            }
            GlideUtils.withCricleUser(context, friend.userinfo.user_photo, view);

            // The company line is hidden when empty or equal to the company name stored under
            // USER_COMPANYNAME.
            if (!TextUtils.isEmpty(friend.userinfo.user_company)) {
                if (SPUtil.getString(context, "USER_COMPANYNAME", "").equals(friend.userinfo.user_company)) {
                    friend_company.setVisibility(View.GONE);
                } else {
                    friend_company.setVisibility(View.VISIBLE);
                    friend_company.setText(friend.userinfo.user_company);
                }
            } else {
                friend_company.setVisibility(View.GONE);
            }

            //设置索引头部
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                String letter = friend.letter;
                lastTxt.setVisibility(View.VISIBLE);
                // The header shows the first uppercased character of the letter after passing it
                // through getLetter again; an empty letter is shown as is.
                String word = !TextUtils.isEmpty(letter) ? String.valueOf(HanziToPinyin.getLetter(letter).toUpperCase().charAt(0)) : letter;
                lastTxt.setText(word);
            } else {
                lastTxt.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(this.strLike)) {
                // With no search text, a non-empty remark is shown in place of the nickname.
                friendName.setText(StringUtils.isEmpty(friend.comment) ? friend.userinfo.user_nickname : friend.comment);
                return;
            }

            if (friend.userinfo.user_nickname.contains(this.strLike)) {
                // Splitting with a quoted pattern and limit -1 keeps empty pieces, so the search
                // text is matched literally and a highlight goes between every pair of pieces,
                // e.g. "abab" split on "ab" gives three empty pieces and two highlighted "ab".
                String[] temp = friend.userinfo.user_nickname.split(Pattern.quote(this.strLike), -1);
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < temp.length; i++) {
                    if (i != temp.length - 1) {
                        // Each piece and the search text are HTML-escaped before the font tags are
                        // added, so characters in names cannot alter the markup passed to
                        // Html.fromHtml.
                        stringBuffer.append(TextUtils.htmlEncode(temp[i]));
                        stringBuffer.append("<font color='#118DF0'>" + TextUtils.htmlEncode(this.strLike) + "</font>");
                    } else {
                        stringBuffer.append(TextUtils.htmlEncode(temp[i]));
                    }
                }
                // Search results hide letter headers even on the first row of a section.
                lastTxt.setVisibility(View.GONE);
                friendName.setText(Html.fromHtml(stringBuffer.toString()));
                return;
            }
            friendName.setText(friend.userinfo.user_nickname);
        }

        @Override
        public Object[] getSections() {
            // No section objects are supplied; the adapter only uses the position and section
            // lookups itself.
            return new Object[0];
        }

        @Override
        public int getPositionForSection(int section) {
            // Linear scan that returns the first row whose uppercased first letter equals the
            // section code, or -1 when none match.
            for (int i = 0; i < this.list.size(); i++) {
                if (((ADlistFragment.Friend.ResultBean) this.list.get(i)).letter.toUpperCase().charAt(0) == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            if (this.list == null) {
                return 0;
            }
            if (this.list.size() != 0) {
                if (this.list.get(position) == null) {
                    return 0;
                }
                // Sections are character codes, so row letter "a" gives section 'A' (65).
                Character valueOf = this.list.get(position).letter == null ? null : Character.valueOf(((ADlistFragment.Friend.ResultBean) this.list.get(position)).letter.toUpperCase().charAt(0));
                return valueOf.charValue();
            }
            return 0;
        }
    }
    /**
     * Resets every bean's check mark and then sets it again when its _ids equals the id of any
     * user in the shared selection, so the marks match the selection exactly.
     */
    public void getFiltrate(List<ADlistFragment.Friend.ResultBean> data){
        for(ADlistFragment.Friend.ResultBean bean:data){
            bean.userinfo.is_Check = false;
            for (Users user:SelectContactForGroupActivity.getInstance().getUserId_2()){
                if (bean.userinfo._ids.equals(user.get_ids())){
                    bean.userinfo.is_Check = true;
                }
            }
        }
    }

    /**
     * Keeps the next button and hint in line with the shared selection: disabled with a prompt
     * when it is empty, otherwise clickable with a count such as "3个人".
     */
    private void is_check(){
        if (SelectContactForGroupActivity.getInstance().getUserId_2().size() == 0){
            btn_next.setClickable(false);
            btn_next.setBackgroundResource(R.drawable.background_button_next);
            hint_txt.setText("请选择员工");
            hint_num.setText("");
        }else{
            btn_next.setClickable(true);
            btn_next.setBackgroundResource(R.drawable.bac_blue_commit);
            hint_txt.setText("已选择");
            hint_num.setText(SelectContactForGroupActivity.getInstance().getUserId_2().size()+"个人");
        }
    }

    private void bindMain(){
        // Puts the whole sorted list back and clears the highlight text.
        if (resultBeans != null || resultBeans.size() != 0) {
            resultBeans.clear();
        }
        resultBeans.addAll(mainR);
        sort();
        friedListAdapter.setStrLike("",resultBeans);
        friedListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a cancelled result from any request, check marks and the count are rebuilt from the
        // shared selection, which keeps rows in step if members were changed on the other screen.
        if (resultCode == RESULT_CANCELED){
            getFiltrate(resultBeans);
            is_check();
            friedListAdapter.notifyDataSetChanged();
        }
    }
}
