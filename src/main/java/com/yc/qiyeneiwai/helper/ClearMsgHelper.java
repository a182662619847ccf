/*
 * Clears a chat's local history after confirmation, and provides the confirmation dialog that
 * other helpers reuse. showClearMsgDialog passes its clearing work to showConfirm as a Runnable,
 * which runs only when 确定 is tapped. The clear then sends a local broadcast so that a screen
 * showing that chat can drop its rows. The dialog's window is centred, given a white background
 * and sized only after show() is called.
 */
package com.yc.qiyeneiwai.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.DisplayUtil;

/**
 * 清空聊天记录
 */
public final class ClearMsgHelper {

    private ClearMsgHelper() {
    }

    /**
     * Asks first; on 确定 every local message of the conversation (a user or group id) is deleted
     * and an open chat with that id is told through the "com.qynw.refresh" broadcast, which makes
     * it clear its list.
     */
    public static void showClearMsgDialog(final Activity context, final String chatId) {
        showConfirm(context, "确定清空聊天记录吗？", new Runnable() {
            @Override
            public void run() {
                // When no conversation is found (null), nothing is deleted, yet the broadcast and
                // toast below still go out.
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(chatId);
                if (conversation != null) {
                    conversation.clearAllMessages();
                }
                // The action string and the "chatId" extra must match what the listening chat
                // screen registers for and reads; LocalBroadcastManager delivers it only inside
                // this app's process.
                Intent intent = new Intent("com.qynw.refresh");
                intent.putExtra("chatId", chatId);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                AppUtil.showToast(context, "聊天记录已清空");
            }
        });
    }

    /**
     * The helpers' confirmation dialog: text above 取消 / 确定 (layout logout_actionsheet, as in
     * ExitDialogHelper). onCommit runs after the dialog is closed by 确定.
     */
    static void showConfirm(Context context, String text, final Runnable onCommit) {
        // Inflated with a null parent because setContentView below attaches the view to the
        // dialog.
        View itemView = LayoutInflater.from(context).inflate(R.layout.logout_actionsheet, null);
        final Dialog mDialog = new Dialog(context);
        mDialog.setContentView(itemView);
        // Tapping outside dismisses the dialog like 取消, so onCommit does not run.
        mDialog.setCanceledOnTouchOutside(true);
        TextView tv_text = (TextView) itemView.findViewById(R.id.tv_text);
        TextView tv_cancel = (TextView) itemView.findViewById(R.id.tv_cancel);
        TextView tv_commit = (TextView) itemView.findViewById(R.id.tv_commit);
        tv_text.setText(text);
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before onCommit runs, so it is already gone even if the
                // callback throws or opens more UI.
                ExitDialogHelper.closeDialog(mDialog);
                onCommit.run();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitDialogHelper.closeDialog(mDialog);
            }
        });
        mDialog.show();
        Window dialogWindow = mDialog.getWindow();
        // With no window, the dialog stays shown at its default size and background.
        if (dialogWindow == null) return;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawableResource(android.R.color.white);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // For example, a 1080 px wide screen gives (int) 777.6 = 777 px; the height follows the
        // content.
        p.width = (int) (DisplayUtil.getScreenWidth(context) * 0.72f);    //宽度为屏幕72%
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(p);
    }
}
