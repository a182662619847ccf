// Stand-in for me.kareluo.ui.OptionMenuView of the PopMenu library (not served by Maven Central): a
// horizontal row with one TextView per OptionMenu; a click on one is passed to the listener with its
// position and menu.
package me.kareluo.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class OptionMenuView extends LinearLayout {

    private OnOptionMenuClickListener mOnOptionMenuClickListener;

    public OptionMenuView(Context context, List<OptionMenu> optionMenus) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xEE333333);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < optionMenus.size(); i++) {
            final int position = i;
            final OptionMenu optionMenu = optionMenus.get(i);
            TextView textView = new TextView(context);
            textView.setText(optionMenu.getTitle());
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(padding, padding, padding, padding);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnOptionMenuClickListener != null) {
                        mOnOptionMenuClickListener.onOptionMenuClick(position, optionMenu);
                    }
                }
            });
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnOptionMenuClickListener(OnOptionMenuClickListener listener) {
        mOnOptionMenuClickListener = listener;
    }

    public interface OnOptionMenuClickListener {
        boolean onOptionMenuClick(int position, OptionMenu menu);
    }
}
