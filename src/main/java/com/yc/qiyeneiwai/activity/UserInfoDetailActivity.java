/*
 * Shows one user's profile (avatar, sex icon, nickname or remark, phone, company, address) and
 * decides which action buttons to show: send message, add to contacts or accept a request, and the
 * "more" entry. initView reads the intent extras and stored preferences. Each onResume then either
 * fills the page from the signed-in user's own preferences or fetches the user's detail from the
 * server into the friend field and calls setUpView. setUpView picks the buttons from the entry tag
 * "from", the server's friend_status and local Company/Friends lookups. Click handlers reuse the
 * cached friend, and accepting a request goes through agree, which also saves the intent's Friends
 * record.
 */
package com.yc.qiyeneiwai.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.UserMsgInfoBean;
import com.yc.qiyeneiwai.bean.db.Company;
import com.yc.qiyeneiwai.bean.db.Friends;
import com.yc.qiyeneiwai.helper.FriendHelper;
import com.yc.qiyeneiwai.helper.UiHelper;
import com.yc.qiyeneiwai.helper.UserDbHelper;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.HanziToPinyin;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.ThreadManager;
import com.yc.qiyeneiwai.util.glide.GlideUtils;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;

import org.litepal.crud.DataSupport;

public class UserInfoDetailActivity extends ExpandBaseAcivity implements View.OnClickListener {
    private LinearLayout lea_finish;
    private LinearLayout lea_more;
    private LinearLayout lea_yzxx;
    private LinearLayout lea_phone;
    private LinearLayout lea_company;
    private LinearLayout lea_location;


    private TextView tv_nickname;
    private TextView tv_yanzheng;
    private TextView tv_send_msg;
    private TextView tv_add_adlist;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_company;
    private TextView tv_location;
    private CircularImage img_head;
    private ImageView img_sex;

    /**
     * Signed-in user's id, read once from preferences in initView. It is the caller id in server
     * requests and in the local Company/Friends lookups.
     */
    private String uid;
    /**
     * Signed-in user's company id. In the addFriend branch it is compared with the shown user's
     * group_id to choose the buttons.
     */
    private String company;
    private View view_yzxx;
    /**
     * Entry tag from the intent. setUpView branches on friendlist, addFriend, chat, organ, search
     * and qrcode, and onActivityResult can overwrite it with "chat".
     */
    private String from;
    /**
     * Phone of the shown user from the last server fetch, handed unformatted to the bottom sheet
     * when the phone row is tapped. dealOwnInfo uses a local of the same name, so own-profile mode
     * never sets this field.
     */
    private String phone;
    /**
     * Compared with the stored USER_ID in onResume and onClick to tell whether the page shows the
     * signed-in user.
     */
    private String firendId;//用户id
    private String nickName;
    /**
     * Last server response for the shown user. It stays null until a fetch returns, which is why
     * the click handlers check it before use.
     */
    private ContactDetailActivity.ContactDetailInfo friend;
    /**
     * Request message, shown in the verification row only when entered with from "addFriend".
     */
    private String verification;
    private static final int REQUEST_USER_MORE = 4;//用户详情备注
    /**
     * Copy of friend_status from the last fetch, forwarded to UserMoreActivity.
     */
    private String status;
    /**
     * Friends record passed in by the caller. It is used only by agree, which fills uid and letter
     * and saves it after a successful acceptance.
     */
    private Friends friends;

    /**
     * Binds views, reads the intent extras and registers click handlers. Data loading is left to
     * onResume, except a QR-code entry, which also starts initUserInfo here.
     */
    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_user_info_detail);
        hideTitle();
        lea_finish = (LinearLayout) findViewById(R.id.lea_finish);
        uid = SPUtil.getString(this, "USER_ID", "");
        lea_more = (LinearLayout) findViewById(R.id.lea_more);
        lea_yzxx = (LinearLayout) findViewById(R.id.lea_yzxx);
        view_yzxx = findViewById(R.id.view_yzxx);
        lea_phone = (LinearLayout) findViewById(R.id.lea_phone);
        lea_company = (LinearLayout) findViewById(R.id.lea_company);
        lea_location = (LinearLayout) findViewById(R.id.lea_location);

        img_sex = (ImageView) findViewById(R.id.img_sex);
        img_head = (CircularImage) findViewById(R.id.img_head);


        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_yanzheng = (TextView) findViewById(R.id.tv_yanzheng);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_send_msg = (TextView) findViewById(R.id.tv_send_msg);
        tv_add_adlist = (TextView) findViewById(R.id.tv_add_adlist);

        from = getIntent().getStringExtra("from");
        firendId = getIntent().getStringExtra("friend_id");
        verification = getIntent().getStringExtra("verification");
        friends = (Friends) getIntent().getSerializableExtra("friends");

        // Read here rather than per fetch, so a company change made while this screen is open is
        // not seen until it is recreated.
        company = SPUtil.getString(this, "COMPANY_ID", "");
        //来自于二维码扫描
        if (from.equals("qrcode")) {
            // This runs in addition to the onResume fetch, so a QR entry issues two getUserDetail
            // calls. Both responses write friend, and both paint the shared views.
            initUserInfo();
        }
        lea_finish.setOnClickListener(this);
        lea_more.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
        tv_send_msg.setOnClickListener(this);
        tv_add_adlist.setOnClickListener(this);
        img_head.setOnClickListener(this);
    }

    /**
     * Runs on first display and again after returning from screens such as UserMoreActivity or
     * AddToListActivity, so the profile and buttons are rebuilt from fresh data each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Own profile needs no network: preferences already hold the signed-in user's data.
        if (SPUtil.getString(this, "USER_ID", "").equals(firendId)) {
            dealOwnInfo();
        } else {
            dealIsFriend();
        }
    }

    /**
     * Fills the page from stored preferences only. It hides the "more" and add buttons, since
     * neither applies to oneself, and keeps send visible.
     */
    private void dealOwnInfo() {
        lea_more.setVisibility(View.GONE);
        tv_add_adlist.setVisibility(View.GONE);
        tv_send_msg.setVisibility(View.VISIBLE);
        String userName = SPUtil.getString(this, "USER_NICKNAME", "");
        String userFaceUrl = SPUtil.getString(this, "USER_PHOTO", "");
        String userSex = SPUtil.getString(this, "USER_SEX", "");
        String company = SPUtil.getString(this, "USER_COMPANYNAME", "");
        String phone = SPUtil.getString(this, "USER_PHOPNE", "");
        String location = SPUtil.getString(this, "USER_ADDRESS", "");

        GlideUtils.withCricleUser(this, userFaceUrl, img_head);

        // An empty sex value falls back to the male icon, the same default used in setUpView and
        // setUserInfo.
        if (!TextUtils.isEmpty(userSex)) {

            if ("男".equals(userSex)) {
                img_sex.setImageResource(R.drawable.nan);
            } else {
                img_sex.setImageResource(R.drawable.nv);
            }
        } else {
            img_sex.setImageResource(R.drawable.nan);
        }

        tv_nickname.setText(userName);
        if (!TextUtils.isEmpty(phone)) {
            lea_phone.setVisibility(View.VISIBLE);
            // Only 11-character numbers get a value: "12345678901" becomes "123 4567 8901". For
            // other lengths the row is shown but tv_phone keeps its layout text.
            if (phone.length() == 11) {
                phone = phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7, 11);
                tv_phone.setText(phone);
            }
        } else {
            lea_phone.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(company)) {
            lea_company.setVisibility(View.GONE);
        } else {
            lea_company.setVisibility(View.VISIBLE);
            tv_company.setText(company);
        }

        if (TextUtils.isEmpty(location)) {
            lea_location.setVisibility(View.GONE);
        } else {
            lea_location.setVisibility(View.VISIBLE);
            tv_location.setText(location);
        }
    }

    /**
     * Paints the fetched user into the views and then chooses button visibility by entry source.
     * It reads friend without a null check, so it must only run after friend has been assigned, as
     * dealIsFriend does.
     */
    private void setUpView() {

        GlideUtils.withCricleUser(this, friend.result.userinfo.user_photo, img_head);

        // A non-empty remark takes the title and the real nickname moves to tv_name. INVISIBLE
        // rather than GONE keeps tv_name's space in the layout. nickName follows the title and is
        // later passed to UserMoreActivity.
        if (TextUtils.isEmpty(friend.result.comment)) {
            tv_nickname.setText(friend.result.userinfo.user_nickname);
            tv_name.setVisibility(View.INVISIBLE);
            nickName = friend.result.userinfo.user_nickname;
        } else {
            tv_nickname.setText(friend.result.comment);
            tv_name.setVisibility(View.VISIBLE);
            tv_name.setText("姓名:" + friend.result.userinfo.user_nickname);
            nickName = friend.result.comment;
        }

        if (!TextUtils.isEmpty(friend.result.userinfo.user_sex)) {

            if ("男".equals(friend.result.userinfo.user_sex)) {
                img_sex.setImageResource(R.drawable.nan);
            } else {
                img_sex.setImageResource(R.drawable.nv);
            }
        } else {
            img_sex.setImageResource(R.drawable.nan);
        }

        if (!TextUtils.isEmpty(friend.result.userinfo.user_phone)) {
            lea_phone.setVisibility(View.VISIBLE);

            // Splits after the third and seventh characters and keeps everything after the
            // seventh, so "12345678901" becomes "123 4567 8901" and a longer number keeps its
            // whole tail in the last group.
            tv_phone.setText(friend.result.userinfo.user_phone.substring(0, 3) + " " +
                    friend.result.userinfo.user_phone.substring(3, 7) + " " +
                    friend.result.userinfo.user_phone.substring(7, friend.result.userinfo.user_phone.length()));
        } else {
            lea_phone.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(friend.result.userinfo.user_company)) {
            lea_company.setVisibility(View.GONE);
        } else {
            lea_company.setVisibility(View.VISIBLE);
            tv_company.setText(friend.result.userinfo.user_company);
        }

        if (TextUtils.isEmpty(friend.result.userinfo.address)) {
            lea_location.setVisibility(View.GONE);
        } else {
            lea_location.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(friend.result.userinfo.address)) {
            lea_location.setVisibility(View.GONE);
        } else {
            lea_location.setVisibility(View.VISIBLE);
            tv_location.setText(friend.result.userinfo.address);
        }

        // From the friend list, status "0" uses the company/friend rules in dealFromChat; any
        // other status shows send and hides add.
        if ("friendlist".equals(from)) {
            if (friend.result.userinfo.friend_status
                    .equals("0")) {
                dealFromChat();
            } else {
                tv_add_adlist.setVisibility(View.GONE);
                tv_send_msg.setVisibility(View.VISIBLE);
            }
        } else if ("addFriend".equals(from)) {

            // The verification row appears only when a message came with the intent. Otherwise it
            // keeps its layout visibility.
            if (!TextUtils.isEmpty(verification)) {
                lea_yzxx.setVisibility(View.VISIBLE);
                view_yzxx.setVisibility(View.VISIBLE);
                tv_yanzheng.setText(verification);
            }
            /*
             * 判断与用户是否是同一企业或是否为好友
             * */
            if (TextUtils.isEmpty(company)) {
                // No company of one's own: status "0" shows the accept button and hides send, and
                // "1" does the reverse. Any other status leaves both buttons as they were.
                if (friend.result.userinfo.friend_status
                        .equals("0")) {
                    tv_add_adlist.setVisibility(View.VISIBLE);
                    tv_add_adlist.setText("接受申请");
                    tv_send_msg.setVisibility(View.GONE);
                } else if (friend.result.userinfo.friend_status
                        .equals("1")) {
                    tv_send_msg.setVisibility(View.VISIBLE);
                    tv_add_adlist.setVisibility(View.GONE);
                }
            } else if (!company.equals(friend.result.userinfo.group_id)) {
                if (friend.result.userinfo.friend_status
                        .equals("0")) {
                    tv_add_adlist.setVisibility(View.VISIBLE);
                    tv_add_adlist.setText("接受申请");
                    tv_send_msg.setVisibility(View.GONE);
                } else if (friend.result.userinfo.friend_status
                        .equals("1")) {
                    tv_send_msg.setVisibility(View.VISIBLE);
                    tv_add_adlist.setVisibility(View.GONE);
                }
            } else {
                // Same company: send is always shown, since the company allows chat. Accept
                // appears only for status "0".
                tv_send_msg.setVisibility(View.VISIBLE);
                if (friend.result.userinfo.friend_status
                        .equals("0")) {
                    tv_add_adlist.setVisibility(View.VISIBLE);
                    tv_add_adlist.setText("接受申请");
                } else if (friend.result.userinfo.friend_status
                        .equals("1")) {
                    tv_add_adlist.setVisibility(View.GONE);
                }
            }
        } else if ("chat".equals(from)) {
            dealFromChat();
        } else if ("organ".equals(from)) {
            // Organization entry: send is always shown. Only status "0" sets the add label, and it
            // is hidden when the shown user is oneself. For other statuses the add button keeps
            // its current visibility.
            tv_send_msg.setVisibility(View.VISIBLE);
            if (friend.result.userinfo.friend_status.equals("0")) {
                tv_add_adlist.setText("添加到通讯录");
                if (firendId.equals(SPUtil.getString(this, "USER_ID", ""))) {
                    tv_add_adlist.setVisibility(View.GONE);
                } else {
                    tv_add_adlist.setVisibility(View.VISIBLE);
                }
            }
        } else if ("search".equals(from)) {
            // Search entry: status "0" shows add, plus send when the local company check links the
            // two users. Status "1" shows send only.
            if (friend.result.userinfo.friend_status.equals("0")) {
                tv_add_adlist.setVisibility(View.VISIBLE);
                if (Company.isOrag(friend.result.userinfo._id, uid)) {
                    tv_send_msg.setVisibility(View.VISIBLE);
                }
            } else if (friend.result.userinfo.friend_status.equals("1")) {
                tv_send_msg.setVisibility(View.VISIBLE);
            }
        } else if ("qrcode".equals(from)) {
            // QR entry: the lea_gengduo block is hidden when the local table already records a
            // friendship, and send shows when either a friendship or a shared organization is
            // found.
            if (Friends.isFriend(friend.result.userinfo._id, uid))
                findViewById(R.id.lea_gengduo).setVisibility(View.GONE);
            if (Friends.firendOrOrag(friend.result.userinfo._id, uid))
                tv_send_msg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the two buttons from local lookups rather than the server status. Viewing oneself shows
     * only send. Otherwise send shows for a shared company or an existing friendship, and add
     * shows whenever no friendship is recorded.
     */
    private void dealFromChat() {
        if (uid.equals(friend.result.userinfo._id)) {
            tv_add_adlist.setVisibility(View.GONE);
            tv_send_msg.setVisibility(View.VISIBLE);
        } else {
            /**
             * 确定是否为同一企业.
             * 同一企业可以聊天.
             * 异企业需要好友
             */
            if (!Company.isOrag(friend.result.userinfo._id, uid)) {
                if (!Friends.isFriend(friend.result.userinfo._id, uid)) {
                    tv_add_adlist.setVisibility(View.VISIBLE);
                    tv_add_adlist.setText("添加到通讯录");
                    tv_send_msg.setVisibility(View.GONE);
                } else {
                    tv_send_msg.setVisibility(View.VISIBLE);
                    tv_add_adlist.setVisibility(View.GONE);
                }
            } else {
                tv_send_msg.setVisibility(View.VISIBLE);
                if (!Friends.isFriend(friend.result.userinfo._id, uid)) {
                    tv_add_adlist.setVisibility(View.VISIBLE);
                    tv_add_adlist.setText("添加到通讯录");
                } else {
                    tv_add_adlist.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 去服务器目的是获取好友信息
     * local db发现是否是好友，判断显示
     */
    private void dealIsFriend() {
        // Without a signed-in id nothing is fetched, and the page keeps its layout defaults.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // The request runs on an IO thread and delivers on the main thread. It is registered with
        // addSubscribe so the base activity holds the subscription.
        addSubscribe(HttpHelper.createApi().getUserDetail(uid, firendId, "")
                .map(new BaseFunc<ContactDetailActivity.ContactDetailInfo>())
                .compose(RxSchedulers.<ContactDetailActivity.ContactDetailInfo>io_main())
                .subscribe(new RxSubscriber<ContactDetailActivity.ContactDetailInfo>() {
                    @Override
                    public void _onNext(final ContactDetailActivity.ContactDetailInfo info) {
                        if (info == null) return;

                        // Cached before setUpView, which reads only this field, and for the click
                        // handlers.
                        friend = info;

                        status = info.result.userinfo.friend_status;

                        /*
                         * 更新数据
                         * */
                        if (info.result.userinfo != null) {
                            phone = info.result.userinfo.user_phone;
                            // Refreshes the stored avatar for firendId before painting, so other
                            // screens reading the local table see the new photo.
                            updateUserPhoto(info.result.userinfo.user_photo);
                        }

                        setUpView();

                        // Mirrors name and photo into the local user table, using the same
                        // remark-over-nickname choice as the title shown in setUpView.
                        UserMsgInfoBean userMsgInfoBean = new UserMsgInfoBean();
                        userMsgInfoBean.userinfo_id = info.result.userinfo._id;
                        if (TextUtils.isEmpty(info.result.comment)) {
                            userMsgInfoBean.userinfo_name = info.result.userinfo.user_nickname;
                        } else {
                            userMsgInfoBean.userinfo_name = info.result.comment;
                        }
                        userMsgInfoBean.userinfo_photo = info.result.userinfo.user_photo;
                        UserDbHelper.updateUserInfo(userMsgInfoBean);
                    }

                    @Override
                    public void _onError(String msg) {
                        showToastShort(msg);
                    }
                })
        );
    }

    /*
     * 设置用户头像
     * */
    private void updateUserPhoto(String userPhoto) {
        // LitePal updateAll changes only the photo column of every UserMsgInfoBean row whose
        // userinfo_id equals firendId. If no row matches, nothing is written.
        ContentValues contentValues = new ContentValues();
        contentValues.put("userinfo_photo", userPhoto);
        DataSupport.updateAll(UserMsgInfoBean.class, contentValues, "userinfo_id = ?", firendId);
    }

    /**
     * Only REQUEST_USER_MORE is handled. This runs before onResume, so onResume's fresh fetch then
     * repaints the page using whatever from is set here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_USER_MORE://用户详情设置备注

                // resultCode 0 is RESULT_CANCELED, which is also what a screen returns when it
                // finishes without calling setResult, so this branch covers a plain return from
                // UserMoreActivity.
                if (resultCode == 0) {
                    if (data != null) {
                        String comment = data.getStringExtra("comment");

                        // A new remark is shown at once, without waiting for the refetch. An empty
                        // one leaves the current title.
                        if (!TextUtils.isEmpty(comment)) {
                            tv_nickname.setText(comment);
                            tv_name.setVisibility(View.VISIBLE);
                            tv_name.setText("姓名:" + friend.result.userinfo.user_nickname);
                        }
                    }
                    // Switching to "chat" makes the next setUpView use the dealFromChat rules,
                    // whatever the original entry source was.
                    from = "chat";
                }

                break;
        }
    }

    /**
     * Actions for avatar, back, more, add/accept, phone and send.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_head:

                Intent intent = new Intent(this, ShowBigImage.class);

                // Own avatar comes from preferences. Another user's comes from the cached fetch,
                // and an empty path is sent if that fetch has not returned yet.
                if (SPUtil.getString(this, "USER_ID", "").equals(firendId)) {
                    intent.putExtra("remotepath", SPUtil.getString(this, "USER_PHOTO", ""));
                } else {

                    if (friend != null && friend.result != null && friend.result.userinfo != null) {
                        intent.putExtra("remotepath", friend.result.userinfo.user_photo);
                    } else {
                        intent.putExtra("remotepath", "");
                    }
                }

                intent.putExtra("from", "userinfodetail");
                startActivity(intent);

                break;
            case R.id.lea_finish:
                finish();
                break;
            case R.id.lea_more:
                // Nothing opens until a fetch has filled friend with a non-empty user id.
                if (friend == null || friend.result == null || friend.result.userinfo == null) return;

                if (StringUtils.isEmpty(friend.result.userinfo._id)) return;

                Intent intent1 = new Intent(this, UserMoreActivity.class);
                intent1.putExtra("friend_id", friend.result.userinfo._id);
                intent1.putExtra("nickName", nickName);
                intent1.putExtra("status", status);
                intent1.putExtra("photo", friend.result.userinfo.user_photo);
                startActivityForResult(intent1, REQUEST_USER_MORE);
                break;
            case R.id.tv_add_adlist:
                // On the request screen this button reads "接受申请" and accepts directly. Everywhere
                // else it opens the add-to-contacts screen with the cached response.
                if ("addFriend".equals(from)) {
                    agree();
                } else {
                    Intent itt = new Intent(this, AddToListActivity.class);
                    itt.putExtra("friend", friend);
                    startActivity(itt);
                }
                break;
            case R.id.tv_phone:
                UiHelper.showBottomSheetDialog(this, phone);
                break;
            case R.id.tv_send_msg:
                // Own profile opens a one-to-one chat (chatType 1) with one's own id. Other users
                // need the fetched record for their id.
                if (SPUtil.getString(this, "USER_ID", "").equals(firendId)) {
                    Intent intent2 = new Intent(this, ChatActivity.class);
                    intent2.putExtra("chatType", 1);
                    intent2.putExtra("userId", firendId);
                    startActivity(intent2);
                } else {
                    if (null == friend) return;

                    Intent intent2 = new Intent(this, ChatActivity.class);
                    intent2.putExtra("chatType", 1);
                    intent2.putExtra("userId", friend.result.userinfo._id);
                    startActivity(intent2);
                }
                break;
        }
    }

    /**
     * 接受申请
     */
    private void agree() {
        // Without a signed-in id no request is made. friend must already be fetched, since its
        // user id is the applicant.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        HttpHelper.createApi().agreeFriendApply(uid, friend.result.userinfo._id)
                .map(new BaseFunc<NewFriendActivity.AgreeFriendBean>())
                .compose(RxSchedulers.<NewFriendActivity.AgreeFriendBean>io_main())
                .subscribe(new RxSubscriber<NewFriendActivity.AgreeFriendBean>() {

                    @Override
                    public void _onNext(NewFriendActivity.AgreeFriendBean agreeFriendBean) {
                        if (agreeFriendBean == null) return;

                        // Only res_code 200 counts as success. Any other code shows the server's
                        // message, and the buttons stay as they are.
                        if (agreeFriendBean.res_code == 200) {

                            showToastShort("成功接受申请");

                            tv_send_msg.setVisibility(View.VISIBLE);
                            tv_add_adlist.setVisibility(View.GONE);

                            // Notifies the applicant by firendId before the local record is saved.
                            FriendHelper.sendAgreeFriend(firendId, UserInfoDetailActivity.this);

                            // The local friend record is written only when the caller passed a
                            // Friends object. Without it the acceptance still succeeds on the
                            // server, but nothing is saved here.
                            if (null != friends) {
                                friends.uid = uid;
                                // letter is the index letter of the nickname, taken from its
                                // pinyin.
                                friends.letter = HanziToPinyin.getLetter(friends.user_nickname);

                                // The database write runs off the main thread. The two AppUtil
                                // calls below do not wait for it to finish.
                                ThreadManager.runIO(new Runnable() {
                                    @Override
                                    public void run() {
                                        Friends.save(friends);
                                    }
                                });

                                AppUtil.sendCmdMsgAddFriend(friends._ids, uid);

                                AppUtil.updateChatIsFriend(friends._ids);
                            }
                        } else {
                            showToastShort(agreeFriendBean.message);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        showToastShort(msg);
                    }
                });
    }

    /**
     * 二维码进入时获取用户信息
     */
    private void initUserInfo() {

        // Re-read here because initView calls this before firendId is otherwise guaranteed current
        // for the QR flow.
        firendId = getIntent().getStringExtra("friend_id");
        // This local shadows the uid field and comes from the application's user object rather
        // than preferences. The guard below still checks the stored preference id.
        final String uid = MyApplication.getInstance().getUserInfo().get_ids();

        if (TextUtils.isEmpty(SPUtil.getString(this, "USER_ID", ""))) {
            return;
        }

        addSubscribe(HttpHelper.createApi().getUserDetail(uid, firendId, "")
                .map(new BaseFunc<ContactDetailActivity.ContactDetailInfo>())
                .compose(RxSchedulers.<ContactDetailActivity.ContactDetailInfo>io_main())
                .subscribe(new RxSubscriber<ContactDetailActivity.ContactDetailInfo>() {
                    @Override
                    public void _onNext(ContactDetailActivity.ContactDetailInfo info) {

                        // For someone else the response is cached and the buttons toggled by
                        // status: "0" shows add, "1" shows send. For oneself only the profile is
                        // painted.
                        if (!uid.equals(firendId)) {
                            if (info == null) return;
                            friend = info;
                            if (info.result.userinfo.friend_status
                                    .equals("0")) {
                                tv_add_adlist.setVisibility(View.VISIBLE);
                            } else if (info.result.userinfo.friend_status
                                    .equals("1")) {
                                tv_send_msg.setVisibility(View.VISIBLE);
                            }
                        }
                        setUserInfo(info);
                    }

                    @Override
                    public void _onError(String msg) {

                    }
                }));
    }

    /**
     * Paints the profile for the QR flow. Unlike setUpView, it always shows the real nickname in
     * tv_name, never touches tv_nickname and sets no buttons.
     */
    private void setUserInfo(final ContactDetailActivity.ContactDetailInfo info) {

        GlideUtils.withCricleUser(this, info.result.userinfo.user_photo, img_head);

        tv_name.setVisibility(View.VISIBLE);
        tv_name.setText("姓名:" + info.result.userinfo.user_nickname);

        if (!TextUtils.isEmpty(info.result.userinfo.user_sex)) {

            if ("男".equals(info.result.userinfo.user_sex)) {
                img_sex.setImageResource(R.drawable.nan);
            } else {
                img_sex.setImageResource(R.drawable.nv);
            }
        } else {
            img_sex.setImageResource(R.drawable.nan);
        }

        // The row's visibility follows whether a phone exists. The number is written only for
        // 11-character values, split 3-4-4 as "123 4567 8901".
        if (!TextUtils.isEmpty(info.result.userinfo.user_phone)) {
            lea_phone.setVisibility(View.VISIBLE);

            if (info.userinfo.user_phone.length() == 11) {
                tv_phone.setText(info.result.userinfo.user_phone.substring(0, 3) + " " + info.result.userinfo.user_phone.substring(3, 7) + " " +
                        info.result.userinfo.user_phone.substring(7, 11));
            }
        } else {
            lea_phone.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(info.result.userinfo.user_company)) {
            lea_company.setVisibility(View.GONE);
        } else {
            lea_company.setVisibility(View.VISIBLE);
            tv_company.setText(info.result.userinfo.user_company);
        }

        if (TextUtils.isEmpty(info.result.userinfo.address)) {
            lea_location.setVisibility(View.GONE);
        } else {
            lea_location.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(info.result.userinfo.address)) {
            lea_location.setVisibility(View.GONE);
        } else {
            lea_location.setVisibility(View.VISIBLE);
            tv_location.setText(info.result.userinfo.address);
        }
    }
}
