/*
 * Edits a group's name, starting from the current name passed as "data". Typing toggles the done
 * button's colour and the clear button. Saving sends the name to the server. Only after a 200
 * reply does it rename the group in the Hyphenate SDK on a worker thread, then return to the main
 * thread to update the local database rows, post a notice to the group, return the new name and
 * finish.
 */
package com.yc.qiyeneiwai.activity.group;

import android.content.ContentValues;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.UserMsgInfoBean;
import com.yc.qiyeneiwai.bean.group.GroupInfoBean;
import com.yc.qiyeneiwai.helper.TopExtFieldHelper;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.KeyBordUtil;
import com.yc.qiyeneiwai.util.SPUtil;

import org.litepal.crud.DataSupport;

public class EditActivity extends ExpandBaseAcivity implements TextWatcher, View.OnClickListener {

    private EditText editText;
    private LinearLayout lea_clear;
    private String data;
    private String groupId;
    private String uid;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_edit);
        setTile("群名称设置");
        setRightTextColor("#118DF0");
        setRightText("完成");
        // The stored user id is sent with the rename request.
        uid = SPUtil.getString(this,"USER_ID","");
        editText = (EditText) findViewById(R.id.edittext);
        lea_clear = (LinearLayout) findViewById(R.id.lea_clear);
        data = getIntent().getStringExtra("data");
        groupId = getIntent().getStringExtra("groupId");
        // With no starting name the done text starts grey and the clear button is hidden.
        if (!TextUtils.isEmpty(data)) {
            editText.setText(data);
            editText.setSelection(editText.length());
            lea_clear.setVisibility(View.VISIBLE);
        } else {
            setRightTextColor("#999999");
            lea_clear.setVisibility(View.GONE);
        }
        editText.addTextChangedListener(this);
        lea_clear.setOnClickListener(this);
    }

    @Override
    protected void setOnRightListener() {
        super.setOnRightListener();
        save();
    }



    public void save() {
        // Emptiness is checked on the trimmed text, so a name of only spaces is rejected, but the
        // untrimmed text is what gets sent.
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            showToastShort("群名称不能为空");
            return;
        }
        // An unchanged name finishes the screen without a request and without a result.
        if (editText.getText().toString().equals(data)) {
            finish();
            return;
        }
        KeyBordUtil.showKeyboard(false,EditActivity.this);
        dealSetGroup();
        // The result is set and the screen finished only after a successful reply.
    }

    private void dealSetGroup() {
        HttpHelper.createApi().setGroupName(groupId,uid,editText.getText().toString())
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity entity) {
                        // Every non-200 code shows the owner-only message and leaves the screen
                        // open.
                        if(entity.res_code != 200) {
                            showToastShort("只有群主可以修改群名称");
                        }else{
                            // changeGroupName runs on a worker thread. Its UI follow-up is posted
                            // to the main thread. If it throws HyphenateException, only a failure
                            // notice is shown.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        EMClient.getInstance().groupManager().changeGroupName(groupId,editText.getText().toString());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showToastShort("修改成功");
                                                updateGroupName(editText.getText().toString());
                                                //发送通知消息
                                                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                                                message.setChatType(EMMessage.ChatType.GroupChat);
                                                String desc = "群名称已修改为："+editText.getText().toString();
                                                EMTextMessageBody body = new EMTextMessageBody(desc);
                                                message.addBody(body);
                                                // The extra attributes carry the group id and new
                                                // name along with the visible "群名称已修改为…" text.
                                                message.setAttribute("isGroupName",true);
                                                message.setAttribute("em_recall",true);
                                                message.setAttribute("groupId",groupId);
                                                message.setAttribute("groupName",editText.getText().toString());
                                                message.setTo(groupId);
                                                EMClient.getInstance().chatManager().sendMessage(message);
                                                TopExtFieldHelper.updateTopTimeFromSendMsg(groupId);
                                                // The new name is returned under "data", the same
                                                // key this screen reads its starting name from.
                                                setResult(RESULT_OK,new Intent().putExtra("data",editText.getText().toString()));
                                                finish();
                                            }
                                        });
                                    } catch (HyphenateException e) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showToastShort("修改失败");
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    }

                    @Override
                    public void _onError(String error) {
                        // Errors from the request are shown as received and the screen stays open.
                        showToastShort(error);
                    }
                });
    }
    /**
     * Updates the local LitePal rows for this group: userinfo_name on UserMsgInfoBean rows whose
     * userinfo_id equals groupId, and name on GroupInfoBean rows whose group_id equals groupId.
     * When no rows match, nothing changes.
     */
    private void updateGroupName(String groupName) {//修改群名称
        ContentValues values = new ContentValues();
        values.put("userinfo_name",groupName);
        DataSupport.updateAll(UserMsgInfoBean.class, values,"userinfo_id = ?",groupId);
        ContentValues values1 = new ContentValues();
        values1.put("name",groupName);
        DataSupport.updateAll(GroupInfoBean.class,values1,"group_id = ?",groupId);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only fully empty text greys the button here; whitespace is caught later in save.
        if (TextUtils.isEmpty(s.toString())) {
            setRightTextColor("#999999");
            lea_clear.setVisibility(View.GONE);
        } else {
            setRightTextColor("#118DF0");
            lea_clear.setVisibility(View.VISIBLE);
        }
        // Shows a warning but does not cut the text, and it repeats on each change at 20 or more
        // characters, for example on both the 20th and the 21st.
        if(s.length() >= 20) {
            showToastShort("群名称最多编辑20个字");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lea_clear:
                // Setting empty text also fires onTextChanged, which greys the done button.
                editText.setText("");
                lea_clear.setVisibility(View.GONE);
                break;
        }

    }
}
