/*
 * Declares one generic method that puts a model of any type into the given ImageView.
 */
package org.ixnozo.blackboard.android.ui.widget.commom;

import android.widget.ImageView;

public interface ImageLoader {
    public <T> void load(ImageView target, T model);
}
