/*
 * Base subscriber for requests. onStart first checks connectivity and, when offline, unsubscribes
 * and reports NETWORK_ERROR through _onError. Otherwise onNext forwards to _onNext, and onError
 * turns the throwable into a display string. Subclasses implement only _onNext and _onError;
 * onCompleted does nothing.
 */
package com.yc.qiyeneiwai.base;

import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.util.NetworkUtils;

import rx.Subscriber;

/**
 * 统一处理请求结果: onNext 交给 _onNext, 出错时把异常转成界面上显示的文字交给 _onError。
 * 服务器返回的错误(ServerException)显示服务器的提示, 其它异常(连接失败、超时、解析失败)显示网络错误提示。
 */
public abstract class RxSubscriber<T> extends Subscriber<T> {

    /**
     * 非服务器返回的错误统一显示的提示
     */
    public static final String NETWORK_ERROR = "网络连接失败，请检查网络后重试";

    @Override
    public void onStart() {
        super.onStart();
        // 没有网络时不再发请求
        if (!NetworkUtils.isNetworkAvailable(MyApplication.getContext())) {
            // Because this runs from onStart, _onError can fire before any emission, on the thread
            // that called subscribe.
            onNoNetWork();
        }
    }

    /**
     * 没有网络: 取消本次请求, 并以网络错误提示回调 _onError
     */
    protected void onNoNetWork() {
        unsubscribe();
        _onError(NETWORK_ERROR);
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        // Only ServerException keeps its own message; a timeout or parse error, for example, shows
        // NETWORK_ERROR instead.
        if (e instanceof ServerException) {
            _onError(e.getMessage());
        } else {
            _onError(NETWORK_ERROR);
        }
    }

    @Override
    public void onNext(T t) {
        _onNext(t);
    }

    public abstract void _onNext(T t);

    public abstract void _onError(String message);
}
