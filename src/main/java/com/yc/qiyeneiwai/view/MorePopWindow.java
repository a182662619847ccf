package com.yc.qiyeneiwai.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.BuildChatRoomActiity;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.SearchActivity;
import com.yc.qiyeneiwai.fragment.ADlistFragment;

import java.util.List;

/**
 * 通讯录页右上角"+"弹出菜单：发起群聊、添加好友、扫一扫。
 * The friend list of the calling page (null from pages that hold none) is not needed here: the
 * group screen loads the friends it offers by itself.
 */
public class MorePopWindow extends PopupWindow implements View.OnClickListener {

    private final MainActivity context;

    public MorePopWindow(MainActivity context, List<ADlistFragment.Friend.ResultBean> friends) {
        this.context = context;
        View content = LayoutInflater.from(context).inflate(R.layout.pop_more_window, null);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is needed for an outside touch or Back to dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        content.findViewById(R.id.lea_pop_creat_group).setOnClickListener(this);
        content.findViewById(R.id.lea_pop_add_friend).setOnClickListener(this);
        content.findViewById(R.id.lea_pop_scan).setOnClickListener(this);
    }

    /**
     * Opens below the anchor, right edges aligned; a second call while showing closes it.
     */
    public void showPopupWindow(LinearLayout parent) {
        if (isShowing()) {
            dismiss();
            return;
        }
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int offsetX = parent.getWidth() - getContentView().getMeasuredWidth();
        showAsDropDown(parent, offsetX, 0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.lea_pop_creat_group:
                context.startActivity(new Intent(context, BuildChatRoomActiity.class));
                break;
            case R.id.lea_pop_add_friend:
                SearchActivity.startSearchActivity(context);
                break;
            case R.id.lea_pop_scan:
                context.scan();
                break;
        }
    }
}
