/*
 * Shows the text of one chat message full screen, with emoji codes rendered by SmileUtils, and
 * offers to forward it. The message arrives as the parcelable "message" extra. Tapping the text
 * closes the screen, and the bottom bar opens TransMitActivity with the same message.
 */
package com.yc.qiyeneiwai.activity;

import android.content.Intent;
import android.text.Spannable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.chat.TransMitActivity;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.util.SmileUtils;

public class ShowBigTxtActivity extends ExpandBaseAcivity {

    private TextView tv_content;
    private LinearLayout lea_bottom;
    private EMMessage message;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_show_big_txt);
        hideTitle();
        tv_content = (TextView) this.findViewById(R.id.tv_content);
        lea_bottom = (LinearLayout) this.findViewById(R.id.lea_bottom);
        message = getIntent().getParcelableExtra("message");
        if (message != null) {
            // The body is cast to a text body, so the extra must hold a text message.
            EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
            Spannable span = SmileUtils.getSmiledText(ShowBigTxtActivity.this, txtBody.getMessage());
            tv_content.setText(span, TextView.BufferType.SPANNABLE);
        }
        lea_bottom.setOnClickListener(this);
        tv_content.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_content:
                finish();
                break;
            case R.id.lea_bottom://转发
                Intent intent = new Intent(ShowBigTxtActivity.this, TransMitActivity.class);
                // Without a message nothing is started and the screen stays open.
                if (message == null) {
                    return;
                }
                intent.putExtra("msg", message);
                // The forward screen gets the message under "msg" together with the kind "normal".
                intent.putExtra("kind", "normal");
                startActivity(intent);
                break;
        }
    }
}
