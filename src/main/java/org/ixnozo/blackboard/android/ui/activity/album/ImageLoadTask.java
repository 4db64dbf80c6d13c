/*
 * Reloads the image screen's paths on a background thread with the shared
 * AlbumImageLoadTask.queryImages query, showing the progress bar meanwhile. The results refill
 * imagePaths in place, which is the list the image pager adapter holds, and both adapters are
 * notified.
 */
package org.ixnozo.blackboard.android.ui.activity.album;

import android.os.AsyncTask;
import android.view.View;

import java.util.List;

/** Reads the paths of the album's images, newest first, into the grid and pager. */
class ImageLoadTask extends AsyncTask<Void, Void, List<String>> {
    private final AlbumImageActivity activity;

    ImageLoadTask(AlbumImageActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        // A null bucketId here loads every external image.
        return AlbumImageLoadTask.queryImages(activity, activity.bucketId);
    }

    @Override
    protected void onPostExecute(List<String> paths) {
        activity.progressBar.setVisibility(View.GONE);
        activity.imagePaths.clear();
        activity.imagePaths.addAll(paths);
        activity.gridAdapter.notifyDataSetChanged();
        activity.pagerAdapter.notifyDataSetChanged();
    }
}
