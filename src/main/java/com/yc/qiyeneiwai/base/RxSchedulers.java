/*
 * Supplies a reusable transformer: subscription work moves to the io scheduler and results come
 * back on the Android main thread, so subscribers can update views directly.
 */
package com.yc.qiyeneiwai.base;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * RxJava 线程切换
 */
public class RxSchedulers {

    /**
     * 在io线程请求, 在主线程回调。用法: .compose(RxSchedulers.&lt;T&gt;io_main())
     */
    public static <T> Observable.Transformer<T, T> io_main() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // subscribeOn sets where the source runs, while observeOn switches only the
                // downstream callbacks.
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
