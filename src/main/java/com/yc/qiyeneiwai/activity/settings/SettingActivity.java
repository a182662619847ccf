/*
 * Settings screen offering logout, an account cancellation notice, and links to message settings
 * and an about page. Logout is confirmed through a dialog, reports result -1 to the caller, asks
 * the live MainActivity instance to log out and then closes this screen. When a screen started
 * from here finishes with result code 4, this screen also returns 4 and closes, passing the signal
 * further up.
 */
package com.yc.qiyeneiwai.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;

public class SettingActivity extends ExpandBaseAcivity implements View.OnClickListener{
    private LinearLayout textView_cancellation;
    private TextView textView_logout ;
    public static final int UPDATE_PHONE = 10010;
    private Context context = this;
    private TextView txt_appname;
    public static final int FINISH_MAIN_RESULT = 5;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_setting);
        setTile("设置");

        textView_logout = findViewById(R.id.textView_logout);
        textView_logout.setOnClickListener(this);

        textView_cancellation =  findViewById(R.id.textView_cancellation);
        textView_cancellation.setOnClickListener(this);
        txt_appname =  findViewById(R.id.txt_appname);
        txt_appname.setText("关于" + "91畅修保");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textView_logout:
                logout();
                break;
            case R.id.textView_cancellation:
                cancellation();
                break;
            case R.id.textView_message:
                startActivity(new Intent(this , MessageSettingActivity.class));
                break;
            case R.id.item_about:
                startActivity(new Intent(this , AboutActivity.class));
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Switches on resultCode, not requestCode, so any child screen finishing with 4 triggers
        // this exit.
        switch (resultCode){

            case 4:
                setResult(4);
                finish();

                break;

        }

    }

    private void logout(){
            new MaterialDialog.Builder(this)
                    .content("退出登录后，将不会收到新的推送消息")
                    .backgroundColor(getResources().getColor(R.color.white))
                    .positiveText("确认")
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            try {
                                // -1 equals Activity.RESULT_OK. MainActivity is reached through
                                // its static accessor and is skipped when that returns null.
                                // Anything thrown in these steps is caught and ignored, and in
                                // that case finish may not run.
                                setResult(-1);
                                if (MainActivity.getMainActivity() != null) {
                                    MainActivity.getMainActivity().logout();
                                }
                                finish();
                            } catch (Exception e) {
                            }

                        }
                    })
                    .show();

    }

    /**
     * Shows an information-only dialog: the confirm callback does nothing, and the negative button
     * text is empty.
     */
    private void cancellation(){
        new MaterialDialog.Builder(this)
                .content("请联系人工操作：400-000-0000")
                .backgroundColor(getResources().getColor(R.color.white))
                .positiveText("确认")
                .negativeText("")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                })
                .show();

    }
}
