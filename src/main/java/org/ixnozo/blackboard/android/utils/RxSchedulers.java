/*
 * Supplies ObservableTransformers, applied with compose, that subscribe upstream on a background
 * scheduler and deliver results on the Android main thread.
 */
package org.ixnozo.blackboard.android.utils;

import com.common.module.AppExecutors;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableTransformer;

public class RxSchedulers {

    /**
     * 后台线程执行，主线程回调
     */
    public static <T> ObservableTransformer<T, T> backgroundToMain() {
        // The background thread comes from AppExecutors' scheduler instead of RxJava's io pool.
        return upstream -> upstream
                .subscribeOn(AppExecutors.getScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * RxJava 调度器执行，主线程回调
     */
    public static <T> ObservableTransformer<T, T> ioToMain() {
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
