/*
 * A popup for sending a message to selected contacts: it shows the current user's nickname and
 * photo, a grid of up to fifteen recipient avatars and a message field. The constructor only
 * stores the context. setData supplies the user JSON and the recipients, caps the list and then
 * builds the whole view, so it must run before the popup is shown. Cancel and send both dismiss
 * first, then report to the listener with 1 and null, or 0 and the typed text.
 */
package com.yc.qiyeneiwai.view.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.SelectContactActivity;
import com.yc.qiyeneiwai.util.ScreenUtils;
import com.yc.qiyeneiwai.util.UserUtils;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoublePopuWidonw extends PopupWindow implements View.OnClickListener {


    private OnItemClickListener onItemClickListener;


    Context context;

    public DoublePopuWidonw(Context mContext) {
        context = mContext;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    TextView txt_user_name;
    TextView cancel;
    TextView send;
    public EditText edit_msg;
    ImageView img_user_photo;
    ImageView img_send_photo;
    RecyclerView mRecycler;
    String userJson;
    List<SelectContactActivity.SelectBean> selectBean;
    TextView send_name;

    private void initData(Context mContext) {
        View inflate = View.inflate(mContext, R.layout.doublepopu, null);
        setContentView(inflate);
        // The width is the screen width minus 60 pixels, a fixed pixel margin that is not scaled
        // by density.
        setWidth(ScreenUtils.getScreenWidth(mContext) - 60);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        // Touches outside the popup are consumed and dismiss it; all others pass through.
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
        cancel = (TextView) inflate.findViewById(R.id.cancel);
        send = (TextView) inflate.findViewById(R.id.send);
        edit_msg = (EditText) inflate.findViewById(R.id.edit_msg);
        img_user_photo = (ImageView) inflate.findViewById(R.id.img_user_photo);
        img_send_photo = (ImageView) inflate.findViewById(R.id.img_send_photo);
        mRecycler = (RecyclerView) inflate.findViewById(R.id.mRecycler);
        // The grid has five columns, so the fifteen-recipient cap in setData fills at most three
        // rows.
        gridLayoutManager = new GridLayoutManager(context, 5);
        myadapter = new Myadapter(context);
        mRecycler.setLayoutManager(gridLayoutManager);
        mRecycler.setAdapter(myadapter);
        myadapter.setNewData(selectBean);

        cancel.setOnClickListener(this);
        send.setOnClickListener(this);

        // The user JSON must hold "nickname" and "photo"; if one is missing or the text is not
        // valid JSON, the exception is only printed and the header fields not yet set keep their
        // layout defaults.
        try {
            JSONObject object = new JSONObject(userJson);
            txt_user_name.setText(object.getString("nickname"));
            GlideUtils.withCricleUser(context, object.getString("photo"), img_user_photo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created anew on each initData call.
     */
    private GridLayoutManager gridLayoutManager;
    private Myadapter myadapter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
     * Lists longer than 15 are copied up to index 14, so 20 contacts give a new list of the first
     * 15; lists of 15 or fewer are kept as the same reference and are not copied.
     */
    public void setData(String userJson, List<SelectContactActivity.SelectBean> selectBean) {
        this.userJson = userJson;
        if (selectBean.size() > 15) {
            this.selectBean = new ArrayList<>();
            for (int i = 0; i < selectBean.size(); i++) {
                this.selectBean.add(selectBean.get(i));
                if (i == 14) {
                    break;
                }
            }
        } else {
            this.selectBean = selectBean;
        }
        // Every call inflates and sets a fresh content view, replacing the previous views and
        // adapter.
        initData(context);
    }

    public class Myadapter extends BaseQuickAdapter<SelectContactActivity.SelectBean, Myadapter.MyViewHolder> {

        private Context context;

        public Myadapter(Context context) {
            super(R.layout.item_photo);
            this.context = context;
        }

        @Override
        protected void convert(MyViewHolder helper, SelectContactActivity.SelectBean item) {
            // Group entries load their photo URL as a circle through GlideUtils; individual
            // contacts are resolved by id through UserUtils.
            if (item.isGroup) {
                GlideUtils.withCricleUser(context, item.photo, helper.img);
            } else {
                UserUtils.setUserAvatar(context, item.id, helper.img, null);
            }

        }

        public class MyViewHolder extends BaseViewHolder {
            ImageView img;

            MyViewHolder(View inflate) {
                super(inflate);
                img = (ImageView) inflate.findViewById(R.id.img);
            }
        }
    }

    /**
     * position is 0 for send, passed with the message text, and 1 for cancel, passed with null.
     */
    public interface OnItemClickListener {
        void onItemClcik(int position, String message);
    }
}
