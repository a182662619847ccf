/*
 * Lets the user pick a contact card, either their own or a friend's, and returns that person's id,
 * nickname and photo to the launching screen. initView builds a vertical list over the users field
 * and then calls initData, which requests the friend list and, on a 200 response, puts the
 * signed-in user's own entry first and the friends after it. A row click reaches onClick carrying
 * a String[] tag, which stores the chosen index and opens a confirmation dialog. Confirming calls
 * commit, which sets RESULT_OK with the chosen entry's data and finishes.
 */
package com.yc.qiyeneiwai.activity.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.adapter.ChoiceCardAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.db.Friends;
import com.yc.qiyeneiwai.fragment.ADlistFragment;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;

import java.util.ArrayList;

public class ChoiceCardActivity extends ExpandBaseAcivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ChoiceCardAdapter adapter;
    /**
     * Rows shown by the adapter. It is filled only by initData's success path and read by commit
     * at userIndex.
     */
    private ArrayList<ADlistFragment.Friend.ResultBean> users = new ArrayList<>();

    /**
     * Set in onClick before the dialog opens, and read later by commit when the positive button is
     * pressed.
     */
    private int userIndex;

    private void initData() {
        String user_id = SPUtil.getString(this, "USER_ID", "");
        String company_id = SPUtil.getString(this, "COMPANY_ID", "");

        // Without a stored user id no request is sent, so the list stays empty and nothing can be
        // picked.
        if (TextUtils.isEmpty(user_id)) return;
        addSubscribe(HttpHelper.createApi().getFriendList(user_id, company_id)
                .map(new BaseFunc<ADlistFragment.Friend>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<ADlistFragment.Friend>() {
                    @Override
                    public void _onNext(ADlistFragment.Friend friend) {
                        dismissLoadingDialog();
                        // Any code other than 200 leaves the list unchanged and shows no message.
                        if (friend.res_code == 200) {
                            // The signed-in user's own card is built from saved preferences rather
                            // than from the response. It is added before the server's friends, so
                            // it is always row 0 after a successful load.
                            ADlistFragment.Friend.ResultBean resultBean = new ADlistFragment.Friend.ResultBean();
                            Friends friends = new Friends();
                            friends.user_nickname = SPUtil.getString(ChoiceCardActivity.this, "USER_NICKNAME", "");
                            friends.user_photo = SPUtil.getString(ChoiceCardActivity.this, "USER_PHOTO", "");
                            friends._ids = SPUtil.getString(ChoiceCardActivity.this, "USER_ID", "");
                            resultBean.userinfo = friends;
                            users.add(resultBean);
                            users.addAll(friend.result);
                            // Without this notify, rows added after the adapter was attached would
                            // not appear.
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        // Failures only close the loading dialog and show the error text, and the
                        // list is left as it was.
                        dismissLoadingDialog();
                        Toast.makeText(ChoiceCardActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_choice_card);
        hideTitle();
        findViewById(R.id.lea_fanhui).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChoiceCardAdapter(ChoiceCardActivity.this);
        adapter.setData(users);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Runs after the adapter is created and attached, so the success callback can always
        // notify it.
        initData();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.lea_fanhui){
            finish();
            return;
        }
        // Row views carry a tag with the action name in [0] and the position as a decimal string
        // in [1]. For example, {"click_item", "2"} selects users.get(2). Views without a tag are
        // ignored.
        String tag[] = (String[]) v.getTag();
        if(tag!=null && tag.length>0) {
            int index = Integer.parseInt(tag[1]);
            switch (tag[0]) {
                case "click_item":
                    userIndex = index;
                    confirm();
                    break;
            }
        }
    }

    /**
     * Only the positive button goes on to commit. The negative button just closes the dialog and
     * the activity stays open.
     */
    private void confirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定发送该名片到聊天？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                commit();
            }

        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void commit(){
        // Reuses the launching intent as the result and adds the "id", "nickname" and "photo"
        // extras of users.get(userIndex). The caller reads these three values under RESULT_OK.
        Intent intent = getIntent();
        intent.putExtra("id", users.get(userIndex).userinfo._ids);
        intent.putExtra("nickname", users.get(userIndex).userinfo.user_nickname);
        intent.putExtra("photo", users.get(userIndex).userinfo.user_photo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
