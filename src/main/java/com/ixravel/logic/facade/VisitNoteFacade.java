/*
 * Lists, adds and removes visit notes for one item within a category. Each method builds a packet
 * whose path embeds getToken2() and the ids, sends it, and maps the response: the notes array into
 * a VisitNoteItem list, the data object into the new VisitNoteItem, or the response code into a
 * BooleanResponse. Listing keeps the packet's default method because it does not override
 * getMethod; adding uses POST and removal DELETE.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.packet.classroom.VisitNoteUploadPacket;
import com.ixravel.logic.http.request.visit.VisitNoteInsertRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.visit.VisitNoteItem;

import java.util.List;

public class VisitNoteFacade {

    public Observable<List<VisitNoteItem>> listVisitNotes(final String category, final String itemId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                // category and itemId are concatenated without escaping, so a null becomes the
                // text null and a slash inside a value adds a path segment.
                return "visit/note/list/" + getToken2() + "/" + category + "/" + itemId;
            }
        }.send().map(response -> {
            // The notes array is read from the response's data object and turned into the list by
            // VisitNoteItem.from.
            return VisitNoteItem.from(SafeJson.optJsonArray(response.getDataJsonObject(), "notes"));
        });
    }

    public Observable<VisitNoteItem> addVisitNote(String category, String itemId, VisitNoteInsertRequest request) {
        // VisitNoteUploadPacket receives the request; only path and method are set here.
        return new VisitNoteUploadPacket(request) {
            @Override
            public String getPath() {
                return "visit/note/add/" + getToken2() + "/" + category + "/" + itemId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(responseData -> VisitNoteItem.from(responseData.getDataJsonObject()));
    }

    public Observable<BooleanResponse> removeVisitNote(final long noteId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                // noteId is appended in decimal, for example 42 gives visit/note/remove/ followed
                // by the token and /42.
                return "visit/note/remove/" + getToken2() + "/" + noteId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.DELETE;
            }
        }.send().map(response -> BooleanResponse.fromCodeApi(response.getJsonObject()));
    }

    /*** Singleton Objects ***/

    private static final class InstanceHolder {
        public static final VisitNoteFacade INSTANCE = new VisitNoteFacade();
    }

    public static VisitNoteFacade getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
