/*
 * Makes the URL links in a spannable message tappable and styles them blue with no underline.
 * Links starting with "http" open WebBacNoCookieActivity with the URL, minus any characters
 * AppUtil.isChinese flags. Links starting with "tel" open a bottom dialog to dial, copy, or add
 * the number to contacts. Choosing add opens a second bottom dialog that offers a new or an
 * existing contact. Both dialogs share the same window setup: bottom gravity, transparent
 * background and full width. Each button closes its own dialog through ExitDialogHelper.
 */
package com.yc.qiyeneiwai.helper;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.WebBacNoCookieActivity;
import com.yc.qiyeneiwai.util.AppUtil;

public final class UiHelper {
    /**
     * The private constructor blocks instantiation, so the class is used only through its static
     * methods.
     */
    private UiHelper() {
    }

    /**
     * 使链接内容颜色发生变化
     */
    public static void getWebLinkStyle(CharSequence htmlText, final Context context, TextView messageContent_tv) {
        // Text that is not a Spannable is left alone: the TextView gets no text and no movement
        // method from this call.
        if (htmlText instanceof Spannable) {
            int end = htmlText.length();
            Spannable sp = (Spannable) htmlText;
            // Collects every URLSpan across the whole text, from index 0 to length.
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            for (final URLSpan urlSpan : urlSpans) {
                // Added over the same range as each existing URLSpan, which is then removed.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // The prefix checks are case-sensitive, and "http" also matches "https". A
                        // URL matching neither prefix does nothing on tap.
                        if (urlSpan.getURL().startsWith("http")) {
                            // 去掉链接中的中文字符
                            char[] urls = urlSpan.getURL().toCharArray();
                            StringBuilder updateUrl = new StringBuilder();
                            // Walks the URL one char at a time and keeps the chars in order,
                            // except those AppUtil.isChinese flags, which add nothing to the
                            // result.
                            for (int i = 0; i < urls.length; i++) {
                                String s = urls[i] + "";
                                if (AppUtil.isChinese(urls[i])) {
                                    updateUrl.append("");
                                } else {
                                    updateUrl.append(s);
                                }
                            }
                            Intent intent = new Intent(context, WebBacNoCookieActivity.class);
                            intent.putExtra("url", updateUrl.toString());
                            context.startActivity(intent);
                        } else if (urlSpan.getURL().startsWith("tel")) {
                            // Drops every occurrence of "tel:", so "tel:12345" becomes "12345". A
                            // URL such as "telephone" has no "tel:" to remove and is passed to the
                            // dialog unchanged.
                            String phoneNumber = urlSpan.getURL().replace("tel:", "");
                            showBottomSheetDialog(context, phoneNumber);
                        }
                    }

                    /**
                     * 设置链接颜色，去掉下划线
                     */
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#1097EE"));
                        ds.setUnderlineText(false);
                    }
                };
                // The start and end must be read before removeSpan, because a removed span no
                // longer has a position in the text. SPAN_EXCLUSIVE_INCLUSIVE lets text inserted
                // at the end of the range join the span, while text inserted at the start does
                // not.
                sp.setSpan(clickableSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                sp.removeSpan(urlSpan);
            }
            // Without LinkMovementMethod, taps never reach ClickableSpan.onClick. The modified
            // Spannable is then set back on the view.
            messageContent_tv.setMovementMethod(LinkMovementMethod.getInstance());
            messageContent_tv.setText(sp);
        }
    }

    /**
     * 电话号码操作弹窗：拨号、复制、添加到通讯录
     */
    public static void showBottomSheetDialog(final Context context, final String number) {
        // A null context or an empty number returns quietly, so no dialog is built.
        if (context == null) return;
        if (TextUtils.isEmpty(number)) return;
        final Dialog mDialog = new Dialog(context);
        // Inflating with a null root ignores the layout's root params. Width and height come from
        // the window attributes set below instead.
        View view = LayoutInflater.from(context).inflate(R.layout.shwo_phone_select_item, null);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);
        TextView tv_call = (TextView) view.findViewById(R.id.tv_call);
        TextView tv_copy = (TextView) view.findViewById(R.id.tv_copy);
        TextView tv_add_adlist = (TextView) view.findViewById(R.id.tv_add_adlist);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_top = (TextView) view.findViewById(R.id.tv_top);
        tv_top.setText(number+"可能是一个电话号码，你可以");

        Window window = mDialog.getWindow();
        // With no window the method returns before show, so no dialog appears and no listeners are
        // attached.
        if (window == null) return;
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent); //不设这个颜色，出来的对话框是白色带阴影效果
        // Full width, wrap-content height and bottom gravity together make the dialog sit as a
        // sheet along the bottom of the screen.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Any exception from show is printed and swallowed. The listeners below are still attached
        // either way.
        if (!mDialog.isShowing()) {
            try {
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tv_add_adlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is closed before addToAdlist opens the next one, so the two are
                // never stacked.
                ExitDialogHelper.closeDialog(mDialog);
                addToAdlist(context, number);
            }
        });
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the number as plain text through android.content.ClipboardManager, then
                // closes the dialog and confirms with a toast.
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(number);
                ExitDialogHelper.closeDialog(mDialog);
                Toast.makeText(context, "已复制到剪切板", Toast.LENGTH_SHORT).show();
            }
        });
        tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call; the user must press dial.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                context.startActivity(intent);
                ExitDialogHelper.closeDialog(mDialog);
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitDialogHelper.closeDialog(mDialog);
            }
        });
    }

    /**
     * 将号码添加到通讯录
     */
    private static void addToAdlist(final Context context, final String number) {
        // Only the context is checked here. The number has already been checked for emptiness by
        // showBottomSheetDialog, which is the only caller shown.
        if (context == null) return;
        final Dialog mDialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.shwo_add_adlist_item, null);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);
        TextView tv_add_new = (TextView) view.findViewById(R.id.tv_add_new);
        TextView tv_add_have = (TextView) view.findViewById(R.id.tv_add_have);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_top = (TextView) view.findViewById(R.id.tv_top);
        tv_top.setText(number+"可能是一个电话号码，你可以");

        // The window setup repeats showBottomSheetDialog's steps so that both dialogs look the
        // same.
        Window window = mDialog.getWindow();
        if (window == null) return;
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        if (!mDialog.isShowing()) {
            try {
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Adds the number to an existing contact. The ACTION_INSERT_OR_EDIT intent lets the user
        // pick a contact, and the "phone" extra carries the number.
        tv_add_have.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitDialogHelper.closeDialog(mDialog);
                Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                intent.setData(ContactsContract.Contacts.CONTENT_URI);
                intent.setType("vnd.android.cursor.item/person");
                //设置类型，以便与电话簿的联系人数据库相连
                intent.setType("vnd.android.cursor.item/contact");
                intent.setType("vnd.android.cursor.item/raw_contact");
                //表明Intent的Extra数据
                intent.putExtra("phone", number);
                intent.putExtra("phone_type", 3);
                //启动Activity
                context.startActivity(intent);
            }
        });
        tv_add_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitDialogHelper.closeDialog(mDialog);
                // ACTION_INSERT on Contacts.CONTENT_URI opens the editor for a new contact, with
                // the "phone" extra filling in the number.
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                intent.putExtra("phone", number);
                context.startActivity(intent);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; no contact action is started.
                ExitDialogHelper.closeDialog(mDialog);
            }
        });
    }
}
