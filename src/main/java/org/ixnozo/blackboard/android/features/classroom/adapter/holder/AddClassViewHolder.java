/*
 * Binds the add-class row shown in a class list. bind(count) shows the campus entry and the count
 * badge only when the current user's role is teacher, and attaches fresh click listeners. Those
 * listeners report the click and call back into onCampusClick and onAddClassClick. Both methods
 * forward to the ClassroomActionListener given at construction.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.User;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.classroom.adapter.ClassListAdapter_new2;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class AddClassViewHolder extends BaseViewHolder {

    private Context context;
    private TextView addClassText;
    private TextView countText;
    private View campusLayout;

    /**
     * May be null, and then both click handlers do nothing.
     */
    private ClassListAdapter_new2.ClassroomActionListener listener;

    public AddClassViewHolder(View itemView, ClassListAdapter_new2.ClassroomActionListener callback) {
        super(itemView);
        context = itemView.getContext();
        listener = callback;

        addClassText = (TextView) itemView.findViewById(R.id.tv_add_class);
        countText = (TextView) itemView.findViewById(R.id.stamp_count_text);
        campusLayout = itemView.findViewById(R.id.layout_campus);
    }

    /**
     * Call this on every bind, because the campus listener is added or cleared here depending on
     * the role.
     */
    public void bind(int count) {
        if (Myself.get().getRole() == User.Role.TEACHER) {
            campusLayout.setVisibility(View.VISIBLE);
            campusLayout.setOnClickListener(new CampusClickListener(AddClassViewHolder.this));
            countText.setVisibility(View.VISIBLE);
        } else {
            campusLayout.setVisibility(View.GONE);
            // Clearing the listener stops a row recycled from a teacher's bind from still firing
            // onCampusClick.
            campusLayout.setOnClickListener(null);
            countText.setVisibility(View.GONE);
        }
        // This line runs after the role branch and overrides the count visibility it set. A count
        // of zero hides the badge even for teachers, and a positive count shows it only for teachers.
        countText.setVisibility(count > 0 && Myself.get().getRole() == User.Role.TEACHER ? View.VISIBLE : View.GONE);
        // The text is set even when the badge is hidden.
        countText.setText(ContentUtils.formatBadgeCount(count));
        addClassText.setOnClickListener(new AddClassClickListener(AddClassViewHolder.this));
    }

    final void onCampusClick(View v) {
        if (listener != null) {
            listener.onOpenSchoolCloud();
        }
    }

    final void onAddClassClick(View v) {
        if (listener != null) {
            listener.onAddClassroom();
        }
    }
}
