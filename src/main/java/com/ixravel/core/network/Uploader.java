/*
 * Uploads one file as an Observable that fetches a federation token when subscribed, attaches its
 * credential and folder to a single task, and starts the upload through the shared media uploader
 * factory. While running it emits clamped progress values without data; on success it logs the
 * call, emits 1.0 with the remote URL and completes. A failed upload emits one fixed exception, a
 * failed token request forwards its own error, and ending the subscription cancels the upload.
 */
package com.ixravel.core.network;

import com.ixravel.CommonUtils;
import com.ixravel.commons.AppConfig;
import com.ixravel.core.network.event.HttpEventListener;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.packet.HttpRequestPacketException;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.http.packet.misc.GetOssFederationTokenPacket;
import com.ixravel.logic.model.http.HttpRequest;

import java.util.UUID;

public class Uploader {
    /**
     * The same exception instance is emitted for every failed upload, whatever the media type.
     */
    private static final HttpRequestPacketException COMMON_UPLOAD_IMAGE_EXCEPTION = new HttpRequestPacketException(-1, "upload image error");

    /**
     * The task and the start time are created when this method is called, not at subscription, so
     * every subscription shares that one task and the logged duration counts from this call.
     */
    public static Observable<WithProgress<String>> uploadFile(
            MediaType mediaType, String filePath) {
        MediaUploadTask task = new MediaUploadTask();
        task.setFilePath(filePath);
        task.setMediaType(mediaType);
        task.setPersistenceId(UUID.randomUUID().toString());
        long currentTime = System.currentTimeMillis();
        return Observable
                .<WithProgress<String>>create((emitter, lifetime) -> {
                    // 拿到了OssCredential
                    MiscFacade.getInstance().getOssFederationToken()
                            .subscribe(new ValueListener.ValueListenerBase<GetOssFederationTokenPacket.ResponseData>() {
                                @Override
                                public void onValue(GetOssFederationTokenPacket.ResponseData responseData) {
                                    OssCredential credential = new OssCredential();
                                    credential.setExpiration(responseData.getExpiration());
                                    credential.setAccessKeyId(responseData.getAccessKeyId());
                                    credential.setAccessKeySecret(responseData.getAccessKeySecret());
                                    credential.setSecurityToken(responseData.getSecurityToken());
                                    task.setOssCredential(credential);
                                    task.setFolder(responseData.getFileDirectorie());
                                    CancellableFuture cancellableFuture = AppConfig.instance.mediaUploaderFactory().factory(new MediaUploaderFactory.UploaderListener() {
                                        @Override
                                        public void onPending(MediaUploadTask task) {

                                        }

                                        @Override
                                        public void onUploading(MediaUploadTask task, double progress) {
                                            // Progress values carry no data and are clamped by
                                            // CommonUtils.clampRatio.
                                            emitter.onNext(new WithProgress(CommonUtils.clampRatio(progress)));
                                        }

                                        @Override
                                        public void onFailed(MediaUploadTask task) {
                                            emitter.onError(COMMON_UPLOAD_IMAGE_EXCEPTION);
                                        }

                                        @Override
                                        public void onSucceeded(MediaUploadTask task, String remoteUrl) {
                                            // Fake a http response for logging
                                            HttpEventListener listener = AppConfig.instance.httpEventFactory().create();
                                            listener.onCallStart(HttpRequest.createOssUpload(remoteUrl, "POST"), currentTime);
                                            listener.onCallEnd(System.currentTimeMillis());
                                            // 成功
                                            emitter.onNext(new WithProgress<>(1.0, remoteUrl));
                                            emitter.onComplete();
                                        }
                                    }).upload(task);
                                    // Adding the cancel to the lifetime stops the upload when the
                                    // subscription ends.
                                    lifetime.add(() -> cancellableFuture.cancel());
                                }

                                @Override
                                public void onError(Throwable e) {
                                    emitter.onError(e);
                                }
                            });
                })
                .observeOn();
    }
}
