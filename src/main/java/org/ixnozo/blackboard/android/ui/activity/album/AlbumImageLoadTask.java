/*
 * Loads image file paths from the MediaStore on a background thread and publishes them to the
 * album screen. onPreExecute shows the progress bar, doInBackground runs the static queryImages,
 * which ImageLoadTask also calls, and onPostExecute hides the bar and refreshes the grid and
 * pager.
 */
package org.ixnozo.blackboard.android.ui.activity.album;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Reads the paths of the album's images (all images for a null album), newest first, into the grid and pager. */
class AlbumImageLoadTask extends AsyncTask<Void, Void, List<String>> {
    private final AlbumActivity activity;
    private final String bucketId;

    AlbumImageLoadTask(AlbumActivity activity, String bucketId) {
        this.activity = activity;
        this.bucketId = bucketId;
    }

    @Override
    protected void onPreExecute() {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        return queryImages(activity, bucketId);
    }

    @Override
    protected void onPostExecute(List<String> paths) {
        activity.progressBar.setVisibility(View.GONE);
        // The list is cleared and refilled in place because the pager adapter built from the
        // activity holds this very list object.
        activity.imagePaths.clear();
        activity.imagePaths.addAll(paths);
        activity.gridAdapter.notifyDataSetChanged();
        activity.pagerAdapter.notifyDataSetChanged();
    }

    static List<String> queryImages(android.content.Context context, String bucketId) {
        List<String> paths = new ArrayList<String>();
        // A null bucketId gives no WHERE clause and no arguments, so every external image is
        // returned; otherwise the id is bound to the ? placeholder.
        String selection = bucketId == null ? null : MediaStore.Images.Media.BUCKET_ID + "=?";
        String[] args = bucketId == null ? null : new String[]{bucketId};
        // Only the DATA column is asked for, so index 0 below is the file path; DATE_MODIFIED DESC
        // puts the newest image first.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, selection, args, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor yields an empty list rather than an error.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        return paths;
    }
}
