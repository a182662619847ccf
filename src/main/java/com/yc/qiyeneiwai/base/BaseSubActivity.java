/*
 * Base activity that gathers RxJava subscriptions and clears them in onDestroy, and wraps each
 * screen's layout in stacked content, empty/error and loading views. onCreate notes whether the
 * activity is being recreated and passes the saved position to onRestoreFragment. It then requests
 * a title-less portrait window, measures the screen width, and calls initStatusBar,
 * setContentView(getLayoutId()), initViews and initToolBar in that order. Subclasses supply the
 * layout id and initViews, and call the show* methods to choose which stacked view is visible.
 */
package com.yc.qiyeneiwai.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.util.DisplayUtil;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Descri: RxJava的内存泄露管理,初始化Baseactivity
 */
public abstract class BaseSubActivity extends RxAppCompatActivity {

    /**
     * RxJava取消注册，以避免内存泄露
     */
    private CompositeSubscription mCompositeSubscription;
    protected int mScreenWidth;
    private View mDefaultView;//默认布局，错误布局
    private FrameLayout mFrameLayout;
    private View mLoadingView;
    private View mContentView;
    private boolean isReboot;

    /**
     * Creates the composite lazily, so an activity that never subscribes allocates nothing; each
     * added subscription is later cleared by unSubscribe.
     */
    protected void addSubscribe(Subscription subscription) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(subscription);
    }

    /**
     * clear() unsubscribes every held subscription but keeps the composite usable, so addSubscribe
     * still works afterwards.
     */
    public void unSubscribe() {
        if (mCompositeSubscription != null && mCompositeSubscription.hasSubscriptions()) {
            mCompositeSubscription.clear();
        }
    }

    public void showProgressBar(){

    }

    public void hideProgressBar(){

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            //正常启动，保存状态为false
            isReboot = false;
        } else {
            //重启后，读取缓存数据
            isReboot = true;
            // A missing "position" key yields 0, so onRestoreFragment gets a value on every
            // recreation.
            int position = savedInstanceState.getInt("position", 0);
            onRestoreFragment(position);
        }
        //去掉title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //强制竖屏显示
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // Set before initStatusBar and setContentView, so subclass hooks can already read it.
        mScreenWidth = DisplayUtil.getScreenWidth(this);
        initStatusBar();
        // Runs before initViews, so the stacked views exist when subclasses look up their widgets.
        setContentView(getLayoutId());
        initViews(savedInstanceState);
        initToolBar();

    }
    protected void initToolBar() {
     
    }

    protected void initStatusBar() {

    }

    public abstract void initViews(Bundle savedInstanceState);

    protected void  onRestoreFragment(int position) {
        //通过onSaveInstanceState方法设置保存的数据这里进行读取
    }

    public abstract int getLayoutId();

    @Override
    public void setContentView(int layoutResID) {
        // Adds into the window's android.R.id.content frame rather than replacing it; later
        // children draw on top, so loading covers empty, which covers content.
        mFrameLayout = (FrameLayout) findViewById(android.R.id.content);
        mDefaultView = LayoutInflater.from(this).inflate(R.layout.common_empty_view, mFrameLayout, false);
        mContentView = LayoutInflater.from(this).inflate(layoutResID, mFrameLayout, false);
        mLoadingView = LayoutInflater.from(this).inflate(R.layout.common_load_view, mFrameLayout, false);
        mFrameLayout.addView(mContentView);
        mFrameLayout.addView(mDefaultView);
        mFrameLayout.addView(mLoadingView);
        //刚开始默认显示ContentView
        mDefaultView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
    }

    protected void showContentView() {
        mDefaultView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }

    protected void showEmptyOrErrorView() {
        mDefaultView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
    }

    protected void showLoadView() {
        mDefaultView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unSubscribe();
    }
}
