/*
 * An image selection adapter that adds the select placeholder only while isEditable is true, so a
 * read-only list shows none.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.adapter;

import org.ixnozo.blackboard.android.features.message.common.adapter.SelectImageAdapter;

public final class PartakeSurveyPunchSelectImageAdapter extends SelectImageAdapter {

    @Override
    protected void addSelectPlaceholder() {
        if (isEditable()) {
            super.addSelectPlaceholder();
        }
    }
}
