/*
 * Shows a confirmation dialog before a group is dissolved or left, and calls back into the group
 * details screen on confirm. The given word starts the prompt text and also selects the action: 解散
 * calls dissolveGroup, 退出 calls exitGroup, and any other value only closes the dialog. closeDialog
 * is the shared dismiss that GroupChangeHelper also uses.
 */
package com.yc.qiyeneiwai.helper;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.group.GroupDetailsActivity;
import com.yc.qiyeneiwai.util.DisplayUtil;

public final class ExitDialogHelper {
    /**
     * Shows a exit group dialog helper.
     *
     * @param strFllag     the str fllag
     */
    public static void showExitDialogHelper(final GroupDetailsActivity context, final String strFllag) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.logout_actionsheet, null);
        if (itemView == null) return;
        // A new dialog is made on each call, and both listeners capture it.
        final Dialog mDialog = new Dialog(context);
        mDialog.setContentView(itemView);
        mDialog.setCanceledOnTouchOutside(true);
        TextView tv_text = (TextView) itemView.findViewById(R.id.tv_text);
        TextView tv_cancel = (TextView) itemView.findViewById(R.id.tv_cancel);
        TextView tv_commit = (TextView) itemView.findViewById(R.id.tv_commit);
        tv_text.setText(strFllag + "后不会通知群里其他成员， 且不会在接收此群聊消息");
        // The dialog is shown before its window is sized below, so the width and height arrive
        // through setAttributes on the live window.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the group call is made.
                closeDialog(mDialog);
                // 解散或者退出群组
                if ("解散".equals(strFllag)) {
                    context.dissolveGroup();
                } else if ("退出".equals(strFllag)) {
                    context.exitGroup();
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog(mDialog);
            }
        });
        Window dialogWindow = mDialog.getWindow();
        if (dialogWindow == null) return;
        dialogWindow.setGravity(Gravity.CENTER); //对话框显示的位置
        dialogWindow.setBackgroundDrawableResource(android.R.color.white);
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参值
        // 72% of the screen width; for example, 1080 px gives 777 px after the int cast.
        p.width = (int) (DisplayUtil.getScreenWidth(context) * 0.72f);    //宽度为屏幕72%
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;  //高度自适应
        dialogWindow.setAttributes(p); //设置生效
    }

    /**
     * Does nothing for a null or already hidden dialog, so it can be called more than once.
     */
    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
