/*
 * Click handler for a join button: it passes the tap to the click dispatcher and then to its
 * adapter, along with the classroom it was created for.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Classroom;

final class ClassroomJoinClickListener implements View.OnClickListener {
    private final ClassroomAdapter adapter;
    private final Classroom classroom;

    ClassroomJoinClickListener(ClassroomAdapter adapter, Classroom classroom) {
        this.adapter = adapter;
        this.classroom = classroom;
    }

    @Override
    public void onClick(View view) {
        // The dispatcher is told of the click before the adapter handles it.
        EventDispatcher.onViewClick(view);

        adapter.onClassroomClick(classroom, view);
    }
}
