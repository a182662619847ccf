/*
 * Lets the user find another user, either by typing a phone number or by scanning a QR code, and
 * then opens UserInfoDetailActivity with that user's id. Typing shows a search row that echoes the
 * text. Tapping the row strips spaces, checks the text is a phone number and calls searchFriend.
 * The scan path checks the camera permission, launches CaptureActivity with request code 2, and
 * parses the returned text in onActivityResult. Only codes without a dot are treated as user ids.
 * The search box row and the cancel button switch the screen between its browse layout and its
 * input layout.
 */
package com.yc.qiyeneiwai.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cxyzy.cet.ClearEditText;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.fragment.ADlistFragment;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.RegularUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yzq.zxinglibrary.android.CaptureActivity;

public final class SearchActivity extends ExpandBaseAcivity implements View.OnClickListener {

    private LinearLayout lay_search;
    private ClearEditText edit_serch;
    private TextView cancel;
    private LinearLayout lay_search1_txt;
    private RelativeLayout rela_sao;
    private RelativeLayout rela_sou;
    private TextView txt_phone;
    private boolean isAdd = true;
    private String friendId;

    public static void startSearchActivity(Activity context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_seal_search);
        setTile("添加好友");

        lay_search = findViewById(R.id.lay_search);
        lay_search.setOnClickListener(this);
        edit_serch = findViewById(R.id.edit_serch);
        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        lay_search1_txt = findViewById(R.id.lay_search1_txt);
        lay_search1_txt.setOnClickListener(this);

        rela_sao = findViewById(R.id.rela_sao);
        rela_sou = findViewById(R.id.rela_sou);
        txt_phone = findViewById(R.id.txt_phone);
        rela_sou.setOnClickListener(this);
        rela_sao.setOnClickListener(this);

        // Visibility of the search row follows the text length on every edit. The row shows the
        // raw text, spaces included; the phone check happens only when the row is tapped.
        edit_serch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    rela_sou.setVisibility(View.VISIBLE);
                    txt_phone.setText(s);
                } else {
                    rela_sou.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rela_sao:
                scan();
                break;
            case R.id.rela_sou:
                // Spaces are removed before both the check and the search, so "a b" is handled as
                // "ab". Text that fails the phone check makes the tap do nothing, without a toast.
                if (RegularUtils.isPhone(edit_serch.getText().toString().replaceAll(" ", ""))) {
                    doSearchFriend(edit_serch.getText().toString().replaceAll(" ", ""));
                }
                break;
            // Entering input mode hides the scan row and the title. Cancel restores both but
            // leaves the typed text and the search row as they are.
            case R.id.lay_search:
                hideTitle();
                lay_search.setVisibility(View.GONE);
                lay_search1_txt.setVisibility(View.VISIBLE);
                rela_sao.setVisibility(View.GONE);
                break;
            case R.id.cancel:
                lay_search.setVisibility(View.VISIBLE);
                lay_search1_txt.setVisibility(View.GONE);
                rela_sao.setVisibility(View.VISIBLE);
                showTitle();
                break;
        }

    }

    private void doSearchFriend(String trim) {
        // Searching for the phone number stored for the signed-in user is refused with a toast,
        // before any request is made.
        if (trim.equals(SPUtil.getString(SearchActivity.this, "USER_PHOPNE", ""))) {
            showToastShort("换个好友在试试吧");
            return;
        }
        String uid = SPUtil.getString(SearchActivity.this, "USER_ID", "");
        // With no stored user id, the method returns silently and sends no request.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // The response is mapped through BaseFunc to a ResultBean and composed with
        // RxSchedulers.io_main before the subscriber gets it. The subscription is handed to
        // addSubscribe.
        addSubscribe(HttpHelper.createApi()
                .searchFriend(uid, trim)
                .map(new BaseFunc<ADlistFragment.Friend.ResultBean>())
                .compose(RxSchedulers.<ADlistFragment.Friend.ResultBean>io_main())
                .subscribe(new RxSubscriber<ADlistFragment.Friend.ResultBean>() {
                    @Override
                    public void _onNext(ADlistFragment.Friend.ResultBean bean) {
                        // A null bean is ignored without a message. A bean whose userinfo is null
                        // means no match and shows a toast.
                        if (bean == null) return;
                        if (bean.userinfo != null) {
                            Intent intent = new Intent(SearchActivity.this, UserInfoDetailActivity.class);
                            intent.putExtra("from", "search");
                            // The detail screen gets the found user's _ids as friend_id, and
                            // "search" as the from marker.
                            intent.putExtra("friend_id", bean.userinfo._ids);
                            startActivity(intent);
                        } else {
                            showToastShort("未查询到好友");
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        showToastShort(message);
                    }
                }));
    }

    public void scan() {
        // Only CAMERA is checked, but CAMERA and WRITE_EXTERNAL_STORAGE are requested with code 4.
        // When the request is made, no scan starts in this call.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
        } else {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 matches the one scan() uses to start CaptureActivity.
        if (requestCode == 2 && resultCode == RESULT_OK) { //扫描二维码/条形码回传
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                if (TextUtils.isEmpty(content)) {
                    showToastShort("参数错误");
                    return;
                }
                // Text containing a slash or "http" is rejected as a code from outside the app.
                if (content.contains("/") || content.contains("http")) {
                    showToastShort("无法扫描本应用外的二维码");
                    return;
                }
                String type = "";
                // The number of dot-separated parts sets the type: none is a user, two is a group,
                // three is a company. For "abc.def", the split gives 2 parts, so content becomes
                // "abc" and type becomes "group".
                if (!content.contains(".")) { //user
                    type = "user";
                } else {
                    String[] splits = content.split("\\.");
                    if (splits.length == 2) { //group
                        String groupId = splits[1];
                        content = splits[0];
                        type = "group";
                    } else if (splits.length == 3) { //company
                        String whichCompamy = content.split("\\.")[0];
                        String companyId = content.split("\\.")[1];
                        String inviteNumber = content.split("\\.")[2];
                        type = "company";
                        content = whichCompamy;
                    } else {
                        // Any other part count leaves type empty, so the branch below also runs
                        // its toast.
                        showToastShort("参数错误");
                        content = "";
                    }
                }

                // Only the user type opens a detail screen, with "qrcode" as the from marker.
                // Group and company codes end in a toast.
                if (type.equals("user")) {
                    startActivity(new Intent(SearchActivity.this,
                            UserInfoDetailActivity.class)
                            .putExtra("from", "qrcode")
                            .putExtra("friend_id", content));
                } else {
                    showToastShort("请展示好友二维码");
                }
            }
        } else if (resultCode == 5) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Holds the shape of a friend search response: two integer status fields and a nested user
     * record.
     */
    public static class SearchFriendInfo {
        public int status;
        public int res_code;
        public UserBean user;

        public static class UserBean {
            private String _id;
            private String user_id;
            private String user_nickname;
            private String user_phone;
            private String user_pwd;
            private String user_photo;
            private long hex_update_time;
            private String hex_create_time;
            private Object did;
            private Object dname;
        }
    }
}
