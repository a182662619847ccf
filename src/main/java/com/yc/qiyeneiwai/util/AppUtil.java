package com.yc.qiyeneiwai.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.bean.db.Role;
import com.yc.qiyeneiwai.config.Constant;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public final class AppUtil {

    /**
     * The role names that may manage the company, as OrginActivity and ADlistFragment compare them.
     */
    private static final List<String> ADMIN_ROLES = Arrays.asList("主管理员", "子管理员", "负责人", "主管");

    /**
     * Edge of the app-icon picture used as a share thumbnail (WeChat limits thumbnails to 32 KB).
     */
    private static final int SHARE_THUMB_SIZE = 120;

    /**
     * Window brightness while a popup is showing (lightof).
     */
    private static final float DIM_ALPHA = 0.5f;

    private AppUtil() {
    }

    /**
     * Shows a short toast. JS bridges call this off the main thread, so it is posted there when
     * needed.
     */
    public static void showToast(final Context context, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * A message dialog with one "确定" button that only closes it.
     */
    public static void showconfirm(Activity activity, String msg) {
        new MaterialDialog.Builder(activity)
                .content(msg)
                .positiveText("确定")
                .show();
    }

    public static int getVersionCode(Activity activity) {
        PackageInfo info = getPackageInfo(activity);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Activity activity) {
        PackageInfo info = getPackageInfo(activity);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The name of this app's running process, which for the main process is its package name
     * (the FileProvider authority is built from it).
     */
    public static String getAppProcessName(Activity activity) {
        int pid = android.os.Process.myPid();
        android.app.ActivityManager am = (android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (android.app.ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return activity.getPackageName();
    }

    /**
     * True when the app with packageName is installed.
     */
    public static boolean isInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isExitsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True for Chinese characters and Chinese/full-width punctuation.
     */
    public static boolean isChinese(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /**
     * A phone number from the address book as 11 digits: spaces, "-" and brackets go, and a
     * leading "+86", "0086" or "86" is dropped when a mobile number follows, e.g.
     * "+86 138-1234-5678" gives "13812345678".
     */
    public static String trimTelNum(String phone) {
        if (phone == null) {
            return "";
        }
        String num = phone.replaceAll("[\\s\\-()]", "");
        String[] prefixes = {"+86", "0086", "86"};
        for (String prefix : prefixes) {
            if (num.startsWith(prefix) && num.length() == prefix.length() + 11
                    && num.charAt(prefix.length()) == '1') {
                return num.substring(prefix.length());
            }
        }
        return num;
    }

    /**
     * True when one of the roles is an administrator role (主管理员/子管理员/负责人/主管) in the
     * current company (SP COMPANY_ID); a role without a company id counts for any company.
     */
    public static boolean isAdmin(List<Role> roles, Context context) {
        if (roles == null) {
            return false;
        }
        String companyId = SPUtil.getString(context, "COMPANY_ID", "");
        for (Role role : roles) {
            if (role == null || !ADMIN_ROLES.contains(role.getName())) {
                continue;
            }
            if (StringUtils.isEmpty(role.getGroup_id()) || role.getGroup_id().equals(companyId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns off RecyclerView's add/change/move/remove animations, so refreshed rows do not flash.
     */
    public static void closeDefaultAnimator(RecyclerView recyclerView) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator == null) {
            return;
        }
        animator.setAddDuration(0);
        animator.setChangeDuration(0);
        animator.setMoveDuration(0);
        animator.setRemoveDuration(0);
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Dims the window behind a popup.
     */
    public static void lightof(Window window) {
        setWindowAlpha(window, DIM_ALPHA);
    }

    /**
     * Restores full brightness after lightof.
     */
    public static void lighton(Window window) {
        setWindowAlpha(window, 1f);
    }

    private static void setWindowAlpha(Window window, float alpha) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    /**
     * The app icon as a small square bitmap, used as the thumbnail of shared links.
     */
    public static Bitmap getBitmap(Activity activity) {
        Drawable icon = activity.getApplicationInfo().loadIcon(activity.getPackageManager());
        Bitmap bitmap = Bitmap.createBitmap(SHARE_THUMB_SIZE, SHARE_THUMB_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, SHARE_THUMB_SIZE, SHARE_THUMB_SIZE);
        icon.draw(canvas);
        return bitmap;
    }

    /**
     * The picture as a local file when imgPath already names a file on this device (a picked or
     * downloaded picture), so Glide reads it from disk; null for web addresses and missing files.
     */
    public static File getCacheFile(String imgPath) {
        if (StringUtils.isEmpty(imgPath) || imgPath.startsWith("http://") || imgPath.startsWith("https://")) {
            return null;
        }
        File file = new File(imgPath);
        return file.isFile() ? file : null;
    }

    /**
     * Loads url into imageView, showing placeholder while loading and when it fails.
     */
    public static void glideLoad(Context context, String url, ImageView imageView, int placeholder) {
        Glide.with(context)
                .load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .dontAnimate()
                .into(imageView);
    }

    public static void saveImageToGallery(Activity activity, Bitmap bitmap) {
        ImageUtils.saveImageToGallery(activity, bitmap);
    }

    /**
     * Sends a command message: action to user "to", with value in the attribute named like the
     * action (AddressListFragment reads INVITE_COMPANY's company id that way).
     */
    public static void sendCmdMsg(String to, String action, String value) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(EMMessage.ChatType.Chat);
        message.addBody(new EMCmdMessageBody(action));
        message.setAttribute(action, value);
        message.setTo(to);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * Tells friendId that uid accepted them as a friend (AGREE_FRIEND).
     */
    public static void sendCmdMsgAddFriend(String friendId, String uid) {
        sendFriendCmd(friendId, uid, Constant.AGREE_FRIEND);
    }

    /**
     * Tells friendId that uid removed them from the friend list (delete_friend).
     */
    public static void sendCmdMsgDelFriend(String friendId, String uid) {
        sendFriendCmd(friendId, uid, Constant.DELETE_FRIEND);
    }

    private static void sendFriendCmd(String friendId, String uid, String action) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(EMMessage.ChatType.Chat);
        message.addBody(new EMCmdMessageBody(action));
        message.setAttribute("uid", uid);
        message.setTo(friendId);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * Lets an open chat re-check whether its peer userId is a friend, on the main thread.
     */
    public static void updateChatIsFriend(final String userId) {
        final ChatActivity chat = ChatActivity.activityInstance;
        if (chat == null) {
            return;
        }
        chat.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chat.setIsFriend(userId);
            }
        });
    }
}
