/*
 * Prepares a group-chat creation screen from a list of friends passed as the Serializable extra
 * "newlist". It shows the member count, with the current user included, and a horizontal strip
 * showing each member's name cut to two characters. Names and ids are collected from the friends
 * in doMemeberName, which fills the list the adapter already holds and then notifies it. The
 * create button checks that a group name was entered and that a user id is stored, and shows a
 * toast if either is missing.
 */
package com.yc.qiyeneiwai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.bean.group.GroupInfoBean;
import com.yc.qiyeneiwai.fragment.ADlistFragment;
import com.yc.qiyeneiwai.helper.AndroidBug5497Workaround;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 创建聊天
 */
public class CreatChatActivity extends ExpandBaseAcivity implements View.OnClickListener {
    RecyclerView recMember;
    ImageView imgHead;
    EditText etGroupName;
    EditText etGroupDesc;
    TextView tvCreatCom;
    TextView tvChatType;
    TextView tvMemberNum;
    LinearLayout leaChatType;
    /**
     * Replaced by the intent extra in initView and possibly null, which is why the count and the
     * name loop both guard against null.
     */
    private List<ADlistFragment.Friend.ResultBean> friends = new ArrayList<>();
    private List<String> memberNames = new ArrayList<>();
    /**
     * Holds the friends' _ids in the same order as their names were added; the current user's id
     * is not included.
     */
    private List<String> membersId = new ArrayList<>();
    private MemberAdapter memberAdapter;

    @Override
    protected void initView() {
        AndroidBug5497Workaround.assistActivity(this);
        setContentLayout(R.layout.activity_creat_chat);
        setTile("创建群组");
        Intent intent = getIntent();
        if (intent != null) {
            // Unchecked cast; the result is null when the extra is missing.
            friends = (List<ADlistFragment.Friend.ResultBean>) intent.getSerializableExtra("newlist");
        }
        recMember = findViewById(R.id.rec_member);
        imgHead = findViewById(R.id.img_head);
        etGroupName = findViewById(R.id.et_group_name);
        etGroupDesc = findViewById(R.id.et_group_desc);
        tvCreatCom = findViewById(R.id.tv_creat_com);
        tvChatType = findViewById(R.id.tv_chat_type);
        tvMemberNum = findViewById(R.id.tv_member_num);
        leaChatType = findViewById(R.id.lea_chat_type);
        // One is added for the current user, e.g. three selected friends show "4人".
        tvMemberNum.setText((friends == null ? 0 : friends.size()) + 1 + "人");

        // The adapter is given memberNames itself, so filling that list later and calling
        // notifyDataSetChanged updates the strip.
        memberAdapter = new MemberAdapter(this, memberNames, R.layout.member_item);
        recMember.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recMember.setAdapter(memberAdapter);
        doMemeberName();
        leaChatType.setOnClickListener(this);
        tvCreatCom.setOnClickListener(this);
    }

    private void doMemeberName() {
        if (friends == null) {
            return;
        }
        for (int i = 0; i < friends.size(); i++) {
            memberNames.add(friends.get(i).userinfo.user_nickname);
            membersId.add(friends.get(i).userinfo._ids);
        }
        // The current user's nickname is appended and the list reversed, so it shows first,
        // followed by friends in reverse order: [A, B] plus me becomes [me, B, A].
        memberNames.add(SPUtil.getString(this, "USER_NICKNAME", ""));
        Collections.reverse(memberNames);
        memberAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lea_chat_type:
                showToastShort("敬请期待");
                break;
            case R.id.tv_creat_com:
                doCreatGroup();
                break;
        }
    }

    /**
     * 创建群组
     */
    private void doCreatGroup() {
        if (StringUtils.isEmpty(etGroupName.getText().toString())) {
            showToastShort("请填写群名称");
            return;
        }
        String desc = etGroupDesc.getText().toString();
        String user_id = SPUtil.getString(this, "USER_ID", "");
        if (TextUtils.isEmpty(user_id)) {
            showToastShort("创建失败");
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public static class CreatChat {

        public int res_code;
        public String group_id;
        public GroupInfoBean group_info;
        public String mesage;
    }

    static class MemberAdapter extends BaseAdapter<String> {

        public MemberAdapter(Context context, List<String> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        protected void convert(BaseViewHolder holder, String s, int position, List<Object> palyLoads) {
            if (holder == null) {
                return;
            }
            TextView tvName = (TextView) holder.getView(R.id.tv_username);
            int size = s.length();
            if (size <= 0) {
                s = "";
            } else if (size > 2) {
                s = s.substring(0, 2);
            }
            tvName.setText(s);
        }
    }


    /**
     * Keeps only a weak reference to the activity so a pending message does not keep it alive; on
     * any message it starts the stored chat intent, sets RESULT_OK and finishes, or does nothing
     * if the activity is gone.
     */
    private static class MyHandler extends Handler {
        private WeakReference<CreatChatActivity> activityRef;
        private Intent chatIntent;

        public MyHandler(CreatChatActivity activity, Intent intent) {
            activityRef = new WeakReference<>(activity);
            chatIntent = intent;
        }

        @Override
        public void handleMessage(Message msg) {
            final CreatChatActivity activity = activityRef.get();
            if (activity != null) {
                activity.startActivity(chatIntent);
                activity.setResult(RESULT_OK);
                activity.finish();
            }
        }
    }

}
