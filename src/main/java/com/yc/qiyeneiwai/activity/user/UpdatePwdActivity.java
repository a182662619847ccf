/*
 * Lets the signed-in user set a new password. The bottom button is hidden and the right-hand "完成"
 * action in the title bar does its job. The watcher enables that action and turns it blue once the
 * password field holds at least six characters. Tapping it runs checkPwd, which validates the text
 * with RegularUtils.checkPassword; if it passes, resetPwd sends the MD5 hash with the current
 * user's id. On success the returned value is stored under "USER_HXPWD" and the app restarts at
 * MainActivity; the eye icon only toggles whether the password is visible.
 */
package com.yc.qiyeneiwai.activity.user;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cxyzy.cet.ClearEditText;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.CodeUtils;
import com.yc.qiyeneiwai.util.KeyBordUtil;
import com.yc.qiyeneiwai.util.MD5Util;
import com.yc.qiyeneiwai.util.RegularUtils;
import com.yc.qiyeneiwai.util.SPUtil;

public class UpdatePwdActivity extends EbaseActivity {

 
    private Button btn_next;

    private ClearEditText edit_pwd,edit_v;

    private String phone,code;
    
    private ImageView img_eye,img_code;
    
    /**
     * True while the password is shown as plain text; it starts false to match the masked field.
     */
    private boolean eye_state = false;
    
    private TextView hint_err,wj_pwd;

    private CodeUtils codeUtils;
    
    
	private LinearLayout hint_code;


	@Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_update_pwd);

    }

    @Override
    protected void findViewById() {

        btn_next = (Button) findViewById(R.id.btn_next);
        edit_pwd = (ClearEditText) findViewById(R.id.edit_pwd);
        edit_v = (ClearEditText) findViewById(R.id.edit_v);
        img_eye = (ImageView) findViewById(R.id.img_eye);
        hint_err = (TextView) findViewById(R.id.hint_err);
        hint_code = (LinearLayout) findViewById(R.id.hint_code);
        img_code = (ImageView) findViewById(R.id.img_code);

        hint_err.setClickable(false);

        btn_next.setClickable(false);

        wj_pwd = (TextView) findViewById(R.id.wj_pwd);
        // The bottom button stays hidden; submission goes through the right-hand title action set
        // up below.
        btn_next.setVisibility(View.GONE);
        setRightText("完成", getResources().getColor(R.color.txt_999));
        // Disabled until the watcher counts six characters.
        getRightView().setClickable(false);

        KeyBordUtil.showSoftInputFromWindow(UpdatePwdActivity.this, edit_pwd);
    }

	@Override
	protected void setListener() {
        edit_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                
                // Only the length is checked here: with five characters the action stays grey and
                // disabled, and the sixth enables it. The full rule is applied later in checkPwd.
                int size = s.length();
                
                if(size>=6){
                	
                	setRightText("完成", getResources().getColor(R.color.bg_blue));
                	getRightView().setClickable(true);
                	
                }else{
                	setRightText("完成", getResources().getColor(R.color.txt_999));
                	getRightView().setClickable(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		 case R.id.img_eye:
			 clickEye();
			 break;
		 }
		
	}
	
	@Override
	protected void setOnRightListener() {
		super.setOnRightListener();
		
		// The password field and the code field are both read at tap time.
		checkPwd(edit_pwd.getText().toString(),edit_v.getText().toString());
		
	}
	
	
	
	//密码是否可见
		private void clickEye(){
			// Switches between masked and plain display and swaps the eye icon to match the new
			// state.
			if(eye_state){
            	eye_state = false;
            	img_eye.setBackgroundResource(R.mipmap.close_eye);
            	edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            
            }else{
            	eye_state = true;
            	img_eye.setBackgroundResource(R.mipmap.open_eye);
            	edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            	
            	
            }
			
			
			// After the switch the cursor is placed at the end of the text, or at 0 when the field
			// is empty.
			edit_pwd.setSelection(TextUtils.isEmpty(edit_pwd.getText())?0:edit_pwd.length());
			
		}
		
		private void checkPwd(String pwd,String code){
			String err_pwd = getString(R.string.pwd_hint);
			
			// On failure the toast and the hint text both show the pwd_hint string, and no request
			// is sent.
			if(!RegularUtils.checkPassword(pwd)){
            	
            	showToastShort(getString(R.string.pwd_hint));
            	hint_err.setText(err_pwd);
            	hint_err.setVisibility(View.VISIBLE);
            	return;
            }else{
            	resetPwd(pwd);
            }
			
		}

    /**
     * 重置密碼
     */
    private void resetPwd(String pwd){

        // Only the MD5 hash is sent, not the typed text.
        String md5Pwd = MD5Util.md5(pwd);


        // The loading dialog is dismissed on every outcome below: success, an error code or a
        // failed request.
        showLoadingDialog("更新中");
        // The user id comes from the application-wide user info, not from preferences as in the
        // phone screens.
        addSubscribe(HttpHelper.createApi().changePassword(MyApplication.getInstance().getUserInfo().get_ids(),md5Pwd)
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity information) {

                        if (information.res_code==200){
                            dismissLoadingDialog();
                            showToastShort("您已成功修改密码");
                            // The server's result string is kept under "USER_HXPWD" before every
                            // screen is closed and MainActivity opens.
                            SPUtil.putString(UpdatePwdActivity.this,"USER_HXPWD",information.result);
                            startActivityForFinishAll(MainActivity.class);
                        }else{

                            String msg = information.message;
                            showToastShort(msg);

                            dismissLoadingDialog();
                        }

                    }

                    @Override
                    public void _onError(String message) {

                        showToastShort(message);
                        dismissLoadingDialog();
                    }
                }));

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void processLogic() {


    }

}
