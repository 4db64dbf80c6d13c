/*
 * Measures free external storage and the app's cache directories, and clears those directories.
 * collectCacheDirs defines the directory set: getCacheSize sums it synchronously, and
 * computeCacheSizeAsync runs that sum through RxSchedulers.backgroundToMain and reports megabytes,
 * or -1, to a SizeCallback. clearCache deletes the children of each directory on an io scheduler,
 * clears drafts along the way and notifies MessageFacade when it is done. The two dialog methods
 * ask the user to clear the cache or to quit by finishing all registered activities. The class
 * keeps no state of its own.
 */
package org.ixnozo.blackboard.android.utils.cache;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.common.module.AppExecutors;
import com.common.module.facade.base.ui.ActivityStack;
import com.common.module.facade.service.impl.CommonDialogService;
import com.ixravel.commons.Logger2;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.coremedia.core.FileLog;
import com.ixravel.coremedia.core.Starter;
import com.ixravel.logic.facade.MessageFacade;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.survey.convert.SurveyDraftStore;
import org.ixnozo.blackboard.android.features.xp.helper.XpStackRegistry;
import org.ixnozo.blackboard.android.model.draft.ActivityDraft;
import org.ixnozo.blackboard.android.model.draft.NoticeDraft;
import org.ixnozo.blackboard.android.model.draft.PunchDraft;
import org.ixnozo.blackboard.android.model.draft.TopicDraft;
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils;
import org.ixnozo.blackboard.android.utils.RxSchedulers;

/**
 * 缓存管理
 */
public class CacheManager {


    /** 获取存储空间大小，单位：字节*/
    public long getAvailableStorage() {
        // Returns -1 when storage is not mounted or when StatFs throws.
        if(isExternalStorageMounted()) {
            try {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getAbsolutePath() + File.separator);
                // Before API 18 only the int getters exist, so they are widened before
                // multiplying. 4096-byte blocks times 1,000,000 free blocks gives 4,096,000,000,
                // which would overflow an int.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    return (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
                } else {
                    return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
                }
            } catch(Exception e) {
                Logger2.logStackTrace(e);
            }
        }
        return -1;
    }

    public boolean isExternalStorageMounted() {
        // Requires exactly MEDIA_MOUNTED, so read-only storage ("mounted_ro") counts as not
        // mounted. collectCacheDirs uses startsWith and does accept it.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /** 获取缓存大小,返回字节*/
    public long getCacheSize(Activity activity) {
        // Sums what getSizeInUnit reports with unit argument 1 for each directory. Any exception
        // turns the whole result into -1.
        try {
            long totalSize = 0;
            List<File> dirs = collectCacheDirs(activity);
            for (File dir : dirs){
                // The directory getters can yield null, and null entries are skipped here.
                if(dir != null) {
                    totalSize += BlackboardFileUtils.getInstance().getSizeInUnit(dir.getAbsolutePath(), 1);
                }
            }
            return totalSize;
        } catch (Exception e) {
            Logger2.logStackTrace(e);
        }
        return -1L;
    }

    /** 收集缓存目录 */
    private List<File> collectCacheDirs(Activity activity) {
        List<File> outerCacheDirs = new ArrayList<>();

        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            FileLog.e(e);
        }
        // A null state (the lookup threw) is treated as mounted, and startsWith also accepts
        // "mounted_ro".
        if (state == null || state.startsWith(Environment.MEDIA_MOUNTED)) {
            try {
                File f = Starter.getContext().getExternalCacheDir();
                if (f != null) {
                    outerCacheDirs.add(f);
                }
            } catch (Exception e) {
                FileLog.e(e);
            }

        }
        // The remaining directories are added unconditionally, and some may be null. The same list
        // drives both size counting and clearing, so adding a directory here affects both.
        File webviewCacheDir = new File(Starter.getContext().getCacheDir(),"CacheWebViewCache");
        outerCacheDirs.add(BlackboardFileUtils.getInstance().getApkDir());
        outerCacheDirs.add(BlackboardFileUtils.getInstance().getVideoCompressDir());
        outerCacheDirs.add(BlackboardFileUtils.getInstance().getVideoPreviewDir());
        outerCacheDirs.add(BlackboardFileUtils.getInstance().getImageCacheDir());
        BlackboardFileUtils.getInstance();
        outerCacheDirs.add(AndroidUtilities.getAudioCacheDir());
        outerCacheDirs.add(BlackboardFileUtils.getInstance().getSheetDir());
        outerCacheDirs.add(BlackboardFileUtils.getInstance().getLogDir());
        outerCacheDirs.add(webviewCacheDir);
        outerCacheDirs.add(BlackboardFileUtils.getInstance().getExternalFileDir(activity));
        outerCacheDirs.add(Glide.getPhotoCacheDir(activity));
        outerCacheDirs.add(BlackboardFileUtils.getInstance().getXpDir(activity));
        return outerCacheDirs;
    }

    /**
     * 异步计算缓存大小
     */
    public void computeCacheSizeAsync(Activity activity, SizeCallback callback) {
        // The callback receives megabytes. 52428800 bytes arrives as 50.0, and a failed -1 stays
        // -1.0F. A null callback is ignored.
        Observable.create(e -> {
            e.onNext(getCacheSize(activity));
            e.onComplete();
        }).compose(RxSchedulers.backgroundToMain()).subscribe(o -> {
            if (callback != null) {
                // o holds the byte total from getCacheSize, not megabytes.
                long mb = (Long) o;
                if (mb == -1L) {
                    callback.onSizeComputed(-1.0F);
                } else {
                    callback.onSizeComputed((float)mb / (1024 * 1024));
                }
            }
        });
    }

    /** 清除缓存 */
    public void clearCache(Activity activity) {
        // Finishes the Xp activity stack and clears the Xp cache on an executor, independently of
        // the directory deletion below.
        XpStackRegistry.XpStackManager.finishAll();
        AppExecutors.getExecutor().execute(() -> com.ixravel.logic.cache.CacheManager.getInstance().clearXpCache());

        // Only the subscribeOn nearest the source takes effect in RxJava, so the list is emitted
        // on io, and each directory is handled on io.
        Observable.fromIterable(collectCacheDirs(activity))
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe((dir)-> {
            // onNext
            try {
                // Deletes each directory's contents but leaves the directory itself in place.
                BlackboardFileUtils.deleteChildren(dir);

                // The memory clear, media scan and clearDrafts run once for each directory, not
                // once per clearing.
                if (activity != null && !activity.isFinishing()) {
                    com.talroro.imageloader.ImageLoader.getInstance().clearMemory(activity);
                    scanMediaFiles(activity, BlackboardFileUtils.getInstance().getVideoPreviewDir());
                }
                clearDrafts();
            }catch (Exception e){
                Logger2.logStackTrace(e);
            }
        }, (error) -> {
            // onError
        }, () ->{
            // onCompleted
            MessageFacade.getInstance().observeMessageIds().onNext("draft from setting");
        });
    }

    private void clearDrafts() {
        // Clears each of the five draft stores, always passing false.
        NoticeDraft.clear(false);
        PunchDraft.clear(false);
        TopicDraft.clear(false);
        SurveyDraftStore.clearDraft(false);
        ActivityDraft.clear(false);
    }

    private void scanMediaFiles(Activity context, File dir) {
        // Does nothing if the directory cannot be listed. One Intent is reused, with its data
        // reset and rebroadcast for each file.
        File[] files = dir.listFiles();
        if (files != null && context != null) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            for (File file : files) {
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);
            }
        }
    }

    /** 退出App提示*/
    public void showExitDialog(Activity activity) {
        // Only an AppCompatActivity works here because the dialog needs its support
        // FragmentManager; any other activity gets no dialog. The dialog cannot be cancelled, so
        // the only choice is to exit.
        if (activity instanceof AppCompatActivity) {
            CommonDialogService.getInstance().createDialog(activity)
                    .setCancelable(false)
                    .setTitle(R.string.exit_title)
                    .setMessage(R.string.exit_desc)
                    .setPositiveButton(activity.getString(R.string.exit_button), dialog -> {
                        dialog.dismiss();
                        ActivityStack.getInstance().finishAllRegistered();
                    }, null)
                    .show(((AppCompatActivity) activity).getSupportFragmentManager(), "showCloseAppDialog");
        }
    }

    /** 清除缓存提示*/
    public void showClearCacheDialog(Activity activity) {
        // On confirmation it starts clearCache, logs the statistics event and dismisses the
        // dialog.
        if (activity instanceof AppCompatActivity) {
            CommonDialogService.getInstance().createDialog(activity)
                    .setCancelable(false)
                    .setTitle(R.string.clear_cache_title)
                    .setMessage(R.string.clear_cache_desc)
                    .setPositiveButton(activity.getString(R.string.clear_cache_button), dialog -> {
                        clearCache(activity);
                        StatService.onEvent(activity, "btn_setting_clear_cache_ok", activity.getResources().getString(R.string.btn_setting_clear_cacheconfirm));
                        dialog.dismiss();
                    }, null)
                    .show(((AppCompatActivity) activity).getSupportFragmentManager(), "showClearDataDialog");
        }
    }

    /** 字节换算成MB */
    public float bytesToMegabytes(long bytes){
        // 157286400 bytes gives 150.0.
        return (float) bytes / (1024 * 1024);
    }

}
