/*
 * Shows one request to join a company, read from the Serializable "userinfo" extra, and lets the
 * viewer approve it. initView fills in the name, company, an optional reason, the photo and a
 * status label; status "1" shows as agreed in grey, and any other value shows as pending in blue.
 * Tapping the label calls agreeApp only when the status is "0". A 200 response switches the label
 * and the bean's status to "1", so a second tap does nothing. Tapping the user row opens
 * ContactDetailActivity for the applicant's uid.
 */
package com.yc.qiyeneiwai.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.view.SelectableRoundedImageView;

/*企业申请详情*/
public class CompanyAppDetailActivity extends ExpandBaseAcivity implements View.OnClickListener {
    private SelectableRoundedImageView img_head;
    private TextView tv_name,tv_company_name,tv_reason,tv_confrim;
    private LinearLayout lea_reason,lea_user;
    /**
     * Read once in initView; the click handlers and the approval call all use this same instance.
     */
    private CompanyAppActivity.AppListBean.UserinfoBean userinfoBean;
    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_company_app_detail);
        setTile("申请详情");
        userinfoBean = (CompanyAppActivity.AppListBean.UserinfoBean)getIntent().getSerializableExtra("userinfo");
        tv_name = findViewById(R.id.tv_name);
        tv_company_name = findViewById(R.id.tv_company_name);
        tv_reason = findViewById(R.id.tv_reason);
        tv_confrim = findViewById(R.id.tv_confrim);
        lea_reason = findViewById(R.id.lea_reason);
        lea_user = findViewById(R.id.lea_user);
        img_head = findViewById(R.id.img_head);

        tv_name.setText(userinfoBean.username);
        tv_company_name.setText(userinfoBean.cname);

        // The reason row is hidden when the reason is null or empty, and its text is set only when
        // the row is shown.
        lea_reason.setVisibility(TextUtils.isEmpty(userinfoBean.reason) ? View.GONE :View.VISIBLE);
        if (lea_reason.getVisibility() == View.VISIBLE){
            tv_reason.setText(userinfoBean.reason);
        }

        Glide.with(this).load(userinfoBean.user_photo).error(R.drawable.defaut_pic).into(img_head);
        // Status "1" shows grey "agreed"; "0" and any other value show blue "pending".
        tv_confrim.setTextColor(Color.parseColor("1".equals(userinfoBean.status) ?"#999999" :"#448CF8"));
        tv_confrim.setText("1".equals(userinfoBean.status) ? "已同意" :"待同意");

        tv_confrim.setOnClickListener(this);
        lea_user.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confrim:
                // Only status "0" sends the approval, so already-agreed or other states ignore the
                // tap.
                if ("0".equals(userinfoBean.status)){
                    agreeApp();
                }
                break;
            case R.id.lea_user:
                Intent intent = new Intent(this, ContactDetailActivity.class);
                intent.putExtra("friend_id", userinfoBean.uid);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    /*
    * 同意加入企业接口*/
    private void agreeApp(){
        // Approval needs the stored USER_ID; when it is missing or empty, no request is sent.
        String userId = SPUtil.getString(this,"USER_ID","");

        if (TextUtils.isEmpty(userId)){
            return;
        }
        // Sends the request id, the current user id and the applicant's uid; the subscription is
        // tracked through addSubscribe and results are delivered on the main thread.
        addSubscribe(HttpHelper.createApi().agreeApp(userinfoBean._id,userId,userinfoBean.uid)
                .map(new BaseFunc<>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity expandEntity) {
                        if (expandEntity ==null){
                            return;
                        }
                        // Only res_code 200 updates the label; other codes leave it showing
                        // "pending".
                        if (expandEntity.res_code == 200){
                            tv_confrim.setText("已同意");
                            tv_confrim.setTextColor(Color.parseColor("#999999"));
                            // Updating the bean's status keeps later taps from sending the request
                            // again.
                            userinfoBean.status = "1";
                        }

                    }

                    // Errors are ignored, so the label stays "pending" and the user can tap again.
                    @Override
                    public void _onError(String errorMsg) {

                    }
                }));
    }
}
