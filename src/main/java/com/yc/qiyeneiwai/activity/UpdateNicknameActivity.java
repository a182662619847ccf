/*
 * Edits the user's nickname in one group. initView fills the EditText from the "nickName" extra
 * and reads "group_id"; the text watcher switches the right-hand "完成" button between grey and blue
 * and shows or hides the clear button as the text fills or empties. Pressing that button validates
 * the text, then updateNickname sends it to the server and, only on res_code 200, broadcasts a
 * group command through sendAdmin, hides the keyboard and returns RESULT_OK.
 */
package com.yc.qiyeneiwai.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.KeyBordUtil;
import com.yc.qiyeneiwai.util.SPUtil;

public class UpdateNicknameActivity extends ExpandBaseAcivity implements TextWatcher, View.OnClickListener {

    private EditText edittext;
    private String nickName;
    private String group_id;
    private LinearLayout lea_clear;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_update_nickname);
        setTile("我在本群的昵称");
        setRightText("完成");
        nickName = getIntent().getStringExtra("nickName");
        group_id = getIntent().getStringExtra("group_id");
        edittext = findViewById(R.id.edittext);
        lea_clear = findViewById(R.id.lea_clear);
        if (!TextUtils.isEmpty(nickName)) {
            edittext.setText(nickName);
            edittext.setSelection(edittext.length());
            lea_clear.setVisibility(View.VISIBLE);
        } else {
            // Grey only changes the color; the button still fires, and setOnRightListener rejects
            // the empty name.
            setRightTextColor("#999999");
            lea_clear.setVisibility(View.GONE);
        }
        edittext.addTextChangedListener(this);
        lea_clear.setOnClickListener(this);

    }

    /**
     * Checks run in order: an empty name shows a toast and stays, an unchanged name closes with no
     * request and no result, anything else is sent to the server.
     */
    @Override
    protected void setOnRightListener() {
        super.setOnRightListener();
        if (TextUtils.isEmpty(edittext.getText().toString())) {
            showToastShort("请填写昵称");
            return;
        }
        if (edittext.getText().toString().equals(nickName)) {
            finish();
            return;
        }

        updateNickname();
    }

    /**
     * The user id is read from SPUtil; on an error or a code other than 200 nothing is shown and
     * the screen stays open.
     */
    private void updateNickname() {
        String user_id = SPUtil.getString(this, "USER_ID", "");
        addSubscribe(HttpHelper.createApi()
                .setNickNmaeInGroup(group_id, user_id, edittext.getText().toString())
                .map(new BaseFunc<>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity expandEntity) {
                        if (expandEntity == null) return;
                        if (expandEntity.res_code == 200) {
                            // The group command is sent before finish, using the text still in the
                            // field.
                            sendAdmin(edittext.getText().toString());
                            KeyBordUtil.showKeyboard(false, UpdateNicknameActivity.this);
                            showToastShort("修改成功");
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                    }
                })
        );

    }


    /**
     * Builds a CMD message with the action "is_update_groupnickname" and the user id and new
     * nickname as attributes, so a receiver handling that action can read whose nickname changed
     * and to what.
     */
    private void sendAdmin(String groupNickName) {
        EMMessage sendMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody("is_update_groupnickname");
        sendMessage.addBody(cmdBody);
        //如果是群聊，设置chattype，默认是单聊
        sendMessage.setChatType(EMMessage.ChatType.GroupChat);
        sendMessage.setAttribute("uid", SPUtil.getString(this, "USER_ID", ""));
        sendMessage.setAttribute("group_nickname", groupNickName);
        // Set to the group id because the chat type is group chat.
        sendMessage.setTo(group_id);
        EMClient.getInstance().chatManager().sendMessage(sendMessage);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text greys the done button and hides the clear button; any text turns it blue and
        // shows the clear button.
        if (TextUtils.isEmpty(s.toString())) {
            setRightTextColor("#999999");
            lea_clear.setVisibility(View.GONE);
        } else {
            setRightTextColor("#118DF0");
            lea_clear.setVisibility(View.VISIBLE);
        }
        // Only warns: the text is not cut or blocked, so an 11-character name is still submitted,
        // and the toast repeats on each change at 10 characters or more.
        if (s.length() >= 10) {
            showToastShort("昵称不能多于十位数字");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        // The clear button is the only view wired to this listener.
        switch (v.getId()) {
            case R.id.lea_clear:
                edittext.setText("");
                lea_clear.setVisibility(View.GONE);
                break;
        }
    }
}
