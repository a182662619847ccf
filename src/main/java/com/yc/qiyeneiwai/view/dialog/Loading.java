/*
 * Shows a centered loading dialog with an image from the loading drawable above a message line,
 * over a transparent window background. The message passed to the constructor or to setMsg is kept
 * in a field and copied into the text view once onCreate has inflated the layout.
 */
package com.yc.qiyeneiwai.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

public class Loading extends Dialog {
    /**
     * Holds the latest message so that it can be applied when the views are created.
     */
    private String content;
    private TextView mTxt;
    private ImageView imageView;

    public Loading(Context context, String content) {
        super(context);
        this.content = content;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loading);
        mTxt = (TextView) findViewById(R.id.txt);
        mTxt.setText(content);
        imageView = (ImageView) findViewById(R.id.iv_loading);
        GlideUtils.withNormal(getContext(),R.drawable.loading,imageView);
        // Only taps outside the dialog are ignored; the back key can still cancel it.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        //设置loading加载框背景透明
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    public void setMsg(String msg) {
        content = msg;
        // mTxt stays null until onCreate runs on the first show, so earlier calls only update
        // content.
        if (mTxt != null) mTxt.setText(msg);
    }
}
