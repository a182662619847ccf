/*
 * Shows the contacts tab: a header of shortcut rows (phone contacts, new friends, group chats,
 * company rows) above a friend list that is fetched from the server and grouped by first letter.
 * On setup the company rows are shown or hidden from stored company id and role, the adapter is
 * bound to an empty list, and a request fills that same list. Each friend gets a first-letter key,
 * and the list is sorted with "#" entries last. The adapter reads those keys to show a letter
 * header only on the first row of each letter group. Taps open other screens; the phone contacts
 * row first asks for contacts permission.
 */
package com.yc.qiyeneiwai.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.CardActivity;
import com.yc.qiyeneiwai.activity.CompanyAppActivity;
import com.yc.qiyeneiwai.activity.ContactActivity;
import com.yc.qiyeneiwai.activity.ContactDetailActivity;
import com.yc.qiyeneiwai.activity.CreateGroupActivity;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.NewFriendListActivity;
import com.yc.qiyeneiwai.activity.OrginActivity;
import com.yc.qiyeneiwai.activity.group.GroupListActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.BaseSubFragment;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.db.Friends;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.HanziToPinyin;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.view.MorePopWindow;
import com.yc.qiyeneiwai.view.MyListView;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ADlistFragment extends BaseSubFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request code for the contacts permission; onRequestPermissionsResult matches it to open the
     * contact screen once access is granted.
     */
    private static final int REQUEST_CONTACT_CODE = 3;

    private LinearLayout plus;
    private EditText et_search;

    private RelativeLayout phone_contact;//手机联系人
    private RelativeLayout new_friend;//新朋友
    private MyListView adlist;//我的好友
    private RelativeLayout my_grouplist;//我的群聊
    private RelativeLayout qiye_application;//企业应用
    private RelativeLayout companny_name;//名片
    private RelativeLayout zhuzhijiagou;//组织架构
    private RelativeLayout creat_group;//创建群聊
    private TextView tv_company_name;
    private TextView tv_invite;
    private TextView tv_allmember;

    /**
     * One list instance shared with friendAdapter, so clearing or filling it and then calling
     * notifyDataSetChanged redraws the rows. The same instance is handed to the group list screen
     * and the plus popup.
     */
    private List<Friend.ResultBean> list;
    private FriendAdapter friendAdapter;
    private MainActivity mainActivity;
    /**
     * Request code used when opening the organization screen from the zhuzhijiagou row.
     */
    private static final int REQUEST_COMPANY = 5;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_adlist;
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        mainActivity= (MainActivity) getActivity();
        plus = (LinearLayout) parentView.findViewById(R.id.plus);
        et_search = (EditText) parentView.findViewById(R.id.et_search);
        tv_company_name = (TextView) parentView.findViewById(R.id.tv_company_name);
        phone_contact = (RelativeLayout) parentView.findViewById(R.id.phone_contact);
        new_friend = (RelativeLayout) parentView.findViewById(R.id.new_friend);
        my_grouplist = (RelativeLayout) parentView.findViewById(R.id.my_grouplist);
        qiye_application = (RelativeLayout) parentView.findViewById(R.id.qiye_application);
        companny_name = (RelativeLayout) parentView.findViewById(R.id.companny_name);
        zhuzhijiagou = (RelativeLayout) parentView.findViewById(R.id.zhuzhijiagou);
        creat_group = (RelativeLayout) parentView.findViewById(R.id.creat_group);
        tv_invite = (TextView) parentView.findViewById(R.id.tv_invite);
        tv_allmember = (TextView) parentView.findViewById(R.id.tv_allmember);
        adlist = (MyListView) parentView.findViewById(R.id.rec_adlist);
        // The company name comes from stored preferences, not from the friend request, so it is
        // set at once.
        tv_company_name.setText(SPUtil.getString(getActivity(), "USER_COMPANYNAME", ""));

        // With no stored company id, all three company-only rows are hidden.
        if(TextUtils.isEmpty(SPUtil.getString(getActivity(), "COMPANY_ID", ""))){
            zhuzhijiagou.setVisibility(View.GONE);
            companny_name.setVisibility(View.GONE);
            qiye_application.setVisibility(View.GONE);
        }

        // This role check runs after the hiding above, so it can show the application row again.
        // For example, with no company id and role "主管", the application row ends up visible while
        // the card and organization rows stay hidden.
        String userrole = SPUtil.getString(getActivity(), "USER_ROLE", "");
        if ("主管理员".equals(userrole) || "子管理员".equals(userrole)||"负责人".equals(userrole)||"主管".equals(userrole)) {
            qiye_application.setVisibility(View.VISIBLE);
        }
        // initAdapter must run before initData, because initData clears list and notifies
        // friendAdapter, and both are created in initAdapter.
        initAdapter();
        initData();
        plus.setOnClickListener(this);
        phone_contact.setOnClickListener(this);
        new_friend.setOnClickListener(this);
        my_grouplist.setOnClickListener(this);
        qiye_application.setOnClickListener(this);
        companny_name.setOnClickListener(this);
        zhuzhijiagou.setOnClickListener(this);
        creat_group.setOnClickListener(this);
        tv_invite.setOnClickListener(this);
        tv_allmember.setOnClickListener(this);
    }

    /**
     * Empties the shown list, then fetches friends for the stored user and company ids. When the
     * response arrives on the main thread, it appends the friends, sorts them and refreshes the
     * adapter.
     */
    private void initData() {
        String userid = SPUtil.getString(getActivity(), "USER_ID", "");
        // Unlike the other reads of this key, this one falls back to a fixed default when no
        // company id is stored.
        String companyid = SPUtil.getString(getActivity(), "COMPANY_ID", "123");
        // Clearing and notifying first means a failed or empty response leaves an empty list, not
        // the old one.
        list.clear();
        friendAdapter.notifyDataSetChanged();

        addSubscribe(HttpHelper.createApi().getFriendList(userid, companyid)
                .map(new BaseFunc<>())
                .compose(RxSchedulers.<Friend>io_main())
                .subscribe(new RxSubscriber<Friend>() {
                    @Override
                    public void _onNext(Friend iot) {
                        // The list is filled only when the response exists, has code 200 and has
                        // at least one entry; otherwise nothing is added.
                        if (iot != null
                                && iot.result != null
                                && iot.res_code == 200
                                && iot.result.size() > 0) {
                            for (Friend.ResultBean result : iot.result) {
                                // Entries without user info get "#" and skip the pinyin lookup, so
                                // sort() places them after all lettered entries.
                                if (result.userinfo == null) {
                                    result.letter = "#";
                                    continue;
                                }
                                String userName = result.userinfo.user_nickname;
                                //取昵称的首字母
                                String firstCapital = HanziToPinyin.getLetter(userName);
                                result.letter = firstCapital;
                            }
                            list.addAll(iot.result);
                            sort();
                            friendAdapter.notifyDataSetChanged();
                        }
                    }

                    // Request errors are ignored, so the list stays empty after the earlier clear.
                    @Override
                    public void _onError(String message) {
                    }
                }));
    }

    //	按首字母对好友排序，"#" 排在最后
    public void sort() {
        // Ordering rules: equal letters compare as 0; "#" loses to any other letter; other letters
        // use plain string order. For example, letters "B", "#", "A" sort to "A", "B", "#".
        Collections.sort(list, new Comparator<Friend.ResultBean>() {
            @Override
            public int compare(Friend.ResultBean lhs, Friend.ResultBean rhs) {
                if (lhs != null && rhs != null) {
                    String name1 = lhs.letter;
                    String name2 = rhs.letter;
                    if (name1.equals(name2)) {
                        return lhs.letter.compareTo(rhs.letter);
                    } else {
                        if ("#".equals(name1)) {
                            return 1;
                        } else if ("#".equals(name2)) {
                            return -1;
                        } else {
                            return lhs.letter.compareTo(rhs.letter);
                        }
                    }
                } else {
                    // When either entry is null, lhs is placed first.
                    return -1;
                }
            }
        });
    }

    /**
     * Binds the adapter to the shared list and routes row taps to onItemClick.
     */
    private void initAdapter() {
        list = new ArrayList<>();
        friendAdapter = new FriendAdapter(getActivity(), list);
        adlist.setAdapter(friendAdapter);
        adlist.setOnItemClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results come by request code: this constant for contacts, and the literal 4 for the
        // camera.
        if (requestCode == REQUEST_CONTACT_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //获取读取联系人权限成功，读取联系人
                Intent intent = new Intent(getActivity(), ContactActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), "没有联系人权限！", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //获取相机权限成功，打开扫码界面
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // The scan screen is started through the host activity with request code 2, so its
                // result reaches that activity, not this fragment.
                getActivity().startActivityForResult(intent, 2);
            } else {
                Toast.makeText(getActivity(), "没有相机权限！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_contact:
                // Without contacts permission the request is made and the contact screen opens
                // only from onRequestPermissionsResult; with permission it opens at once.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACT_CODE);
                } else {
                    Intent intent = new Intent(getActivity(), ContactActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.new_friend:
                startActivity(new Intent(getActivity(), NewFriendListActivity.class));
                break;
            case R.id.my_grouplist:
                //群聊列表界面
                GroupListActivity.startGroupListActivity(getActivity(), list);
                break;
            case R.id.plus:
                MorePopWindow menuWindow = new MorePopWindow(mainActivity,list);
                menuWindow.showPopupWindow(plus);
                break;
            case R.id.qiye_application:
                startActivity(new Intent(getActivity(), CompanyAppActivity.class));
                break;
            case R.id.companny_name:
                Intent intent = new Intent(getActivity(), CardActivity.class);
                // The card screen gets type "company" plus the stored company id, company name and
                // user id as extras.
                intent.putExtra("type", "company");
                intent.putExtra("companyid", SPUtil.getString(getActivity(), "COMPANY_ID", ""));
                intent.putExtra("companyname", SPUtil.getString(getActivity(), "USER_COMPANYNAME", ""));
                intent.putExtra("id", SPUtil.getString(getActivity(), "USER_ID", ""));
                startActivity(intent);
                break;
            case R.id.zhuzhijiagou:
                startActivityForResult(new Intent(getActivity(), OrginActivity.class), REQUEST_COMPANY);
                break;
            case R.id.creat_group://创建群聊
                Intent intent1 = new Intent(getActivity(), CreateGroupActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used directly as an index into list, so rows and list entries must stay in
        // the same order. The friend's userinfo._ids is sent as friend_id.
        Intent intent1 = new Intent(getActivity(), ContactDetailActivity.class);
        intent1.putExtra("friend_id", list.get(position).userinfo._ids);
        startActivity(intent1);
    }

    /**
     * ListView adapter over the shared friend list. It uses each entry's letter key as a section
     * id, so a row shows the letter header only when it is the first row with that letter.
     */
    public static class FriendAdapter extends BaseAdapter implements SectionIndexer {
        private List<Friend.ResultBean> list;
        private Context context;

        public FriendAdapter(Context context, List<Friend.ResultBean> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list view shows no rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FriendHolder viewHolder;
            View view;
            // Inflated rows keep their child views in a holder kept as the view's tag, so recycled
            // rows skip the findViewById lookups.
            if (convertView == null) {
                viewHolder = new FriendHolder();
                view = LayoutInflater.from(context).inflate(R.layout.friend_item, parent, false);
                viewHolder.name = (TextView) view.findViewById(R.id.friendname);
                viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
                viewHolder.mImageView = (CircularImage) view.findViewById(R.id.frienduri);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (FriendHolder) view.getTag();
            }
            Friend.ResultBean friend = list.get(position);
            // Rows without user info keep whatever name and image their recycled view held before.
            if (friend.userinfo != null) {
                // The friend's remark name wins over the nickname when it is not empty.
                viewHolder.name.setText(TextUtils.isEmpty(friend.comment) ? friend.userinfo.user_nickname : friend.comment);
                Glide.with(context)
                        .load(friend.userinfo.user_photo)
                        .error(R.drawable.defaut_pic)
                        .into(viewHolder.mImageView);
            }
            // The section is the upper-case first char of the letter key. The header shows when
            // this row is the first with that char: with letters "A", "A", "B", rows 0 and 2 show
            // headers and row 1 hides its header.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                viewHolder.tvLetter.setVisibility(View.VISIBLE);
                String letter = friend.letter;
                if (!TextUtils.isEmpty(letter)) {
                    // The header text is the first char of the letter key, re-run through
                    // getLetter and upper-cased.
                    letter = String.valueOf(HanziToPinyin.getLetter(letter).toUpperCase().charAt(0));
                }
                viewHolder.tvLetter.setText(letter);
            } else {
                viewHolder.tvLetter.setVisibility(View.GONE);
            }
            return view;
        }

        final class FriendHolder {
            TextView name;
            CircularImage mImageView;
            TextView tvLetter;
        }

        @Override
        public Object[] getSections() {
            // No section objects are given, so only the two position and section lookups below
            // carry the grouping.
            return new Object[0];
        }

        /**
         * Linear scan for the first row whose upper-cased first letter char equals sectionIndex as
         * a char code (for example 65 for 'A'). Returns -1 when no row matches.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            char firstChar;
            for (int i = 0; i < getCount(); i++) {
                firstChar = list.get(i).letter.toUpperCase().charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Maps a row to the char code of its upper-cased first letter char. For example, letter
         * "b" gives 66. An empty list or a null entry gives 0.
         */
        @Override
        public int getSectionForPosition(int position) {
            if (list == null || list.size() == 0) {
                return 0;
            }
            if (list.get(position) == null) {
                return 0;
            }
            Character character = null;
            if (list.get(position).letter != null) {
                character = list.get(position).letter.toUpperCase().charAt(0);
            }
            return character;
        }
    }

    /**
     * Response body of the friend list request: res_code is checked for 200, and result holds the
     * friend entries.
     */
    public static class Friend implements Serializable {
        public int res_code;

        public List<ResultBean> result;

        public static class ResultBean implements Serializable {
            /**
             * 好友备注名
             */
            public String comment;
            public String group_id;
            public long ctime;
            public String status;
            public String user_friends_id;
            public String uid;
            public long hex_create_time;
            public long hex_update_time;
            public String verification;
            public String friend_id;
            public String user_nickname;
            public String nickname;
            public String _id;
            public Friends userinfo;

            /**
             * First-letter key set in initData. It is "#" for entries without user info and drives
             * both sorting and section headers.
             */
            public String letter = "";

            /**
             * Two separate selection flags are kept on each entry; nothing in this fragment reads
             * or sets either one.
             */
            public boolean isCheck = false;//是否被选中
            public boolean is_Check = false;//是否被选中
            public boolean isAdd = false;

            /**
             * Serializable user-profile fields with nickname defaulting to an empty string; the
             * userinfo field above is declared as Friends, not as this type.
             */
            public static class UserinfoBean implements Serializable {
                public String _id;
                public String address;
                public String area_id;
                public String area_name;
                public String city_id;
                public String city_name;
                public String did;
                public String dname;
                public long hex_create_time;
                public long hex_update_time;
                public String province_id;
                public String province_name;
                public String user_academy;
                public String user_company;
                public String user_date;
                public String user_id;
                public String user_major;
                public String user_phone;
                public String user_photo;
                public String user_sex;
                public String user_teacher;
                public String user_nickname = "";
                public boolean is_Check = false;//是否被选中

            }
        }
    }


}
