/*
 * A GestureDetector that takes only an ImagePanListener, so panning is driven by that listener.
 */
package org.ixnozo.blackboard.android.features.message.oralcalculate.binder;

import android.content.Context;
import android.view.GestureDetector;

class PanGestureDetector extends GestureDetector {

    public PanGestureDetector(final Context context, ImagePanListener listener) {
        super(context, listener);
    }
}
