/*
 * Opens the full-size preview pager on the tapped picked image, passing every picked image path
 * and the tapped index.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** Shows the picked images; images deleted there come back as result 102. */
class ImageGridItemClickListener implements AdapterView.OnItemClickListener {
    private final MsgAddActivity activity;

    ImageGridItemClickListener(MsgAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, ImagePreviewPagerActivity.class);
        intent.putStringArrayListExtra("imageUrlList", activity.imagePaths);
        intent.putExtra("image_index", position);
        // Started for a result under request code 0, so the deletions made in the preview come
        // back to this editor.
        activity.startActivityForResult(intent, 0);
    }
}
