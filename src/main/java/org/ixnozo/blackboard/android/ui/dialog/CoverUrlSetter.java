/*
 * Adapts an ItemCallback so that the object it receives is stored as the cover URL of the wrapped
 * MediaFileRequest.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import com.ixravel.logic.http.request.file.MediaFileRequest;

import org.ixnozo.blackboard.android.callback.ItemCallback;

final class CoverUrlSetter implements ItemCallback {

    private final MediaFileRequest request;

    private CoverUrlSetter(MediaFileRequest request) {
        this.request = request;
    }

    static ItemCallback create(MediaFileRequest request) {
        return new CoverUrlSetter(request);
    }

    @Override
    public void accept(Object object) {
        // The cast throws ClassCastException for any non-String object. A null passes the cast and
        // is handed to setCoverUrl as is.
        String url = (String) object;
        request.setCoverUrl(url);
    }
}
