/*
 * Shows a notice dialog with the given text; its confirm button closes the dialog and finishes the
 * calling activity.
 */
package com.yc.qiyeneiwai.helper;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.util.DisplayUtil;

public final class GroupChangeHelper {

    private GroupChangeHelper() {
    }

    /**
     * Show group change.
     *
     * @param context the context
     * @param text    the text
     */
    public static void showGroupChange(final Activity context, String text) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.exit_or_remove_group, null);
        if (itemView == null) return;
        final Dialog mDialog = new Dialog(context);
        mDialog.setContentView(itemView);
        // Outside touches don't close it, but Back still can because the dialog stays cancelable
        // by default, and that path leaves the activity open.
        mDialog.setCanceledOnTouchOutside(false);
        TextView tv_text = (TextView) itemView.findViewById(R.id.tv_text);
        TextView tv_commit = (TextView) itemView.findViewById(R.id.tv_commit);
        tv_text.setText(text);
        Window dialogWindow = mDialog.getWindow();
        if (dialogWindow == null) return;
        dialogWindow.setGravity(Gravity.CENTER); //对话框显示的位置
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参值
        // For example, a 1080 px screen gives a 777 px wide dialog after the int cast; the height
        // follows the content.
        p.width = (int) (DisplayUtil.getScreenWidth(context) * 0.72f);    //宽度为屏幕72%
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;  //高度自适应
        dialogWindow.setAttributes(p); //设置生效
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses ExitDialogHelper's dismiss, then finishes the activity, so the screen
                // behind the notice closes as well.
                ExitDialogHelper.closeDialog(mDialog);
                context.finish();
            }
        });
    }
}
