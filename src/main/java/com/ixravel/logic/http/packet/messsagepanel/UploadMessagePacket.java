/*
 * Makes publishing a message a two-stage operation: first each uploadable attachment named by the
 * PublishMessageRequest is uploaded, and the superclass's ordinary HTTP send runs only if every
 * upload succeeded. send joins these stages into one Observable. uploadContents starts the uploads
 * and reports a single boolean when they end. uploadWithProgress wraps send so that attachment
 * progress and the final result reach one subscriber. The progressEmitter field links the upload
 * progress callbacks to that subscriber, and only uploadWithProgress sets it.
 */
package com.ixravel.logic.http.packet.messsagepanel;

import com.ixravel.commons.AppConfig;
import com.ixravel.commons.Callback;
import com.ixravel.core.network.CancellableFuture;
import com.ixravel.core.network.MessageContentUploader;
import com.ixravel.core.network.MessageContentable;
import com.ixravel.core.network.WithProgress;
import com.ixravel.core.observable.Action;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.Subscriber;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.packet.HttpRequestPacketException;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.request.message.PublishMessageRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class UploadMessagePacket<T extends HttpResponseData> extends ServerHttpPacket<T> {

    /**
     * Set by uploadWithProgress when it is subscribed; while it is null, per-attachment progress
     * from the uploads is dropped.
     */
    private Subscriber<WithProgress<T>> progressEmitter;

    protected UploadMessagePacket(PublishMessageRequest request) {
        super(request);
    }

    @Override
    public Observable<T> send() {
        // The cast relies on the constructor having received a PublishMessageRequest; the content
        // list is read when send is called, not when it is subscribed.
        List uploadableContent = ((PublishMessageRequest) request).getUploadableContent();
        return Observable.<T>create((subscriber, emitter) -> {
            // 上传文件
            List<CancellableFuture> cancellableFutures = uploadContents(uploadableContent, success -> {
                // If the subscription was disposed while uploads were running, neither the HTTP
                // call nor an error is issued.
                if (emitter.isDisposed()) {
                    return;
                }
                if (success) {
                    // super.send() is the plain HTTP request; its values, completion and error are
                    // forwarded to this Observable's subscriber.
                    Action action = super.send().subscribe(new ValueListener.ValueListenerBase<T>() {
                        @Override
                        public void onValue(T value) {
                            deliver(value);
                        }

                        public void deliver(T value) {
                            subscriber.onNext(value);
                        }

                        @Override
                        public void onComplete() {
                            subscriber.onComplete();
                        }

                        @Override
                        public void onError(Throwable t) {
                            subscriber.onError(t);
                        }

                    });
                    SubscriptionCloseAction subscriptionCloseAction = SubscriptionCloseAction.of(action);
                    // Disposing the outer Observable also ends the inner HTTP subscription.
                    emitter.onDispose(subscriptionCloseAction);
                } else {
                    // A failed upload ends the stream with code -1, and the message request is
                    // never sent.
                    subscriber.onError(new HttpRequestPacketException(-1, "上传失败"));
                }
            });
            // Disposal cancels every upload future that uploadContents returned; with no content
            // that list is empty.
            emitter.onDispose(() -> {
                for (CancellableFuture future : cancellableFutures) {
                    future.cancel();
                }
            });
        }).observeOn();
    }

    public Observable<WithProgress<T>> uploadWithProgress() {
        return Observable.<WithProgress<T>>create((subscriber, emitter) -> {
                    // The subscriber is stored before send is subscribed so that the progress
                    // callbacks started inside send can already reach it.
                    UploadMessagePacket.this.progressEmitter = subscriber;
                    Action action = send().subscribe(new ValueListener<T>() {
                        @Override
                        public void onValue(T value) {
                            deliver(value);
                        }

                        public void deliver(T value) {
                            // The server result is emitted with progress 1.0, after any attachment
                            // progress values.
                            subscriber.onNext(new WithProgress<>(1.0, value));
                        }

                        @Override
                        public void onError(Throwable t) {
                            subscriber.onError(t);
                        }

                        @Override
                        public void onComplete() {
                            subscriber.onComplete();
                        }
                    });
                    // Disposing this wrapper passes the disposal on to the subscription to send.
                    SubscriptionDisposeAction subscriptionDisposeAction = SubscriptionDisposeAction.of(action);
                    emitter.onDispose(subscriptionDisposeAction);
                }
                , true);
    }

    /**
     * Starts one MessageContentUploader per item and returns their futures in item order, calling
     * onFinish(true) once after all uploads succeed or onFinish(false) on the first failure.
     */
    private List<CancellableFuture>
    uploadContents(List<? super MessageContentable> contentableList, Callback<Boolean> onFinish) {
        List<MessageContentUploader> cancellableFutures = new ArrayList<>();
        // remains starts as a copy of all items, and each item is removed as its upload starts.
        // For example, with two items where the first finishes at once: nothing is pending, but
        // remains still holds the second item, so success is not reported early.
        List<Object> remains = new ArrayList<>(contentableList);
        List<CancellableFuture> res = new ArrayList<>(1);
        // A one-element array so the completion lambda can change the flag.
        boolean[] failed = {false};
        if (contentableList.isEmpty()) {
            // An empty list with a non-null onFinish reports success at once; with a null onFinish
            // it falls through the empty loop and returns an empty list.
            if (onFinish != null) {
                onFinish.execute(true);
                return Collections.emptyList();
            }
        }
        for (Object mContent : contentableList) {
            MessageContentUploader cancellableFuture = new MessageContentUploader();
            // The pending set and remains are updated under the same lock that the completion
            // callbacks take.
            synchronized (cancellableFutures) {
                cancellableFutures.add(cancellableFuture);
                remains.remove(mContent);
            }
            CancellableFuture cancellable = cancellableFuture.upload((MessageContentable) mContent, progress -> {
                        if (progressEmitter != null) {
                            // Progress is posted through the app's data store, and progressEmitter
                            // is checked again inside the posted task because it is read later;
                            // each value is flagged as attachment progress.
                            AppConfig.instance.dataStore().post(() -> {
                                if (progressEmitter != null) {
                                    WithProgress<T> attachmentWithProgress = new WithProgress<>(progress.doubleValue());
                                    attachmentWithProgress.setHasAttachment(true);
                                    progressEmitter.onNext(attachmentWithProgress);
                                }
                            });

                        }
                    },
                    success1 -> {
                        // Locks on the shared list, so callbacks from different uploads are
                        // serialized against each other and against the loop.
                        synchronized (cancellableFutures) {
                            if (!success1) {
                                // Only the first failure is reported, and it is remembered so a
                                // later success cannot report overall success too.
                                if (!failed[0]) {
                                    failed[0] = true;
                                    onFinish.execute(false);
                                }
                                cancellableFutures.clear();
                            } else {
                                cancellableFutures.remove(cancellableFuture);
                                // Success needs all three: no earlier failure, no upload still
                                // pending, and no item left to start.
                                if (!failed[0] && cancellableFutures.isEmpty() && remains.isEmpty()) {
                                    onFinish.execute(true);
                                }
                            }
                        }
                    }
            );
            res.add(cancellable);
        }
        return res;
    }
}
