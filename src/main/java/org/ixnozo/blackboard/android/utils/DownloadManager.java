/*
 * Downloads a URL into a file as an RxJava Observable of whole-number percentages, delivered on
 * the Android main thread. The request starts on the AppExecutors scheduler, and its callbacks
 * post progress, errors and completion through ContentUtils.runOnUiThread. An error deletes the
 * file, and disposing before completion cancels the request and deletes the partial file.
 */
package org.ixnozo.blackboard.android.utils;

import com.common.module.AppExecutors;
import com.ixravel.commons.Logger2;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import io.reactivex.Observable;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

/**
 * 下载文件
 *
 */
public class DownloadManager {
    public static Observable<Integer> download(final String url, final String target) {
        return download(url, new File(target));
    }

    public static Observable<Integer> download(final String url, final File file) {
        // An existing file at the target is removed first so the download starts from nothing; a
        // failed delete is only logged.
        if (file.exists()) {
            if (file.delete()) {
                Logger2.logInfo(file.getPath() + " successfully deleted !");
            } else {
                Logger2.logInfo(file.getPath() + " deleted failed !");
            }
        }
        // One-element arrays let the emitter lambda and the dispose handler share and change the
        // request and the finished flag.
        final RequestCall[] newCall = new RequestCall[1];
        final boolean[] completed = new boolean[1];
        Observable.<Integer>create(e -> e.onNext(1));
        return Observable.<Integer>create(emitter -> {
                newCall[0] = com.zhy.http.okhttp.OkHttpUtils
                        .get()
                        .url(url)
                        .build();
                newCall[0].execute(new FileCallBack(file.getParentFile().getPath(), file.getName()) {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger2.logStackTrace(e);
                        // Errors whose text contains "closed" are only logged and never reach the
                        // subscriber.
                        if (e != null && e.toString().contains("closed")) {
                            return;
                        }
                        ContentUtils.runOnUiThread((Runnable) () -> {
                            if (!emitter.isDisposed()) {
                                emitter.onError(e);
                            }
                        });
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        // Set before completion is posted, so the dispose handler, which checks
                        // this flag, keeps the finished file.
                        completed[0] = true;
                        ContentUtils.runOnUiThread(CompleteRunnable.create(emitter));
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // Fractions are truncated, e.g. 0.437 becomes 43; throttleFirst then
                        // passes only the first value in each 100 ms window, so some percentages
                        // are skipped.
                        int i = (int) (progress * 100);
                        ContentUtils.runOnUiThread((Runnable) () -> emitter.onNext(i));
                    }
                });
        }).throttleFirst(100, TimeUnit.MILLISECONDS).subscribeOn(AppExecutors.getScheduler()).doOnError(throwable -> file.delete()).doOnDispose(() -> {
                // Skipped once completed is true, so a finished download is never cancelled or
                // deleted; setting the flag here keeps the cleanup from running twice.
                if (newCall.length > 0 && !completed[0]) {
                    completed[0] = true;
                    if (newCall[0] != null) {
                        newCall[0].cancel();
                    }
                    if (file.delete()) {
                        Logger2.logInfo(file.getPath() + " successfully deleted !");
                    } else {
                        Logger2.logInfo(file.getPath() + " deleted failed !");
                    }
                }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public interface DownloadListener2 {
        void onProgress(int progress);

        void onComplete();

        void onError(String message);
    }

}
