/*
 * Lets the user edit the remark for one friend. The remark is sent to the server, and only when
 * the server answers with code 200 is it written into the local UserMsgInfoBean and Friends
 * records and returned to the caller. initView fills the field from the nickName extra. The text
 * watcher keeps the clear button and the colour of the right-hand title action in step with the
 * field. The right-hand action checks the text and starts the request, and the friend_id extra is
 * the key for the request and for each local update.
 */
package com.yc.qiyeneiwai.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.UserMsgInfoBean;
import com.yc.qiyeneiwai.bean.db.Friends;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.KeyBordUtil;
import com.yc.qiyeneiwai.util.SPUtil;

import org.litepal.crud.DataSupport;

import java.util.List;

public class SetCommentActivity extends ExpandBaseAcivity implements View.OnClickListener, TextWatcher {

    private EditText et_comment;
    private LinearLayout lea_clear;
    /**
     * Taken from the friend_id extra; setComment sends nothing when it is empty, and both local
     * updates match userinfo_id against it.
     */
    private String friend_id;
    private String nickName;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_set_comment);
        setTile("设置备注");
        // Grey marks the action as idle while the field is empty; it turns blue below and in
        // onTextChanged whenever there is text.
        setRightTextColor("#999999");
        setRightText("完成");
        friend_id = getIntent().getStringExtra("friend_id");
        nickName = getIntent().getStringExtra("nickName");
        et_comment = (EditText) findViewById(R.id.et_comment);
        lea_clear = (LinearLayout) findViewById(R.id.lea_clear);
        if (!TextUtils.isEmpty(nickName)) {
            setRightTextColor("#118DF0");
            et_comment.setText(nickName);
            // Puts the cursor after the prefilled text, e.g. at index 4 for a four-character
            // remark, so typing appends to it.
            et_comment.setSelection(nickName.length());
            lea_clear.setVisibility(View.VISIBLE);
        }
        lea_clear.setOnClickListener(this);
        et_comment.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lea_clear) {
            lea_clear.setVisibility(View.GONE);
            setRightTextColor("#999999");
            et_comment.setText("");
        }
    }

    @Override
    protected void setOnRightListener() {
        super.setOnRightListener();
        // Only an empty field is rejected here; length is only warned about while typing.
        if (et_comment.getText().toString().length() <= 0) {
            showToastShort("备注不能为空");
        } else {
            // Hides the soft keyboard before the request starts.
            KeyBordUtil.showKeyboard(false, SetCommentActivity.this);
            setComment(et_comment.getText().toString());
        }
    }

    private void setComment(final String comment) {
        final String uid = SPUtil.getString(SetCommentActivity.this, "USER_ID", "");
        // Without a stored user id the method returns with no toast and no request.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(friend_id)) {
            addSubscribe(HttpHelper.createApi().updateRemark(uid, friend_id, comment)
                    .map(new BaseFunc<ExpandEntity>())
                    .compose(RxSchedulers.<ExpandEntity>io_main())
                    .subscribe(new RxSubscriber<ExpandEntity>() {
                        @Override
                        public void _onNext(ExpandEntity result) {
                            if (result == null) {
                                return;
                            }
                            if (200 == result.res_code) {
                                showToastShort("修改成功");
                                Intent intent = new Intent();
                                intent.putExtra("comment", comment);
                                // The result is set before finish() so the calling screen receives
                                // the new remark under the "comment" extra.
                                setResult(RESULT_OK, intent);
                                // Both helpers write userinfo_name for rows whose userinfo_id
                                // equals friend_id; the remark reaching here is non-empty because
                                // setOnRightListener rejects empty text.
                                updataComment(comment);
                                setUserComment(comment);

                                // 更新朋友的备注信息
                                Friends.updateComment(friend_id, uid, comment);
                                SetCommentActivity.this.finish();
                            } else {
                                showToastShort("修改失败");
                            }

                        }

                        @Override
                        public void _onError(String message) {

                        }
                    }));
        }
    }

    /**
     * 修改对应备注
     *
     * @param comment 修改的备注信息
     */
    private void setUserComment(final String comment) {
        // Looks the rows up first so the update runs only when at least one matching row exists.
        List<UserMsgInfoBean> allUserMessageInfo = DataSupport.where("userinfo_id = ?", friend_id).find(UserMsgInfoBean.class);
        int size = allUserMessageInfo.size();
        if (size > 0) {
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(comment)) {
                values.put("userinfo_name", comment);
            }
            DataSupport.updateAll(UserMsgInfoBean.class, values, "userinfo_id = ?", friend_id);
        }
    }

    private void updataComment(final String comment) {
        ContentValues values = new ContentValues();
        values.put("userinfo_name", comment);
        DataSupport.updateAll(UserMsgInfoBean.class, values, "userinfo_id = ?", friend_id);
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (TextUtils.isEmpty(charSequence)) {
            lea_clear.setVisibility(View.GONE);
            setRightTextColor("#999999");
        } else {
            lea_clear.setVisibility(View.VISIBLE);
            setRightTextColor("#118DF0");
            // Warns once the text reaches 10 characters, e.g. on typing the tenth; the text itself
            // is left as entered.
            if (charSequence.length() >= 10) {
                showToastShort("备注不能超过10个字");
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
