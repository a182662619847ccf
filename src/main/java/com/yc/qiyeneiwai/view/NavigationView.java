package com.yc.qiyeneiwai.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页底部导航栏。
 * setLayout builds one tab per name: an icon over a label, plus a red badge at the icon's top
 * right. At most maxSize + 1 tabs are shown; when there are more names, the tab at index maxSize
 * is labelled "更多" and stands for all the rest. The badge of the "消息" tab is tv_unread and the
 * badge of a "通讯录" tab is tv_contacts; tv_unread stays null when no tab has its name, and without
 * a "通讯录" tab tv_contacts is a badge kept outside the bar. A tap only reports the index to the
 * listener: the selection changes when the owner calls setColorLing.
 */
public class NavigationView extends LinearLayout {

    private static final String NORMAL_COLOR = "#999999";

    /**
     * 消息未读角标
     */
    public TextView tv_unread;
    /**
     * 通讯录角标（新的好友申请数）
     */
    public TextView tv_contacts;

    private int maxSize;
    private int selectColor = Color.parseColor("#4C76DA");
    private int selected = -1;
    private int[] images_pre;
    private int[] images;
    private final List<ImageView> icons = new ArrayList<>();
    private final List<TextView> labels = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Text colour of the selected tab, e.g. "#4C76DA". Unselected labels are grey.
     */
    public void setSelectColor(String color) {
        selectColor = Color.parseColor(color);
        if (selected >= 0) {
            setColorLing(selected);
        }
    }

    /**
     * @param names      tab labels
     * @param images_pre icons of a selected tab, by index
     * @param images     icons of an unselected tab, by index
     * @param width      width of the whole bar in px, shared evenly by the tabs
     * @param height     height of a tab in px; 0 (the bar not measured yet) fills the bar
     */
    public void setLayout(String[] names, int[] images_pre, int[] images, int width, int height, Activity context) {
        this.images_pre = images_pre;
        this.images = images;
        removeAllViews();
        icons.clear();
        labels.clear();
        tv_unread = null;
        tv_contacts = createBadge(context);
        selected = -1;

        boolean hasMore = names.length > maxSize + 1;
        int count = hasMore ? maxSize + 1 : names.length;
        int itemWidth = width / count;
        int iconSize = dp(context, 24);
        for (int i = 0; i < count; i++) {
            String name = hasMore && i == maxSize ? "更多" : names[i];

            FrameLayout item = new FrameLayout(context);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(VERTICAL);
            content.setGravity(Gravity.CENTER);

            ImageView icon = new ImageView(context);
            icon.setImageResource(images[i]);
            content.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

            TextView label = new TextView(context);
            label.setText(name);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            label.setTextColor(Color.parseColor(NORMAL_COLOR));
            label.setGravity(Gravity.CENTER);
            content.addView(label, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            item.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            TextView badge = createBadge(context);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            badgeParams.leftMargin = iconSize;
            badgeParams.topMargin = dp(context, 2);
            item.addView(badge, badgeParams);
            if ("消息".equals(name)) {
                tv_unread = badge;
            } else if ("通讯录".equals(name)) {
                tv_contacts = badge;
            }

            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            addView(item, new LinearLayout.LayoutParams(itemWidth, height > 0 ? height : LayoutParams.MATCH_PARENT));
            icons.add(icon);
            labels.add(label);
        }
    }

    /**
     * Shows tab index as selected (its selected icon and the select colour) and every other tab
     * as unselected. An index without a tab leaves all tabs unselected.
     */
    public void setColorLing(int index) {
        selected = index;
        for (int i = 0; i < icons.size(); i++) {
            boolean isSelect = i == index;
            icons.get(i).setImageResource(isSelect ? images_pre[i] : images[i]);
            labels.get(i).setTextColor(isSelect ? selectColor : Color.parseColor(NORMAL_COLOR));
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private TextView createBadge(Context context) {
        TextView badge = new TextView(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#F43530"));
        background.setCornerRadius(dp(context, 8));
        badge.setBackground(background);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        badge.setMinWidth(dp(context, 16));
        badge.setPadding(dp(context, 4), 0, dp(context, 4), 0);
        badge.setVisibility(GONE);
        return badge;
    }

    private static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 底部标签点击
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
