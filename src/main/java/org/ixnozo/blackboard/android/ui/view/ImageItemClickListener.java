/*
 * Opens ImagePagerActivity with the full list of picture URLs under "urls" and the tapped position
 * under "image_index".
 */
package org.ixnozo.blackboard.android.ui.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import org.ixnozo.blackboard.android.ui.activity.msg.ImagePagerActivity;

/**
 * A tapped thumbnail opens the full-size pictures, at the one tapped.
 */
class ImageItemClickListener implements AdapterView.OnItemClickListener {

    private final TextAudioImageView view;
    private final ArrayList<String> originals;

    ImageItemClickListener(TextAudioImageView view, ArrayList<String> originals) {
        this.view = view;
        this.originals = originals;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
        Intent intent = new Intent(view.getContext(), ImagePagerActivity.class);
        intent.putStringArrayListExtra("urls", originals);
        // The adapter position is used directly as the index into originals, so the thumbnails
        // must be in the same order as that list.
        intent.putExtra("image_index", position);
        view.getContext().startActivity(intent);
    }
}
