/*
 * Shows the signed-in user's profile from the local Users record and opens other screens to edit
 * the photo, nickname, sex and address. initView binds the rows and loads the record through
 * initDate. Each edit screen is started for a result. onActivityResult reloads the record and
 * handles a returned address: it shows it, sends it to the server through commit, and on success
 * saves it to preferences and the database. The Users object loaded by initDate is the one later
 * changed and persisted.
 */
package com.yc.qiyeneiwai.activity.settings;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.user.InputNickNameActivity;
import com.yc.qiyeneiwai.activity.user.SelectProvinceActivity;
import com.yc.qiyeneiwai.activity.user.SelectSexActivity;
import com.yc.qiyeneiwai.activity.user.UserPhotoActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.db.Users;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.ThreadManager;
import com.yc.qiyeneiwai.util.db.DBUtil;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

public class EditUserInfoActivity extends ExpandBaseAcivity implements View.OnClickListener {

    private ImageView img_photo ;
    private TextView editText_name;
    private TextView textView_sex;
    private TextView textView_location;
    private TextView text_phone;
    private LinearLayout lay_photo;
    /**
     * Reused by the photo, nickname and sex branches; the address branch declares its own local
     * intent instead.
     */
    private Intent intent ;
    private LinearLayout lay_name;
    private LinearLayout lay_phone;
    private LinearLayout lay_sex ;
    private LinearLayout lay_add ;
    /**
     * Read from preferences with an empty default, so a missing id reaches Users.findUser as an
     * empty string.
     */
    private String uid ;
    private static final int REQUEST_LOCATION = 4;
    /**
     * The same instance gets the new address in onActivityResult and is written by commit's
     * background save, so a reload in initDate replaces it.
     */
    private  Users users ;


    @Override
    protected void initView() {
        setTile("个人信息");
        setContentLayout(R.layout.activity_edit_user_info);

        img_photo = findViewById(R.id.img_photo);
        editText_name = findViewById(R.id.editText_name);
        textView_sex = findViewById(R.id.textView_sex);
        textView_location = findViewById(R.id.textView_location);
        text_phone = findViewById(R.id.text_phone);
        lay_photo = findViewById(R.id.lay_photo);
        lay_photo.setOnClickListener(this);
        lay_name = findViewById(R.id.lay_name);
        lay_name.setOnClickListener(this);
        lay_phone = findViewById(R.id.lay_phone);
        lay_phone.setOnClickListener(this);
        lay_sex = findViewById(R.id.lay_sex);
        lay_sex.setOnClickListener(this);
        lay_add = findViewById(R.id.lay_add);
        lay_add.setOnClickListener(this);
        initDate();
    }

    /**
     * Safe to call again after an edit screen returns; when no user is found the views keep their
     * current text.
     */
    private void initDate() {
        uid = SPUtil.getString(this, "USER_ID", "");
        users = Users.findUser(uid);
        if (users != null) {
            GlideUtils.withRoundUser(this, users.getUser_photo(), img_photo);
            Log.e(users.getUser_nickname(), "用户信息");
            editText_name.setText(users.getUser_nickname());
            textView_sex.setText(users.getUser_sex());
            textView_location.setText( users.getAddress());
            text_phone.setText(users.getUser_phone());
        }
    }
    @Override
    public void onClick(View v) {
        // Photo, nickname and sex all use request code 1, so onActivityResult cannot tell them
        // apart and reloads everything.
        switch (v.getId()){
            case R.id.lay_photo:
                intent = new Intent(this,UserPhotoActivity.class);
                startActivityForResult(intent,1);
                break;
            case R.id.lay_name:
                case R.id.editText_name:
                intent = new Intent(this,InputNickNameActivity.class);
                startActivityForResult(intent,1);
                break;
            case R.id.lay_sex:
                intent = new Intent(this,SelectSexActivity.class);
                startActivityForResult(intent,1);
                break;
            case R.id.lay_add:
                // This local variable shadows the intent field inside this branch only.
                Intent intent = new Intent(this , SelectProvinceActivity.class);
                String address = textView_location.getText().toString();
                if (!StringUtils.isEmpty(address)) {
                    // The picker gets the address hyphen-joined, e.g. "A B C" is sent as "A-B-C";
                    // onActivityResult reverses this.
                    address = address.replaceAll(" ", "-");
                    intent.putExtra("add", address);
                }
                // Lets the province picker know it was opened from this screen.
                intent.putExtra("from", "edituser");
                startActivityForResult(intent, REQUEST_LOCATION);
                break;
        }
    }

    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only requestCode is checked here; resultCode is not used.
        if (requestCode == -1) {
            return;
        }


        switch (requestCode) {

            case 1:
                // Passes result code 1 on to whatever started this screen.
                setResult(1);
                initDate();
                // falls through to the address handling
            case REQUEST_LOCATION:
                if (data == null) {
                    return;
                }

                // Turns hyphens back into spaces, e.g. "A-B-C" becomes "A B C"; the "add" extra is
                // assumed present whenever data is non-null.
                final String add = data.getStringExtra("add").replaceAll("-"," ");
                if(!StringUtils.isEmpty(add)){
                    // Updating the cached record first means the database save after a successful
                    // upload stores the new address.
                    if (users != null) {
                        users.setAddress(add);
                    }
                    textView_location.setText(add);
                    commit(add);

                }


                break;

        }
    }


    /**
     * Sends only uid and the address; the other profile fields are passed as null.
     */
    private void commit(final String add) {
        showLoadingDialog("提交中");
        addSubscribe(HttpHelper.createApi().setUserInfo(uid,null,null,null,null,add)
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity t) {
                        dismissLoadingDialog();
                      // Preferences and the database are updated only when the server returns code
                      // 200; any other code just closes the dialog.
                      if(t.res_code==200){
                          SPUtil.putString(EditUserInfoActivity.this, "USER_ADDRESS",add);
                          // The database write runs off the main thread through ThreadManager.
                          ThreadManager.runIO(new Runnable() {
                              @Override
                              public void run() {
                                  if (users != null) {
                                      DBUtil.saveOrUpdate(users);
                                  }

                              }
                          });
                      }
                    }

                    @Override
                    public void _onError(String message) {
                        dismissLoadingDialog();
                        showToastShort(message);

                    }
                }));
    }

}
