/*
 * The tapped grid position indexes the badge list passed in, so that list has to be in the same
 * order as the grid's items.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/** The chosen built-in badge goes back by its drawable name (result 100). */
class FaceItemClickListener implements AdapterView.OnItemClickListener {
    private final ClassFaceChooseActivity activity;
    private final List<String> badges;

    FaceItemClickListener(ClassFaceChooseActivity activity, List<String> badges) {
        this.activity = activity;
        this.badges = badges;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // Example: tapping position 2 returns badges.get(2). Positions have to stay within the
        // list's size.
        data.putExtra("extra_res_name", badges.get(position));
        // 100 is the result code the caller checks for a chosen badge.
        activity.setResult(100, data);
        activity.finish();
    }
}
