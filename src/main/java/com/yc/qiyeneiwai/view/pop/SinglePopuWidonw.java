package com.yc.qiyeneiwai.view.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.SelectContactActivity;
import com.yc.qiyeneiwai.util.ScreenUtils;
import com.yc.qiyeneiwai.util.UserUtils;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirmation popup for sending to one chosen contact or group: the target's photo and name, the
 * card being sent (the user's name and photo from userJson) and a message box. The listener is
 * told whether Send or Cancel was tapped. Twin of DoublePopuWidonw, which takes several targets.
 */
public class SinglePopuWidonw extends PopupWindow implements View.OnClickListener {

    private OnItemClickListener onItemClickListener;

    Context context;

    /**
     * Only stores the context. The views are built in setData, which has to run before the popup
     * is shown.
     */
    public SinglePopuWidonw(Context mContext) {
        context = mContext;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    TextView txt_user_name;
    TextView send_name;
    TextView cancel;
    TextView send;
    public EditText edit_msg;
    ImageView img_user_photo;
    ImageView img_send_photo;
    String userJson;
    SelectContactActivity.SelectBean selectBean;

    /**
     * Runs on every setData call and inflates a fresh layout each time.
     */
    private void initData(Context mContext) {
        View inflate = View.inflate(mContext, R.layout.singlepopu, null);
        setContentView(inflate);
        // The width is the screen width minus 60 pixels, as in DoublePopuWidonw.
        setWidth(ScreenUtils.getScreenWidth(mContext) - 60);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        txt_user_name = (TextView) inflate.findViewById(R.id.txt_user_name);
        send_name = (TextView) inflate.findViewById(R.id.send_name);
        cancel = (TextView) inflate.findViewById(R.id.cancel);
        send = (TextView) inflate.findViewById(R.id.send);
        edit_msg = (EditText) inflate.findViewById(R.id.edit_msg);
        img_user_photo = (ImageView) inflate.findViewById(R.id.img_user_photo);
        img_send_photo = (ImageView) inflate.findViewById(R.id.img_send_photo);

        cancel.setOnClickListener(this);
        send.setOnClickListener(this);

        // Groups load their photo directly. Single users are looked up by id through UserUtils,
        // which also fills in the name when it finds one.
        send_name.setText(selectBean.name);
        if (selectBean.isGroup) {
            GlideUtils.withCricleUser(context, selectBean.photo, img_send_photo);
        } else {
            UserUtils.setUserAvatar(context, selectBean.id, img_send_photo, null);
        }

        // userJson is read as an object with "nickname" and "photo". A parse error or a missing
        // key is only logged, and any field set before the failure stays set.
        try {
            JSONObject object = new JSONObject(userJson);
            txt_user_name.setText(object.getString("nickname"));
            GlideUtils.withCricleUser(context, object.getString("photo"), img_user_photo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both buttons dismiss the popup first. Cancel reports 1 with a null message. Send
            // reports 0 with the typed text, which may be empty.
            case R.id.cancel:
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClcik(1, null);
                }
                break;
            case R.id.send:
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClcik(0, edit_msg.getText().toString());
                }
                break;
        }
    }

    /**
     * selectBean must not be null.
     */
    public void setData(String userJson, SelectContactActivity.SelectBean selectBean) {
        this.userJson = userJson;
        this.selectBean = selectBean;
        initData(context);
    }

    /**
     * position 0 means Send with the message text. position 1 means Cancel with null.
     */
    public interface OnItemClickListener {
        void onItemClcik(int position, String message);
    }
}
