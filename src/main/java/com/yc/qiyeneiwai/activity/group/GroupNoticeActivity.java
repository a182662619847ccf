/*
 * Shows a group's notice and lets the user edit and publish it. It opens in read mode when the
 * group already has a description, and in edit mode when it has none. initView picks the mode, the
 * TextWatcher callbacks track whether the text has changed, and onClick routes the right-hand
 * button by its current label and text color, which together act as state. On success,
 * doUpdateNotice either closes with an empty result or sends a group chat message announcing the
 * notice and returns to read mode. Leaving by back returns the displayed notice to the caller as
 * the "notice" extra.
 */
package com.yc.qiyeneiwai.activity.group;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.GroupInfo;
import com.yc.qiyeneiwai.helper.TopExtFieldHelper;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.DisplayUtil;
import com.yc.qiyeneiwai.util.KeyBordUtil;
import com.yc.qiyeneiwai.util.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 群公告
 */
public class GroupNoticeActivity extends ExpandBaseAcivity implements View.OnClickListener, TextWatcher {
    private LinearLayout back;
    private TextView right;
    private GroupInfo groupInfo;
    private EditText etGroupNotice;
    private String desc;
    private LinearLayout lea_clear;
    /**
     * True only once the edit box holds non-empty text that differs from nowStr; beforeTextChanged
     * resets it to false before every change, and initView sets it true when there is no notice
     * yet.
     */
    private boolean isEdit = false;
    private TextView tvGroupNotice;
    private LinearLayout frienditem;
    private TextView friendname;
    private TextView tvTime;
    private TextView left;
    /**
     * Last non-empty text seen by onTextChanged, seeded with the existing notice so that reloading
     * the same text into the edit box does not count as an edit.
     */
    private String nowStr;
    /**
     * Set by any text change and by the clear button, and never set back to false while the
     * activity lives.
     */
    private boolean isCanPush = false; //是否可以发布群公告
    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_group_notice);

        hideTitle();
        if (getIntent() != null) {
            groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        }
        left = findViewById(R.id.left);
        back = findViewById(R.id.back);
        right = findViewById(R.id.right);
        lea_clear = findViewById(R.id.lea_clear);
        friendname = findViewById(R.id.friendname);
        tvTime = findViewById(R.id.tv_time);
        tvGroupNotice = findViewById(R.id.tv_group_notice);
        etGroupNotice = findViewById(R.id.et_group_notice);
        etGroupNotice.setFocusable(true);
        frienditem = findViewById(R.id.frienditem);
        // Without group info the method returns before any listener is attached, so the buttons
        // and the text watcher stay inactive.
        if (groupInfo == null) {
            return;
        }
        desc = groupInfo.getGroupinfo().getDesc();

        // With no notice yet, the screen opens straight into edit mode with the keyboard requested
        // and the button grayed; onClick treats a gray button over an empty box as a request to
        // publish an empty notice.
        if (TextUtils.isEmpty(desc)) {
            etGroupNotice.setVisibility(View.VISIBLE);
            doKeyBord(etGroupNotice);
            tvGroupNotice.setVisibility(View.GONE);
            frienditem.setVisibility(View.GONE);
            right.setTextColor(Color.parseColor("#999999"));
            isEdit = true;
        } else {
            isEdit = false;
            etGroupNotice.setVisibility(View.GONE);
            tvGroupNotice.setVisibility(View.VISIBLE);
            frienditem.setVisibility(View.VISIBLE);
            if (groupInfo.update_user != null) {
                friendname.setText(""+groupInfo.update_user.user_nickname);
                // update_time is used as epoch milliseconds; zero leaves the time label as laid
                // out.
                if (groupInfo.getGroupinfo().update_time !=0){
                    tvTime.setText("更新于"+new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(groupInfo.getGroupinfo().update_time)));
                }
            }

            nowStr = desc;
            tvGroupNotice.setText(""+desc);
        }
        if (isEdit) {
            lea_clear.setVisibility(View.VISIBLE);
            left.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
            right.setText("发布");
        } else {
            right.setText("编辑");
            lea_clear.setVisibility(View.GONE);
            left.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
        }

        // Attached after the initial state is set, so nothing above fires it; from here on, every
        // setText on the edit box, including clearing and doHide, runs the callbacks.
        etGroupNotice.addTextChangedListener(this);
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        left.setOnClickListener(this);
        lea_clear.setOnClickListener(this);
    }

    /**
     * Requests the soft keyboard for the box once, from the Timer's thread about 998 ms after the
     * call, then cancels the timer so its thread ends.
     */
    private void doKeyBord(final EditText etGroupNotice) {
        final Timer timer =new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)etGroupNotice.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etGroupNotice, 0);
                timer.cancel();
            }
        },998);
    }

    @Override
    public void onBackPressed() {
        setBack();
        super.onBackPressed();
    }

    /**
     * Finishes with RESULT_OK and returns the read-only view's text rather than the edit box's, so
     * unpublished edits are not passed back.
     */
    private void setBack() {
        KeyBordUtil.showKeyboard(false, this);
        Intent intent = new Intent();
        intent.putExtra("notice", tvGroupNotice.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                setBack();
                break;
            // Clearing fires the watcher, which grays the button and leaves isEdit false; with the
            // box empty and the label still 发布, the next right tap takes the gray branch and
            // publishes an empty notice.
            case R.id.lea_clear:
                etGroupNotice.setText("");
                isCanPush = true;
                break;
            // Cancels editing. With no original notice there is no read view to return to, so the
            // activity closes without setting a result; otherwise the read view comes back and the
            // button reads 编辑 in blue.
            case R.id.left:
                if (TextUtils.isEmpty(desc)){
                    KeyBordUtil.showKeyboard(false, this);
                    finish();
                }else {
                    right.setText("编辑");
                    right.setTextColor(Color.parseColor("#118DF0"));
                    left.setVisibility(View.GONE);
                    back.setVisibility(View.VISIBLE);
                    frienditem.setVisibility(View.VISIBLE);
                    tvGroupNotice.setVisibility(View.VISIBLE);
                    etGroupNotice.setVisibility(View.GONE);
                }

                break;
            case R.id.right:
                // Gray means the button is disabled, except for a 发布 label over an empty box,
                // which publishes an empty notice with isNull true; any other gray tap does
                // nothing.
                if (right.getCurrentTextColor() == Color.parseColor("#999999")){
                    if ("发布".equals(right.getText().toString()) && etGroupNotice.getText().length() == 0){
                        doUpdateNotice(true);
                    }
                }else {
                    // When not gray, a 发布 tap publishes only if the text was changed, and does
                    // nothing if no change has happened yet; any other tap, such as on 编辑, enters
                    // edit mode.
                    if ("发布".equals(right.getText().toString()) && isCanPush && isEdit){
                        doUpdateNotice(false);
                    }else {
                        if ("发布".equals(right.getText().toString()) && !isCanPush){

                        }else {
                            doHide();
                        }
                    }
                }
                break;
        }
    }

    /**
     * The label is set to 发布 before the box is filled, because onTextChanged only turns the button
     * blue under that label. The copied text equals nowStr, so the button stays gray until the
     * user actually changes it.
     */
    private void doHide() {
        try {
            right.setText("发布");
            right.setTextColor(Color.parseColor("#999999"));
            if (tvGroupNotice.getText().length()>0){
                etGroupNotice.setText(tvGroupNotice.getText().toString());
                etGroupNotice.setSelection(tvGroupNotice.getText().length());
            }
            lea_clear.setVisibility(View.VISIBLE);
            left.setVisibility(View.VISIBLE);
            back.setVisibility(View.GONE);
            frienditem.setVisibility(View.GONE);
            tvGroupNotice.setVisibility(View.GONE);
            etGroupNotice.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the edit box text with the group id and the stored USER_ID, maps the response through
     * BaseFunc, and handles it on the main thread via io_main. Only res_code 200 acts; any other
     * code reaching _onNext changes nothing.
     */
    private void doUpdateNotice(final boolean isNull) {
        if (groupInfo == null) {
            return;
        }
        HttpHelper.createApi().setGroupNotice(groupInfo.getGroupinfo().getGroup_id(), SPUtil.getString(this, "USER_ID", ""),
                etGroupNotice.getText().toString())
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity entity) {
                        if (entity.res_code == 200) {
                            showToastShort("群公告发布成功!");
                            KeyBordUtil.showKeyboard(false, GroupNoticeActivity.this);

                            // An empty notice was published. Close, returning it as "", without
                            // messaging the group.
                            if (isNull){
                                Intent intent = new Intent();
                                intent.putExtra("notice", "");
                                setResult(RESULT_OK, intent);
                                finish();
                            }else {
                                // Even when called with isNull false, a box emptied after a change
                                // closes the screen the same way as the empty case.
                                if (isCanPush && TextUtils.isEmpty(etGroupNotice.getText().toString())){
                                    Intent intent = new Intent();
                                    intent.putExtra("notice", "");
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }else {
                                    // Otherwise the group is told by a text message
                                    // "<nickname>发布群公告:<text>" carrying the isGroupDesc attribute,
                                    // sent to the group id, and the conversation's top time is
                                    // updated.
                                    EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                                    message.setChatType(EMMessage.ChatType.GroupChat);
                                    String s = SPUtil.getString(GroupNoticeActivity.this,"USER_NICKNAME","")+"发布群公告:"+etGroupNotice.getText().toString();
                                    EMTextMessageBody body = new EMTextMessageBody(s);
                                    message.addBody(body);
                                    message.setAttribute("isGroupDesc", true);
                                    message.setTo(groupInfo.getGroupinfo().getGroup_id());
                                    EMClient.getInstance().chatManager().sendMessage(message);
                                    TopExtFieldHelper.updateTopTimeFromSendMsg(groupInfo.getGroupinfo().getGroup_id());

                                    // Returns to read mode showing the published text. desc is
                                    // updated so a later cancel restores this view. The name label
                                    // is replaced only when a stored nickname exists, and the time
                                    // becomes now, in the same format as initView.
                                    right.setText("编辑");
                                    lea_clear.setVisibility(View.GONE);
                                    left.setVisibility(View.GONE);
                                    back.setVisibility(View.VISIBLE);
                                    etGroupNotice.setVisibility(View.GONE);
                                    frienditem.setVisibility(View.VISIBLE);
                                    tvGroupNotice.setVisibility(View.VISIBLE);
                                    tvGroupNotice.setText("");
                                    tvGroupNotice.setText(etGroupNotice.getText().toString() );
                                    desc = etGroupNotice.getText().toString();
                                    if (!TextUtils.isEmpty(SPUtil.getString(GroupNoticeActivity.this,"USER_NICKNAME",""))){
                                        friendname.setText(SPUtil.getString(GroupNoticeActivity.this,"USER_NICKNAME",""));
                                    }
                                    tvTime.setText("更新于"+new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(System.currentTimeMillis())));
                                }
                            }
                        }
                    }
                    @Override
                    public void _onError(String message) {
                        // Failures only show the message; the screen stays in its current mode.
                        showToastShort(message);
                    }
                });
    }

    /**
     * 展示提示框
     */
    private void showDialogMsg() {
        // Builds a centered confirmation dialog whose width is 70% of the screen (for example,
        // 1080 px gives 756). Cancel dismisses it; delete dismisses it and finishes with RESULT_OK
        // but no notice extra.
        View view = LayoutInflater.from(this).inflate(R.layout.delete_friend_dialog, null);
        if (view == null) {
            return;
        }
        final Dialog mDialog = new Dialog(this);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);
        TextView etUpdateRemark = view.findViewById(R.id.et_update_remark);
        TextView tvDelete = view.findViewById(R.id.tv_delete);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);

        etUpdateRemark.setText("确定清空群公告吗?");

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        Window dialogWindow = mDialog.getWindow();
        // Without a window the dialog is never shown.
        if (dialogWindow == null) {
            return;
        }
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (DisplayUtil.getScreenWidth(this) * 0.7f);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialogWindow.setAttributes(lp);
        showDialog(mDialog);
    }

    /**
     * 展示对话框
     *
     * @param mDialog
     */
    private void showDialog(Dialog mDialog) {
        // Skips a null dialog and avoids showing one twice.
        if (mDialog == null || mDialog.isShowing()) {
            return;
        }
        mDialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Runs before every change, so each edit starts disabled; onTextChanged re-enables the
        // button only for new non-empty text.
        isEdit = false;
        right.setTextColor(Color.parseColor("#999999"));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        isCanPush = true;
        // For example, with notice "A", typing "AB" differs from nowStr, so isEdit becomes true,
        // the button turns blue under 发布, and nowStr becomes "AB". Deleting back to "A" then
        // differs from "AB" and enables it again.
        if (!TextUtils.isEmpty(s.toString()) && !s.toString().equals(nowStr)) {
            isEdit = true;
            if (right.getText().toString().equals("发布")){
                right.setTextColor(Color.parseColor("#118DF0"));
            }
            nowStr = s.toString();
        }
        // The 250-character limit only warns: the text is not cut, and the toast repeats on each
        // change at or above the limit.
        if (s.length()>=250){
            showToastShort("群公告不能超过250个字");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
