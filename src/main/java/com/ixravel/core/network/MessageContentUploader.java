/*
 * Uploads the local media of a message (audio, video with its cover, images and attachments) to
 * object storage and rewrites each model object with the remote URL it receives. An upload entry
 * point fills the four media lists, multipleUpload turns every item into a MediaUploadTask plus a
 * completion runnable, and uploadTasks drops items already remote, fetches one federation token
 * and starts each remaining task through doUpload. Each task's listener folds byte-weighted
 * progress into one non-decreasing ratio and decrements a shared counter that decides when the
 * overall completion fires. The returned CancellableFuture stops tasks not yet started and cancels
 * those in flight.
 */
package com.ixravel.core.network;

import com.ixravel.CommonUtils;
import com.ixravel.commons.AppConfig;
import com.ixravel.commons.Callback;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.commons.UrlAdapter;
import com.ixravel.core.network.event.HttpEventListener;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.http.packet.misc.GetOssFederationTokenPacket;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.Video;
import com.ixravel.logic.model.http.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MessageContentUploader {

    /**
     * Upload futures keyed by persistence id, added when a task starts and removed when it
     * succeeds; the map also serves as the lock guarding taskCount and the completion decision.
     */
    private final Map<String, CancellableFuture> cancellableFutures = new ConcurrentHashMap<>();
    private static final String HTTP = "http";
    /**
     * Per-task runnable that copies the remote URL back into the audio, video, image or attachment
     * it came from; it runs only from onSucceeded.
     */
    private final Map<MediaUploadTask, Runnable> onTaskCompletion = new HashMap<>();
    private Callback<Double> progressCallback;
    /**
     * Bytes uploaded so far by each in-flight task (file size times progress); an entry is removed
     * on success so its bytes move into currentUploadedFileSize instead of being counted twice.
     */
    private final Map<MediaUploadTask, Double> onUploadingTaskMap = new ConcurrentHashMap<>();
    /**
     * Last known size of each image task, compared on every progress event so a size change during
     * upload can be applied to the total.
     */
    private Map<MediaUploadTask, Long> imageSizeMap = new HashMap<>(5);

    /**
     * Set by the returned future; doUpload checks it so tasks not yet started are skipped.
     */
    private boolean isCanceled;

    private List<Video> videos;
    private List<Audio> audios;
    private List<Image> images;
    private List<MessageAttachment> attachments;
    /**
     * Set on the first failure so completion receives false exactly once and later results are
     * ignored.
     */
    private boolean invalid = false;

    private static String fixOriginalToThumbnail(String original) {
        return UrlAdapter.thumbnailBySize(original, UrlAdapter.Size.SMALL);
    }

    /**
     * Returns true as soon as any item still looks local, without building tasks; a null content
     * counts as nothing to upload.
     */
    public static boolean hasFilesToUpload(MessageContentable messageContent) {
        if (messageContent == null) return false;
        Audio audio = messageContent.getAudio();
        if (audio != null) {
            String id = audio.getId();
            // An audio id counts as remote if it starts with the prefix or contains a comma.
            if (!(id.startsWith(HTTP) || id.contains(","))) return true;
        }
        Video video = messageContent.getVideo();
        if (video != null) {
            String url = video.getPlayUrl();
            if (url != null && !url.startsWith(HTTP)) return true;
        }
        List<Image> images = messageContent.getImages();
        if (images != null && !images.isEmpty()) {
            for (Image ele : images)
                if (!ele.getOriginal().startsWith(HTTP)) return true;
        }

        List<MessageAttachment> attachments = messageContent.getAttachments();
        if (attachments != null && !attachments.isEmpty()) {
            for (MessageAttachment attachment : attachments) {
                // Attachments are tested with contains, not with a prefix check as the other types
                // are.
                if (!attachment.getId().contains(HTTP)) return true;
            }
        }
        return false;
    }

    public CancellableFuture upload(
            MessageContentable messageContent, Callback<Boolean> completion) {
        return upload(messageContent, null, completion);
    }

    /**
     * The single video and audio are wrapped in one-element lists and assigned only when present,
     * while images and attachments are always replaced, possibly with null.
     */
    public CancellableFuture upload(MessageContentable messageContent,
                                    Callback<Double> progressCb, Callback<Boolean> completion) {
        if (messageContent.getVideo() != null) videos = Collections.singletonList(messageContent.getVideo());
        if (messageContent.getAudio() != null) audios = Collections.singletonList(messageContent.getAudio());
        images = messageContent.getImages();
        attachments = messageContent.getAttachments();

        return multipleUpload(progressCb, completion);
    }

    /**
     * Replaces all four lists with the uploader's lists as given.
     */
    public CancellableFuture upload(FileUploaderable uploader,
                                    Callback<Double> progressCb, Callback<Boolean> completion) {
        audios = uploader.getAudios();
        images = uploader.getImages();
        attachments = uploader.getAttachments();
        videos = uploader.getVideos();
        return multipleUpload(progressCb, completion);
    }

    /**
     * Builds tasks in the order audio, video and cover, images, attachments; every task gets a
     * random persistence id so the future map has distinct keys. With no items at all, completion
     * runs synchronously with true and a no-op future is returned.
     */
    private CancellableFuture multipleUpload(Callback<Double> progressCb,
                                             Callback<Boolean> completion) {
        this.progressCallback = progressCb;
        List<MediaUploadTask> tasks = new ArrayList<>();

        if (audios != null && !audios.isEmpty()) {
            for (Audio audio : audios) {
                MediaUploadTask task = new MediaUploadTask();
                task.setFilePath(audio.getId());
                task.setMediaType(MediaType.AUDIO);
                task.setPersistenceId(UUID.randomUUID().toString());
                task.setCompressUpload(false);
                task.setFileSize(audio.getSize());
                task.setDuration(audio.getDuration());
                tasks.add(task);
                // The runnable reads the remote URL only when run, after onSucceeded has set it on
                // the task.
                onTaskCompletion.put(task, () -> audio.setId(task.getRemoteUrl()));
            }
        }

        if (videos != null && !videos.isEmpty()) {
            for (Video video : videos) {
                MediaUploadTask task = new MediaUploadTask();
                task.setFilePath(video.getPlayUrl());
                task.setMediaType(MediaType.VIDEO);
                task.setPersistenceId(UUID.randomUUID().toString());
                task.setFileSize(video.getSize());
                task.setCompressUpload(false);


                tasks.add(task);

                onTaskCompletion.put(task, () -> {
                    video.setPlayUrl(task.getRemoteUrl());
                });
                // A cover becomes its own IMAGE task, so a video with a cover counts as two
                // uploads.
                if (StringUtils.isNotEmpty(video.getCoverUrl())) {
                    MediaUploadTask coverTask = new MediaUploadTask();
                    coverTask.setFilePath(video.getCoverUrl());
                    coverTask.setMediaType(MediaType.IMAGE);
                    coverTask.setPersistenceId(UUID.randomUUID().toString());
                    coverTask.setCompressUpload(false);
                    coverTask.setFileSize(video.getCoverSize());
                    tasks.add(coverTask);
                    onTaskCompletion.put(coverTask, () -> {
                        video.setCoverUrl(coverTask.getRemoteUrl());
                    });
                }
            }
        }

        if (images != null && !images.isEmpty()) {
            for (Image image : images) {
                String thumbnail = null;
                // An image that is already remote and has no thumbnail gets one derived here,
                // because it is skipped later and its completion runnable never runs.
                if (image.getOriginal().startsWith(HTTP)
                        && StringUtils.isEmpty(image.getThumbnail()))
                    thumbnail = fixOriginalToThumbnail(image.getOriginal());
                if (thumbnail != null) image.setThumbnail(thumbnail);

                MediaUploadTask task = new MediaUploadTask();
                task.setFilePath(image.getOriginal());
                task.setMediaType(MediaType.IMAGE);
                task.setPersistenceId(UUID.randomUUID().toString());
                task.setFileSize(image.getSize());
                task.setCompressUpload(image.isCompressed());
                tasks.add(task);


                onTaskCompletion.put(task, () -> {
                    image.setOriginal(task.getRemoteUrl());
                    image.setThumbnail(fixOriginalToThumbnail(image.getOriginal()));

                    // Looking up by the new original URL works because onSucceeded stores the size
                    // under the remote URL before it runs this runnable.
                    Long size = fileSizeMap.get(image.getOriginal());

                    // Uncompressed images get a preview URL and the uploaded size when it is
                    // positive; compressed images have their size reset to 0.
                    if (!image.isCompressed()) {
                        image.setPreview(UrlAdapter.thumbnailBySize(image.getOriginal(), UrlAdapter.Size.PREVIEW));
                        if (size != null && size > 0) {
                            image.setSize(size);
                        }
                    } else {
                        image.setSize(0);
                    }
                    // Dimensions are copied only when the task reports both as positive.
                    if (task.getWidth() > 0 && task.getHeight() > 0) {
                        image.setWidth(task.getWidth());
                        image.setHeight(task.getHeight());
                    }
                });

            }
        }

        if (attachments != null && !attachments.isEmpty()) {
            for (MessageAttachment attachment : attachments) {
                MediaUploadTask task = new MediaUploadTask();
                task.setFilePath(attachment.getId());
                task.setMediaType(MediaType.FILE);
                task.setPersistenceId(UUID.randomUUID().toString());
                task.setFileSize(attachment.getSize());
                tasks.add(task);
                onTaskCompletion.put(task, () -> attachment.setId(task.getRemoteUrl()));
            }
        }

        if (tasks.isEmpty()) {
            completion.execute(true);
            return emptyCancelable;
        } else {
            return uploadTasks(completion, tasks);
        }
    }

    private CancellableFuture uploadTasks(Callback<Boolean> completion, List<MediaUploadTask> tasks) {
        final List<MediaUploadTask> imagesTask = new ArrayList<>();
        final List<MediaUploadTask> videosTask = new ArrayList<>();
        final List<MediaUploadTask> filesTask = new ArrayList<>();
        final List<MediaUploadTask> audiosTask = new ArrayList<>();

        // Called once per task outcome, under the cancellableFutures lock. Each call decrements
        // taskCount; with three tasks, only the third success brings it to 0 and triggers the
        // final isAllUploaded check. The first failure marks the upload invalid and reports false,
        // and every later call returns early.
        Callback<Boolean> interceptCallback = result -> {
            synchronized (cancellableFutures) {
                taskCount--;
                if (result) {
                    if (invalid) return;
                    // 检查是否都上传了
                    if (taskCount == 0) {
                        if (isAllUploaded()) {
                            // 设置magic context
                            if (videos != null && !videos.isEmpty()) {
                                for (Video video : videos) {
                                    if (StringUtils.isEmpty(video.getCoverUrl())) {
                                        // Only videos without a cover URL get a fresh random magic
                                        // context.
                                        video.setMagicContext(UUID.randomUUID().toString());
                                    }
                                }
                            }
                            completion.execute(true);
                        } else {
                            completion.execute(false);
                        }
                    }
                } else {
                    if (invalid) return;
                    invalid = true;
                    completion.execute(false);
                }
            }
        };

        for (MediaUploadTask task : tasks) {
            String filePath = task.getFilePath();
            // Tasks with a null or already-remote path are neither uploaded nor counted, so their
            // completion runnables never run.
            if (filePath == null || filePath.startsWith(HTTP)) continue;
            switch (task.getMediaType()) {
                case VIDEO:
                    videosTask.add(task);
                    totalUploadFileSize += task.getFileSize();
                    break;
                case AUDIO:
                    audiosTask.add(task);
                    totalUploadFileSize += task.getFileSize();
                    break;
                case IMAGE:
                    imagesTask.add(task);
                    // Records the starting image size so onUploading can detect later changes.
                    imageSizeMap.put(task, task.getFileSize());
                    totalUploadFileSize += task.getFileSize();
                    break;
                case FILE:
                case DOCUMENT:
                    filesTask.add(task);
                    totalUploadFileSize += task.getFileSize();
                    break;
                default:
            }
        }

        // When every task is already remote, completion runs synchronously with true and no token
        // is fetched.
        if (videosTask.isEmpty() && imagesTask.isEmpty() && filesTask.isEmpty() && audiosTask.isEmpty()) {
            completion.execute(true);
            return emptyCancelable;
        } else {
            if (!imagesTask.isEmpty()) {
                // The count is raised before the token request, so no upload can report back
                // before every task is counted and the count cannot reach 0 early.
                taskCount += imagesTask.size();
            }
            if (!videosTask.isEmpty()) {
                taskCount += videosTask.size();
            }
            if (!filesTask.isEmpty()) {
                taskCount += filesTask.size();
            }
            if (!audiosTask.isEmpty()) {
                taskCount += audiosTask.size();
            }
        }

        if (progressCallback != null) {
            // 初始进度，发送至0.03进度
            AppConfig.instance.dataStore().post(() -> {
                if (progressCallback != null)
                    progressCallback.execute(latestCallbackProgress);
            });
        }
        // One token request serves every task; if it fails, onError leads to a single false
        // completion.
        MiscFacade.getInstance().getOssFederationToken().subscribe(
                new ValueListener.ValueListenerBase<GetOssFederationTokenPacket.ResponseData>() {

                    @Override
                    public void onValue(GetOssFederationTokenPacket.ResponseData responseData) {
                        // 每个文件都用同一个有权限的OssCredential
                        OssCredential credential = new OssCredential();
                        credential.setExpiration(responseData.getExpiration());
                        credential.setAccessKeyId(responseData.getAccessKeyId());
                        credential.setAccessKeySecret(responseData.getAccessKeySecret());
                        credential.setSecurityToken(responseData.getSecurityToken());
                        for (MediaUploadTask task : imagesTask) {
                            task.setOssCredential(credential);
                            task.setFolder(responseData.getFileDirectorie());
                            doUpload(task, interceptCallback);
                        }
                        for (MediaUploadTask task : videosTask) {
                            task.setOssCredential(credential);
                            task.setFolder(responseData.getFileDirectorie());
                            doUpload(task, interceptCallback);
                        }
                        for (MediaUploadTask task : filesTask) {
                            task.setOssCredential(credential);
                            task.setFolder(responseData.getFileDirectorie());
                            doUpload(task, interceptCallback);
                        }
                        for (MediaUploadTask task : audiosTask) {
                            task.setOssCredential(credential);
                            task.setFolder(responseData.getFileDirectorie());
                            doUpload(task, interceptCallback);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        onUploadError(interceptCallback);
                    }
                });
        // Cancelling sets isCanceled so later doUpload calls start nothing, then cancels every
        // started future; it does not call completion itself.
        return () -> {
            isCanceled = true;
            for (CancellableFuture f : cancellableFutures.values()) {
                f.cancel();
            }
        };
    }

    /**
     * Cancels all started uploads, then reports one failure through interceptCallback.
     */
    private void onUploadError(Callback<Boolean> interceptCallback) {
        for (CancellableFuture f : cancellableFutures.values()) {
            f.cancel();
        }
        interceptCallback.execute(false);
    }

    /**
     * A cancelled uploader returns without starting the task or reporting any result. The start
     * time is kept for the logged call, and a 0.0 entry counts the task as in flight.
     */
    private void doUpload(MediaUploadTask task, Callback<Boolean> interceptCallback) {
        if (isCanceled) return;
        long currentTime = System.currentTimeMillis();
        onUploadingTaskMap.put(task, 0.0);
        MediaUploaderFactory.UploaderListener uploaderCallback = new MediaUploaderFactory.UploaderListener() {
            @Override
            public void onPending(MediaUploadTask task) {
            }

            @Override
            public void onUploading(MediaUploadTask task, double progress) {
                // Progress is reported only with a callback set and a positive total; a total of 0
                // only logs.
                if (progressCallback != null && totalUploadFileSize > 0) {
                    double progressToReport;
                    synchronized (MessageContentUploader.this) {
                        if (task.getMediaType() == MediaType.IMAGE) {
                            Long imgSize = imageSizeMap.get(task);
                            // If an image task's size changed, for example from 500 to 300 bytes,
                            // the total drops by 200 and the new size is stored.
                            if (imageSizeMap.containsKey(task) && task.getFileSize() != imgSize) {
                                imageSizeMap.put(task, task.getFileSize());
                                totalUploadFileSize += task.getFileSize() - imgSize;
                            }
                        }
                        onUploadingTaskMap.put(task, task.getFileSize() * progress);
                        // For example, with a 1000-byte total, 300 bytes already finished and a
                        // 400-byte task at 0.5 (200 bytes), the ratio is 500 / 1000 = 0.5, capped
                        // at 1.
                        double totalProgress = Math.min((currentUploadedFileSize + getCurrentUploadingProgress()) / totalUploadFileSize, 1);
                        // Taking the maximum keeps reported progress from ever going down and from
                        // falling below the initial 0.03.
                        latestCallbackProgress = Math.max(latestCallbackProgress, CommonUtils.clampRatio(totalProgress));
                        progressToReport = latestCallbackProgress;
                    }
                    // The callback runs outside the lock, with the value captured inside it.
                    progressCallback.execute(progressToReport);
                }
                if (totalUploadFileSize == 0) Logger2.logDebug("Have you forgot to set size of entity, ignore the progress callback!");
            }

            @Override
            public void onFailed(MediaUploadTask task) {
                // Each failure is forwarded as false; interceptCallback acts only on the first
                // one.
                interceptCallback.execute(false);
            }

            @Override
            public void onSucceeded(MediaUploadTask task, String remoteUrl) {
                // Fake a http response for logging
                HttpEventListener listener = AppConfig.instance.httpEventFactory().create();
                listener.onCallStart(HttpRequest.createOssUpload(remoteUrl, "POST"), currentTime);
                listener.onCallEnd(System.currentTimeMillis());
                // Moves the task's bytes from in flight to finished under the same monitor as
                // onUploading, and sets the remote URL and the size entry before the completion
                // runnable reads them.
                synchronized (MessageContentUploader.this) {
                    onUploadingTaskMap.remove(task);
                    imageSizeMap.remove(task);
                    currentUploadedFileSize += task.getFileSize();
                    task.setRemoteUrl(remoteUrl);
                    fileSizeMap.put(remoteUrl, task.getFileSize());
                }
                // Dropping the future keeps a later cancel from touching a finished upload.
                cancellableFutures.remove(task.getPersistenceId());
                synchronized (onTaskCompletion) {
                    Runnable uploadCompletion = onTaskCompletion.get(task);
                    if (uploadCompletion != null) uploadCompletion.run();
                }
                // The success is reported only after the runnable, so isAllUploaded sees the
                // rewritten image URLs.
                interceptCallback.execute(true);
            }
        };
        CancellableFuture cancellableFuture = AppConfig.instance.mediaUploaderFactory().factory(uploaderCallback).upload(task);
        cancellableFutures.put(task.getPersistenceId(), cancellableFuture);
    }

    /**
     * Bytes of every task sent for upload, adjusted when an image's size changes.
     */
    private long totalUploadFileSize = 0;
    /**
     * Bytes of tasks that have succeeded.
     */
    private long currentUploadedFileSize = 0;
    /**
     * Highest progress reported so far, starting at 0.03.
     */
    private double latestCallbackProgress = 0.03;
    /**
     * Tasks still waiting for an outcome; changed only under the cancellableFutures lock.
     */
    private int taskCount = 0;

    /**
     * Checks images only: true when every image original starts with the prefix, and also when the
     * list is null.
     */
    private boolean isAllUploaded() {
        if (images != null) {
            for (Image image : images) {
                String url = image.getOriginal();
                if (!url.startsWith(HTTP)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the live map from remote URL to uploaded size.
     */
    public Map<String, Long> getFileSizeMap() {
        return fileSizeMap;
    }

    /**
     * Filled in onSucceeded, keyed by each remote URL.
     */
    private Map<String, Long> fileSizeMap = new ConcurrentHashMap<>();

    /**
     * Sums the in-flight bytes while holding the same instance monitor as the progress and success
     * blocks.
     */
    private synchronized Double getCurrentUploadingProgress() {
        double currentUploadingSize = 0.0;
        for (Map.Entry<MediaUploadTask, Double> entry : onUploadingTaskMap.entrySet()) {
            currentUploadingSize += entry.getValue();
        }
        return currentUploadingSize;
    }


    /**
     * Returns the list as assigned, whose images are rewritten as their uploads succeed.
     */
    public List<Image> getImages() {
        return images;
    }

    public List<Video> getVideos() {
        return videos;
    }

    /**
     * Returned when nothing needs uploading; cancelling it does nothing.
     */
    private CancellableFuture emptyCancelable = () -> {
    };
}
