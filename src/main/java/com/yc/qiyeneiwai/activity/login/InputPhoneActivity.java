/*
 * Collects a phone number, suggests up to five stored numbers that contain the typed text, and
 * enables the next button only when the number, with spaces removed, passes
 * RegularUtils.checkPhone. loadViewLayout reads the method, phone and hint_title extras, and
 * findViewById uses phone and hint_title to prefill the screen. setListener wires the suggestion
 * list and the text watcher. A tap on the button runs check(), which asks the server about the
 * number and routes by both the response code and method. The dialogs reopen this same activity
 * with a different method and finish the current instance.
 */
package com.yc.qiyeneiwai.activity.login;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cxyzy.cet.ClearEditText;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.PrintVCodeActivity;
import com.yc.qiyeneiwai.adapter.LoginPhoneRecyclerAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.LoginUser;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.KeyBordUtil;
import com.yc.qiyeneiwai.util.NoDoubleUtils;
import com.yc.qiyeneiwai.util.RegularUtils;
import com.yc.qiyeneiwai.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class InputPhoneActivity extends EbaseActivity {
    private RecyclerView mRecyclerview;
    /**
     * Route selector from the "method" extra. Values 1, 2 and 4 lead to the password or code
     * screens. Any other value takes the registration branches; 3 is the value the registration
     * dialog passes.
     */
    private int method;
    private ClearEditText edit_phone;
    private TextView btn_next;
    /**
     * Raw field text, which may contain spaces. It is stripped with replaceAll before every check
     * and every extra, and each text change overwrites it.
     */
    private String phone;
    private LoginPhoneRecyclerAdapter loginPhoneAdapter;
    /**
     * Each text change reassigns this to the latest query result and hands it to the adapter. The
     * close-icon handler removes entries from it by adapter position.
     */
    private List<LoginUser> users = new ArrayList<>();
    CardView cardView;
    private String hint_title;

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_print_phone);
        // A missing extra defaults to 1, which takes the password-login branches.
        method = getIntent().getIntExtra("method", 1);
        phone = getIntent().getStringExtra("phone");
        hint_title = getIntent().getStringExtra("hint_title");
    }

    @Override
    protected void findViewById() {
        btn_next = (TextView) findViewById(R.id.btn_next);
        edit_phone = (ClearEditText) findViewById(R.id.edit_phone);
        mRecyclerview = (RecyclerView) findViewById(R.id.login_phone_list);
        cardView = (CardView) findViewById(R.id.cardView);

        mRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        loginPhoneAdapter = new LoginPhoneRecyclerAdapter(this);
        mRecyclerview.setAdapter(loginPhoneAdapter);
        // The button starts disabled. Only a prefilled phone or a typed number that passes the
        // format check enables it.
        btn_next.setClickable(false);
        btn_next.setBackgroundResource(R.drawable.background_button_next);
        if (!StringUtils.isEmpty(hint_title)) {
            TextView textView = (TextView) findViewById(R.id.hint_tit);
            textView.setText(hint_title);
        }
        // A prefilled number enables the button without running the format check.
        if (!StringUtils.isEmpty(phone)) {
            edit_phone.setText(phone);
            btn_next.setClickable(true);
            btn_next.setBackgroundResource(R.drawable.bac_blue_commit);
        }
        KeyBordUtil.showSoftInputFromWindow(this, edit_phone);
    }

    @Override
    protected void processLogic() {
    }

    @Override
    protected void setListener() {
        loginPhoneAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.close_icon:
                        // The size guard avoids removing from an empty list, but position is still
                        // assumed to be within range.
                        if (users.size() != 0) {
                            users.remove(position);
                        }
                        loginPhoneAdapter.notifyDataSetChanged();
                        // Deletes every stored row whose phone equals the view's tag, so duplicate
                        // rows for one number all go. This relies on the adapter having tagged the
                        // close icon with the phone string.
                        DataSupport.deleteAll(LoginUser.class, "phone = ? ", (String) view.getTag());
                        break;
                    case R.id.phone_txt:
                        TextView view1 = (TextView) view;
                        // Setting the text fires the watcher below, which requeries and can show
                        // the card again. For that reason the card is hidden after this line, not
                        // before it.
                        edit_phone.setText(view1.getText().toString());
                        cardView.setVisibility(View.GONE);
                        // Moves the cursor to the end of the text. For example, an 11-character
                        // number puts the cursor at 11, and empty text puts it at 0.
                        edit_phone.setSelection(TextUtils.isEmpty(edit_phone.getText()) ? 0 : edit_phone.length());
                        break;
                }
            }
        });
        edit_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phone = s.toString();
                // Method 3 never shows suggestions. The button check below still runs for every
                // method.
                if (method != 3) {
                    //最新的用户
                    users = LoginUser.where("phone like ? ", "%"+s.toString()+"%").offset(0).limit(5).order("create_time desc").find(LoginUser.class);
                    // Empty text hides the card even though a pattern of just two % signs would
                    // match every row.
                    if (users.size() != 0 && s.length() != 0) {
                        cardView.setVisibility(View.VISIBLE);
                        loginPhoneAdapter.setNewData(users,s.toString());
                    } else {
                        cardView.setVisibility(View.GONE);
                    }
                }
                // Spaces are removed before validating, so "138 0000 0000" is checked as
                // "13800000000".
                if (RegularUtils.checkPhone(phone.replaceAll(" ", ""))) {
                    btn_next.setClickable(true);
                    btn_next.setBackgroundResource(R.drawable.bac_blue_commit);
                } else {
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
    public void onClick(View v) {
        // As used here, the click goes ahead only when isFastClick returns true.
        if (!NoDoubleUtils.getInstance().isFastClick()) {
            return;
        }
        if (v == btn_next) {
            check();
        } else if (v.getId() == R.id.parent) {
            cardView.setVisibility(View.GONE);
        }
    }

    /**
     * 校验手机号
     */
    private void check() {
        // The number is sent without spaces, and the subscription is registered with the base
        // activity through addSubscribe.
        addSubscribe(HttpHelper.createApi().checkPhone(phone.replaceAll(" ", ""),"com.yc.changxiubao")
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity httpResult) {
                        // Codes 200 and 201 route identically for methods 1, 2 and 4. For any
                        // other method, 200 shows the fixed already-registered dialog, while 201
                        // shows the server's message in the login dialog.
                        if (httpResult.res_code == 200) {
                            if (method == 1) {//密码登入
                                Intent intent = new Intent(InputPhoneActivity.this, PrintPwdActivity.class);
                                intent.putExtra("method", 1);
                                intent.putExtra("phone", phone.replaceAll(" ", ""));
                                startActivity(intent);
                            } else if (method == 2) {//验证码登入
                                Intent intent = new Intent(InputPhoneActivity.this, PrintVCodeActivity.class);
                                intent.putExtra("phone", phone.replaceAll(" ", ""));
                                startActivity(intent);
                            } else if (method == 4) {//验证码登入
                                Intent intent = new Intent(InputPhoneActivity.this, PrintVCodeActivity.class);
                                intent.putExtra("phone", phone.replaceAll(" ", ""));
                                // Unlike method 2, this branch forwards method 4 to the code
                                // screen.
                                intent.putExtra("method", 4);
                                startActivity(intent);
                            } else {
                                //已注册提示登入
                                showokRegisterlDialog();
                            }
                        } else if (httpResult.res_code == 201) {
                            if (method == 1) {//密码登入
                                Intent intent = new Intent(InputPhoneActivity.this, PrintPwdActivity.class);
                                intent.putExtra("method", 1);
                                intent.putExtra("phone", phone.replaceAll(" ", ""));
                                startActivity(intent);
                            } else if (method == 2) {//验证码登入
                                Intent intent = new Intent(InputPhoneActivity.this, PrintVCodeActivity.class);
                                intent.putExtra("phone", phone.replaceAll(" ", ""));
                                startActivity(intent);
                            } else if (method == 4) {//验证码登入
                                Intent intent = new Intent(InputPhoneActivity.this, PrintVCodeActivity.class);
                                intent.putExtra("phone", phone.replaceAll(" ", ""));
                                intent.putExtra("method", 4);
                                startActivity(intent);
                            } else {
                                //提示是否去登入
                                showokLoginlDialog(httpResult.message);
                            }
                        } else if (httpResult.res_code == 501) {
                            // Code 501 only shows the server message, and the user stays on this
                            // screen.
                            showToastShort(httpResult.message);
                        } else {
                            // For every other code, the login methods ask before switching to
                            // registration. Any other method goes straight to the privacy screen.
                            if (method == 1 || method == 2 || method == 4) {
                                //跳注册
                                showNormalDialog();
                            } else {
                                goRegisterActivity();
                            }
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        showToastShort(message);
                        // Errors surface as a toast, and the loading dialog is dismissed.
                        dismissLoadingDialog();
                    }
                }));
    }

    private void showNormalDialog() {
        new MaterialDialog.Builder(InputPhoneActivity.this)
                .content("你的账号尚未注册,立即去注册?")
                .positiveText("确认")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Reopens this screen in registration mode (method 3) with the number
                        // prefilled. finish() leaves only the new instance on the back stack.
                        Intent intent = new Intent(InputPhoneActivity.this, InputPhoneActivity.class);
                        intent.putExtra("phone", phone.replaceAll(" ", ""));
                        intent.putExtra("method", 3);
                        startActivity(intent);
                        finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Declining only closes the dialog, so the typed number and screen state
                        // stay as they were.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showokRegisterlDialog() {
        new MaterialDialog.Builder(InputPhoneActivity.this)
                .content("此手机号已注册，是否直接登录?")
                .positiveText("是")
                .negativeText("否")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Reopens this screen for password login (method 1) with the number
                        // prefilled, and replaces the current instance.
                        Intent intent = new Intent(InputPhoneActivity.this, InputPhoneActivity.class);
                        intent.putExtra("phone", phone.replaceAll(" ", ""));
                        intent.putExtra("method", 1);
                        startActivity(intent);
                        finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Declining keeps the user in the current mode with the same number.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showokLoginlDialog(String info) {
        new MaterialDialog.Builder(InputPhoneActivity.this)
                .content(info)
                .positiveText("是")
                .negativeText("否")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Same switch to method 1 as the fixed-text dialog. Only the prompt
                        // differs, because it shows the server's message here.
                        Intent intent = new Intent(InputPhoneActivity.this, InputPhoneActivity.class);
                        intent.putExtra("phone", phone.replaceAll(" ", ""));
                        intent.putExtra("method", 1);
                        startActivity(intent);
                        finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Closing the dialog leaves this instance and its input unchanged.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void goRegisterActivity() {
        // This path is taken only from the registration flow (methods other than 1, 2 and 4). This
        // screen is not finished here.
        Intent intent = new Intent(InputPhoneActivity.this, PrivacyActivity.class);
        // The stripped number is the only extra passed on, so the next screen gets no method
        // value.
        intent.putExtra("phone", phone.replaceAll(" ", ""));
        startActivity(intent);
    }
}
