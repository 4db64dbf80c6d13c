/*
 * Comment presenter variant that also stores a keyword and answers permission checks from the
 * enabled flag alone, with no server query.
 */
package org.ixnozo.blackboard.android.features.growth.presenter;

import android.content.Context;

public class RecordCommentPresenter extends GrowthCommentPresenter{
    private String keyword;
    public RecordCommentPresenter(Context context, String recordId, boolean enabled) {
        super(context, recordId, enabled);
    }



    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Unlike the parent, this calls the callback synchronously with the flag whenever a callback
     * is given, whether the flag is true or false.
     */
    @Override
    public boolean checkEnabled(ResultCallback2 callback) {
        if(callback != null)
            callback.onResult(enabled);
        return enabled;
    }
}
