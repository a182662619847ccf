// Stand-in for me.kareluo.ui.PopupMenuView of the PopMenu library (not served by Maven Central): inflates
// a menu resource into the given Menu and shows its visible items as a row of texts in a PopupWindow
// above the anchor. A click calls the listener; the popup closes when the listener returns true.
package me.kareluo.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuView {

    private final PopupWindow mPopupWindow;
    private final OptionMenuView mOptionMenuView;
    private OptionMenuView.OnOptionMenuClickListener mOnMenuClickListener;

    public PopupMenuView(Context context, int menuRes, Menu menu) {
        new MenuInflater(context).inflate(menuRes, menu);
        List<OptionMenu> optionMenus = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                optionMenus.add(new OptionMenu(item));
            }
        }
        mOptionMenuView = new OptionMenuView(context, optionMenus);
        mOptionMenuView.setOnOptionMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, OptionMenu optionMenu) {
                if (mOnMenuClickListener != null
                        && mOnMenuClickListener.onOptionMenuClick(position, optionMenu)) {
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        mPopupWindow = new PopupWindow(mOptionMenuView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
    }

    public void setOnMenuClickListener(OptionMenuView.OnOptionMenuClickListener listener) {
        mOnMenuClickListener = listener;
    }

    public void show(View anchor) {
        mOptionMenuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int xOff = (anchor.getWidth() - mOptionMenuView.getMeasuredWidth()) / 2;
        int yOff = -(anchor.getHeight() + mOptionMenuView.getMeasuredHeight());
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
    }
}
