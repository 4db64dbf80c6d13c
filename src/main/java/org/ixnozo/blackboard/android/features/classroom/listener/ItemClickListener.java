/*
 * Callback for a click on a classroom row, passing its view, position and classroom.
 */
package org.ixnozo.blackboard.android.features.classroom.listener;

import android.view.View;

import com.ixravel.logic.model.Classroom;

public interface ItemClickListener {
    void onItemClick(View view, int position, Classroom classroom);
}
