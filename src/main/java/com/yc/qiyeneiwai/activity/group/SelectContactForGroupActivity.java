/*
 * Lets the user pick contacts for a new group chat and then creates that group through the server.
 * Recent conversations are loaded into a list, and tapping a row toggles that person in a shared
 * selection list. The same list drives the row checkmarks, the count text and the next button, and
 * the group request is built from it. Search, organization and friend screens are opened for a
 * result. Any of them returning RESULT_OK closes this screen, and other results resync the visible
 * checkmarks with the selection.
 */
package com.yc.qiyeneiwai.activity.group;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.SelectedActivity;
import com.yc.qiyeneiwai.activity.company.OrganizationActivity;
import com.yc.qiyeneiwai.activity.company.SearchOragnMemActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.GroupInfo;
import com.yc.qiyeneiwai.bean.UserMsgInfoBean;
import com.yc.qiyeneiwai.bean.db.Conversation;
import com.yc.qiyeneiwai.bean.db.Users;
import com.yc.qiyeneiwai.helper.GroupDbHelper;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.NetUtil;
import com.yc.qiyeneiwai.util.NoDoubleUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.glide.GlideUtils;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 类描述： 发起群聊界面
 */
public class SelectContactForGroupActivity extends ExpandBaseAcivity implements View.OnClickListener {

    private RecyclerView recy_contact;
    private Button btn_next;
    private TextView hint_txt;
    private TextView hint_num;
    private TextView txt_company;
    /**
     * Backing list handed to the adapter by setNewData, so rows are added to it in place and the
     * adapter is then notified, rather than being given a new list.
     */
    private List<Conversation> emConversations = new ArrayList<Conversation>();
    private LatelyChatAdapter latelyChatAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Current selection, read by the adapter when binding, by getFiltrate when resyncing, and by
     * doCreatGroup when building the request; it is exposed through getUserId_2 and can be
     * replaced by setUserId.
     */
    private List<Users> userinfoBeans = new ArrayList<>();
    private LinearLayout lay_search, lay_orag, lay_firend, lay_companyname;
    private Intent intent;
    private String uid;
    private static final int MSG_RESRESH = 1;
    /**
     * Static handle to the live screen, set in initView and cleared in onDestroy, so getInstance
     * returns null once the screen is destroyed.
     */
    private static SelectContactForGroupActivity instance;
    /**
     * Holds the stored company id; when it is empty, the company and organization rows are hidden.
     */
    private String group_id;
    private static final int REQUEST_CONTACT_CODE = 3;
    private static final int REQUEST_FRIEND = 1010;
    private List<String> urls;

    private static final int REQUSET_WRITE_STORGE_BEFORE = 4;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_select_contact_for_group);
        setTile("选择联系人");
        uid = SPUtil.getString(this, "USER_ID", "");
        group_id = SPUtil.getString(this, "COMPANY_ID", "");
        lay_search = (LinearLayout) findViewById(R.id.lay_search);
        lay_search.setOnClickListener(this);
        lay_firend = (LinearLayout) findViewById(R.id.lay_firend);
        lay_firend.setOnClickListener(this);
        instance = this;
        lay_companyname = (LinearLayout) findViewById(R.id.lay_companyname);
        lay_companyname.setOnClickListener(this);
        recy_contact = (RecyclerView) findViewById(R.id.recy_contact);
        lay_orag = (LinearLayout) findViewById(R.id.lay_orag);
        btn_next = (Button) findViewById(R.id.btn_next);
        hint_txt = (TextView) findViewById(R.id.hint_txt);
        hint_num = (TextView) findViewById(R.id.hint_num);
        txt_company = (TextView) findViewById(R.id.txt_company);
        lay_orag.setOnClickListener(this);

        // Without a company id there is no organization to browse, so both rows and their divider
        // are removed.
        if (StringUtils.isEmpty(group_id)) {
            lay_companyname.setVisibility(View.GONE);
            lay_orag.setVisibility(View.GONE);
            findViewById(R.id.view_line).setVisibility(View.GONE);
        }
        //设置布局管理器
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        latelyChatAdapter = new LatelyChatAdapter(this);
        recy_contact.setLayoutManager(linearLayoutManager);
        recy_contact.setAdapter(latelyChatAdapter);
        // Binds the still-empty conversation list; initData later fills this same list and
        // notifies the adapter.
        latelyChatAdapter.setNewData(emConversations);
        initPermission();
        initData();
    }

    /**
     * On API 23 and above, asks for write and read storage together if either one is missing;
     * below 23 nothing is requested.
     */
    private void initPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //申请WRITE_EXTERNAL_STORAGE权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUSET_WRITE_STORGE_BEFORE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUSET_WRITE_STORGE_BEFORE:
                // Only the first result, which is write storage, is checked; a denial just shows a
                // warning and nothing else is blocked.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToastShort("拒绝权限将导致部分功能无法正常使用！");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Returns early when isFastClick reports false, so repeated taps do not send more
                // than one create request.
                if (!NoDoubleUtils.getInstance().isFastClick()) {
                    return;
                }
                // The callback bodies are empty; the result of the group request is handled inside
                // doCreatGroup.
                doCreatGroup(this, new NetUtil() {
                    @Override
                    public void success(String message) {
                    }

                    @Override
                    public void error() {

                    }
                });
                break;
            case R.id.lay_search:
                intent = new Intent(SelectContactForGroupActivity.this,
                        SearchOragnMemActivity.class);
                intent.putExtra("from", "select");
                // Result codes: 1007 search, 10013 organization, 1010 friends, 77 selected list;
                // onActivityResult only gives 1007 its own branch.
                startActivityForResult(intent, 1007);
                break;
            case R.id.lay_orag:
                intent = new Intent(SelectContactForGroupActivity.this,
                        OrganizationActivity.class);
                String d_name = SPUtil.getString(SelectContactForGroupActivity.this,
                        "USER_COMPANYNAME", "");
                String d_id = SPUtil.getString(SelectContactForGroupActivity.this,
                        "USER_DEPID", "");
                intent.putExtra("method", 1);
                intent.putExtra("companyId", d_id);
                intent.putExtra("title", d_name);
                intent.putExtra("from", "select");
                startActivityForResult(intent, 10013);
                break;
            case R.id.lay_firend:
                intent = new Intent(SelectContactForGroupActivity.this,
                        SelectFriendListActiviy.class);
                startActivityForResult(intent, REQUEST_FRIEND);
                break;
            case R.id.hint_num:
                intent = new Intent(SelectContactForGroupActivity.this,
                        SelectedActivity.class);
                startActivityForResult(intent, 77);
                break;
            default:
                break;
        }
    }

    private void setListener() {
        latelyChatAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Looks up the stored photo for the tapped conversation's user id; with no
                // matching row, the Users object is built without a photo.
                List<UserMsgInfoBean> userMsgInfoBeanList = DataSupport
                        .select("userinfo_photo")
                        .where("userinfo_id = ?", emConversations.get(position)._ids)
                        .find(UserMsgInfoBean.class);
                Users users = new Users();
                users.set_ids(emConversations.get(position)._ids);
                if (userMsgInfoBeanList.size() > 0) {
                    users.setUser_photo(userMsgInfoBeanList.get(0).userinfo_photo);
                }
                // The nickname is read from the row's text rather than the Conversation, and
                // tv_name and is_chang are looked up under the clicked child view.
                users.setUser_nickname(((TextView) view.findViewById(R.id.tv_name)).getText().toString());
                // The icon is flipped from the state before the toggle: a user already selected
                // gets radio_off, then addUserId removes them. The contains check uses
                // Users.equals, so matching a freshly built object depends on how Users defines
                // equality.
                if (userinfoBeans.contains(users)) {
                    view.findViewById(R.id.is_chang).setBackgroundResource(R.mipmap.radio_off);
                } else {
                    view.findViewById(R.id.is_chang).setBackgroundResource(R.mipmap.radio_on);
                }
                addUserId(users);
                is_check();
            }
        });
    }

    /**
     * Toggles membership: the first call for a user adds them and a second call removes them, so
     * one tap always reverses the last state.
     */
    public void addUserId(Users u) {
        if (userinfoBeans.contains(u)) {
            userinfoBeans.remove(u);
        } else {
            userinfoBeans.add(u);
        }
    }

    /**
     * Keeps the bottom bar in line with the selection count; for example, 3 selected makes the
     * button clickable and sets the count to "3个人", while 0 disables it and clears the count.
     */
    private void is_check() {
        if (userinfoBeans.size() == 0) {
            btn_next.setClickable(false);
            btn_next.setBackgroundResource(R.drawable.background_button_next);
            hint_txt.setText("请选择员工");
            hint_num.setText("");
        } else {
            btn_next.setClickable(true);
            btn_next.setBackgroundResource(R.drawable.bac_blue_commit);
            hint_txt.setText("已选择");
            hint_num.setText(userinfoBeans.size() + "个人");
        }
    }

    /**
     * Registers the row listener before loading conversations; when the query returns null or
     * nothing, the list stays empty.
     */
    private void initData() {
        // 获取设置数据
        txt_company.setText(SPUtil.getString(this, "USER_COMPANYNAME", ""));

        setListener();

        List<Conversation> emCon = Conversation.getConversationNot(uid);
        if (emCon != null && emCon.size() > 0) {
            emConversations.addAll(emCon);
            latelyChatAdapter.notifyDataSetChanged();
        }
    }

    public static SelectContactForGroupActivity getInstance() {
        return instance;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    public class LatelyChatAdapter extends BaseQuickAdapter<Conversation, LatelyChatAdapter.MyViewHolder> {
        private Context context;

        public LatelyChatAdapter(Context ctx) {
            super(R.layout.select_lately_chat_item);
            context = ctx;
        }

        /**
         * Rows are rebound from the selection each time they are shown, so rows scrolled back into
         * view get the right checkmark even though getFiltrate skips them.
         */
        @Override
        protected void convert(MyViewHolder helper, Conversation item) {
            if (item == null) {
                return;
            }
            helper.tv_name.setText(item.nickName);
            GlideUtils.withCricleUser(context, item.photo, helper.img_header);
            // The checkmark follows the current selection, matched by user id.
            boolean selected = false;
            for (Users users : userinfoBeans) {
                // The null guard on the conversation id keeps a row without an id unchecked
                // instead of failing.
                if (item._ids != null && item._ids.equals(users.get_ids())) {
                    selected = true;
                }
            }
            if (!selected) {
                helper.is_chang.setBackgroundResource(R.mipmap.radio_off);
            } else {
                helper.is_chang.setBackgroundResource(R.mipmap.radio_on);
            }
            // Marks the row's parent view as a child-click target, which routes taps to the
            // listener set in setListener.
            helper.addOnClickListener(R.id.parent);
        }


        /**
         * Caches the row's views once per holder so convert does not search for them on each bind.
         */
        public class MyViewHolder extends BaseViewHolder {
            ImageView is_chang;
            CircularImage img_header;
            TextView tv_name;
            LinearLayout parent;

            MyViewHolder(View itemView) {
                super(itemView);
                this.is_chang = (ImageView) itemView.findViewById(R.id.is_chang);
                this.img_header = (CircularImage) itemView.findViewById(R.id.img_header);
                this.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                this.parent = (LinearLayout) itemView.findViewById(R.id.parent);

            }
        }
    }

    /**
     * Returns the live selection list itself, so callers that change it also change what this
     * screen shows and sends.
     */
    public List<Users> getUserId_2() {
        return userinfoBeans;
    }

    /**
     * Replaces the list reference; later binds and getFiltrate read the new list, but is_check is
     * not run here.
     */
    public void setUserId(List<Users> userinfoBeans) {
        this.userinfoBeans = userinfoBeans;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from any launched screen closes this one, and the return skips the refresh
        // below.
        if (resultCode == RESULT_OK) {
            finish();
            return;
        } else if (resultCode == 0) {
            getFiltrate(emConversations);
        }
        // A search that returns without RESULT_OK resyncs again and also rebinds every row, which
        // covers rows that are off screen.
        if (requestCode == 1007) {
            getFiltrate(emConversations);
            is_check();
            latelyChatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks each position but only changes rows that have a laid-out view; each row is reset to
     * radio_off and then set to radio_on if any selected user has the same id. It ends by updating
     * the bottom bar.
     */
    public void getFiltrate(List<Conversation> emConversations) {
        if (emConversations != null && emConversations.size() > 0) {
            for (int index = 0; index < emConversations.size(); index++) {
                View itemView = linearLayoutManager.findViewByPosition(index);
                // 不在屏幕上的条目没有对应的View
                if (itemView == null) {
                    continue;
                }
                itemView.findViewById(R.id.is_chang).setBackgroundResource(R.mipmap.radio_off);
                for (Users users : userinfoBeans) {
                    if (emConversations.get(index)._ids.equals(users.get_ids())) {
                        itemView.findViewById(R.id.is_chang).setBackgroundResource(R.mipmap.radio_on);
                    }
                }
            }
        }
        is_check();
    }


    public void doCreatGroup(Context context, NetUtil pt) {
        // Requires at least two selected people, so with the creator the group has at least three
        // members.
        if (userinfoBeans.size() < 2) {
            AppUtil.showToast(context, "至少选择2个人");
            return;
        }
        // The group name starts with the creator's nickname and a comma, then adds up to six
        // selected nicknames. A comma follows only the first five and never the last one: the
        // creator "Me" plus A, B and C gives "Me,A,B,C", while eight picks stop at the sixth
        // nickname.
        StringBuffer stringBuffer = new StringBuffer(SPUtil.getString(this, "USER_NICKNAME", "") + ",");
        List<String> users = new ArrayList<>();
        urls = new ArrayList<>();
        // The creator's photo is always the first url; the literal "123456" is used whenever a
        // photo is empty.
        String photo = TextUtils.isEmpty(SPUtil.getString(this, "USER_PHOTO", "")) ? "123456"
                : SPUtil.getString(this, "USER_PHOTO", "");
        urls.add(photo);
        for (int index = 0; index < userinfoBeans.size(); index++) {
            users.add(userinfoBeans.get(index).get_ids());
            if (index < 6) {
                stringBuffer.append(userinfoBeans.get(index).getUser_nickname());
                if (userinfoBeans.size() - 1 != index && index < 5) {
                    stringBuffer.append(",");
                }
            }
        }
        // 创建的群组头像
        for (int index = 0; index < userinfoBeans.size() && (index < 8); index++) {
            if (TextUtils.isEmpty(userinfoBeans.get(index).getUser_photo())) {
                urls.add("123456");
            } else {
                urls.add(userinfoBeans.get(index).getUser_photo());
            }

        }
        // 所选成员的昵称，以逗号分隔
        StringBuilder stringBuilder = new StringBuilder();
        for (int index = 0; index < userinfoBeans.size(); index++) {
            if (index == userinfoBeans.size() - 1) {
                stringBuilder.append(userinfoBeans.get(index).getUser_nickname());
            } else {
                stringBuilder.append(userinfoBeans.get(index).getUser_nickname()).append(",");
            }

        }
        String uid = SPUtil.getString(this, "USER_ID", "");
        if (TextUtils.isEmpty(uid)) {
            AppUtil.showToast(context, "创建失败");
            return;
        }
        // The name is cut to its first 20 characters; "Me,A,B,C" is 8 characters long and is kept
        // whole.
        String group_name = stringBuffer.length() >= 20 ? stringBuffer.substring(0, 20) : stringBuffer.toString();
        String[] string = urls.toArray(new String[urls.size()]);
        showLoadingDialog("创建中...");
        addSubscribe(HttpHelper.createApi().creatGroup(group_name, null, uid, users)
                .map(new BaseFunc<GroupInfo>())
                .compose(RxSchedulers.<GroupInfo>io_main())
                .subscribe(new RxSubscriber<GroupInfo>() {

                    @Override
                    public void _onNext(GroupInfo groupInfo) {
                        // A null response only closes the loading dialog, and no message is shown.
                        if (groupInfo == null) {
                            dismissLoadingDialog();
                            return;
                        }
                        if (groupInfo.getRes_code() == 200) {
                            // The caller is told of success before the group id is checked, so it
                            // hears of success even when the id comes back empty.
                            pt.success(null);
                            if (TextUtils.isEmpty(groupInfo.getGroupinfo().getGroup_id())) {
                                dismissLoadingDialog();
                                return;
                            }
                            // Only a non-empty group id reaches this call, which receives the
                            // name, the full nickname list and the photo urls built above.
                            GroupDbHelper.saveCreatGroupData(groupInfo, SelectContactForGroupActivity.this, group_name, stringBuilder, string);
                        } else {
                            showToastShort("创建失败");
                            dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        showToastShort("创建失败");
                        dismissLoadingDialog();
                    }
                }));
    }

    /**
     * Returns its argument unchanged and has no other effect.
     */
    public int success(int id) {
        return id;
    }

}
