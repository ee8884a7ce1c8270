/*
 * Base for loaders: observe runs subscription and disposal on RxJava's io pool and delivers every
 * event on the Android main thread.
 */
package com.zenreren.cpk12.umengpush.ws;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * 请求在io线程中执行，结果在主线程中回调
 */
public class ObjectLoader {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * A Scheduler over an Executor that posts to a main-looper Handler, so events keep their order
     * on the main thread.
     */
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            MAIN.post(command);
        }
    });

    protected <T> Observable<T> observe(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(MAIN_THREAD);
    }
}
