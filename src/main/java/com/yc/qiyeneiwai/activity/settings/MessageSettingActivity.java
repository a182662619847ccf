/*
 * Presents three switches for new-message notifications, message detail and loudspeaker, and each
 * one starts from a stored boolean that defaults to true. Flipping a switch writes the new value
 * back under the same preference key. The notification and loudspeaker switches also pass the
 * value to the model from HXSDKHelper. A separate click handler opens the system notification
 * settings for this app, choosing the intent form by API level.
 */
package com.yc.qiyeneiwai.activity.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;

import com.kyleduo.switchbutton.SwitchButton;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.helper.hx.HXSDKHelper;
import com.yc.qiyeneiwai.util.SPUtil;

public class MessageSettingActivity extends ExpandBaseAcivity implements View.OnClickListener {
    private SwitchButton switch_notification;
    /**
     * Kept so the anonymous listeners can pass this activity as the Context to SPUtil.
     */
    private MessageSettingActivity activitys = this;
    private SwitchButton message_detail;
    private SwitchButton loudspeaker;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_message_setting);
        setTile("新消息通知");

        switch_notification =  findViewById(R.id.switch_notification);
        message_detail =  findViewById(R.id.message_detail);
        loudspeaker =  findViewById(R.id.loudspeaker);
        // A tint with alpha 0 is fully transparent, leaving the look to the back drawable set
        // below.
        switch_notification.setTintColor(0x00FFFFFF);
        message_detail.setTintColor(0x00FFFFFF);
        loudspeaker.setTintColor(0x00FFFFFF);
        // Context.getDrawable(int) requires API 21 or later.
        message_detail.setBackDrawable(getDrawable(R.drawable.ios_back_drawable));
        loudspeaker.setBackDrawable(getDrawable(R.drawable.ios_back_drawable));
        switch_notification.setBackDrawable(getDrawable(R.drawable.ios_back_drawable));

       // These keys must match the ones written in the listeners below; a missing key counts as
       // enabled.
       boolean NOTIFICATION_NEW_MESSAGE =  SPUtil.getBoolean(this, "NOTIFICATION_NEW_MESSAGE",true);
       boolean NOTIFICATION_MESSAGE_DETAIL =  SPUtil.getBoolean(this, "NOTIFICATION_MESSAGE_DETAIL",true);
       boolean LOUDSPEAKER=  SPUtil.getBoolean(this, "LOUDSPEAKER",true);

        // The initial state is set before any listener is attached, so loading saved values
        // neither rewrites them nor calls the model.
        switch_notification.setChecked(NOTIFICATION_NEW_MESSAGE);
        message_detail.setChecked(NOTIFICATION_MESSAGE_DETAIL);
        loudspeaker.setChecked(LOUDSPEAKER);

        switch_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtil.putBoolean(activitys,"NOTIFICATION_NEW_MESSAGE",isChecked);
                HXSDKHelper.getInstance().getModel().setSettingMsgNotification(isChecked);

            }
        });

        message_detail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Message detail is only stored; no model call is made for it here.
                SPUtil.putBoolean(activitys,"NOTIFICATION_MESSAGE_DETAIL",isChecked);
            }
        });

        loudspeaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtil.putBoolean(activitys,"LOUDSPEAKER",isChecked);
                HXSDKHelper.getInstance().getModel().setSettingMsgSpeaker(isChecked);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_switch_notification:
                gonotificAtion();
                break;
        }
    }

    /**
     * 跳转到应用通知设置（应用信息）
     */
    private void gonotificAtion() {
        // API 26 and up pass the package through the documented extra name.
        if (Build.VERSION.SDK_INT >= 26) {   // android 8.0引导
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            startActivity(intent);
        } else if (Build.VERSION.SDK_INT >= 21) {   // android 5.0-7.0
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            startActivity(intent);
        } else if (Build.VERSION.SDK_INT == 19) {
            Intent localIntent = new Intent();

            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            localIntent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(localIntent);


        }

    }



}
