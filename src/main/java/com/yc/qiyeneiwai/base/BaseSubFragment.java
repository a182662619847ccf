/*
 * Base fragment that stacks the subclass layout, an empty or error view and a loading view in one
 * FrameLayout and switches which of them is visible. It runs lazyLoad once, the first time the
 * fragment is visible either when its view is created or when it becomes visible while resumed. Rx
 * subscriptions are gathered and cleared in onDestroy, the host activity is cached between attach
 * and detach, and one loading dialog is reused. Subclasses supply getLayoutResId and initView, and
 * initView runs only after getContentView has built every view.
 */
package com.yc.qiyeneiwai.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.trello.rxlifecycle.components.support.RxFragment;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.view.dialog.Loading;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseSubFragment extends RxFragment {
    /**
     * Created on the first addSubscribe call. clear() unsubscribes and removes the current entries
     * but leaves the composite usable, so subscriptions added later are still collected.
     */
    private CompositeSubscription mCompositeSubscription;
    private FrameLayout mFrameLayout;
    private View mDefaultView;//默认布局，错误布局
    private RelativeLayout rootLoadView;
    private View mLoadingView;
    public View parentView;
    private View mContentView;
    /**
     * Makes lazyLoad run once per instance; whichever of onViewCreated or onVisible fires it first
     * sets this to false.
     */
    protected boolean mIsFirstVisible = true;
    private FragmentActivity activity;

    protected void addSubscribe(Subscription subscription) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(subscription);
    }

    public void unSubscribe() {
        if (mCompositeSubscription != null && mCompositeSubscription.hasSubscriptions()) {
            mCompositeSubscription.clear();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        parentView = getContentView(inflater);
        // Refreshes the reference that onAttach also sets.
        activity = (FragmentActivity) getSupportActivity();
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(savedInstanceState);
        // Both checks must pass, so a fragment hidden with hide() and one whose user-visible hint
        // is false are both treated as not visible.
        boolean isVisibleToUser = !isHidden() && getUserVisibleHint();
        if (isVisibleToUser && mIsFirstVisible) {
            lazyLoad();
            mIsFirstVisible = false;
        }
    }


    public abstract int getLayoutResId();

    protected void showProgressBar() {

    }

    protected void hideProgressBar() {

    }

    public abstract void initView(Bundle savedInstanceState);

    protected void lazyLoad() {

    }

    public View getContentView(LayoutInflater inflater) {
        mFrameLayout = new FrameLayout(getActivity());
        // With no parent, layout attributes on the root are dropped and addView gives it
        // FrameLayout defaults, which fill the parent.
        mContentView = inflater.inflate(getLayoutResId(), null, false);
        mDefaultView = inflater.inflate(R.layout.common_empty_view, mFrameLayout, false);
        mLoadingView = inflater.inflate(R.layout.common_load_view, mFrameLayout, false);
        // Add order sets drawing order: the loading view is drawn on top, then the default view,
        // then the content.
        mFrameLayout.addView(mContentView);
        mFrameLayout.addView(mDefaultView);
        mFrameLayout.addView(mLoadingView);
        //刚开始默认显示ContentView
        mDefaultView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
        // hideRootLoading later removes every child of this layout and hides it.
        rootLoadView = (RelativeLayout) mLoadingView.findViewById(R.id.rl_loading_view);
        // A tap on the empty or error view calls the onRefreshData hook, which does nothing unless
        // overridden.
        mDefaultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefreshData();
            }
        });
        return mFrameLayout;
    }

    protected void onRefreshData() {

    }


    protected void showContentView() {
        mDefaultView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        hideRootLoading();
    }

    protected void showEmptyOrErrorView() {
        mDefaultView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        hideRootLoading();
    }

    /**
     * Unlike the other two switches, this one leaves rootLoadView as it is.
     */
    protected void showLoadView() {
        mDefaultView.setVisibility(View.GONE);
        mContentView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private Loading spotsDialog = null;

    public void hideRootLoading() {
        rootLoadView.removeAllViews();
        rootLoadView.setVisibility(View.GONE);
    }

    public void showLoadingDialog(String msg) {

        // The dialog is built once; later calls only replace its message.
        if (spotsDialog == null) {
            initBaseSpotDialog(msg);
        } else {
            spotsDialog.setMsg(msg);
        }
        // Showing is skipped when the dialog is already up or the host activity is finishing.
        if (!spotsDialog.isShowing() && !activity.isFinishing()) {
            spotsDialog.show();
        }
    }


    public void dismissLoadingDialog() {

        if (spotsDialog != null && spotsDialog.isShowing())
            spotsDialog.dismiss();
    }

    public void initBaseSpotDialog(String msg) {

        spotsDialog = new Loading(getContext(), msg);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onVisible();
        } else {
            onInVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists, but onVisible also needs isResumed, so the
        // first load then waits for onViewCreated.
        if (isVisibleToUser) {
            onVisible();
        } else {
            onInVisible();
        }
    }

    protected void onVisible() {
        // Example: the hint turns true before resume, so nothing happens here; onViewCreated then
        // sees the fragment visible and runs lazyLoad once.
        if (mIsFirstVisible && isResumed()) {
            lazyLoad();
            mIsFirstVisible = false;
        }
    }

    protected void onInVisible() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unSubscribe();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Assumes the host is a FragmentActivity; any other host fails this cast.
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    public FragmentActivity getSupportActivity() {
        return super.getActivity();
    }

    public ActionBar getSupportActionBar() {
        return getSupportActivity().getActionBar();
    }

    public Context getApplicationContext() {
        // Uses the cached activity first, then getActivity(), and returns null when neither is
        // available.
        if (activity == null) {
            if (getActivity() == null) {
                return null;
            } else {
                return getActivity().getApplicationContext();
            }
        }
        return activity.getApplicationContext();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T getView(int id) {
        // Unchecked cast: asking for the wrong view type throws ClassCastException at the caller.
        // parentView is set only once onCreateView has run.
        return (T) parentView.findViewById(id);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
