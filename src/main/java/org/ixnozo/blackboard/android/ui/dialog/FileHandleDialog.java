/*
 * Shows a bottom sheet of actions for one media file, given as a remote URL or a local path.
 * Callers describe the file with setFileInfo, setVideo or setUrlAndExtension before show, which
 * then decides which rows are visible from the extension and entryMode. Each row click dismisses
 * the sheet, computes a fresh unique savePath, and then opens, downloads, saves to the bag,
 * shares, or hands off to ActionCallback. Open, share and download all resolve the file in the
 * same order: a cached local copy, the URL as a local path, or a network download behind a
 * cancellable progress dialog, all ending in finishSave.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.MediaType;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.coremedia.core.Starter;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.http.request.file.MediaFileRequest;
import com.ixravel.logic.model.Video;
import com.ixravel.logic.model.media.FileDescriber;
import com.quadanix.permission.PermissionCallback;
import com.quadanix.permission.PermissionsUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.model.IConstant;
import org.ixnozo.blackboard.android.support.audio.audioitems.AudioHelper;
import org.ixnozo.blackboard.android.support.file.fileAction.FileActionManager;
import org.ixnozo.blackboard.android.support.file.fileAction.SmallBagActivity;
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig;
import org.ixnozo.blackboard.android.support.file.info.FileTypes;
import org.ixnozo.blackboard.android.support.scan.ClassJoinScanHandler;
import org.ixnozo.blackboard.android.support.video.compress.VideoUrlUtils;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.DownloadManager;
import org.ixnozo.blackboard.android.utils.FileOpenUtils;
import org.ixnozo.blackboard.android.utils.FileShareUtils2;
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils;
import org.ixnozo.blackboard.android.utils.NetworkUtils;
import org.ixnozo.blackboard.android.utils.ScreenUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

import com.common.module.facade.base.ui.ActivityStack;
import com.common.module.view.ToastHelper;

public class FileHandleDialog extends AlertDialog implements View.OnClickListener {

    private Context context;
    private ActionCallback callback;

    private String url;

    private String fileName;
    private String extension;

    /**
     * Target path for the current action, rebuilt by prepareSavePath on every click; the copy,
     * download and open steps all write to or read from it.
     */
    private String savePath;
    /**
     * Zero or less means unknown, and saveToBag then falls back to the file's length in KB.
     */
    private int fileSize;

    private MediaType mediaType;

    private TextView viewOriginalText;

    /**
     * One of the SAVE_FROM_* values; the default 0 matches none of them, so isImageType hides both
     * edit rows.
     */
    private int entryMode = 0;
    private View saveLayout;
    private View recognizeLayout;
    private View rootView;
    private View viewOriginalLayout;
    private View openLayout;
    private View editAndSendLayout;
    private View editAndCommentLayout;
    private View shareLayout;

    private String recognizePath;

    /**
     * entryMode values passed to the four-argument constructor; isImageType maps 1 and 3 to
     * edit-and-send and 2 and 3 to edit-and-comment.
     */
    public static final int SAVE_FROM_SAVE_BAG_ACTIVITY = 1;
    public static final int SAVE_FROM_PERSONAL_ACTIVITY = 2;
    public static final int SAVE_FROM_WRITE_AND_REPLAY_ACTIVITY = 3;

    /**
     * Only DOCUMENT shows the share row; mediaType is fixed at construction, so this runs once,
     * from the constructor.
     */
    private void updateShareVisibility() {
        if (mediaType == MediaType.DOCUMENT)
            shareLayout.setVisibility(View.VISIBLE);
        else
            shareLayout.setVisibility(View.GONE);
    }

    /**
     * Subscription of the download in progress, kept so onProgressCancel can dispose it; null
     * until the first network download starts.
     */
    private Disposable disposable;

    /**
     * Inflates the sheet and routes every row's click to onClick; the download row is wired but
     * not kept as a field, and the view is only attached in onCreate.
     */
    public FileHandleDialog(Context context, MediaType mediaType) {
        super(context, R.style.dialog_share);
        this.context = context;
        this.mediaType = mediaType;
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_handle_file, null);
        rootView.findViewById(R.id.layout_download).setOnClickListener(this);
        saveLayout = rootView.findViewById(R.id.layout_save);
        viewOriginalLayout = rootView.findViewById(R.id.layout_view_original);
        viewOriginalText = (TextView) rootView.findViewById(R.id.tv_view_original);
        viewOriginalLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        openLayout = rootView.findViewById(R.id.layout_open);
        openLayout.setOnClickListener(this);
        recognizeLayout = rootView.findViewById(R.id.layout_recognize);
        recognizeLayout.setOnClickListener(this);

        editAndSendLayout = rootView.findViewById(R.id.layout_edit_and_send);
        editAndSendLayout.setOnClickListener(this);

        editAndCommentLayout = rootView.findViewById(R.id.layout_edit_and_comment);
        editAndCommentLayout.setOnClickListener(this);

        shareLayout = rootView.findViewById(R.id.layout_share);
        shareLayout.setOnClickListener(this);

        updateShareVisibility();

        rootView.findViewById(R.id.cancel).setOnClickListener(this);
    }

    public FileHandleDialog(Context context, MediaType mediaType, int entryMode, ActionCallback callback) {
        this(context, mediaType);
        this.entryMode = entryMode;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(rootView);

        // 对话框满屏
        adjustWindowWidth();
    }

    @Override
    public void show() {
        // One of the setters must have set extension before this, because isImageType lowercases
        // it; row visibility is fixed here, just before the window appears.
        adjustWindowWidth();
        isImageType();
        super.show();
    }

    public void setFileInfo(String url, String name, int fileSize) {

        this.url = url;
        // Takes the text after the last dot, e.g. "a/b.pdf" gives "pdf"; with no dot, lastIndexOf
        // is -1, so the whole url becomes the extension.
        this.extension = url.substring(Math.min(url.lastIndexOf(".") + 1, url.length() - 1));
        fileName = removeExtension(name, extension.toLowerCase());
        this.fileSize = fileSize;
    }

    public void setVideo(Video video) {

        this.url = video == null ? "" : com.google.common.base.Strings.nullToEmpty(video.getPlayUrl());

        // An empty or dotless play URL defaults the extension to mp4; a null video also leaves
        // fileName null and fileSize unchanged.
        extension = url.lastIndexOf(".") > -1 ? url.substring(url.lastIndexOf(".") + 1) : "mp4";
        extension = extension.toLowerCase();

        this.fileName = video == null ? null : video.getTitle();
        if (video != null)
            fileSize = (int) video.getSize();
        this.fileName = removeExtension(fileName, extension.toLowerCase());
    }

    /**
     * Cuts the name at the first ".ext", e.g. "notes.pdf.txt" with "pdf" gives "notes"; matching
     * on the name is case-sensitive, and a name that starts with ".pdf" (index 0) is kept whole.
     */
    private String removeExtension(String fileName, String extension) {
        if (StringUtils.isEmpty(fileName) || StringUtils.isEmpty(extension)) return fileName;

        int index = fileName.indexOf("." + extension.toLowerCase());
        if (index > 0) fileName = fileName.substring(0, index);
        return fileName;
    }

    public void setUrlAndExtension(String url, String extension) {
        this.url = url;
        this.extension = extension.toLowerCase();
    }

    /**
     * A negative size hides the view-original row, zero shows it with the no-size text, and a
     * positive size shows it with the value from formatFileSize.
     */
    public void setOriginalSize(long size) {
        if (size < 0) {
            this.viewOriginalLayout.setVisibility(View.GONE);
        } else {
            this.viewOriginalLayout.setVisibility(View.VISIBLE);
        }

        if (size == 0) {
            this.viewOriginalText.setText(R.string.view_original_pic_not_size_data);
            return;
        }
        String mb = BlackboardFileUtils.getInstance().formatFileSize(size);
        String text = String.format(context.getString(R.string.view_original_pic), mb);
        this.viewOriginalText.setText(text);
    }

    /**
     * Reveals the recognize row; the path is later handed to ClassJoinScanHandler.handleScanText
     * when that row is tapped.
     */
    public void setRecognizePath(String path) {
        this.recognizeLayout.setVisibility(View.VISIBLE);
        recognizePath = path;
    }

    /**
     * Sets the window width to the screen's long side when landscape is requested and to the short
     * side otherwise, e.g. a 2340x1080 screen without a landscape request gives 1080, and anchors
     * the window to the bottom. The context must be an Activity for the cast.
     */
    private void adjustWindowWidth() {
        Window window = getWindow();
        if (window == null) return;
        WindowManager.LayoutParams params = window.getAttributes();
        int screenWidth = ScreenUtils.getScreenWidth(this.context);
        int screenHeight = ScreenUtils.getScreenHeight(this.context);
        int currentWidth = screenWidth;
        if (((Activity) this.context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (screenWidth < screenHeight) {
                currentWidth = screenHeight;
            }
        } else {
            if (screenWidth >= screenHeight) {
                currentWidth = screenHeight;
            }
        }
        params.width = currentWidth;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * Image extensions lose the open and save rows, and the save row also goes while a
     * SmallBagActivity is alive; those two rows are only ever hidden here, while the edit rows are
     * set both ways from entryMode.
     */
    private void isImageType() {
        if (FileTypes.getImageCodes().containsKey(extension.toLowerCase())) {
            openLayout.setVisibility(View.GONE);
            saveLayout.setVisibility(View.GONE);
        }

        if (ActivityStack.getInstance().isActivityAlive(SmallBagActivity.class))
            saveLayout.setVisibility(View.GONE);

        editAndSendLayout.setVisibility((entryMode == SAVE_FROM_WRITE_AND_REPLAY_ACTIVITY || entryMode == SAVE_FROM_SAVE_BAG_ACTIVITY) ? View.VISIBLE : View.GONE);

        editAndCommentLayout.setVisibility((entryMode == SAVE_FROM_PERSONAL_ACTIVITY || entryMode == SAVE_FROM_WRITE_AND_REPLAY_ACTIVITY) ? View.VISIBLE : View.GONE);
    }

    /**
     * Prefers an existing cached video or audio file. Otherwise it opens filePath if the file
     * exists, or starts downloadAndSave with openAfterDownload true, whose finishSave calls back
     * into this method once the file is there.
     */
    private void openFile(String filePath) {

        String target = getLocalFile();

        if (target != null) {
            filePath = target;
        } else {
            if (TextUtils.isEmpty(filePath)) return;

            File file = new File(filePath);
            if (!file.exists()) {
                downloadAndSave(url, filePath, true);
                // Cleared so nothing is opened now; completion of the download opens the file
                // later.
                filePath = null;
            }
        }

        if (filePath != null) {
            try {
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                // Needs a live current Activity; the type argument comes from
                // ContentUtils.getMediaTypeExtensions() for this dialog's mediaType.
                if (activity != null)
                    AndroidUtilities.openForView(filePath, activity, ContentUtils.getMediaTypeExtensions().get(mediaType));
            } catch (Exception e) {
                Logger2.logStackTrace(e);
            }
        }
    }

    /**
     * Matches extension as stored, without lowercasing, against FileTypes.getImageCodes().
     */
    private boolean isAudioType() {
        return FileTypes.getImageCodes().containsKey(extension);
    }

    private boolean isVideoType() {
        return FileTypes.getVideoCodes().containsKey(extension);
    }

    private boolean isDocumentType() {
        return mediaType == MediaType.DOCUMENT;
    }

    /**
     * Tries four sources in order, each ending in finishSave: a bundled placeholder image when url
     * is empty for an image extension, a cached local copy, url itself when it is an existing
     * local path, then a network download. Copies always land on savePath, and every caller passes
     * savePath as filePath.
     */
    private void downloadAndSave(String url, String filePath, boolean openAfterDownload) {

        // Only explicit downloads are reported; open and share reach this method with
        // openAfterDownload true.
        if (!openAfterDownload) reportDownloadEvent();

        if (filePath == null) {
            ToastHelper.ToastUtils.show(R.string.common_download_failure);
            return;
        }

        if (TextUtils.isEmpty(url) && FileTypes.getImageCodes().containsKey(extension.toLowerCase())) {

            // Writes the bundled drawable as a JPEG at quality 90 to filePath, creating the file
            // first if it does not exist.
            Bitmap map = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(),
                    R.drawable.img_600px_head_portrait);
            try {
                File file = new File(filePath);
                if (!file.exists()) {
                    if (file.createNewFile())
                        Logger2.logInfo(file.getPath() + " successfully created !");
                    else
                        Logger2.logInfo(file.getPath() + " creation failed or already exists !");
                } else {
                    Logger2.logInfo(file.getPath() + " file or directory pathname exists");
                }

                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                map.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();

                finishSave(openAfterDownload);
            } catch (Exception e) {
                Logger2.logStackTrace(e);
            }
            return;
        }


        // 如果是音频、视频，有缓存对应本地文件直接复制

        String target = getLocalFile();
        // The copy must succeed and the target must exist afterwards; otherwise the next source is
        // tried.
        if (target != null && copyToSaveDir(target)) {
            finishSave(openAfterDownload);
            return;
        }

        // 本地文件路径，直接复制
        if (!StringHelper.isHttpUrl(url) && new File(url).exists() && copyToSaveDir(url)) {
            finishSave(openAfterDownload);
            return;
        }

        if (NetworkUtils.isNetworkAvailable(getContext())) {
            final UploadProgressDialog progressDialog = new UploadProgressDialog(getContext());
            progressDialog.setMessage(R.string.common_downloading);
            progressDialog.setActionListener(new DownloadCancelClickListener(this, progressDialog));
            progressDialog.show();

            // Progress, error and completion events are each rescheduled onto the main thread
            // because they touch dialogs and toasts. Completion dismisses the progress dialog and
            // then finishes the save; error only dismisses it and shows a toast.
            disposable = DownloadManager.download(url, filePath)
                    .subscribe(progress -> AndroidSchedulers.mainThread().createWorker().schedule(() -> progressDialog.updateRemainingTime(progress)), error -> AndroidSchedulers.mainThread().createWorker().schedule(() -> {
                        progressDialog.dismiss();
                        ToastHelper.ToastUtils.show(R.string.common_download_failure);
                    }), () -> AndroidSchedulers.mainThread().createWorker().schedule(() -> {
                        progressDialog.dismiss();
                        finishSave(openAfterDownload);
                    }));

        } else {
            // Without a network only the toast appears, and nothing is saved.
            ToastHelper.ToastUtils.show(R.string.network_unavailable);
        }
    }

    /**
     * If no download has started, disposable is null and only the progress dialog is dismissed.
     */
    final void onProgressCancel(UploadProgressDialog dialog, View v) {
        if (disposable != null) disposable.dispose();
        dialog.dismiss();
    }

    /**
     * Queues the file for the bag through FileActionManager on the current Activity. URLs starting
     * with IConstant.POST_CONN.URL_DOWN_FILE are refused with a toast, and a non-http URL or a
     * missing Activity ends the method silently.
     */
    private void saveToBag() {

        if (url != null && url.startsWith(IConstant.POST_CONN.URL_DOWN_FILE)) {
            ToastHelper.ToastUtils.show(R.string.illegal_url);
            return;
        }

        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if (!StringHelper.isHttpUrl(url) || activity == null) return;
        String cachePath = getLocalFile();

        File file = null;
        if (cachePath != null) {
            file = new File(cachePath);
        } else {
            file = new File(savePath);
        }
        // Size in KB with a floor of 1 when fileSize is unknown: 500 bytes gives 0, which is
        // raised to 1, and 3,000,000 bytes gives 2929. A missing file has length 0 and also yields
        // 1.
        int size = fileSize <= 0 ? Math.max((int) (file.length() / 1024), 1) : fileSize;

        MediaFileRequest request = ContentUtils.toMediaFileRequest(url, size);

        if (request.getMediaType() == MediaType.VIDEO) {
            ContentUtils.cacheBitmapAsJpeg(file.getAbsolutePath(), CoverUrlSetter.create(request));
        }

        // 保存
        FileActionConfig config = new FileActionConfig.Builder().setMode(64).setStorageType(FileDescriber.StorageType.PRIVATE).build();
        FileActionManager actionManager = new FileActionManager(config, 1);
        // The request's media type is replaced with the dialog's own type before the bin check, so
        // that check sees the dialog's type.
        request.setMediaType(mediaType);
        // A .bin video is relabelled as mp4, e.g. the name "clip.bin" becomes "clip.mp4" and the
        // extension becomes "mp4".
        if (StringUtils.equalsIgnoreCaseNullSafe(request.getFileExtension(), "bin") && mediaType == MediaType.VIDEO) {
            request.setFileExtension("mp4");
            String value = request.getName();
            if (value.endsWith(".bin")) {
                try {
                    String sub = value.substring(0, value.lastIndexOf("."));
                    request.setName(sub + ".mp4");
                } catch (Exception e) {
                }
            }
        }
        actionManager.updateRequest(request, true);
        actionManager.setFinishListener(() -> ToastHelper.ToastUtils.show(R.string.save_success));
        actionManager.submit(activity);
    }

    /**
     * Reports success by whether savePath exists after the copy; an IOException gives false, so
     * the caller moves on to the next source.
     */
    private boolean copyToSaveDir(String fromPath) {
        File fromFile = new File(fromPath);
        File toFile = new File(savePath);

        try {
            BlackboardFileUtils.getInstance().copyFile(fromFile, toFile);
            return toFile.exists();
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * For video or audio extensions, returns the cache path from VideoUrlUtils.toLocalPath or
     * AudioHelper.getAudioCachePath, but only if that file exists; every other case gives null.
     * Exceptions from the audio lookup are logged and count as no cache.
     */
    private String getLocalFile() {

        String target = null;

        String ext = extension.toLowerCase();
        if (FileTypes.getVideoCodes().containsKey(ext)) {
            target = VideoUrlUtils.toLocalPath(url);

            //视频缓存存在，直接返回
            if (target != null && new File(target).exists()) {
                return target;
            }
        } else if (FileTypes.getAudioCodes().containsKey(ext)) {
            try {
                target = AudioHelper.getAudioCachePath(url);

                if (new File(target).exists()) {
                    return target;
                }
            } catch (Exception e) {
                Logger2.logStackTrace(e);
            }
        }

        return null;
    }

    /**
     * Common end of every save path. With a non-empty savePath and write permission, image-code
     * files go through insertImage and video files through insertVideo, and failures are only
     * logged. The file is then opened, or a success toast is shown.
     */
    private void finishSave(boolean openAfterDownload) {
        if (!TextUtils.isEmpty(savePath) && PermissionsUtil.hasPermissions(Starter.getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            try {

                if (isAudioType()) {
                    FileOpenUtils.insertImage(MainApplication.appContext, savePath);
                }

                if (isVideoType()) {
                    FileOpenUtils.insertVideo(MainApplication.appContext, savePath);
                }
            } catch (Exception e) {
                Logger2.logStackTrace(e);
            }
        }
        if (openAfterDownload) {
            openFile(savePath);
        } else {
            ToastHelper.ToastUtils.show(R.string.save_success);
        }
    }

    /**
     * Sends the StatService event only for video extensions.
     */
    private void reportDownloadEvent() {
        if (FileTypes.getVideoCodes().containsKey(extension.toLowerCase())) {
            Resources res = MainApplication.getInstance().getResources();
            StatService.onEvent(MainApplication.getInstance(), "video_player_download",
                    res.getString(R.string.video_player_download));
        }
    }

    /**
     * Builds directory + unique base name + "." + extension, e.g. "/dl/video/" + "clip(1)" +
     * ".mp4". The extension is lowercased first because uniqueFileName reads the field while
     * probing for duplicates, so the probe and the final path agree.
     */
    private void prepareSavePath(boolean fromCache) {

        String dirPath = getSaveDirectory(fromCache);

        extension = extension.toLowerCase();

        String fileName = uniqueFileName(dirPath, null);

        savePath = dirPath + fileName + "." + extension;

    }

    /**
     * Documents and anything else that is not an image or video fall to the audio download
     * directory. Images use the image cache when fromCache is set and the download image directory
     * otherwise. A trailing separator is appended, e.g. "/x/video" becomes "/x/video/", because
     * the caller concatenates directly.
     */
    private String getSaveDirectory(boolean fromCache) {

        String dirPath = BlackboardFileUtils.getInstance().getAudioDownloadDir().getAbsolutePath();

        if (FileTypes.getImageCodes().containsKey(extension)) {
            dirPath =
                    fromCache ? BlackboardFileUtils.getInstance().getImageCacheDir().getAbsolutePath() : BlackboardFileUtils.getInstance().getDownloadImageDir()
                            .getAbsolutePath();
        } else if (FileTypes.getVideoCodes().containsKey(extension)) {
            dirPath = BlackboardFileUtils.getInstance().getVideoDownloadDir().getAbsolutePath();
        }

        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }

        return dirPath;
    }

    /**
     * Probes name.ext, then name(1).ext, name(2).ext and so on, recursing once per taken name; if
     * name.ext and name(1).ext both exist the result is "name(2)". An empty fileName or path
     * returns a compact timestamp with no duplicate check.
     */
    private String uniqueFileName(String path, Integer indexOfDuplicate) {
        if (StringUtils.isEmpty(fileName) || StringUtils.isEmpty(path)) {
            return DateUtils.formatCompactTimestamp(new Date());
        }
        File f;
        if (indexOfDuplicate == null) {
            f = new File(path, fileName + "." + extension);
        } else {
            f = new File(path, fileName + "(" + indexOfDuplicate + ")." + extension);
        }

        if (f.exists()) {
            indexOfDuplicate = indexOfDuplicate != null ? indexOfDuplicate + 1 : 1;
            return uniqueFileName(path, indexOfDuplicate);
        } else {
            return indexOfDuplicate == null ? fileName : fileName + "(" + indexOfDuplicate + ")";
        }
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);

        // The sheet closes before any action runs, including cancel.
        dismiss();

        // The edit actions save into the image cache. Every click, even cancel or view original,
        // recomputes savePath before the switch, so each case can rely on it.
        boolean fromCache = false;
        if (v.getId() == R.id.layout_edit_and_send || v.getId() == R.id.layout_edit_and_comment)
            fromCache = true;
        prepareSavePath(fromCache);
        switch (v.getId()) {
            case R.id.layout_open:
                openFile(savePath);
                break;
            case R.id.layout_download:
                requestDownload();
                break;
            case R.id.layout_save:
                if (FileTypes.getVideoCodes().containsKey(extension.toLowerCase())) {
                    StatService.onEvent(context, "video_click_save_bag", context.getResources().getString(R.string.video_click_save_bag));
                } else if (FileTypes.getAudioCodes().containsKey(extension.toLowerCase())) {
                    StatService.onEvent(context, "audio_click_save_bag", context.getResources().getString(R.string.audio_click_save_bag));
                }
                saveToBag();
                break;
            case R.id.layout_share://分享到其他app
                shareFile(savePath);
                break;
            case R.id.layout_view_original:
                if (callback != null)
                    callback.onViewOriginal();
                break;
            case R.id.layout_recognize:
                // Recognition only runs when the context is an Activity; otherwise the click just
                // closes the sheet.
                if (context instanceof Activity)
                    new ClassJoinScanHandler(context).handleScanText(this.recognizePath);
                break;
            case R.id.layout_edit_and_send:
                if (callback != null)
                    callback.onEditAndSend();
                break;
            case R.id.layout_edit_and_comment:
                if (callback != null)
                    callback.onEditAndComment();
                break;
            case R.id.cancel:
                break;
        }
    }

    /**
     * Mirrors openFile: a cached file or an existing savePath is shared by type, checking video
     * first, then image codes via isAudioType, then documents. A missing file is only downloaded
     * for image-code and video types, and that download ends in finishSave, which opens the file
     * instead of sharing it.
     */
    private void shareFile(String filePath) {

        String target = getLocalFile();

        if (target != null) {
            filePath = target;
        } else {
            if (TextUtils.isEmpty(filePath)) return;

            File file = new File(filePath);
            if (!file.exists()) {
                if (isAudioType() || isVideoType()) {
                    downloadAndSave(url, filePath, true);
                }
                filePath = null;
            }
        }

        if (filePath != null) {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    if (isVideoType()) {
                        FileShareUtils2.shareVideo(context, new File(filePath), context.getResources().getString(R.string.share_to));
                    } else if (isAudioType()) {
                        FileShareUtils2.shareImage(context, new File(filePath), context.getResources().getString(R.string.share_to));
                    } else if (isDocumentType()) {
                        FileShareUtils2.shareDocument(context, new File(filePath), context.getResources().getString(R.string.share_to));
                    }
                }
            } catch (Exception e) {
                Logger2.logStackTrace(e);
            }
        }
    }

    /**
     * Records a click statistic for video or audio, then requests WRITE_EXTERNAL_STORAGE with an
     * explanatory tip. The save starts only in onGranted, with openAfterDownload false, so it ends
     * in a success toast.
     */
    private void requestDownload() {
        if (FileTypes.getVideoCodes().containsKey(extension.toLowerCase())) {
            StatService.onEvent(context, "video_click_download", context.getResources().getString(R.string.video_click_download));
        } else if (FileTypes.getAudioCodes().containsKey(extension.toLowerCase())) {
            StatService.onEvent(context, "audio_click_download", context.getResources().getString(R.string.audio_click_download));
        }
        PermissionsUtil.requestWithTip(context, new PermissionCallback() {
            @Override
            public void onGranted(String[] permissions) {
                downloadAndSave(url, savePath, false);
            }

            @Override
            public void onDenied(String[] permissions) {
                ToastHelper.ToastUtils.show(R.string.memtion_no_sd_read);
            }
        }, true, new PermissionsUtil.TipInfo(context.getString(R.string.permission_reminder), context.getString(R.string.memtion_no_sd_read), context.getString(R.string.cancel), context.getString(R.string.ok)), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Receives the three actions the dialog does not perform itself; onClick calls them after
     * dismissing, and only when a callback was given.
     */
    public interface ActionCallback {
        void onViewOriginal();

        void onEditAndSend();

        void onEditAndComment();
    }
}
