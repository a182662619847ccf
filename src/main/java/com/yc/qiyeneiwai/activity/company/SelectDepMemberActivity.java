/*
 * Shows the members passed in the "list" extra, sorted by letter under floating letter headers,
 * and lets the user tick members whose ids collect in idList. With method 1, the next button sends
 * those ids on to SelectMoveMembersActivity; with any other value, it asks for confirmation and
 * deletes them through HttpHelper. The lifecycle hooks depend on each other: loadViewLayout fills
 * memberlist, processLogic builds the adapter and calls sort(), and setListener uses that adapter,
 * so it must run after processLogic. Either path ends by returning result 1001 and finishing.
 */
package com.yc.qiyeneiwai.activity.company;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.adapter.SelectMenberAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.db.Member;
import com.yc.qiyeneiwai.common.FloatingBarItemDecoration;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.HanziToPinyin;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class SelectDepMemberActivity extends EbaseActivity implements View.OnClickListener{

    private RecyclerView mRecycler;
    private SelectMenberAdapter selectMenberAdapter;

    /**
     * 1 (the default) chooses the move flow; any other value chooses the delete flow, and 2 also
     * blocks ticking yourself or an admin.
     */
    private int method;//判断来源的

    private List<Member> memberlist=new ArrayList<>();

    private LinearLayoutManager linearLayoutManager;
    private LinkedHashMap<Integer, String> mHeaderList;

    private List<String> idList = new ArrayList<>();//所选择的成员。

    private Button btn_next;
    private TextView hint_txt;
    private TextView hint_num;

    private String older;
    private String uid;

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_select_dep_member);
        setTile("请选择员工");

        method = getIntent().getIntExtra("method", 1);

        uid= SPUtil.getString(this,"USER_ID","");

        // The extra must be present, because ArrayList.addAll throws a NullPointerException when
        // given null.
        memberlist.addAll((Collection<Member>) getIntent().getSerializableExtra("list"));

        older=getIntent().getStringExtra("older");


    }

    @Override
    protected void findViewById() {
        mRecycler=findViewById(R.id.mRecycler);
        btn_next = findViewById(R.id.btn_next);
        hint_txt = findViewById(R.id.t1);
        hint_num = findViewById(R.id.t2);

        btn_next.setOnClickListener(this);
        // The button stays disabled until isChang() sees at least one selected id.
        btn_next.setClickable(false);

    }

    @Override
    protected void setListener() {

        selectMenberAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                if (method == 2) {

                    // Positions are used directly as memberlist indices, and sort() handed this
                    // same sorted list to the adapter.
                    String iid = memberlist.get(position)._ids;

                    //本人不能操作,admin不能操作
                    if (uid.equals(iid)) {
                        return;
                    } else if (memberlist.get(position).admin) {
                        return;
                    }
                }
                // The member's isCheck flag decides the direction of the toggle, so idList gains
                // an id only on a tick and loses it only on an untick. The icon is swapped on the
                // clicked view directly rather than by redrawing the row.
                if (memberlist.get(position).isCheck) {
                    memberlist.get(position).isCheck = false;
                    ((ImageView) view.findViewById(R.id.is_chang)).setBackgroundResource(R.mipmap.radio_off);
                    //删除id
                    idList.remove(memberlist.get(position)._ids);
                } else {
                    memberlist.get(position).isCheck = true;
                    ((ImageView) view.findViewById(R.id.is_chang)).setBackgroundResource(R.mipmap.radio_on);
                    //添加新的
                    idList.add(memberlist.get(position)._ids);
                }
                isChang();

            }
        });
    }

    @Override
    protected void processLogic() {

        mHeaderList = new LinkedHashMap<>();
        // The size is read before sort(), which reorders memberlist but never changes its length.
        selectMenberAdapter = new SelectMenberAdapter(this,memberlist.size()-1);

        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(linearLayoutManager);
        // mHeaderList is still empty when the decoration gets it; sort() fills it afterwards.
        FloatingBarItemDecoration itemDecorations = new FloatingBarItemDecoration(this, mHeaderList);
        mRecycler.addItemDecoration(itemDecorations);

        mRecycler.setAdapter(selectMenberAdapter);

        sort();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:

                if (method == 1) {
                    // Request code 1 is what onActivityResult checks to close this screen once the
                    // move screen returns.
                    Intent intent = new Intent(this, SelectMoveMembersActivity.class);
                    intent.putExtra("list", (Serializable) idList);
                    intent.putExtra("older", older);

                    startActivityForResult(intent, 1);
                } else {
                    dialog();
                }

            // The btn_next case has no break, so it falls through to here.
            default:
                break;
        }
    }

    /**
     * 改变按钮的图和背景
     */
    private void isChang() {

        // For example, three selected ids give an enabled button and the text "已选择" followed by
        // "3个人".
        if (idList.size() == 0) {
            btn_next.setClickable(false);
            btn_next.setBackgroundResource(R.drawable.background_button_next);

            hint_txt.setText("请选择需要批量操作的人员");
            hint_num.setText("");
        } else {
            btn_next.setClickable(true);
            btn_next.setBackgroundResource(R.drawable.bac_blue_commit);

            hint_txt.setText("已选择");
            hint_num.setText(idList.size() + "个人");
        }
    }

    private void dialog() {
        new MaterialDialog.Builder(this)
                .content("确定要删除已选人员？")
                .positiveText("确认")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        delete();
                    }
                }).show();
    }

    private void delete() {

        // Without a company id, the method returns silently before the loading dialog is shown, so
        // no request is made.
        if (MyApplication.companyinfo.get_ids() == null) {
            return;
        }

        showLoadingDialog("加载中...");

        Gson gson = new Gson();
        // idList becomes a JSON array of strings, for example ["a1","b2"], which is sent together
        // with the company id.
        String s = gson.toJson(idList);//所选员工的id

        addSubscribe(HttpHelper.createApi().deleteMember(MyApplication.companyinfo.get_ids(), s)
                .map(new BaseFunc<>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity o) {
                        dismissLoadingDialog();
                        // A null body or any res_code other than 200 counts as a failure, and the
                        // screen stays open.
                        if (o == null || o.res_code != 200) {
                            showToastShort("删除失败");
                            return;
                        }
                        showToastShort("删除成功");
                        // 1001 is the same result code that onActivityResult sets after a move.
                        setResult(1001);
                        finish();
                    }

                    @Override
                    public void _onError(String error) {
                        dismissLoadingDialog();
                        // When the error has no message, a generic network error text is shown
                        // instead.
                        showToastShort(error == null ? "网络异常" : error);
                    }
                }));
    }

    private void addHeaderToList(int index, String name) {
        mHeaderList.put(index, name);
    }

    private void sort() {

        // A member with no nickname gets the letter "#". A header is stored at position 0 and
        // wherever the letter differs from the previous one, ignoring case. Example: letters A, A,
        // B give {0:A, 2:B}. The positions are taken after the sort below, so they follow the
        // sorted order.
        if (memberlist.size() != 0) {
            for (int i = 0; i < memberlist.size();i++) {
                if (!StringUtils.isEmpty(memberlist.get(i).user_nickname)) {
                    memberlist.get(i).letter = HanziToPinyin.getLetter(memberlist.get(i).user_nickname);
                } else {
                    memberlist.get(i).letter = "#";
                }
            }

        }

        // Equal letters compare as 0, and "#" goes after every other letter. Other letters use
        // String.compareTo, which is case-sensitive, so "Z" sorts before "a". For example, letters
        // #, B, A sort as A, B, #.
        Collections.sort(memberlist, new Comparator<Member>() {
            @Override
            public int compare(Member lhs, Member rhs) {
                if (lhs.letter.equals(rhs.letter)) {
                    return lhs.letter.compareTo(rhs.letter);
                } else {
                    if ("#".equals(lhs.letter)) {
                        return 1;
                    } else if ("#".equals(rhs.letter)) {
                        return -1;
                    }
                    return lhs.letter.compareTo(rhs.letter);
                }
            }
        });

        // When the list is empty, this loop never runs, so memberlist.get(0) is never reached.
        for (int i = 0; i < memberlist.size(); i++) {
            if (i >= 1) {
                String name = memberlist.get(i - 1).letter;
                // This comparison ignores case, unlike the sort above, so "a" directly after "A"
                // does not start a new header.
                if (!name.equalsIgnoreCase(memberlist.get(i).letter)) {
                    addHeaderToList(i, memberlist.get(i).letter);
                }
            } else {
                addHeaderToList(0, memberlist.get(0).letter);
            }
        }

        // The adapter receives the list only after the letters are set and the headers are
        // recorded, so rows and headers agree.
        selectMenberAdapter.setNewData(memberlist);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is never used to start an activity here, so this return only skips
        // results from other sources.
        if (requestCode == 0) {
            return;
        }

        // The move screen's result code is not checked: any return from it ends this screen with
        // 1001.
        if (requestCode == 1) {
            setResult(1001);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // mHeaderList is created in processLogic, so clearing it here assumes processLogic has
        // run.
        memberlist.clear();
        mHeaderList.clear();
    }

}
