/*
 * Collects a new phone number for the signed-in user and passes it on to the code-verification
 * screen. While the views are being set up, the stored user id is used to look up the local user
 * record, so the current number can be shown and compared. Each text change checks the typed
 * number again with spaces removed, and makes the next button clickable or not, with a matching
 * background. Tapping next rejects a number equal to the current one; otherwise the server is
 * asked whether the number is taken. A 200 result shows an "already bound" dialog, and any other
 * result opens SetVCodeActivity with the number as the "phone" extra.
 */
package com.yc.qiyeneiwai.activity.user;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cxyzy.cet.ClearEditText;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.db.Users;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.RegularUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;

public class SetPhoneActivity extends EbaseActivity {

    private Button btn_next;

    private ClearEditText edit_phone;

    private TextView hint_phone;

    /**
     * Raw text of the edit field as last typed, spaces included; spaces are stripped only when the
     * number is validated or sent. It stays null until the first text change.
     */
    private String phone;

    private int method;

    private String hint_title;

    /**
     * Local record of the signed-in user. It stays null when no user id is stored or the lookup
     * finds nothing, and then both the current-number label and the same-number check are skipped.
     */
    private Users users;
    private String uid;


    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_set_phone);
    }

    @Override
    protected void findViewById() {
        // An empty default stands for "no signed-in user", so the lookup below runs only for a
        // non-empty id.
        uid = SPUtil.getString(this, "USER_ID", "");

        if (!StringUtils.isEmpty(uid)) {

            users = Users.findUser(uid);

        }

        btn_next = (Button)findViewById(R.id.btn_next);

        edit_phone = (ClearEditText)findViewById(R.id.edit_phone);

        // The button starts disabled with the inactive background; only the text watcher below
        // enables it.
        btn_next.setClickable(false);
        btn_next.setBackgroundResource(R.drawable.background_button_next);

        hint_phone = (TextView)findViewById(R.id.hint_phone);
        if (users != null) {
            hint_phone.setText("当前手机号："+users.getUser_phone());
        }
    }

    @Override
    protected void setListener() {
        edit_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                phone = s.toString();

                // Spaces are removed before validation, so a number typed with spaces between
                // digit groups is checked as the same digits run together.
                if(RegularUtils.checkPhone(phone.replaceAll(" ",""))){

                    btn_next.setClickable(true);
                    btn_next.setBackgroundResource(R.drawable.bac_blue_commit);

                }else{
                    btn_next.setClickable(false);
                    btn_next.setBackgroundResource(R.drawable.background_button_next);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View v) {
        if(v==btn_next){

            // The same stripping as in the watcher, so both the local comparison and the server
            // see the number without spaces.
            check(phone.replaceAll(" ",""));

        }
    }

    private void check(final String phone) {
        // This is exact string equality with the stored phone, so only a character-for-character
        // match is rejected locally.
        if (users != null && phone.equals(users.getUser_phone())){
            new MaterialDialog.Builder(SetPhoneActivity.this)
                    .content("更换的手机号不能与当前手机号一致")
                    .contentGravity(GravityEnum.CENTER)
                    .positiveText("确定")
                    .show();

        }else{
            addSubscribe(HttpHelper.createApi().checkPhone(phone, "com.yc.changxiubao")
                    .map(new BaseFunc<ExpandEntity>())
                    .compose(RxSchedulers.<ExpandEntity>io_main())
                    .subscribe(new RxSubscriber<ExpandEntity>() {
                        @Override
                        public void _onNext(ExpandEntity information) {

                            // A 200 code here means the server reports the number as already
                            // bound, so the flow stops with a dialog. Any other code is taken as
                            // free and moves on to code verification.
                            if(information.res_code==200){

                                showNormalDialog();

                            }else{
                                Intent intent = new Intent(SetPhoneActivity.this,SetVCodeActivity.class);
                                // SetVCodeActivity reads this "phone" extra when it loads its
                                // layout.
                                intent.putExtra("phone",phone);
                                startActivity(intent);
                            }

                        }

                        @Override
                        public void _onError(String message) {

                            // Network or mapping errors only show a toast, and the user stays on
                            // this screen.
                            showToastShort(message);

                        }

                    }));
        }

    }
    private void showNormalDialog() {
        new MaterialDialog.Builder(this)
                .content("此手机号已被绑定")
                .positiveText("确认")
                .show()
        ;
    }

}
