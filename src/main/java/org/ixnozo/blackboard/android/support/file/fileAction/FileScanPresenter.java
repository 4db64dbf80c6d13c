/*
 * Gathers files for the chosen categories from two sources, a listing of fixed folders under
 * external storage and the FileBrowser's getFilesByTypes, merges them, drops duplicate paths and
 * directories, keeps files that any selected filter accepts, sorts them by date and hands them to
 * the view. loadFileList rebuilds scanDirs on each call, and searchFiles walks those same folders
 * with a single filter, so it finds nothing until loadFileList has run with storage readable.
 * setCategoryAdapter must be called before loadFileList because the second source calls it.
 * Listing and filtering run on the AppExecutors scheduler while view callbacks run on the main
 * thread.
 */
package org.ixnozo.blackboard.android.support.file.fileAction;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import com.common.module.AppExecutors;
import com.ixravel.commons.ListSorter;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.support.file.apis.FileCategoryHelper;
import org.ixnozo.blackboard.android.support.file.apis.FileSortHelper;
import org.ixnozo.blackboard.android.support.file.util.FileUtil;
import org.ixnozo.blackboard.android.support.file.fileexplorer.browse.FileBrowser;
import org.ixnozo.blackboard.android.support.file.info.FileInfo;
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.LogUtils;

public class FileScanPresenter extends BasePresenter<FileListView<List<FileInfo>>> {

    private FileBrowser categoryAdapter;
    private final String wechatDownloadDir = File.separator + ("tencent") + File.separator + ("MicroMsg") + File.separator + ("Download");

    private final String wechatDir = File.separator + ("tencent") + File.separator + ("MicroMsg") + File.separator + ("WeiXin");

    /**
     * Each folder constant starts with File.separator, so externalRoot + downloadDir gives
     * "<root>/Download"; getAbsolutePath leaves no trailing separator on the root.
     */
    private final String downloadDir = File.separator + ("Download");

    private final String recordDir = File.separator + ("record");

    private final String documentsDir = File.separator + ("documents");

    private final String recordingsDir = File.separator + ("Recordings");

    private final String blackBoardDir = File.separator + ("black_board");

    /**
     * Starts empty; replaced by loadFileList and read by searchFiles.
     */
    private List<File> scanDirs = new ArrayList<>();

    /**
     * Captured once at construction; a later change of the storage root is not seen.
     */
    private String externalRoot;

    private FileSortHelper sortHelper;

    public FileScanPresenter(FileListView view) {
        super(view);
        sortHelper = new FileSortHelper();
        // Every result list this presenter delivers is ordered by this date comparator.
        sortHelper.setSortMethod(FileSortHelper.SortMethod.date);
        externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public void setCategoryAdapter(FileBrowser categoryAdapter) {
        this.categoryAdapter = categoryAdapter;
    }

    /**
     * Missing paths and plain files are skipped, so only real folders are listed.
     */
    private void addDirIfExists(String path) {
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            scanDirs.add(file);
        }
    }

    public void loadFileList(FileCategoryHelper categoryHelper) {
        // Without read permission or mounted storage, scanDirs stays empty and only
        // categoryAdapter results appear. Looked at here, once the screen has asked for the
        // permission (the presenter is made before it asks).
        scanDirs = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(MainApplication.context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                BlackboardFileUtils.isExternalStorageMounted()) {
            addDirIfExists(externalRoot + wechatDownloadDir);
            addDirIfExists(externalRoot + documentsDir);
            addDirIfExists(externalRoot + wechatDir);
            addDirIfExists(externalRoot + downloadDir);
            addDirIfExists(externalRoot + recordDir);
            addDirIfExists(externalRoot + recordingsDir);
            addDirIfExists(externalRoot + blackBoardDir);
        }
        List<FileInfo> results = new ArrayList<>();
        List<FileCategoryHelper.FileCategoryType> categories = categoryHelper.getCategories();
        List<FileFilter> filters = new ArrayList<>();
        // A null list returns after scanDirs is reset but before any view callback, so the view
        // gets neither onCategories nor onFilesLoaded.
        if (categories == null)
            return;

        // Filters are combined as alternatives; for [DOC, ALL, MUSIC] the list ends as
        // [AllFileFilter, MusicFileFilter]. A category no branch matches adds nothing, and if the
        // list stays empty the final filter rejects every file.
        for (FileCategoryHelper.FileCategoryType category : categories) {
            if (category == FileCategoryHelper.FileCategoryType.ALL) {
                // ALL replaces the filters collected so far
                filters.clear();
                filters.add(new FileCategoryHelper.AllFileFilter());
            } else if (category == FileCategoryHelper.FileCategoryType.DOC) {
                filters.add(new FileCategoryHelper.DocFileFilter());
            } else if (category == FileCategoryHelper.FileCategoryType.MUSIC) {
                filters.add(new FileCategoryHelper.MusicFileFilter());
            } else if (category == FileCategoryHelper.FileCategoryType.PICTURE) {
                filters.add(new FileCategoryHelper.PictureFileFilter());
            } else if (category == FileCategoryHelper.FileCategoryType.EXCEL) {
                filters.add(new FileCategoryHelper.ExcelFileFilter());
            }
        }
        // Each scan folder becomes one list from listFilesByFilters, which flatMap splits into
        // single files that are wrapped as FileInfo from their absolute paths.
        Observable<FileInfo> scanObservable = Observable.fromIterable(scanDirs).map(file -> BlackboardFileUtils.getInstance().listFilesByFilters(file, filters, true))
                .flatMap(files -> {
                    LogUtils.debugWithTag("FileExplorer", "file scan count:" + files.size());
                    return Observable.fromIterable(files);
                })
                .map(file -> FileUtil.createFileInfo(file.getAbsolutePath())).subscribeOn(AppExecutors.getScheduler());


        // Wraps the category adapter's list as a second stream; an exception from getFilesByTypes
        // is sent on as an error.
        Observable<FileInfo> fileObservable = Observable.<List<FileInfo>>create(emitter -> {
            try {
                emitter.onNext(categoryAdapter.getFilesByTypes(categories));
            } catch (Exception e) {
                emitter.onError(e);
            } finally {
                emitter.onComplete();
            }
        }).flatMap(files -> Observable.fromIterable(files)).subscribeOn(AppExecutors.getScheduler()).observeOn(AndroidSchedulers.mainThread());

        // doOnSubscribe tells the view the categories before any file arrives. distinct keys on
        // the path, so a file found by both sources is kept once, first arrival winning; the
        // filter then applies the same category filters to items from both sources and drops
        // directories.
        Observable.merge(scanObservable, fileObservable).doOnSubscribe(disposable -> {
            LogUtils.infoWithTag("FileExplorer", "doOnSubscribe...");
            if (getOptionalView().isPresent()) {
                getOptionalView().get().onCategories(categories);
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).distinct(fileInfo -> fileInfo.getFilePath()).filter(fileInfo -> {
            File file = new File(fileInfo.getFilePath());
            boolean accept = false;
            for (FileFilter filter : filters) {
                if (!accept && filter.accept(file)) {
                    accept = true;
                }
            }
            return !file.isDirectory() && accept;
        }).subscribeOn(AppExecutors.getScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<FileInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registered with the presenter so the scan can be disposed with it.
                addDisposable(d);
            }

            @Override
            public void onNext(FileInfo fileInfo) {
                // Results only accumulate here; the view sees nothing until completion.
                addResult(fileInfo);
            }

            @Override
            public void onError(Throwable e) {
                // The view gets the unwrapped cause, and files collected before the error are not
                // delivered.
                if (FileScanPresenter.this.getOptionalView().isPresent()) {
                    LogUtils.infoWithTag("FileExplorer", "onRequestListError...");
                    FileScanPresenter.this.getOptionalView().get().onError(ContentUtils.unwrapThrowable(e));
                }
            }

            @Override
            public void onComplete() {
                // If the view is gone by completion, the collected results are dropped; otherwise
                // they are sorted in place before delivery.
                if (FileScanPresenter.this.getOptionalView().isPresent()) {
                    LogUtils.infoWithTag("FileExplorer", "onCompleted...");
                    ListSorter.sort(results, sortHelper.getComparator());
                    FileScanPresenter.this.getOptionalView().get().onFilesLoaded(categoryHelper, results);
                }
            }

            public void addResult(FileInfo fileInfo) {
                results.add(fileInfo);
            }
        });
    }

    /**
     * Emits one list built from the scanDirs of the last loadFileList call; folders for which
     * listFilesFiltered returns null are skipped.
     */
    public void searchFiles(FileFilter filter) {
        addDisposable(Observable.<List<FileInfo>>create(emitter -> {
            List<FileInfo> results = new ArrayList<>();
            for (File file : scanDirs) {
                List<File> fileList = BlackboardFileUtils.getInstance().listFilesFiltered(file, filter, true);
                if (fileList != null) {
                    for (File scanFile : fileList) {
                        results.add(FileUtil.createFileInfo(scanFile.getAbsolutePath()));
                    }
                }
            }
            emitter.onNext(results);
        }).subscribeOn(AppExecutors.getScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(fileInfos -> {
            if (getOptionalView().isPresent()) {
                LogUtils.infoWithTag("FileExplorer", "onCompleted...");
                ListSorter.sort(fileInfos, sortHelper.getComparator());
                // A null category helper marks a search result, so the view must accept null here.
                getOptionalView().get().onFilesLoaded(null, fileInfos);
            }
        }));
    }
}
