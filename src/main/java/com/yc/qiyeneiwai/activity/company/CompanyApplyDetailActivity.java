/*
 * Shows one company join request, received as a serialized applicant record under the "userinfo"
 * extra, and lets the reviewer agree to it or decline it. loadViewLayout reads the record.
 * findViewById wires the agree and decline buttons to onClick. processLogic fills the views and,
 * for a request already decided, turns the buttons into a disabled status label. Both decisions
 * post to the server through HttpHelper with the signed-in user id read from SPUtil, and a success
 * reply sets result code 1 for the screen that started this one.
 */
package com.yc.qiyeneiwai.activity.company;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.ShowBigImage;
import com.yc.qiyeneiwai.activity.UserInfoDetailActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

public class CompanyApplyDetailActivity extends EbaseActivity {
    private ImageView img_photo;
    private TextView txt_username;
    private ImageView btn_next;
    private TextView txt_compay_name;
    private TextView txt_remake;
    /**
     * Applicant record taken from the launching intent; when it is null, processLogic fills no
     * views.
     */
    private CompanyApplyListActivity.AppListBean.UserinfoBean userinfoBean;
    private ImageView p1,p2,p3;
    private LinearLayout lay_photo;
    private TextView txt_yaoname;
    private LinearLayout lay_yaoqing;
    private Button btn_agree;
    private Button btn_decline;
    private LinearLayout parent;

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_company_apply_detail);
        setTile("申请详情");
        // The cast relies on the sender storing a UserinfoBean under "userinfo", which is what
        // CompanyApplyListActivity does when a row is tapped.
        userinfoBean =(CompanyApplyListActivity.AppListBean.UserinfoBean)getIntent().getSerializableExtra("userinfo");
    }

    @Override
    protected void findViewById() {
        img_photo=(ImageView)findViewById(R.id.img_photo);
        txt_username=(TextView)findViewById(R.id.txt_username);
        btn_next=(ImageView)findViewById(R.id.btn_next);
        txt_compay_name=(TextView)findViewById(R.id.txt_compay_name);
        txt_remake=(TextView)findViewById(R.id.txt_remake);
        p1=(ImageView)findViewById(R.id.p1);
        p2=(ImageView)findViewById(R.id.p2);
        p3=(ImageView)findViewById(R.id.p3);
        lay_photo=(LinearLayout)findViewById(R.id.lay_photo);
        txt_yaoname=(TextView)findViewById(R.id.txt_yaoname);
        lay_yaoqing=(LinearLayout)findViewById(R.id.lay_yaoqing);
        btn_agree=(Button)findViewById(R.id.btn_agree);
        // This activity is the listener for both buttons, so each click is routed through onClick
        // by view id.
        btn_agree.setOnClickListener(this);
        btn_decline=(Button)findViewById(R.id.btn_decline);
        btn_decline.setOnClickListener(this);
        parent=(LinearLayout)findViewById(R.id.parent);
    }

    @Override
    protected void processLogic() {
        if (userinfoBean!=null){
            txt_username.setText(userinfoBean.username);
            txt_compay_name.setText(userinfoBean.cname);
            txt_remake.setText(userinfoBean.reason);
            GlideUtils.withCricleUser(this,userinfoBean.user_photo,img_photo);
            showPhoto();
            // An empty inviter name hides the whole inviter row rather than showing a blank value.
            if (StringUtils.isEmpty(userinfoBean.inviter_name)){
                lay_yaoqing.setVisibility(View.GONE);
            }else {
                txt_yaoname.setText(userinfoBean.inviter_name);
            }
            // Status "1" (agreed) and "2" (declined) are final: the decline button is hidden and
            // the agree button becomes a grey, unclickable label. Any other status leaves both
            // buttons active.
            if (userinfoBean.status.equals("1")){
                btn_decline.setVisibility(View.GONE);
                btn_agree.setBackgroundResource(R.drawable.bg_fff_3);
                btn_agree.setTextColor(getResources().getColor(R.color.txt_999));
                btn_agree.setText("已同意");
                btn_agree.setClickable(false);
            }else if (userinfoBean.status.equals("2")){
                btn_decline.setVisibility(View.GONE);
                btn_agree.setBackgroundResource(R.drawable.bg_fff_3);
                btn_agree.setTextColor(getResources().getColor(R.color.txt_999));
                btn_agree.setText("已拒绝");
                btn_agree.setClickable(false);
            }
        }
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                startActivity(new Intent(CompanyApplyDetailActivity.this, UserInfoDetailActivity.class)
                        .putExtra("from", "search").putExtra("friend_id", userinfoBean.uid));
                break;
            // The three photo cases map p1, p2 and p3 onto photo indexes 0, 1 and 2.
            case R.id.p1:
                showBitMap(0);
                break;
            case R.id.p2:
                showBitMap(1);
                break;
            case R.id.p3:
                showBitMap(2);
                break;
            case R.id.btn_agree:
                agreeApp(userinfoBean._id,userinfoBean.uid);
                break;
            case R.id.btn_decline:
                showDecline();
                break;
        }
    }

    private void agreeApp(String apply_id,String uid) {
        String user_id = SPUtil.getString(this, "USER_ID", "");
        // With no stored signed-in user id, the method returns before any request is made, so the
        // tap does nothing visible.
        if (TextUtils.isEmpty(user_id)) return;
        addSubscribe(HttpHelper.createApi().agreeApp(apply_id, user_id, uid)
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {

                    @Override
                    public void _onNext(ExpandEntity baseEntity) {
                        if (baseEntity == null)
                            return;
                        // On code 200, result 1 is set so the list reloads, an INVITE_COMPANY
                        // command carrying the company id is sent to the applicant's uid, and the
                        // screen closes. Other codes and errors leave the screen unchanged.
                        if (baseEntity.res_code == 200) {
                            setResult(1);
                            AppUtil.sendCmdMsg(uid,"INVITE_COMPANY",
                                    userinfoBean.cid);
                            finish();
                        }
                    }

                    @Override
                    public void _onError(String message) {

                    }
                }));
    }

    /**
     * Unlike agreeApp, success here only sets the result and sends no command to the applicant.
     * The dialog's positive callback is what closes the screen.
     */
    private void declineApp(String apply_id,String uid,String reason) {
        String user_id = SPUtil.getString(this, "USER_ID", "");
        if (TextUtils.isEmpty(user_id)) return;
        addSubscribe(HttpHelper.createApi().declineApp(apply_id, user_id, uid,reason)
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {

                    @Override
                    public void _onNext(ExpandEntity baseEntity) {
                        if (baseEntity == null)
                            return;
                        if (baseEntity.res_code == 200) {
                            setResult(1);
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        // Only the decline path shows server or network errors to the user.
                        showToastShort(message);
                    }
                }));
    }

    /**
     * Fills up to three thumbnails in order, and any photos beyond the third are not shown. For
     * example, five photos fill p1 to p3 from indexes 0 to 2, two photos leave p3 empty, and a
     * null or empty array hides the whole photo row.
     */
    private void showPhoto(){
        if (userinfoBean.photo!=null&&userinfoBean.photo.length!=0){
            if (userinfoBean.photo.length==1){
                GlideUtils.withRound(this,userinfoBean.photo[0],p1);
            }else if (userinfoBean.photo.length==2){
                GlideUtils.withRound(this,userinfoBean.photo[0],p1);
                GlideUtils.withRound(this,userinfoBean.photo[1],p2);
            }else if (userinfoBean.photo.length>=3){
                GlideUtils.withRound(this,userinfoBean.photo[0],p1);
                GlideUtils.withRound(this,userinfoBean.photo[1],p2);
                GlideUtils.withRound(this,userinfoBean.photo[2],p3);
            }
        }else {
            lay_photo.setVisibility(View.GONE);
        }
    }
    /**
     * Pressing submit hands the typed reason to the input callback, which starts declineApp, and
     * also runs onPositive, which finishes this activity. Cancel only dismisses the dialog.
     */
    private void showDecline(){
        new MaterialDialog.Builder(this)
                .title("理由")
                .titleGravity(GravityEnum.CENTER)
                .inputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE)
                .input("请填写拒绝理由", null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        declineApp(userinfoBean._id,userinfoBean.uid,input.toString());
                    }
                }).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        })
                .positiveText("提交")
                .negativeText("取消")
                .show();
    }

    /**
     * Opens the chosen photo full screen. If the index is past the end of the array, or the array
     * is null, the exception is swallowed and nothing opens.
     */
    private void showBitMap(int i)
    {
        try {
            Intent intent = new Intent(CompanyApplyDetailActivity.this, ShowBigImage.class);
            intent.putExtra("remotepath", userinfoBean.photo[i]);
            intent.putExtra("from","show");
            startActivity(intent);
        }catch (Exception e){
        }
    }
}
