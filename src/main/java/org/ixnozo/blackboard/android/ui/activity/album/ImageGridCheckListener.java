/*
 * Handles a grid check box change on the image screen, reading the button's current checked state
 * as the wanted state. A check past the limit is undone and a toast names the limit. An accepted
 * check inflates a thumbnail into the chosen strip and records it in selectedViews and
 * selectedPaths. An uncheck goes to removeSelected.
 */
package org.ixnozo.blackboard.android.ui.activity.album;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.adapter.ImageGridAdapter;
import org.ixnozo.blackboard.android.ui.service.ImageLoadService;

/**
 * A grid image's check box adds it to the chosen strip or takes it out; at most 8 images in all,
 * less those chosen before this screen (imageNum).
 */
class ImageGridCheckListener implements ImageGridAdapter.OnItemCheckListener {
    private final AlbumImageActivity activity;

    ImageGridCheckListener(AlbumImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemCheck(ToggleButton button, String path) {
        // With imageNum 3 the limit is 5, so a sixth check while 5 paths are held is undone; an
        // imageNum of 8 or more gives a limit of 0 or less, and every check is refused.
        int limit = 8 - activity.imageNum;
        if (button.isChecked() && activity.selectedPaths.size() >= limit) {
            button.setChecked(false);
            Toast.makeText(activity, "只能选择" + limit + "张图片", Toast.LENGTH_SHORT).show();
        } else if (button.isChecked()) {
            // Inflating with the strip as parent but not attached gives the strip's layout params;
            // addView then attaches it.
            ImageView view = (ImageView) LayoutInflater.from(activity).inflate(R.layout.choose_imageview, activity.selectedContainer, false);
            activity.selectedContainer.addView(view);
            activity.selectedViews.put(path, view);
            activity.selectedPaths.add(path);
            ImageLoadService.getInstance(activity).displayImage(view, path, R.drawable.ic_default_user, 100, 100);
            view.setOnClickListener(new ImageSelectedClickListener(activity, path));
            activity.numberText.setText(activity.selectedPaths.size() + "张");
        } else {
            activity.removeSelected(path);
        }
        // The grid is refreshed in all three cases, so its check boxes match selectedPaths again.
        activity.gridAdapter.notifyDataSetChanged();
    }
}
