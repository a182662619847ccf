/*
 * Wraps each subclass page in a shared shell layout. initViews binds the title-bar views, sends
 * left, right-text and right-image clicks through onTitleClick, and only then calls the subclass's
 * initView, which inflates its page under the bar with setContentLayout. Back navigation, from
 * both the hardware key and the left button, goes through onLeftAction. That method uses the
 * leftDefault flag to finish the page only after the overridable setOnLeftListener has fully
 * returned. One Loading dialog is created lazily, reused, and dismissed in onDestroy; the
 * remaining helpers cover toasts, the soft keyboard and restarting into a cleared task.
 */
package com.yc.qiyeneiwai.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.view.dialog.Loading;

/**
 * 带标题栏的基础Activity: 页面布局由 setContentLayout 放在标题栏(返回、标题、右侧文字/图片按钮)下面,
 * 子类在 initView 中设置布局和控件。另外提供提示、加载框和软键盘的方法;
 * 竖屏、RxJava订阅管理(addSubscribe)等来自 BaseSubActivity。
 */
public abstract class ExpandBaseAcivity extends BaseSubActivity implements View.OnClickListener {

    /**
     * 当前Activity, 供子类和内部类当作Context使用
     */
    protected Activity activity;
    /**
     * 标题
     */
    protected TextView tvTitle;
    /**
     * Title-bar views are assigned in initViews and are null before it runs, so the setters and
     * hide/show methods below work only from initView onward.
     */
    private View titleBar;
    private View titleLine;
    private TextView tvLeft;
    private TextView tvRight;
    private ImageView imgRight;
    private FrameLayout contentLayout;

    /**
     * Built on the first showLoadingDialog and kept for the activity's lifetime; later calls only
     * change its text.
     */
    private Loading spotsDialog = null;
    /**
     * 返回操作走到了基类的 setOnLeftListener, 见 onLeftAction
     */
    private boolean leftDefault;

    /**
     * 外框布局: 标题栏 + 放页面布局的 fl_expand_content
     */
    @Override
    public int getLayoutId() {
        return R.layout.layout_expand_base;
    }

    /**
     * Order matters here: every view field is assigned before initView runs, so subclass code in
     * initView can call setTile, setRightText or setContentLayout. Calling initView first would
     * reach null fields.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        activity = this;
        titleBar = findViewById(R.id.rl_expand_title);
        titleLine = findViewById(R.id.v_expand_line);
        tvLeft = (TextView) findViewById(R.id.tv_expand_left);
        tvTitle = (TextView) findViewById(R.id.tv_expand_title);
        tvRight = (TextView) findViewById(R.id.tv_expand_right);
        imgRight = (ImageView) findViewById(R.id.img_expand_right);
        contentLayout = (FrameLayout) findViewById(R.id.fl_expand_content);
        // 标题栏按钮用自己的监听, 子类重写 onClick 时不调用 super 也不影响返回等按钮
        View.OnClickListener titleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleClick(v);
            }
        };
        // The right-image button gets the listener too, although setTile(title, type) hides it
        // unless type is 1.
        tvLeft.setOnClickListener(titleListener);
        tvRight.setOnClickListener(titleListener);
        imgRight.setOnClickListener(titleListener);
        initView();
    }

    /**
     * 设置页面布局、查找控件、加载数据
     */
    protected abstract void initView();

    /**
     * 把页面布局放到标题栏下面
     */
    public void setContentLayout(int layoutId) {
        // Clearing first lets a page call setContentLayout again to swap layouts instead of
        // stacking them; attachToRoot true adds the inflated tree straight into the frame.
        contentLayout.removeAllViews();
        LayoutInflater.from(this).inflate(layoutId, contentLayout, true);
    }

    /**
     * 标题栏按钮的点击; 子类在 onClick 中调用 super.onClick(v) 时也会走到这里
     */
    @Override
    public void onClick(View v) {
        // A subclass that reuses this activity as the listener for its own views and falls through
        // to super has title ids handled here; any other id is ignored by onTitleClick.
        onTitleClick(v);
    }

    /**
     * Dispatches by view id; a click from a view with none of the three title ids does nothing.
     */
    private void onTitleClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_expand_left) {
            onLeftAction();
        } else if (id == R.id.tv_expand_right) {
            setOnRightListener();
        } else if (id == R.id.img_expand_right) {
            imgRightListener();
        }
    }

    /**
     * 返回键和标题栏返回按钮都走 setOnLeftListener。
     * 基类的 setOnLeftListener 只做标记, 整个调用结束后才关闭页面, 这样子类在 super.setOnLeftListener()
     * 之后设置的 setResult 仍会带回上一页; 子类不调用 super 时由子类自己决定是否关闭。
     */
    private void onLeftAction() {
        // Reset before each call so a flag left from an earlier back press cannot finish the page
        // when an override skips super.
        leftDefault = false;
        setOnLeftListener();
        // Example: an override calls super, which sets the flag, then calls setResult(RESULT_OK)
        // and returns; finish runs here and delivers that result. isFinishing prevents a second
        // finish when the override already closed the page.
        if (leftDefault && !isFinishing()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The platform's default back handling is not invoked, so an override of setOnLeftListener
        // that omits super keeps the page open on the back key as well.
        onLeftAction();
    }

    /**
     * 返回: 收起软键盘并关闭页面
     */
    protected void setOnLeftListener() {
        // The keyboard is hidden while the window still has focus, before onLeftAction calls
        // finish.
        closeKeyboard();
        leftDefault = true;
    }

    /**
     * 标题栏右侧文字按钮的点击, 子类重写
     */
    protected void setOnRightListener() {

    }

    /**
     * 标题栏右侧图片按钮的点击, 子类重写
     */
    protected void imgRightListener() {

    }

    public void setTile(String title) {
        tvTitle.setText(title);
    }

    /**
     * @param title 标题
     * @param type  1: 显示右侧图片按钮(更多), 其它: 不显示
     */
    public void setTile(String title, int type) {
        tvTitle.setText(title);
        // Any type other than 1, such as 0 or 2, sets GONE, so the image button takes no space in
        // the bar.
        imgRight.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * 隐藏标题栏(页面有自己的标题时)
     */
    public void hideTitle() {
        titleBar.setVisibility(View.GONE);
        titleLine.setVisibility(View.GONE);
    }

    public void showTitle() {
        titleBar.setVisibility(View.VISIBLE);
        titleLine.setVisibility(View.VISIBLE);
    }

    /**
     * 标题栏与页面的衔接: 0 不显示标题栏下的分割线(页面头部与标题栏连成一体), 其它显示
     */
    public void setRefrenceSence(int sence) {
        titleLine.setVisibility(sence == 0 ? View.GONE : View.VISIBLE);
    }

    public void hideLeftView() {
        tvLeft.setVisibility(View.GONE);
    }

    public void hideRightView() {
        tvRight.setVisibility(View.GONE);
        imgRight.setVisibility(View.GONE);
    }

    /**
     * 右侧文字按钮
     */
    public TextView getRightView() {
        return tvRight;
    }

    public void setRightText(String text) {
        tvRight.setText(text);
        // Setting text always makes the button visible, undoing an earlier hideRightView.
        tvRight.setVisibility(View.VISIBLE);
    }

    /**
     * @param color 颜色值, 如 getResources().getColor(R.color.bg_blue)
     */
    public void setRightText(String text, int color) {
        setRightText(text);
        tvRight.setTextColor(color);
    }

    /**
     * @param color 如 "#999999"
     */
    public void setRightTextColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, for
        // example one without the leading '#'.
        tvRight.setTextColor(Color.parseColor(color));
    }

    public void showToastShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 只创建一个加载框, 再次调用只更换文字; 已显示或页面正在关闭时不再显示
     */
    public void showLoadingDialog(String msg) {
        // First call builds the dialog with msg; every later call reuses it and only swaps the
        // text.
        if (spotsDialog == null) {
            initBaseSpotDialog(msg);
        } else {
            spotsDialog.setMsg(msg);
        }
        // Skipped when the dialog is already up or the activity is finishing, because the dialog
        // needs a live window to attach to.
        if (!spotsDialog.isShowing() && !isFinishing()) {
            spotsDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        // Does nothing when no dialog has been created yet or it is already hidden.
        if (spotsDialog != null && spotsDialog.isShowing()) {
            spotsDialog.dismiss();
        }
    }

    public void initBaseSpotDialog(String msg) {
        // Replaces the stored reference without dismissing any earlier dialog; showLoadingDialog
        // calls this only when none exists.
        spotsDialog = new Loading(this, msg);
    }

    /**
     * 收起软键盘
     */
    public void closeKeyboard() {
        // Falls back to the decor view when nothing has focus, so a window token is still
        // available.
        View view = getCurrentFocus();
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 hides the keyboard whether it was opened implicitly or explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 收起某个输入框弹出的软键盘
     */
    public void colseSoftInputMethod(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 让输入框获得焦点并弹出软键盘; 等输入框显示后再弹出, 所以在 initView 中也可调用
     */
    public void showSoftInput(final EditText editText) {
        // Both focusable flags are set so requestFocus succeeds even if the layout made the field
        // unfocusable.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The keyboard request waits on the view's message queue and runs after the current layout
        // pass.
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * 打开页面并关闭其它所有页面(清空任务栈), 如修改密码后回到首页
     */
    public void startActivityForFinishAll(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // NEW_TASK together with CLEAR_TASK discards every activity in the existing task before
        // the target starts; CLEAR_TASK has no effect without NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity's window is torn down, so it is not left
        // attached to a destroyed activity.
        dismissLoadingDialog();
        super.onDestroy();
    }
}
