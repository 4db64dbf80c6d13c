// Stand-in for the Flutter Android embedding: BaseFlutterActivity, the activity that shows a cached engine (as a
// pushed page or a sheet of a given height). No Flutter view is drawn here.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.ixnozo.blackboard.android.support.flutter.PageShowType;

public class BaseFlutterActivity extends Activity {
    static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";
    static final String EXTRA_DESTROY_ENGINE_WITH_ACTIVITY = "destroy_engine_with_activity";
    static final String EXTRA_SHOW_TYPE = "show_type";
    static final String EXTRA_PAGE_HEIGHT = "page_height";

    public static CachedEngineIntentBuilder withCachedEngine(String cachedEngineId) {
        return new CachedEngineIntentBuilder(cachedEngineId, PageShowType.push, 0f);
    }

    public static CachedEngineIntentBuilder withCachedEngine(String cachedEngineId, PageShowType showType, float pageHeight) {
        return new CachedEngineIntentBuilder(cachedEngineId, showType, pageHeight);
    }

    public static class CachedEngineIntentBuilder {
        private final String cachedEngineId;
        private final PageShowType showType;
        private final float pageHeight;
        private boolean destroyEngineWithActivity;

        CachedEngineIntentBuilder(String cachedEngineId, PageShowType showType, float pageHeight) {
            this.cachedEngineId = cachedEngineId;
            this.showType = showType;
            this.pageHeight = pageHeight;
        }

        public CachedEngineIntentBuilder destroyEngineWithActivity(boolean destroyEngineWithActivity) {
            this.destroyEngineWithActivity = destroyEngineWithActivity;
            return this;
        }

        /**
         * Nothing in this activity reads these extras back, so starting it neither attaches the
         * cached engine nor applies the show type and height.
         */
        public Intent build(Context context) {
            return new Intent(context, BaseFlutterActivity.class)
                    .putExtra(EXTRA_CACHED_ENGINE_ID, cachedEngineId)
                    .putExtra(EXTRA_DESTROY_ENGINE_WITH_ACTIVITY, destroyEngineWithActivity)
                    .putExtra(EXTRA_SHOW_TYPE, showType.name())
                    .putExtra(EXTRA_PAGE_HEIGHT, pageHeight);
        }
    }
}
