package org.ixnozo.blackboard.android.ui.activity.album;

import android.view.View;
import android.widget.ToggleButton;

/** A thumbnail added to the chosen strip is taken out again, and its grid check box cleared. */
class AlbumAddedClickListener implements View.OnClickListener {
    private final AlbumActivity activity;
    private final ToggleButton button;
    private final String path;

    AlbumAddedClickListener(AlbumActivity activity, ToggleButton button, String path) {
        this.activity = activity;
        this.button = button;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        button.setChecked(false);
        activity.removeSelected(path);
        activity.gridAdapter.notifyDataSetChanged();
    }
}
