/*
 * Single-choice selection over the name screen's family list. It records the chosen index, marks
 * one item as selected and copies that child's name into the real-name field.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;
import android.widget.AdapterView;

/** A known child is chosen: their name fills the input. */
class FamilyItemClickListener implements AdapterView.OnItemClickListener {
    private final SetMyNameActivity activity;

    FamilyItemClickListener(SetMyNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedIndex = position;
        // The same loop clears every other item's flag, so only the tapped row shows as selected.
        for (int i = 0; i < activity.familyMembers.size(); i++) {
            activity.familyMembers.get(i).setSelect(i == position);
        }
        // childNames has to line up with familyMembers by position.
        activity.realNameEdit.setText(activity.childNames.get(position));
        activity.familyAdapter.notifyDataSetChanged();
    }
}
