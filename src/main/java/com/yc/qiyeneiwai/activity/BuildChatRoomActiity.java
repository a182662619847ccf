/*
 * Shows the signed-in user's friend list sorted by a letter derived from each nickname, lets the
 * user tick friends, and on the right-hand "创建" action either opens a one-to-one chat or creates a
 * group. initData fetches friends into the shared friends list, which FriendAdapter renders and
 * whose isCheck flags its click handler flips. setOnRightListener collects the ticked entries, and
 * for two or more doMemeberName fills the name, id and photo lists that doCreatGroup then sends to
 * the server. A friend id passed in the intent starts ticked and cannot be unticked. The side bar
 * jumps the list to the first friend of a touched letter.
 */
package com.yc.qiyeneiwai.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.GroupInfo;
import com.yc.qiyeneiwai.fragment.ADlistFragment;
import com.yc.qiyeneiwai.helper.GroupDbHelper;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.HanziToPinyin;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 创建群聊界面
 */
public final class BuildChatRoomActiity extends ExpandBaseAcivity {
    private FrameLayout fraContainer;
    private TextView showNoFriend;
    private TextView groupDialog;
    private SideBar mSidBar;
    private RecyclerView mListView;
    /**
     * Built in initView before initData runs, because initData calls notifyDataSetChanged on it.
     */
    private FriendAdapter friendAdapter;
    /**
     * Read from the starting intent; the friend whose _ids equals it is marked isAdd and isCheck
     * when the list loads.
     */
    private String friend_id;
    /**
     * Rebuilt by doMemeberName: photos of at most eight selected friends, then the current user's
     * photo, with the fixed string "123456" wherever a photo is empty.
     */
    private List<String> urls;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUSET_WRITE_STORGE_BEFORE = 4;


    /**
     * The same list object is handed to FriendAdapter, so clearing, adding and sorting it here
     * show on screen after notifyDataSetChanged.
     */
    private List<ADlistFragment.Friend.ResultBean> friends = new ArrayList<>();
    /**
     * Unlike appMembers, this also holds the current user's nickname, which ends up first after
     * doMemeberName reverses it.
     */
    private List<String> memberNames = new ArrayList<>();//群成员名字
    private List<String> membersId = new ArrayList<>();//群成员ID
    private List<String> appMembers = new ArrayList<>();//用于展示的群成员名字

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_build_chat_room_actiity);
        setTile("发起群聊");
        setRightTextColor("#999999");
        setRightText("创建");

        friend_id = getIntent().getStringExtra("friend_id");

        mSidBar = (SideBar) findViewById(R.id.sidrbar);
        mListView = (RecyclerView) findViewById(R.id.listview);
        groupDialog = (TextView) findViewById(R.id.group_dialog);
        fraContainer = (FrameLayout) findViewById(R.id.fra_container);
        showNoFriend = (TextView) findViewById(R.id.show_no_friend);

        // Lets the side bar show the touched letter in groupDialog.
        mSidBar.setTextView(groupDialog);

        friendAdapter = new FriendAdapter(this,friends,R.layout.chat_friend_item);
        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(friendAdapter);

        initPermission();
        initData();

        //侧边字母栏设置触摸响应
        mSidBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = friendAdapter.getPositionForSection(s.charAt(0));
                // Stays put when no friend's letter starts with the touched character, e.g.
                // touching "Z" with no Z names returns -1.
                if (position != -1) {
                    mListView.scrollToPosition(position);
                }
            }
        });
    }


    private void initPermission() {

        // Runtime permissions exist only from Android 6.0 (M); earlier versions need no request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int ret = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int ret2 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            // Both permissions are requested together if either one is missing.
            if (ret != PackageManager.PERMISSION_GRANTED || ret2 != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, REQUSET_WRITE_STORGE_BEFORE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, write storage, is checked; a refusal shows a warning and the
        // screen stays usable.
        if (requestCode == REQUSET_WRITE_STORGE_BEFORE && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            showToastShort("拒绝权限将导致部分功能无法正常使用！");
        }
    }

    /**
     * Loads the friend list for the stored user and company ids and fills friends; runs once from
     * initView.
     */
    private void initData() {
        String user_id = SPUtil.getString(this, "USER_ID", "");
        String company_id = SPUtil.getString(this, "COMPANY_ID", "");
        // Clearing first keeps a reload from showing duplicates.
        if (friends != null) {
            friends.clear();
        }
        friendAdapter.notifyDataSetChanged();
        addSubscribe(HttpHelper.createApi().getFriendList(user_id, company_id)
                .map(new BaseFunc<ADlistFragment.Friend>())
                .compose(RxSchedulers.<ADlistFragment.Friend>io_main())
                .subscribe(new RxSubscriber<ADlistFragment.Friend>() {
                    @Override
                    public void _onNext(ADlistFragment.Friend friend) {
                        // An empty response is ignored silently and the list stays empty.
                        if (friend == null || friend.result == null) {
                            return;
                        }
                        // Any other result code leaves the list and the empty-state views
                        // unchanged.
                        if (friend.res_code == 200) {
                            if (friend.result.size() > 0) {
                                fraContainer.setVisibility(View.VISIBLE);
                                showNoFriend.setVisibility(View.GONE);
                                for (int i = 0; i < friend.result.size(); i++) {
                                    // Entries with no userinfo or with a null or empty id are
                                    // dropped, so they can never be shown or selected.
                                    if (friend.result.get(i).userinfo == null || friend.result.get(i).userinfo._ids == null) {
                                        continue;
                                    }
                                    if (TextUtils.isEmpty(friend.result.get(i).userinfo._ids)) {
                                        continue;
                                    }
                                    if (friend.result.get(i).userinfo._ids.equals(friend_id)) {
                                        friend.result.get(i).isAdd = true;
                                        friend.result.get(i).isCheck = true;
                                    }

                                    // This letter drives both sort order and the section headers
                                    // and side-bar lookups in FriendAdapter.
                                    friend.result.get(i).letter = HanziToPinyin.getLetter(friend.result.get(i).userinfo.user_nickname);
                                    friends.add(friend.result.get(i));
                                }
                                // Sorting must happen before notifyDataSetChanged, since headers
                                // depend on neighbouring positions.
                                sort();
                                friendAdapter.notifyDataSetChanged();
                            } else {
                                fraContainer.setVisibility(View.GONE);
                                showNoFriend.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        showToastShort("获取好友列表失败");
                    }
                })

        );
    }


    /**
     * 根据a-z进行排序源数据
     */
    public void sort() {
        // Orders by letter with "#" after every other letter, e.g. letters "B", "#", "A" become A,
        // B, #; equal letters compare as 0, so Collections.sort keeps their server order.
        Collections.sort(friends, new Comparator<ADlistFragment.Friend.ResultBean>() {
            @Override
            public int compare(ADlistFragment.Friend.ResultBean bean1, ADlistFragment.Friend.ResultBean bean2) {
                if (bean1 == null || bean2 == null || bean1.userinfo == null || bean2.userinfo == null) {
                    return -1;
                }
                //比较拼音
                if (bean1.letter.equals(bean2.letter)) {
                    return bean1.letter.compareTo(bean2.letter);
                } else {
                    if ("#".equals(bean1.letter)) {
                        return 1;
                    } else if ("#".equals(bean2.letter)) {
                        return -1;
                    }
                    return bean1.letter.compareTo(bean2.letter);
                }
            }
        });
    }

    /**
     * Runs when the right-hand "创建" text is tapped.
     */
    @Override
    protected void setOnRightListener() {
        super.setOnRightListener();
        int count = 0;
        if (friends.size() < 0) {
            showToastShort("没有好友!");
        }

        // Gathers the ticked friends in on-screen order.
        List<ADlistFragment.Friend.ResultBean> list = new ArrayList<>();

        for (int i = 0; i < friends.size(); i++) {
            if (friends.get(i).isCheck) {
                count++;
                list.add(friends.get(i));
            }
        }

        // With on-screen picks A, B, C the list becomes C, B, A; doMemeberName reverses
        // memberNames again, giving Me, A, B, C, while appMembers, membersId and urls keep C, B, A
        // order.
        Collections.reverse(list);

        // No pick shows a toast, exactly one opens a direct chat, two or more create a group.
        if (count <= 0) {
            showToastShort("请选择好友!");
        } else if (count == 1) {
            Intent intent = new Intent(this, ChatActivity.class);
            if (friends.get(0) == null) {
                return;
            }
            // The chat opens with the single picked friend's id and nickname and chatType 1.
            intent.putExtra("userId", list.get(0).userinfo._ids);
            intent.putExtra("friend_name", list.get(0).userinfo.user_nickname);
            intent.putExtra("chatType", 1);
            startActivity(intent);
        } else {
            doMemeberName(list);
            doCreatGroup();
        }
    }

    /**
     * @param list 构建该群聊的名字和列表头像更新
     */
    private void doMemeberName(List<ADlistFragment.Friend.ResultBean> list) {
        if (list == null) {
            return;
        }
        urls = new ArrayList<>();
        appMembers.clear();
        memberNames.clear();
        membersId.clear();
        for (int i = 0; i < list.size(); i++) {
            appMembers.add(list.get(i).userinfo.user_nickname);
            memberNames.add(list.get(i).userinfo.user_nickname);
            membersId.add(list.get(i).userinfo._ids);
        }


        // Only the first eight picked friends contribute photos; with more picks the rest are left
        // out of urls.
        if (list.size() > 8) {
            for (int i = 0; i < 8; i++) {
                if (list.get(i).userinfo != null) {
                    if (TextUtils.isEmpty(list.get(i).userinfo.user_photo)) {
                        urls.add("123456");
                        continue;
                    }
                    urls.add(list.get(i).userinfo.user_photo);
                }
            }
        } else if (list.size() > 0 && list.size() <= 8) {
            for (int i = 0; i < list.size(); i++) {

                if (list.get(i).userinfo != null) {
                    if (TextUtils.isEmpty(list.get(i).userinfo.user_photo)) {
                        urls.add("123456");
                        continue;
                    }
                    urls.add(list.get(i).userinfo.user_photo);
                }
            }
        }

        // The current user is added after the friends and then moved to the front by the reverse
        // below.
        memberNames.add(SPUtil.getString(this, "USER_NICKNAME", ""));
        // The user's own photo goes last in urls (not reversed), so urls holds at most nine
        // entries.
        urls.add(!TextUtils.isEmpty(SPUtil.getString(this, "USER_PHOTO", "")) ? SPUtil.getString(this, "USER_PHOTO", "") : "123456");
        Collections.reverse(memberNames);
    }

    /**
     * 创建群组
     */
    private void doCreatGroup() {
        final String userId = SPUtil.getString(this, "USER_ID", "");
        // Without a stored user id no request is sent.
        if (TextUtils.isEmpty(userId)) {
            showToastShort("创建失败");
            return;
        }

        // Comma-joined names including the current user, e.g. ["Me", "A", "B"] gives "Me,A,B".
        final StringBuilder memberNamesText = new StringBuilder();
        for (int i = 0; i < memberNames.size(); i++) {
            //群成员名字省去最后一个成员的逗号
            if (i == memberNames.size() - 1) {
                memberNamesText.append(memberNames.get(i));
            } else {
                memberNamesText.append(memberNames.get(i));
                memberNamesText.append(",");
            }
        }

        // Joined with "、" and without the current user, e.g. ["C", "B", "A"] gives "C、B、A".
        final StringBuilder appMemberNamesText = new StringBuilder();
        for (int i = 0; i < appMembers.size(); i++) {
            //群成员名字省去最后一个成员的顿号
            if (i == appMembers.size() - 1) {
                appMemberNamesText.append(appMembers.get(i));
            } else {
                appMemberNamesText.append(appMembers.get(i));
                appMemberNamesText.append("、");
            }
        }
        // Copied to an array before the request so the callback uses the photos as they were at
        // this point.
        final String[] photos = urls.toArray(new String[urls.size()]);
        showLoadingDialog("创建中...");
        // Sends the comma-joined names, an empty string, the user id and the picked friends' ids.
        addSubscribe(
                HttpHelper.createApi().creatGroup(memberNamesText.toString(), "", userId, membersId)
                        .map(new BaseFunc<GroupInfo>())
                        .compose(RxSchedulers.<GroupInfo>io_main())
                        .subscribe(new RxSubscriber<GroupInfo>() {
                            @Override
                            public void _onNext(GroupInfo data) {

                                if (data == null) {
                                    showToastShort("创建失败");
                                    dismissLoadingDialog();
                                    return;
                                }
                                // Only code 200 with a non-empty group id saves the group through
                                // GroupDbHelper; every failure branch shows "创建失败" and dismisses
                                // the loading dialog.
                                if (data.getRes_code() == 200) {
                                    if (TextUtils.isEmpty(data.getGroupinfo().getGroup_id())) {
                                        showToastShort("创建失败");
                                        dismissLoadingDialog();
                                        return;
                                    }
                                    GroupDbHelper.saveCreatGroupData(data, BuildChatRoomActiity.this, memberNamesText.toString(), appMemberNamesText, photos);
                                } else {
                                    showToastShort("创建失败");
                                    dismissLoadingDialog();
                                }
                            }

                            @Override
                            public void _onError(String message) {
                                showToastShort("创建失败");
                                dismissLoadingDialog();
                            }
                        })
        );
    }

    /**
     * Renders each friend with a tick state and a letter header, and implements SectionIndexer
     * using character codes as section numbers.
     */
    class FriendAdapter extends BaseAdapter<ADlistFragment.Friend.ResultBean> implements SectionIndexer {
        private Context context;
        /**
         * The activity's friends list itself, so section lookups always see its current order.
         */
        private List<ADlistFragment.Friend.ResultBean> list;


        public FriendAdapter(Context context, List<ADlistFragment.Friend.ResultBean> dataList, int layoutId) {
            super(context, dataList, layoutId);
            this.context = context;
            this.list = dataList;
        }

        @Override
        protected void convert(BaseViewHolder holder, final ADlistFragment.Friend.ResultBean contact, final int position, List<Object> payloads) {
            if (holder == null || contact == null) {
                return;
            }
            TextView friendName = (TextView) holder.getView(R.id.friendname);
            TextView catalog = (TextView) holder.getView(R.id.catalog);
            LinearLayout friendItem = (LinearLayout) holder.getView(R.id.frienditem);
            ImageView ivFriend = (ImageView) holder.getView(R.id.frienduri);

            //联系人名称
            friendName.setText(TextUtils.isEmpty(contact.comment) ? contact.userinfo.user_nickname : contact.comment);
            //用户图标
            Glide.with(context).load(contact.userinfo.user_photo).error(R.drawable.defaut_pic).into(ivFriend);

            //是否被选中图标
            final ImageView selectImage = (ImageView) holder.getView(R.id.img_select);
            // Exactly one of the two tick images is visible, chosen from contact.isCheck.
            final ImageView unselectImage = (ImageView) holder.getView(R.id.img_unselect);

            if (contact.isCheck) {
                selectImage.setVisibility(View.VISIBLE);
                unselectImage.setVisibility(View.GONE);
            } else {
                selectImage.setVisibility(View.GONE);
                unselectImage.setVisibility(View.VISIBLE);
            }

            // The toggle reads the images' visibility rather than isCheck; a friend marked isAdd
            // stays ticked, and notifyDataSetChanged rebinds every row so the colour check below
            // reruns.
            friendItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //切换选中状态，已加入的成员不可取消
                    if (selectImage.getVisibility() == View.VISIBLE) {
                        if (!contact.isAdd) {
                            selectImage.setVisibility(View.GONE);
                            unselectImage.setVisibility(View.VISIBLE);
                            contact.isCheck = false;
                        }
                    } else if (unselectImage.getVisibility() == View.VISIBLE) {
                        unselectImage.setVisibility(View.GONE);
                        selectImage.setVisibility(View.VISIBLE);
                        contact.isCheck = true;
                    }
                    notifyDataSetChanged();
                }
            });

            // Scans the whole list on every bind; the right text turns blue when at least one
            // friend is ticked and grey otherwise.
            boolean isCheck = false;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isCheck) {
                    isCheck = true;
                    break;
                }
            }
            setRightTextColor(isCheck ? "#118DF0" : "#999999");
            // The section is the upper-case first character's code; the header shows only where
            // this row is the first of that code, e.g. letters A, A, B give headers at rows 0 and
            // 2.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                catalog.setVisibility(View.VISIBLE);
                String letter = contact.letter;
                String showLetter = letter;
                if (!TextUtils.isEmpty(letter)) {
                    // The header letter is derived again from the stored letter and upper-cased,
                    // while an empty letter is shown as it is.
                    showLetter = HanziToPinyin.getLetter(letter).toUpperCase().charAt(0) + "";
                }
                catalog.setText(showLetter);
            } else {
                catalog.setVisibility(View.GONE);
            }
        }


        /**
         * Linear search for the first row whose letter starts with the given character code,
         * upper-cased; -1 when none matches.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).letter.toUpperCase().charAt(0) == sectionIndex) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the character code, e.g. "b" gives 66; the letter must be non-empty for
            // charAt(0).
            return list.get(position).letter.toUpperCase().charAt(0);
        }

        @Override
        public Object[] getSections() {
            return new Object[0];
        }
    }

}
