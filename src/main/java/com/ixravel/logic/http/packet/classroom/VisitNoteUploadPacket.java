/*
 * Uploads every content attachment of a visit note first, and only when all of them succeed sends
 * the note packet itself. The returned Observable wraps both stages. Disposing it cancels the
 * pending uploads and any in-flight note request. HttpRequestPacketException errors, including an
 * upload failure, are forwarded to the global error handler when one is set.
 */
package com.ixravel.logic.http.packet.classroom;

import com.ixravel.commons.Callback;
import com.ixravel.core.network.CancellableFuture;
import com.ixravel.core.network.MessageContentUploader;
import com.ixravel.core.network.MessageContentable;
import com.ixravel.core.observable.Action;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.packet.HttpRequestPacketException;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.http.request.visit.VisitNoteInsertRequest;

import java.util.ArrayList;
import java.util.List;

public abstract class VisitNoteUploadPacket extends ServerHttpPacket<HttpResponseData> {

    public VisitNoteUploadPacket(VisitNoteInsertRequest request) {
        super(request);
    }

    @Override
    public Observable<HttpResponseData> send() {
        // The request passed to the constructor must be a VisitNoteInsertRequest, or this cast
        // throws.
        List<? super MessageContentable> contents = ((VisitNoteInsertRequest)request).getUploadableContent();

        Observable<HttpResponseData> observable = Observable.create((subscriber, emitter) -> {
            List<CancellableFuture> futures = uploadContents(contents, complete -> {
                // After disposal, no request is sent and nothing is reported.
                if (emitter.isDisposed()) return;

                if (complete) {
                    // Calls the base class's send, not this override, so the uploads are not
                    // started a second time.
                    Action subscription = VisitNoteUploadPacket.super.send()
                            .subscribe(new ValueListener.ValueListenerBase<HttpResponseData>() {
                                @Override
                                public void onValue(HttpResponseData data) {
                                    subscriber.onNext(data);
                                }

                                @Override
                                public void onComplete() {
                                    subscriber.onComplete();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    subscriber.onError(e);
                                }
                            });
                    // Registering the subscription lets disposal cancel the note request as well
                    // as the uploads.
                    emitter.addCanceller(SubscriptionCanceller.of(subscription));
                } else {
                    // A failed upload is reported as code -1, and the note is never sent.
                    subscriber.onError(new HttpRequestPacketException(-1, "上传失败"));
                }
            });

            // Disposal cancels every upload future, including ones that have already finished.
            emitter.addCanceller(() -> {
                for (CancellableFuture future : futures) {
                    future.cancel();
                }
            });
        });

        return observable
                .addErrorCallback(th -> {
                    if (MiscFacade.getInstance().getErrorHandler() != null && th instanceof HttpRequestPacketException) {
                            MiscFacade.getInstance().getErrorHandler()
                                    .execute((HttpRequestPacketException) th);
                    }
                })
                .observeOn();
    }

    /**
     * Gives each content its own uploader. The callback gets true once, when every upload has
     * succeeded, or false once, at the first failure.
     */
    private static List<CancellableFuture> uploadContents(List<? super MessageContentable> contents, Callback<Boolean> uploadCallback) {
        List<MessageContentUploader> uploaders = new ArrayList<>();
        // Holds contents whose upload has not started yet. Without it, an early upload finishing
        // before later ones start would see an empty uploader list and report completion too soon.
        List<Object> idleContents = new ArrayList<>(contents);
        List<CancellableFuture> futures = new ArrayList<>(contents.size());
        // A one-element array, so the lambdas can change the flag.
        final boolean[] failed = {false};

        for (Object object : contents) {
            final MessageContentUploader uploader = new MessageContentUploader();
            // Uses the same lock as the callbacks, so starting an upload and finishing one never
            // interleave.
            synchronized (uploaders) {
                uploaders.add(uploader);
                idleContents.remove(object);
            }

            CancellableFuture future = uploader.upload((MessageContentable) object, complete -> {
                // Locks the shared uploader list, which serializes callbacks from different
                // uploaders against the shared lists.
                synchronized (uploaders) {
                    if (!complete) {
                        if (!failed[0]) {
                            failed[0] = true;
                            uploadCallback.execute(false);
                        }
                        // The recorded failure stops later successes from reporting completion after
                        // a failure.
                        uploaders.clear();
                    }
                    else {
                        // Example: with two contents, if the first finishes before the second
                        // starts, uploaders is empty but idleContents still holds the second item,
                        // so nothing is reported.
                        uploaders.remove(uploader);
                        if (!failed[0] && uploaders.isEmpty() && idleContents.isEmpty()) {
                            uploadCallback.execute(true);
                        }
                    }
                }
            });

            futures.add(future);
        }
        // With no contents the loop never runs, so success is reported directly and the note is
        // sent at once.
        if (contents.isEmpty()) {
            uploadCallback.execute(true);
        }
        return futures;
    }
}
