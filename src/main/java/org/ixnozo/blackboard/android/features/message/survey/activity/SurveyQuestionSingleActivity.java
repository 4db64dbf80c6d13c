/*
 * Keeps a lazily created map from view id to findViewById's result; each id is looked up once and
 * then served from the map, while a null result is looked up again.
 */
package org.ixnozo.blackboard.android.features.message.survey.activity;

import android.view.View;

import java.util.HashMap;

public final class SurveyQuestionSingleActivity extends SurveyQuestionSelectionActivity {
    private HashMap viewCache;

    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {

            view = findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }
}
