/*
 * Shows the address-book tab, with entry rows for friends, groups, phone contacts, the current
 * company, its organization and other companies, plus a list of recent one-to-one chats. On
 * creation it reads the user id, roles and company settings from SPUtil and wires the click
 * listeners. When the network is available it fetches the company list and the friend list and
 * stores them through Company and Friends on ThreadManager's IO path. The recent-chat list is
 * rebuilt by refresh: online, it saves sorted Hyphenate conversations as Conversation rows and
 * reads them back into the adapter's list; offline, it only reads the stored rows. Command
 * messages update stored friends and companies while the listener is registered, which happens in
 * onResume and is undone in onDestroy.
 */
package com.yc.qiyeneiwai.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.CardActivity;
import com.yc.qiyeneiwai.activity.FriendListActiviy;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.MsgSearchActivity;
import com.yc.qiyeneiwai.activity.NewFriendActivity;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.activity.company.CompanyApplyListActivity;
import com.yc.qiyeneiwai.activity.company.CreateCompanyActivity;
import com.yc.qiyeneiwai.activity.company.OrganizationActivity;
import com.yc.qiyeneiwai.activity.company.OrganizationListActivity;
import com.yc.qiyeneiwai.activity.group.GroupListInfoActivity;
import com.yc.qiyeneiwai.activity.settings.CompanyListActivity;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.BaseSubFragment;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.AddFriendNumBean;
import com.yc.qiyeneiwai.bean.FriendBean;
import com.yc.qiyeneiwai.bean.db.Company;
import com.yc.qiyeneiwai.bean.db.Conversation;
import com.yc.qiyeneiwai.bean.db.Department;
import com.yc.qiyeneiwai.bean.db.Friends;
import com.yc.qiyeneiwai.bean.db.Role;
import com.yc.qiyeneiwai.common.ContactActivity;
import com.yc.qiyeneiwai.helper.MsgDataHelper;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.KeyBordUtil;
import com.yc.qiyeneiwai.util.NetworkUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.ThreadManager;
import com.yc.qiyeneiwai.util.ViewUtil;
import com.yc.qiyeneiwai.util.glide.GlideUtils;
import com.yc.qiyeneiwai.view.MorePopWindow;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.litepal.crud.DataSupport;

/**
 * 通讯录
 */
public class AddressListFragment extends BaseSubFragment implements View.OnClickListener, BaseAdapter.OnItemClickListener, EMMessageListener {
    /**
     * Request code passed to requestPermissions for the phone-contact row and matched again in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_CONTACT_CODE = 8;
    private LinearLayout lea_new_friend, lea_zuzhi, lea_phone_contact, lea_haoyou, lea_grouplist, lea_com_app, plus, lea_creat_com,
            lea_company, lea_another_com, lea_lately_chat;
    private View companny_app_view, company_view, zuzhi_view, line;
    private ImageView img_company;
    private RecyclerView lately_list;
    private String uid;
    private List<Role> roles;
    private TextView tv_addlist_unread, tv_company_name, tv_another_com;
    private static final int MSG_RESRESH = 0x001;
    private MainActivity mActivity;
    private LatelyChatAdapter latelyChatAdapter;
    /**
     * Backing list shared with LatelyChatAdapter; refresh clears and refills this same instance,
     * so the adapter never needs a new list, and onItemClickListener indexes into it by row
     * position.
     */
    private List<Conversation> emConversation = new ArrayList<>();

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_address_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        // The user id is read once here and reused by the friend request, refresh and the command
        // handlers; it falls back to an empty string when nothing is stored.
        uid = SPUtil.getString(getActivity(), "USER_ID", "");
        roles = SPUtil.getRoleList(getActivity(), "USER_ROLE");
        mActivity = (MainActivity) getActivity();
        plus = (LinearLayout) parentView.findViewById(R.id.plus);
        lea_new_friend = (LinearLayout) parentView.findViewById(R.id.lea_new_friend);
        lea_phone_contact = (LinearLayout) parentView.findViewById(R.id.lea_phone_contact);
        lea_haoyou = (LinearLayout) parentView.findViewById(R.id.lea_haoyou);
        tv_addlist_unread = (TextView) parentView.findViewById(R.id.tv_addlist_unread);
        img_company = (ImageView) parentView.findViewById(R.id.img_company);
        lea_grouplist = (LinearLayout) parentView.findViewById(R.id.lea_grouplist);
        lea_com_app = (LinearLayout) parentView.findViewById(R.id.lea_com_app);
        lea_company = (LinearLayout) parentView.findViewById(R.id.lea_company);
        lea_zuzhi = (LinearLayout) parentView.findViewById(R.id.lea_zuzhi);
        lea_another_com = (LinearLayout) parentView.findViewById(R.id.lea_another_com);
        tv_company_name = (TextView) parentView.findViewById(R.id.tv_company_name);
        tv_another_com = (TextView) parentView.findViewById(R.id.tv_another_com);
        lea_creat_com = (LinearLayout) parentView.findViewById(R.id.lea_creat_com);
        lately_list = (RecyclerView) parentView.findViewById(R.id.lately_list);
        lea_lately_chat = (LinearLayout) parentView.findViewById(R.id.lea_lately_chat);
        companny_app_view = parentView.findViewById(R.id.companny_app_view);
        company_view = parentView.findViewById(R.id.company_view);
        zuzhi_view = parentView.findViewById(R.id.zuzhi_view);
        line = parentView.findViewById(R.id.line);
        updateView();
        plus.setOnClickListener(this);
        lea_new_friend.setOnClickListener(this);
        lea_phone_contact.setOnClickListener(this);
        lea_haoyou.setOnClickListener(this);
        lea_grouplist.setOnClickListener(this);
        parentView.findViewById(R.id.lay_search).setOnClickListener(this);
        lea_com_app.setOnClickListener(this);
        lea_company.setOnClickListener(this);
        lea_zuzhi.setOnClickListener(this);
        lea_another_com.setOnClickListener(this);
        lea_creat_com.setOnClickListener(this);
        // The adapter is built over emConversation itself, so later changes to that list show
        // after notifyDataSetChanged.
        latelyChatAdapter = new LatelyChatAdapter(getActivity(), emConversation, R.layout.lately_chat_item);
        lately_list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Stable ids work together with LatelyChatAdapter.getItemId, which returns the row
        // position as the id.
        latelyChatAdapter.setHasStableIds(true);
        lately_list.setAdapter(latelyChatAdapter);
        latelyChatAdapter.setOnItemClickListener(this);

        // Only users whose stored roles pass AppUtil.isAdmin see the company-application row.
        if (AppUtil.isAdmin(roles, getContext())) {
            lea_com_app.setVisibility(View.VISIBLE);
        } else {
            lea_com_app.setVisibility(View.GONE);
        }
        // Both network loads are started here, after the views and the adapter exist, because
        // their callbacks write to those views.
        initData();
        initFriendData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on every visibility change, whether hidden or shown, and refreshes both the
        // friend-request badge and the recent-chat list.
        MsgDataHelper.setAddFriendNum(tv_addlist_unread, mActivity);
        refresh();
    }

    /**
     * Sets up the company part of the header from stored preferences, with no network access: the
     * company and organization rows appear only when COMPANY_ID is non-empty, and the separators
     * are hidden to match the rows that are gone.
     */
    private void updateView() {
        String companyId = SPUtil.getString(getActivity(), "COMPANY_ID", "");
        String approve = SPUtil.getString(getActivity(), "USER_COMPANYNAME_APPROVE", "0");
        String logo = SPUtil.getString(getActivity(), "USER_COMPANYNAME_LOGO", "0");
        GlideUtils.withRoundCompany(getContext(), logo, img_company);
        if (TextUtils.isEmpty(companyId)) {
            lea_zuzhi.setVisibility(View.GONE);
            lea_company.setVisibility(View.GONE);
        } else {
            lea_zuzhi.setVisibility(View.VISIBLE);
            lea_company.setVisibility(View.VISIBLE);
            tv_company_name.setText(SPUtil.getString(getActivity(), "USER_COMPANYNAME", ""));
        }
        if (lea_com_app.getVisibility() == View.GONE) {
            companny_app_view.setVisibility(View.GONE);
        }
        if (lea_company.getVisibility() == View.GONE) {
            company_view.setVisibility(View.GONE);
        }
        // The organization separator goes only when all three rows above it are gone; if any one
        // of them is visible, it stays.
        if (lea_com_app.getVisibility() == View.GONE && lea_company.getVisibility() == View.GONE && lea_zuzhi.getVisibility() == View.GONE) {
            zuzhi_view.setVisibility(View.GONE);
        }
        // Any approval value other than exactly "1" counts as not approved, including the "0"
        // default and an empty string, and hides the certification mark.
        if (StringUtils.isEmpty(approve) || !approve.equals("1")) {
            tv_company_name.setCompoundDrawables(null, null, null, null);
            parentView.findViewById(R.id.renzheng).setVisibility(View.GONE);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.renzheng);
            // setCompoundDrawables draws using the drawable's own bounds, so a 22dp square is set
            // first; without bounds, the icon would not be sized for display.
            drawable.setBounds(0, 0, ViewUtil.dipint(getContext(), 22), ViewUtil.dipint(getContext(), 22));
            tv_company_name.setCompoundDrawables(null, null, drawable, null);
        }
    }

    private void initData() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            String uid = SPUtil.getString(getActivity(), "USER_ID", "");
            // When no company is stored, "123" is used as the group id for the local clear and
            // count calls.
            final String group_id = SPUtil.getString(getContext(), "COMPANY_ID", "123");
            // With no stored user id, no request is sent and the other-companies row keeps its
            // current state.
            if (TextUtils.isEmpty(uid)) {
                return;
            }
            addSubscribe(HttpHelper.createApi().getCompanyList(uid).map(new BaseFunc<CompanyListActivity.CompanyBean>()).compose(RxSchedulers.io_main()).subscribe(new RxSubscriber<CompanyListActivity.CompanyBean>() {
                @Override
                public void _onNext(final CompanyListActivity.CompanyBean companyBean) {
                    if (companyBean == null) {
                        return;
                    }
                    // The response code is compared as a string; any other code, or an error,
                    // leaves the stored companies and the row unchanged.
                    if ("200".equals(companyBean.res_code)) {
                        ThreadManager.runIO(new ThreadManager.IORunnable() {
                            @Override
                            protected Object run() {
                                // Stored companies for this user are cleared before the fresh list
                                // is saved, so the local table mirrors the latest response instead
                                // of piling up duplicates.
                                Company.clear(group_id, uid);
                                Company.saveList(companyBean.result, uid);
                                return null;
                            }

                            @Override
                            protected void postRun(Object o) {
                                // A count of zero hides the row and its line; otherwise, for
                                // example a count of 3, the label becomes "其他企业（3）" and both are
                                // shown.
                                int count = Company.count(uid, group_id);
                                if (count == 0) {
                                    lea_another_com.setVisibility(View.GONE);
                                    parentView.findViewById(R.id.line).setVisibility(View.GONE);
                                } else {
                                    tv_another_com.setText("其他企业（" + count + "）");
                                    lea_another_com.setVisibility(View.VISIBLE);
                                    parentView.findViewById(R.id.line).setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }

                @Override
                public void _onError(String message) {
                }
            }));
        } else {
            // Offline, the row is set from whatever companies were stored by an earlier online
            // load.
            setCompanyCount();
        }
    }

    /**
     * Friends are saved only for a 200 response with at least one entry, so an empty list from the
     * server leaves the stored friends as they were; offline, nothing happens.
     */
    private void initFriendData() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            addSubscribe(HttpHelper.createApi().getFriendList(uid).map(new BaseFunc<FriendBean>()).compose(RxSchedulers.io_main()).subscribe(new RxSubscriber<FriendBean>() {
                @Override
                public void _onNext(final FriendBean friend) {
                    if (friend == null || friend.result == null) {
                        return;
                    }
                    if (friend.res_code == 200 && friend.result.size() > 0) {
                        ThreadManager.runIO(new Runnable() {
                            @Override
                            public void run() {
                                Friends.saveList(friend.result, uid);
                            }
                        });

                    }
                }

                @Override
                public void _onError(String message) {

                }
            }));
        }
    }


    /**
     * Returns early when the adapter does not exist yet, since onHiddenChanged or onResume can
     * arrive before initView has built it.
     */
    public void refresh() {
        if (latelyChatAdapter == null) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(getContext()))
            ThreadManager.runIO(new ThreadManager.IORunnable() {
                @Override
                protected Object run() {
                    // The Hyphenate conversations are sorted and written as Conversation rows for
                    // this user, and postRun then reads them back, so the list always shows the
                    // stored form, including its nickName and photo fields.
                    Conversation.saveList(getMsgData(), uid);
                    return null;
                }

                @Override
                protected void postRun(Object o) {
                    List<Conversation> lt = Conversation.getConversation(uid);
                    // No stored conversations hides the whole recent-chat section instead of
                    // showing an empty list.
                    if (lt == null || lt.size() == 0) {
                        lea_lately_chat.setVisibility(View.GONE);
                    } else {
                        lea_lately_chat.setVisibility(View.VISIBLE);
                        emConversation.clear();
                        emConversation.addAll(lt);
                        latelyChatAdapter.notifyDataSetChanged();
                    }
                }
            });
        else {
            // Without network, the stored rows are read directly on the calling thread and nothing
            // is written.
            List<Conversation> lt = Conversation.getConversation(uid);
            if (lt == null || lt.size() == 0) {
                lea_lately_chat.setVisibility(View.GONE);
            } else {
                lea_lately_chat.setVisibility(View.VISIBLE);
                emConversation.clear();
                emConversation.addAll(lt);
                latelyChatAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Collects every Chat-type conversation except the one with id "system" and orders them by the
     * time of their last message, newest first. Conversations with no messages get time 0, so they
     * go to the end. For example, last-message times 900 and 500 plus one empty conversation come
     * out as 900, 500, then the empty one.
     */
    private List<EMConversation> getMsgData() {
        List<EMConversation> list = new ArrayList<EMConversation>();
        // The SDK's conversation map is copied into a local map, so the loop below works on a
        // snapshot.
        ConcurrentHashMap<String, EMConversation> conversations = new ConcurrentHashMap<String, EMConversation>();
        Hashtable<String, EMConversation> conversationInfo = (Hashtable<String, EMConversation>) EMClient.getInstance().chatManager().getAllConversations();
        if (conversationInfo != null) {
            conversations.putAll(conversationInfo);
        }

        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        synchronized (conversations) {

            for (EMConversation conversation : conversations.values()) {
                if (conversation.getAllMessages().size() != 0) {
                    if (conversation.getType() == EMConversation.EMConversationType.Chat && !conversation.conversationId().equals("system")) {

                        sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                    }
                } else {
                    if (conversation.getType() == EMConversation.EMConversationType.Chat && !conversation.conversationId().equals("system")) {

                        sortList.add(new Pair<Long, EMConversation>(0L, conversation));
                    }
                }
            }
            try {
                sortConversationByLastChatTime(sortList);
                for (int i = 0; i < sortList.size(); i++) {
                    list.add(sortList.get(i).second);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while sorting or copying makes the method return null instead of a
                // partial list.
                return null;
            }

        }
        return list;
    }

    /**
     * 根据最后一条消息的时间排序
     *
     * @param conversationList
     */
    private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
        if (conversationList == null) {
            return;
        }
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

                // Keys are boxed Longs, so equality uses equals rather than ==; equal times return
                // 0, and Collections.sort, being stable, keeps their earlier relative order.
                if (con1.first.equals(con2.first)) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }

            }

        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plus:
                MorePopWindow morePopWindow = new MorePopWindow(mActivity, null);
                morePopWindow.showPopupWindow(plus);
                break;
            // Before opening the organization screen, a Department of type "公司" built from
            // USER_DEPID and the company name is put in MyApplication.departmentBean, and
            // MyApplication.companyinfo is filled from preferences; note that the "companyId"
            // extra carries the department id. onResume sets departmentBean back to null.
            case R.id.lea_zuzhi:
                Intent intent = new Intent(getActivity(), OrganizationActivity.class);
                String company_name = SPUtil.getString(getActivity(), "USER_COMPANYNAME", "");
                String depId = SPUtil.getString(getActivity(), "USER_DEPID", "");
                intent.putExtra("method", 1);
                intent.putExtra("companyId", depId);
                intent.putExtra("admin", true);
                intent.putExtra("title", company_name);
                Department department = new Department();
                department.set_ids(depId);
                department.setName(company_name);
                department.setType("公司");
                MyApplication.departmentBean = department;
                MyApplication.companyinfo.set_ids(SPUtil.getString(getActivity(), "COMPANY_ID", ""));
                MyApplication.companyinfo.setCompany_name(SPUtil.getString(getActivity(), "USER_COMPANYNAME", ""));
                MyApplication.companyinfo.setCompany_logo(SPUtil.getString(getActivity(), "USER_COMPANYNAME_LOGO", ""));
                startActivity(intent);
                break;
            case R.id.lay_search:
                // The soft keyboard is hidden before the search screen opens.
                KeyBordUtil.showKeyboard(false, getActivity());
                Intent intent_search = new Intent(getActivity(), MsgSearchActivity.class);
                intent_search.putExtra("from", "addresslist");
                startActivity(intent_search);
                break;
            case R.id.lea_new_friend: //新朋友
                // Every stored AddFriendNumBean row is deleted before the new-friends screen
                // opens.
                DataSupport.deleteAll(AddFriendNumBean.class);

                startActivity(new Intent(getActivity(), NewFriendActivity.class));
                break;
            case R.id.lea_phone_contact: //手机联系人
                // Only READ_CONTACTS is checked, but SEND_SMS and READ_PHONE_STATE are requested
                // with it; when the request is needed, the contacts screen is opened from
                // onRequestPermissionsResult instead of here.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    this.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission
                            .SEND_SMS, Manifest.permission.READ_PHONE_STATE}, REQUEST_CONTACT_CODE);

                } else {
                    startActivity(new Intent(getActivity(), ContactActivity.class));
                }
                break;
            case R.id.lea_haoyou: //好友
                startActivity(new Intent(getActivity(), FriendListActiviy.class));
                break;
            case R.id.lea_grouplist: //我的群
                startActivity(new Intent(getActivity(), GroupListInfoActivity.class));
                break;
            case R.id.lea_com_app: //公司应用
                startActivity(new Intent(getActivity(), CompanyApplyListActivity.class));
                break;
            case R.id.lea_company://公司
                // The shared company info is filled from preferences before CardActivity opens
                // with type "company".
                MyApplication.companyinfo.set_ids(SPUtil.getString(getActivity(), "COMPANY_ID", ""));
                MyApplication.companyinfo.setCompany_name(SPUtil.getString(getActivity(), "USER_COMPANYNAME", ""));
                MyApplication.companyinfo.setCompany_logo(SPUtil.getString(getActivity(), "USER_COMPANYNAME_LOGO", ""));
                startActivity(new Intent(getActivity(), CardActivity.class).putExtra("type", "company"));
                break;
            case R.id.lea_another_com:
                startActivity(new Intent(getActivity(), OrganizationListActivity.class));
                break;
            case R.id.lea_creat_com:
                // The method extra is 2 here, while the organization row passes 1.
                startActivity(new Intent(getActivity(), CreateCompanyActivity.class).putExtra("method", 2));
                break;


        }
    }


    /**
     * The row position maps straight into emConversation; the chat opens with chatType 1, and the
     * stored _ids value is passed as the user id.
     */
    @Override
    public void onItemClickListener(View itemView, int position) {
        if (emConversation.get(position) == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("chatType", 1);
        intent.putExtra("userId", emConversation.get(position)._ids);
        startActivity(intent);
    }

    /**
     * Binds each stored Conversation to a row showing an avatar and a nickname.
     */
    static class LatelyChatAdapter extends BaseAdapter<Conversation> {
        private Context context;

        public LatelyChatAdapter(Context context, List<Conversation> list, int layoutId) {
            super(context, list, layoutId);
            // The context is stored only when it is non-null; otherwise the field stays null and
            // is later handed to GlideUtils as is.
            if (context != null) {
                this.context = context;
            }
        }

        @Override
        protected void convert(BaseViewHolder helper, Conversation ec, int position, List<Object> payloads) {

            if (ec == null) {
                return;
            }
            CircularImage img = helper.getView(R.id.img_header);
            TextView name = helper.getView(R.id.tv_name);
            // The default picture is set before the Glide load, so a row shows it rather than an
            // earlier image while the avatar loads.
            img.setImageResource(R.drawable.defaut_pic);
            name.setText(ec.nickName);
            GlideUtils.withCricleUser(context, ec.photo, img);
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes every row its own view type, so a view built for one
            // position is never reused for another.
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Together with setHasStableIds(true), the id of each row is its position.
            return position;
        }
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {

    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        MsgDataHelper.setAddFriendNum(tv_addlist_unread, mActivity);
        for (EMMessage message : messages) {
            String action = ((EMCmdMessageBody) message.getBody()).action();
            switch (action) {
                case "INVITE_COMPANY":
                    try {
                        // The company id comes from the "INVITE_COMPANY" message attribute, and
                        // Company.saveNet is given the other-companies views to update; a
                        // HyphenateException while reading the attribute is only printed.
                        Company.saveNet(message.getStringAttribute("INVITE_COMPANY"), SPUtil.getString(getContext(), "USER_ID", ""), tv_another_com, lea_another_com, line, getActivity());
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                    break;

                case "delete_friend":
                    // A removed friend is deleted from local storage for this user, and the
                    // sender's chat is updated through AppUtil.updateChatIsFriend.
                    Friends.deleteOne(uid, message.getFrom());
                    AppUtil.updateChatIsFriend(message.getFrom());
                    break;
                case "AGREE_FRIEND":
                    // An accepted request stores the sender as a friend of this user.
                    Friends.saveNet(message.getFrom(), uid);
                    break;
            }
        }
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> message) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {

    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The chat list is refreshed, the message listener is added, the badge is updated, and
        // editStauts and departmentBean are reset to 0 and null every time the fragment resumes.
        refresh();
        EMClient.getInstance().chatManager().addMessageListener(this);
        MsgDataHelper.setAddFriendNum(tv_addlist_unread, mActivity);
        MyApplication.editStauts = 0;
        MyApplication.departmentBean = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onResume, so no callbacks reach this fragment after it is
        // destroyed.
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CONTACT_CODE) {
            // Runtime permissions only exist from Android M onward, so on older versions nothing
            // happens here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // an interrupted request delivers empty results
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AppUtil.showToast(getActivity(), "没有权限");
                } else {
                    startActivity(new Intent(getActivity(), ContactActivity.class));
                }
            }
        }
    }

    /**
     * Offline counterpart of the count handling in initData: a count of 0 or 1 hides the row and
     * line, while other counts only update the label without changing visibility. For example, a
     * count of 1 is hidden here, whereas online it would show "其他企业（1）".
     */
    public void setCompanyCount() {
        String group_id = SPUtil.getString(getContext(), "COMPANY_ID", "123");
        int count = Company.count(uid, group_id);
        if (count == 0 || count == 1) {
            lea_another_com.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            tv_another_com.setText("其他企业（" + count + "）");
        }

    }

}
