/*
 * Shows one image and, on every window focus change, resizes its ImageView into a square. The side
 * of the square is the view's current width.
 */
package org.ixnozo.blackboard.android.support.album;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.module.facade.base.ui.BaseActivity;

import org.ixnozo.blackboard.android.R;

public class ImageDetailFragActivity extends BaseActivity {

    private ImageView imageView;

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.default_large_activity);
        imageView = (ImageView) findViewById(R.id.image);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // make the image view square, using its width
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // The width read here is the laid-out width, so a view 720 px wide becomes 720 by 720.
        // This runs on both gaining and losing focus.
        params.height = imageView.getWidth();
        params.width = params.height;
        imageView.setLayoutParams(params);
    }
}
