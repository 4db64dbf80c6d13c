/*
 * Gives callers direct access to server resources by path with GET, POST, DELETE and PUT, uploads
 * images or mixed image and video content with progress, and relays push messages and page title
 * configs. Resource calls build an XpHttpPacket.JsonParamPacket whose getUrl returns the given
 * path and return its send Observable; overloads without a timeout pass -1L. Uploads wrap a
 * callback-based uploader in Observable.create, emitting progress items and then one item at 1.0
 * carrying the results, or an error. Two Relays hold shared state: publishMessage feeds one, and
 * other code feeds the other through getTitleConfigSubject.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.Callback;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.Relay;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.network.ImageUploader;
import com.ixravel.core.network.MessageContentUploader;
import com.ixravel.core.network.WithProgress;
import com.ixravel.core.packet.HttpRequestPacketException;
import com.ixravel.core.packet.XpHttpPacket;
import com.ixravel.core.response.ResponseData;
import com.ixravel.logic.http.request.file.MultiXpRequest;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.Video;
import com.ixravel.logic.present.XpMessageEvent;
import com.ixravel.logic.statistics.module.xp.XpPageTitleConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class XpUploadFacade {
    /**
     * Created once with the singleton, so every observer of observeMessages sees the events pushed
     * by publishMessage.
     */
    private Relay<XpMessageEvent> messageSubject = new Relay<>();
    private Relay<XpPageTitleConfig> titleConfigSubject = new Relay<>();

    /**
     * Each call returns a new observeOn view of the same Relay; pushing happens only through the
     * Relay's observer.
     */
    public Observable<XpMessageEvent> observeMessages() {
        return messageSubject.getObservable().observeOn();
    }

    public Observable<XpPageTitleConfig> observeTitleConfig() {
        return titleConfigSubject.getObservable().observeOn();
    }

    /**
     * Exposes the Relay itself so other code can push title configs; nothing in this class pushes
     * to it.
     */
    public Relay<XpPageTitleConfig> getTitleConfigSubject() {
        return titleConfigSubject;
    }

    /**
     * Missing keys become empty strings, and an event is published only when type is non-empty:
     * data holding only an id is dropped, while data holding only a type yields an event with
     * empty id, senderId and resultId.
     */
    public void publishMessage(JSONObject data) {
        final String type = SafeJson.optStringOrEmpty(data, "type");
        final String id = SafeJson.optStringOrEmpty(data, "id");
        final String senderId = SafeJson.optStringOrEmpty(data, "senderId");
        final String resultId = SafeJson.optStringOrEmpty(data, "resultId");

        if (StringUtils.isNotEmpty(type)) {
            messageSubject.getObserver().onNext(new XpMessageEvent(type, id, senderId, resultId));
        }
    }

    /*** static method ***/

    private static final class InstanceHolder {
        public static final XpUploadFacade INSTANCE = new XpUploadFacade();
    }

    public static XpUploadFacade getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /***
     * 获取服务器资源
     * @param path 请求路径
     * @param data 参数数据
     * @return 资源
     */

    public Observable<ResponseData> getResource(String path, String data) {
        return getResource(path, data, -1L);
    }

    public Observable<ResponseData> getResource(final String path, String data, final long timeout) {
        // GET passes null as the message but still hands data to the packet; path is returned
        // unchanged as the request URL.
        return new XpHttpPacket.JsonParamPacket(null, data, timeout) {

            @Override
            protected String getUrl() {
                return path;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.GET;
            }

        }.send();
    }


    /***
     * 提交资源
     * @param path 请求路径
     * @return 响应对象
     */
    public Observable<ResponseData> postResource(String path, String message, String data) {
        return this.postResource(path, message, data, -1L);
    }

    /**
     * message and data are passed unchanged to JsonParamPacket, which decides how they are
     * encoded.
     */
    public Observable<ResponseData> postResource(final String path, String message, String data, final long timeout) {
        return new XpHttpPacket.JsonParamPacket(message, data, timeout) {

            @Override
            public String getUrl() {
                return path;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

        }.send();
    }


    public Observable<ResponseData> deleteResource(String path, String message, String data) {
        return deleteResource(path, message, data, -1L);
    }

    public Observable<ResponseData> deleteResource(final String path, String message, String data, final long timeout) {
        return new XpHttpPacket.JsonParamPacket(message, data, timeout) {

            @Override
            public String getUrl() {
                return path;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.DELETE;
            }

        }.send();
    }

    /***
     * 更新资源
     * @param path 请求路径
     * @return 响应对象
     */
    public Observable<ResponseData> putResource(String path, String message, String data) {
        return this.putResource(path, message, data, -1L);
    }


    public Observable<ResponseData> putResource(final String path, String message, String data, final long timeout) {
        return new XpHttpPacket.JsonParamPacket(message, data, timeout) {

            @Override
            public String getUrl() {
                return path;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.PUT;
            }

        }.send();
    }


    public Observable<WithProgress<List<com.ixravel.logic.model.Image>>> uploadImages(List<com.ixravel.logic.model.Image> images) {
        return Observable.create((subscriber, queue) -> {

            // The uploader is created inside the create callback, so each subscription has its own
            // uploader and getImages reads that run's results.
            final ImageUploader uploader = new ImageUploader();

            uploader.upload(images, progress -> {
                // Progress items carry no image list and are flagged with setHasAttachment(true);
                // only the final item holds the uploaded images.
                final WithProgress<List<com.ixravel.logic.model.Image>> item = new WithProgress<List<com.ixravel.logic.model.Image>>(progress.doubleValue());
                item.setHasAttachment(true);
                subscriber.onNext(item);
            }, success -> {
                // Once the queue has completed, the final result is dropped and nothing is
                // emitted; the progress callback above does not check this.
                if (queue.isCompleted()) {
                    return;
                }

                if (success) {
                    subscriber.onNext(new WithProgress<>(1.0, uploader.getImages()));
                } else {
                    // Any failure becomes an HttpRequestPacketException with code -1; no detail
                    // from the uploader is kept.
                    subscriber.onError(new HttpRequestPacketException(-1, "上传图片失败"));
                }
            });
        });
    }


    public Observable<WithProgress<List<Object>>> uploadMessageContent(List<com.ixravel.logic.model.Image> images, List<Video> videos) {
        // The request is built once, outside create, so every subscription uploads the same image
        // and video lists.
        final MultiXpRequest request = new MultiXpRequest();
        request.setImages(images);
        request.setVideos(videos);

        return Observable.create((subscriber, queue) -> {
            final MessageContentUploader uploader = new MessageContentUploader();

            uploader.upload(request, new Callback() {
                @Override
                public void execute(Object value) {
                    // The cast assumes the uploader reports progress as a Double.
                    onProgress((Double)value);
                }

                public void onProgress(Double progress) {
                    // Progress items carry a null list and, unlike uploadImages, no attachment
                    // flag is set.
                    subscriber.onNext(new WithProgress<>(progress.doubleValue(), null));
                }
            }, new Callback() {
                @Override
                public void execute(Object value) {
                    onUploaded((Boolean)value);
                }

                public void onUploaded(Boolean success) {
                    // A result arriving after the queue completed is ignored, as in uploadImages.
                    if (queue.isCompleted()) {
                        return;
                    }

                    if (success) {
                        // Images are added before videos, and a null list from the uploader is
                        // skipped, so an upload with no images yields a list of videos only.
                        List<Object> result = new ArrayList<>();

                        if (uploader.getImages() != null) {
                            result.addAll(uploader.getImages());
                        }

                        if (uploader.getVideos() != null) {
                            result.addAll(uploader.getVideos());
                        }

                        subscriber.onNext(new WithProgress<>(1.0, result));
                    } else {
                        subscriber.onError(new HttpRequestPacketException(-1, "上传失败"));
                    }

                }
            });
        });
    }
}
