package com.yc.qiyeneiwai.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * IO work runs on one shared background pool; UI work is posted to the main thread.
 */
public final class ThreadManager {

    private static final ExecutorService IO = Executors.newCachedThreadPool();
    private static final Handler UI = new Handler(Looper.getMainLooper());

    private ThreadManager() {
    }

    public static void runIO(Runnable runnable) {
        IO.execute(runnable);
    }

    /**
     * Runs task.run() in the background, then hands its result to task.postRun on the main thread.
     */
    public static void runIO(final IORunnable task) {
        IO.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = task.run();
                UI.post(new Runnable() {
                    @Override
                    public void run() {
                        task.postRun(result);
                    }
                });
            }
        });
    }

    public static void runUI(Runnable runnable) {
        UI.post(runnable);
    }

    /**
     * A background step (run) whose result is passed to a main-thread step (postRun).
     */
    public abstract static class IORunnable {

        /**
         * 后台线程执行
         */
        protected abstract Object run();

        /**
         * 主线程执行, result 为 run() 的返回值
         */
        protected abstract void postRun(Object result);
    }
}
