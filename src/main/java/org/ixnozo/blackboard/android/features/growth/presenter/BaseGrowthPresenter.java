/*
 * Shared base for growth presenters. It holds the context, the record id and an enabled flag, all
 * set once in the constructor. It declares the comment operations that subclasses implement:
 * converting comment lists, selecting, reporting, deleting, updating and progress. In this base
 * class, checkEnabled just returns the flag.
 */
package org.ixnozo.blackboard.android.features.growth.presenter;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class BaseGrowthPresenter<T> {

    protected Context context;
    protected String recordId;
    protected boolean enabled;

    public BaseGrowthPresenter(Context context, String recordId, boolean enabled) {
        this.context = context;
        this.recordId = recordId;
        this.enabled = enabled;
    }

    public abstract List convertComments(List sourceComments);

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The base version ignores the callback; ResultCallback2 serves overrides that decide
     * asynchronously or report through the callback.
     */
    public boolean checkEnabled(ResultCallback2 callback) {
        return enabled;
    }

    public abstract void setSelected(String categoryId, String contentId, boolean selected);

    public abstract void reportComment(String categoryId, String contentId, String reason, String detail, View progressView);

    public abstract void deleteComment(String commentId);

    public abstract void onCommentUpdated(String commentId, String content);

    public abstract void updateProgress(long total, long current);

    public interface ResultCallback2 {

        void onResult(boolean result);
    }
}
