/*
 * Uploads a list of images whose original is a local path and rewrites each Image in place with
 * its remote url, thumbnail, preview, size and dimensions. upload turns every image into a
 * MediaUploadTask. uploadTasks keeps the local ones, fetches one federation credential from
 * MiscFacade, then starts each task through an uploader built by the configured
 * MediaUploaderFactory. Per-task progress is weighted by file size into one non-decreasing
 * fraction for the optional progress callback. A counter guarded by the cancellableFutures lock
 * decides when the final boolean goes to the caller. Counters and maps are instance fields that
 * upload does not reset.
 */
package com.ixravel.core.network;

import com.ixravel.CommonUtils;
import com.ixravel.commons.AppConfig;
import com.ixravel.commons.Callback;
import com.ixravel.commons.StringUtils;
import com.ixravel.commons.UrlAdapter;
import com.ixravel.core.network.event.HttpEventListener;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.http.packet.misc.GetOssFederationTokenPacket;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.http.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ImageUploader {

    /**
     * Replaced on each upload call; when null, onUploading returns early and no progress is
     * reported.
     */
    private Callback<Double> progressCallback;

    /**
     * Set only by the handle returned from uploadTasks; doUpload checks it, so tasks not yet
     * started after a cancel never start and never report a result.
     */
    private boolean isCanceled;

    /**
     * In-flight uploader futures keyed by task persistence id, removed on success and cancelled on
     * cancel or credential failure; the map also serves as the lock for taskCount and invalid.
     */
    private final Map<String, CancellableFuture> cancellableFutures = new ConcurrentHashMap<>();

    // 图片等附件任务完成，回调更新url等属性
    private final Map<MediaUploadTask, Runnable> onTaskCompletion = new HashMap<>();

    /**
     * 上传中的task与progress映射表
     */
    private final Map<MediaUploadTask, Double> onUploadingTaskMap = new ConcurrentHashMap<>();

    /**
     * 图片task与原始图片大小映射表，因在分片上传时图片会被压缩，体积会发生改变，导致后续更新图片信息时名实不符
     */
    private Map<MediaUploadTask, Long> imageSizeMap = new HashMap<>(5);

    /**
     * 远程url与原始大小映射表
     */
    private Map<String, Long> fileSizeMap = new ConcurrentHashMap<>();

    /**
     * Last list passed to upload; its elements are the objects the completion runnables mutate,
     * and getImages exposes them.
     */
    private List<Image> images = new ArrayList<>();

    /**
     * Once the first failure sets this, every later task result is ignored by the intercepting
     * callback.
     */
    private boolean invalid = false;

    /**
     * Local image tasks not yet reported; raised by the batch size before any upload starts and
     * lowered once per result.
     */
    private int taskCount = 0;

    /**
     * 一条消息可能有多张图，需要叠加
     */
    private long totalUploadFileSize = 0L;

    /**
     * 当前已上传完毕的文件大小
     */
    private long currentUploadedFileSize = 0L;

    /**
     * 回调进度
     */
    private double latestCallbackProgress = 0.03;

    /**
     * Maps a remote original url to its SMALL thumbnail url.
     */
    private static String fixOriginalToThumbnail(String originImage) {
        return UrlAdapter.thumbnailBySize(originImage, UrlAdapter.Size.SMALL);
    }


    /**
     * True as soon as one image's original does not start with "http"; a null contentable or no
     * images gives false.
     */
    public static boolean hasFilesToUpload(MessageContentable contentable) {
        if (contentable == null) {
            return false;
        }
        // 图片
        if (contentable.getImages() != null && !contentable.getImages().isEmpty()) {
            for (Image image : contentable.getImages()) {
                // url则无需处理
                if (!image.getOriginal().startsWith("http")) {
                    return true;
                }
            }
        }
        // TODO: 视频等多媒体
        return false;
    }

    /**
     * No-op handle returned when nothing needs uploading, so callers always get a non-null future.
     */
    private CancellableFuture emptyCancelable = () -> {
    };

    /**
     * Same as the three-argument form with no progress callback.
     */
    public CancellableFuture upload(List<Image> images, Callback<Boolean> callback) {
        return upload(images, null, callback);
    }

    /**
     * Every image gets a task, remote ones included; uploadTasks drops the remote ones later.
     */
    public CancellableFuture upload(List<Image> images, Callback<Double> progressCallback, Callback<Boolean> callback) {
        this.images = images;

        this.progressCallback = progressCallback;

        List<MediaUploadTask> tasks = new ArrayList<>();
        // With a null or empty list no task is made, and the callback gets true at once.
        if (images != null && !images.isEmpty()) {
            for (Image image : images) {

                // A remote image is never uploaded and so never reaches its completion runnable,
                // so its missing thumbnail is derived here.
                if (image.getOriginal().startsWith("http") && StringUtils.isEmpty(image.getThumbnail())) {
                    image.setThumbnail(UrlAdapter.thumbnailBySize(image.getOriginal(), UrlAdapter.Size.SMALL));
                }

                MediaUploadTask task = new MediaUploadTask();
                task.setFilePath(image.getOriginal());
                task.setMediaType(MediaType.IMAGE);
                // Random id that keys this task's future in cancellableFutures.
                task.setPersistenceId(UUID.randomUUID().toString());
                task.setFileSize(image.getSize());
                task.setCompressUpload(image.isCompressed());
                tasks.add(task);

                // Runs from onSucceeded after the task's remote url is set, so image.getOriginal()
                // below is already the remote url.
                onTaskCompletion.put(task, () -> {
                    // 更新图片url
                    image.setOriginal(task.getRemoteUrl());
                    image.setThumbnail(fixOriginalToThumbnail(image.getOriginal()));

                    // onSucceeded stores the task's file size under the same url just before
                    // running this, so the lookup finds it.
                    Long originFileSize = fileSizeMap.get(image.getOriginal());

                    // Uncompressed uploads get a PREVIEW url and the recorded size; compressed
                    // ones get no preview and size 0.
                    if (!image.isCompressed()) {
                        // 中图
                        image.setPreview(UrlAdapter.thumbnailBySize(image.getOriginal(), UrlAdapter.Size.PREVIEW));
                        // 更新原始图片大小
                        if (originFileSize != null && originFileSize > 0) {
                            image.setSize(originFileSize);
                        }
                    } else {
                        // 压缩的情况下，图片大小置为0
                        image.setSize(0);
                    }

                    // 更新图片宽高
                    if (task.getWidth() > 0 && task.getHeight() > 0) {
                        image.setWidth(task.getWidth());
                        image.setHeight(task.getHeight());
                    }
                });
            }
        }
        if (tasks.isEmpty()) {
            callback.execute(true);
            return emptyCancelable;
        }
        return uploadTasks(images, callback, tasks);
    }

    /**
     * Keeps only local image tasks, sums their sizes, fetches a credential, starts every upload
     * and returns a handle that cancels them.
     */
    private CancellableFuture uploadTasks(List<Image> images, Callback<Boolean> callback, List<MediaUploadTask> tasks) {

        List<MediaUploadTask> imagesTask = new ArrayList<>();

        // Counts down finished tasks under a lock. The first failure marks the batch invalid and
        // reports false. Later successes and failures are then ignored, so false is reported once.
        Callback<Boolean> interceptCallback = (Boolean success) -> {
            synchronized (cancellableFutures) {
                taskCount--;
                if (success) {
                    if (invalid) {
                        return;
                    }

                    if (taskCount == 0) {
                        if (isAllUploaded(images)) {
                            callback.execute(true);
                        } else {
                            callback.execute(false);
                        }
                    }
                } else {
                    if (invalid) {
                        return;
                    }
                    invalid = true;
                    callback.execute(false);
                }
            }
        };

        for (MediaUploadTask task : tasks) {
            // Remote tasks are skipped here; isAllUploaded already counts them as done.
            if (task.getFilePath().startsWith("http")) {
                continue;
            }
            // Only IMAGE tasks are collected; upload creates no other type.
            switch (task.getMediaType()) {
                case IMAGE:
                    imagesTask.add(task);
                    // Keeps the size before upload so onUploading can notice when the uploaded
                    // size differs.
                    imageSizeMap.put(task, task.getFileSize());
                    // 图片总大小
                    totalUploadFileSize += task.getFileSize();
                    break;
            }
        }
        // If every image was remote, the result is true and no credential is requested.
        if (imagesTask.isEmpty()) {
            callback.execute(true);
            return emptyCancelable;
        }
        // Set before any upload starts so an early result cannot bring the count to zero too soon;
        // for example, 3 local images give 3, and the third success reaches 0 and triggers the
        // isAllUploaded check.
        taskCount += imagesTask.size();
        // One credential and folder are fetched per batch and shared by all its tasks.
        MiscFacade.getInstance()
                .getOssFederationToken()
                .subscribe(new ValueListener.ValueListenerBase<GetOssFederationTokenPacket.ResponseData>() {
                    @Override
                    public void onValue(GetOssFederationTokenPacket.ResponseData data) {
                        OssCredential credential = new OssCredential();
                        credential.setExpiration(data.getExpiration());
                        credential.setAccessKeyId(data.getAccessKeyId());
                        credential.setAccessKeySecret(data.getAccessKeySecret());
                        credential.setSecurityToken(data.getSecurityToken());

                        for (MediaUploadTask task : imagesTask) {
                            task.setOssCredential(credential);
                            task.setFolder(data.getFileDirectorie());
                            // 如果已取消，doUpload 不会执行后续代码
                            doUpload(task, interceptCallback);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // A credential failure cancels any futures and sends false through the
                        // intercepting callback, which marks the batch invalid.
                        onUploadError(interceptCallback);
                    }
                });
        // The handle marks the uploader cancelled and cancels running futures; it does not call
        // the result callback.
        return () -> {
            isCanceled = true;
            for (CancellableFuture future : cancellableFutures.values()) {
                future.cancel();
            }
        };
    }

    /**
     * Cancels every registered future, then reports one failure.
     */
    private void onUploadError(Callback<Boolean> callback) {
        // 文件上传失败
        for (CancellableFuture future : cancellableFutures.values()) {
            future.cancel();
        }
        callback.execute(false);
    }

    /**
     * Registers the task with zero progress, builds an uploader bound to a listener for this task,
     * starts it and stores its future under the task's persistence id.
     */
    private void doUpload(MediaUploadTask task, Callback<Boolean> callback) {
        if (isCanceled) {
            return;
        }
        // Start time, paired with the end time in the upload event recorded on success.
        long start = System.currentTimeMillis();
        // A zero entry makes the task count in the in-flight sum from the start.
        onUploadingTaskMap.put(task, 0D);
        CancellableFuture future = AppConfig.instance.mediaUploaderFactory().factory(new MediaUploaderFactory.UploaderListener() {
            @Override
            public void onPending(MediaUploadTask task) {
                // no-op
            }

            @Override
            public void onUploading(MediaUploadTask task, double progress) {
                // Without a callback or a positive total there is nothing to report, and the
                // division below needs a positive total.
                if (progressCallback == null || totalUploadFileSize <= 0L) {
                    return;
                }
                double progressToReport;
                synchronized (ImageUploader.this) {
                    if (task.getMediaType() == MediaType.IMAGE) {
                        Long fileSize = imageSizeMap.get(task);
                        // 更新图片压缩后的新体积
                        if (imageSizeMap.containsKey(task) && task.getFileSize() != fileSize) {
                            imageSizeMap.put(task, task.getFileSize());
                            totalUploadFileSize = totalUploadFileSize - fileSize + task.getFileSize();
                        }
                    }
                    // In-flight bytes for this task, taking progress as a fraction of its size.
                    onUploadingTaskMap.put(task, task.getFileSize() * progress);

                    //防止回调比之前的还小
                    double callBackProgress = Math.min((currentUploadedFileSize + getCurrentUploadingProgress()) / totalUploadFileSize, 1D);
                    // Taking the max keeps reports from going down, and the starting 0.03 makes
                    // the first report at least that.
                    latestCallbackProgress = Math.max(latestCallbackProgress, CommonUtils.clampRatio(callBackProgress));
                    progressToReport = latestCallbackProgress;
                }
                // Called outside the lock with the value captured inside it.
                progressCallback.execute(progressToReport);
            }

            @Override
            public void onFailed(MediaUploadTask task) {
                // A failure goes to the intercepting callback; the future stays registered.
                callback.execute(false);
            }

            @Override
            public void onSucceeded(MediaUploadTask task, String url) {
                // 记录oss 上传耗时
                final HttpEventListener listener = AppConfig.instance.httpEventFactory().create();
                // Records the upload as an HTTP event spanning from start to now.
                listener.onCallStart(HttpRequest.createOssUpload(url, "POST"), start);
                listener.onCallEnd(System.currentTimeMillis());

                synchronized (ImageUploader.this) {
                    onUploadingTaskMap.remove(task);
                    imageSizeMap.remove(task);
                    // The task's bytes move from the in-flight sum to the finished total, so the
                    // progress fraction stays continuous.
                    currentUploadedFileSize += task.getFileSize();
                    task.setRemoteUrl(url);
                    fileSizeMap.put(url, task.getFileSize());
                }
                // Removed so a later cancel skips this finished upload.
                cancellableFutures.remove(task.getPersistenceId());
                // onTaskCompletion is a plain HashMap, so reads go through its own lock.
                synchronized (onTaskCompletion) {
                    Runnable runnable = onTaskCompletion.get(task);
                    if (runnable != null) {
                        runnable.run();
                    }
                }
                // Reported after the image is updated, so the final isAllUploaded check sees its
                // remote url.
                callback.execute(true);
            }
        })
                .upload(task);
        // Stored so the cancel handle and onUploadError can reach this upload.
        cancellableFutures.put(task.getPersistenceId(), future);
    }

    /**
     * True when every original starts with "http"; a null list counts as all uploaded.
     */
    private boolean isAllUploaded(List<Image> images) {
        if (images != null) {
            for (Image img : images) {
                if (!img.getOriginal().startsWith("http")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the live map of remote url to recorded size.
     */
    public Map<String, Long> getFileSizeMap() {
        return fileSizeMap;
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * Sums in-flight bytes across tasks under the instance lock that onUploading already holds
     * when it calls this.
     */
    private synchronized Double getCurrentUploadingProgress() {
        double progress = 0D;
        for (Map.Entry<MediaUploadTask, Double> entry : onUploadingTaskMap.entrySet()) {
            progress += entry.getValue();
        }
        return progress;
    }
}
