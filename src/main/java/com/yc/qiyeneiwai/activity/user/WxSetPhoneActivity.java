/*
 * Collects a phone number for a WeChat sign-in, asks the server whether that number is already
 * bound to WeChat, and then hands off to WxVCodeActivity. A text watcher validates the number on
 * every edit and toggles the next button. A click runs the server check, and its result code picks
 * either a toast or the code screen, which receives the number and the WeChat extras this screen
 * was opened with. Result codes returned from that screen decide whether this one closes and
 * whether it passes result 4 up to its own caller.
 */
package com.yc.qiyeneiwai.activity.user;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.cxyzy.cet.ClearEditText;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.NoDoubleUtils;
import com.yc.qiyeneiwai.util.RegularUtils;

public class WxSetPhoneActivity extends EbaseActivity {
    private TextView btn_next;
    private ClearEditText edit_phone;
    private TextView hint_phone;
    private String phone;
    private int method;
    private String hint_title;

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_print_phone);
    }

    @Override
    protected void findViewById() {
        btn_next = (TextView) findViewById(R.id.btn_next);
        edit_phone = (ClearEditText) findViewById(R.id.edit_phone);
        // The button starts disabled with the grey style; only a number that passes the phone
        // check in the watcher turns it on.
        btn_next.setClickable(false);
        btn_next.setBackgroundResource(R.drawable.background_button_next);

    }

    @Override
    protected void processLogic() {
    }

    @Override
    protected void setListener() {
        edit_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The raw text is kept with its spaces. Every later use strips them first, so a
                // number typed with spaces is checked and sent without them.
                phone = s.toString();
                if (RegularUtils.checkPhone(phone.replaceAll(" ", ""))) {
                    btn_next.setClickable(true);
                    btn_next.setBackgroundResource(R.drawable.bac_blue_commit);
                } else {
                    btn_next.setClickable(false);
                    btn_next.setBackgroundResource(R.drawable.background_button_next);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Returns early unless the helper's isFastClick reports true, which limits repeated taps
        // before any request goes out.
        if (!NoDoubleUtils.getInstance().isFastClick()) {
            return;
        }
        if (v == btn_next) {
            verification(phone.replaceAll(" ", ""));
        }
    }

    private void verification(final String phone) {
        addSubscribe(HttpHelper.createApi().getPhoneHaveWx(phone).map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.io_main()).subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity expandEntity) {
                        // Codes 404 and 500 both open the code screen and differ only in the
                        // is_Register flag, false for 404 and true for 500; any other code does
                        // nothing.
                        if (expandEntity.res_code == 200) {
                            //已绑定微信
                            showToastShort("此号码已绑定微信");
                        } else if (expandEntity.res_code == 404) {
                            //未绑定微信且未注册
                            goWxCode(false);
                        } else if (expandEntity.res_code == 500) {
                            //未绑定微信但已注册
                            goWxCode(true);
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        showToastShort(message);
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either result closes this screen; result 4 is also passed on, so the screen before this
        // one receives it too.
        if (RESULT_OK == resultCode) {
            finish();
        } else if (4 == resultCode) {
            setResult(4);
            finish();
        }
    }

    private void goWxCode(boolean is_Register) {
        Intent intent = new Intent(this, WxVCodeActivity.class);
        intent.putExtra("is_Register", is_Register);
        intent.putExtra("phone", phone.replaceAll(" ", ""));
        // The WeChat identity extras are forwarded unchanged from the intent that opened this
        // screen.
        intent.putExtra("openid", getIntent().getStringExtra("openid"));
        intent.putExtra("nickname", getIntent().getStringExtra("nickname"));
        intent.putExtra("headimgurl", getIntent().getStringExtra("headimgurl"));
        // This request code is 4, but onActivityResult looks only at the result code, not at the
        // request code.
        startActivityForResult(intent, 4);
    }
}
