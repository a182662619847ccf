/*
 * Drives the "my" tab: it shows the current user's photo, nickname and company name, and routes
 * taps to the profile, company, card, invite and settings screens. User data is reloaded from
 * SharedPreferences and the local Users table on every resume, after edits return, and when a
 * sticky EventBus event with request code 65285 arrives. Some screens are opened for a result, and
 * their results either refresh the page, log the user out or finish the host activity. EventBus
 * registration in initView is paired with unregistration in onDestroy.
 */
package com.yc.qiyeneiwai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.hyphenate.chat.EMClient;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.CardActivity;
import com.yc.qiyeneiwai.activity.company.JoinCompanyActivity;
import com.yc.qiyeneiwai.activity.login.LoginMethodActivity;
import com.yc.qiyeneiwai.activity.settings.CompanyListActivity;
import com.yc.qiyeneiwai.activity.settings.EditUserInfoActivity;
import com.yc.qiyeneiwai.activity.settings.SettingActivity;
import com.yc.qiyeneiwai.base.BaseSubFragment;
import com.yc.qiyeneiwai.bean.BackgroundInfo;
import com.yc.qiyeneiwai.bean.BloackBean;
import com.yc.qiyeneiwai.bean.MessageEvent;
import com.yc.qiyeneiwai.bean.db.Company;
import com.yc.qiyeneiwai.bean.db.Users;
import com.yc.qiyeneiwai.util.NoDoubleUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

/**
 * 我的页面
 */
public final class MyFragment extends BaseSubFragment
        implements View.OnClickListener {

    /**
     * Request code for the profile editor; a non-cancelled result reloads the user data.
     */
    private static final int REQUEST_INFO = 1;  // 修改个人信息
    /**
     * Request code for settings; a non-cancelled result from it logs the user out.
     */
    public static final int REQUEST_SET = 4; //设置

    private ImageView img_photo;
    private TextView txt_usernicke;
    /**
     * Reused for every navigation in onClick, so it only holds the latest intent built.
     */
    private Intent intent;
    private ImageView img_right;
    private LinearLayout lay_edit;
    private LinearLayout lay_join;
    private LinearLayout lay_erweima;
    private LinearLayout lay_qiehuan;
    private LinearLayout lay_yaoqing;
    private LinearLayout lay_setting;
    private TextView company_name;
    /**
     * Holds the text colors from the layout, captured in initView, so initData can restore them
     * after showing the grey "not joined" placeholder.
     */
    private ColorStateList companyNameColors;
    private String uid;
    private Users users;

    @Override
    public void initView(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        img_photo = (ImageView) parentView.findViewById(R.id.img_photo);
        txt_usernicke = (TextView) parentView.findViewById(R.id.txt_usernicke);
        img_right = (ImageView) parentView.findViewById(R.id.img_right);
        lay_edit = (LinearLayout) parentView.findViewById(R.id.lay_edit);
        lay_edit.setOnClickListener(this);
        lay_join = (LinearLayout) parentView.findViewById(R.id.lay_join);
        lay_join.setOnClickListener(this);
        lay_erweima = (LinearLayout) parentView.findViewById(R.id.lay_erweima);
        lay_erweima.setOnClickListener(this);
        lay_qiehuan = (LinearLayout) parentView.findViewById(R.id.lay_qiehuan);
        lay_qiehuan.setOnClickListener(this);
        lay_yaoqing = (LinearLayout) parentView.findViewById(R.id.lay_yaoqing);
        lay_yaoqing.setOnClickListener(this);
        lay_setting = (LinearLayout) parentView.findViewById(R.id.lay_setting);
        lay_setting.setOnClickListener(this);
        company_name = (TextView) parentView.findViewById(R.id.company_name);
        companyNameColors = company_name.getTextColors();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with RESULT_CANCELED are ignored for every request code. The cases below compare
        // only requestCode, so a request code equal to the value of Activity.RESULT_OK also leads
        // to logout.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_INFO:  //修改信息返回

                    initData();
                    break;
                case REQUEST_SET://退出登录
                    logout();
                    break;
                case 10010:
                    logout();
                    break;
                case Activity.RESULT_OK:
                    logout();
                    break;
                // Matches the code used when opening CompanyListActivity, and finishes the host
                // activity rather than refreshing in place.
                case 5: //切换企业
                    getActivity().finish();
                    break;
            }
        }
    }

    /**
     * Clears the cached preferences and the locally stored chat backgrounds and blocked users,
     * then signs out of the EMClient chat SDK with true passed as its argument. The login screen
     * starts before the host activity finishes, so the app does not end up with no screen.
     */
    private void logout() {
        SPUtil.clear(getActivity());//清除缓存的数据
        DataSupport.deleteAll(BackgroundInfo.class);//清除保存的聊天背景
        DataSupport.deleteAll(BloackBean.class);//清除本地屏蔽的人
        EMClient.getInstance().logout(true);//退出登录
        startActivity(new Intent(getActivity(), LoginMethodActivity.class));
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // Each tap is handled only when NoDoubleUtils reports true; otherwise the click is
        // dropped.
        if (NoDoubleUtils.getInstance().isFastClick()) {
            switch (v.getId()) {
                case R.id.lay_edit:  //编辑个人信息
                    intent = new Intent(getActivity(), EditUserInfoActivity.class);
                    startActivityForResult(intent, REQUEST_INFO);
                    break;
                case R.id.lay_join:  //加入企业
                    intent = new Intent(getActivity(), JoinCompanyActivity.class);
                    // Tells JoinCompanyActivity, through the "form" extra, that it was opened from
                    // this page.
                    intent.putExtra("form", "myfragment");
                    startActivity(intent);
                    break;
                case R.id.lay_erweima:  //个人名片
                    intent = new Intent(getActivity(), CardActivity.class);
                    // CardActivity is shared by the card and invite entries; the "type" extra
                    // ("user" or "invite") selects which one it shows.
                    intent.putExtra("type", "user");
                    startActivity(intent);
                    break;
                case R.id.lay_qiehuan:  //切换企业
                    intent = new Intent(getActivity(), CompanyListActivity.class);
                    startActivityForResult(intent, 5);
                    break;
                case R.id.lay_yaoqing:  //邀请好友
                    intent = new Intent(getActivity(), CardActivity.class);
                    intent.putExtra("type", "invite");
                    startActivity(intent);
                    break;
                case R.id.lay_setting:  //设置
                    startActivityForResult(new Intent(getActivity(), SettingActivity.class), REQUEST_SET);
                    break;
            }
        }
    }

    private void initData() {
        uid = SPUtil.getString(getActivity(), "USER_ID", "");
        // When no Users row matches the stored id, every view keeps its previous content.
        users = Users.findUser(uid);
        if (users != null) {
            String compName = SPUtil.getString(getActivity(), "USER_COMPANYNAME", "");
            // The company name comes from SharedPreferences, not from the Users row. When it is
            // empty, the grey placeholder text is shown.
            if (StringUtils.isEmpty(compName)) {
                company_name.setTextColor(getActivity().getResources().getColor(R.color.txt_999));
                company_name.setText("还未加入企业");
            } else {
                company_name.setTextColor(companyNameColors);
                company_name.setText(compName);
            }
            if (!StringUtils.isEmpty(users.getUser_nickname())) {
                txt_usernicke.setText(users.getUser_nickname());
            } else {
                // Cleared explicitly so an old nickname does not stay visible after the user's
                // nickname becomes empty.
                txt_usernicke.setText(null);
            }
            GlideUtils.withCricleUser(getActivity(), users.getUser_photo(), img_photo);
        }
    }

    /**
     * Being sticky, the last posted MessageEvent is also delivered on registration. It runs on the
     * main thread, so it may update views directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event != null) {
            switch (event.getRequestCode()) {
                case 65285:
                    initData();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Only writes a log line; it does not change any state.
            Log.e("onHiddenChanged", "显示了");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // When the fragment is hidden, the status bar becomes white with dark icons; when it
            // is shown, the ImmersionBar settings are reset.
            ImmersionBar.with(this)
                    .keyboardEnable(true)
                    .fitsSystemWindows(true)
                    .statusBarDarkFont(true, 0.2f)
                    .statusBarColor(R.color.white)
                    .init();
        } else {
            ImmersionBar.with(this).reset().init();
        }
        // Runs on both hide and show, using the uid last loaded by initData.
        initSize();
    }

    private void initSize() {
        // When Company.count returns 0 for the uid and the fixed string literal, the
        // switch-company row and the bg_view divider are hidden. Any other count shows both.
        if (Company.count(uid, "\u0031\u0032\u0033")== 0) {
            lay_qiehuan.setVisibility(View.GONE);
            parentView.findViewById(R.id.bg_view).setVisibility(View.GONE);
        } else {
            lay_qiehuan.setVisibility(View.VISIBLE);
            parentView.findViewById(R.id.bg_view).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_my;
    }
}
