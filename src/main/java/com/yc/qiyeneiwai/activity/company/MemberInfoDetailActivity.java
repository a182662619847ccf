/*
 * Member details screen: loadViewLayout sets the layout and reads the Member passed as the
 * serializable "memberBean" extra, and findViewById binds the avatar, nickname, sex icon, name,
 * verification, phone, company, location and the send-message and add-contact views. The phone,
 * company and location rows each have a text view and a row container, both bound.
 */
package com.yc.qiyeneiwai.activity.company;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.bean.db.Member;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;

public class MemberInfoDetailActivity extends EbaseActivity {
    private LinearLayout lea_finish;
    private LinearLayout lea_more;
    private CircularImage img_head;
    private TextView tv_nickname;
    private ImageView img_sex;
    private TextView tv_name;
    private TextView tv_yanzheng;
    private TextView tv_phone;
    private LinearLayout lea_phone;
    private TextView tv_company;
    private LinearLayout lea_company;
    private TextView tv_location;
    private LinearLayout lea_location;
    private TextView tv_send_msg;
    private TextView tv_add_adlist;
    private Member memberBean;

    @Override
    protected void loadViewLayout() {
        // Sets the layout with setContentView, where the join screens use setContentLayout.
        setContentView(R.layout.activity_member_info_detail);
        // Null when the extra is absent; a Serializable of another type fails the cast with
        // ClassCastException.
        memberBean = (Member) getIntent().getSerializableExtra("memberBean");
    }

    @Override
    protected void findViewById() {
        lea_finish = findViewById(R.id.lea_finish);
        lea_more = findViewById(R.id.lea_more);
        img_head = findViewById(R.id.img_head);
        tv_nickname = findViewById(R.id.tv_nickname);
        img_sex = findViewById(R.id.img_sex);
        tv_name = findViewById(R.id.tv_name);
        tv_yanzheng = findViewById(R.id.tv_yanzheng);
        tv_phone = findViewById(R.id.tv_phone);
        lea_phone = findViewById(R.id.lea_phone);
        tv_company = findViewById(R.id.tv_company);
        lea_company = findViewById(R.id.lea_company);
        tv_location = findViewById(R.id.tv_location);
        lea_location = findViewById(R.id.lea_location);
        tv_send_msg = findViewById(R.id.tv_send_msg);
        tv_add_adlist = findViewById(R.id.tv_add_adlist);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(View v) {
    }
}
