/*
 * Binds a list of Classroom objects to card rows and reports taps on the join button of pending
 * classrooms. getView reuses card views through a holder kept under a keyed tag, hides parts of
 * the card layout that this list does not use, and then turns the join controls and the pending
 * label on or off according to each classroom's join state. Join taps go through
 * ClassroomJoinClickListener to onClassroomClick, which forwards them to the listener set by
 * setClassroomClickListener, if one has been set.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravel.logic.model.Classroom;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class ClassroomAdapter extends BaseAdapter {

    private Context context;
    /**
     * Read directly by getCount, getItem and getView; setClassrooms replaces the reference as a
     * whole.
     */
    private List<Classroom> classrooms;
    private LayoutInflater inflater;
    /**
     * Holds the holder of the row currently being bound; every getView call overwrites it, so its
     * value only holds during that call.
     */
    private ClassroomViewHolder holder;
    /**
     * May stay null, in which case join taps are ignored.
     */
    private OnClassroomClickListener listener;

    public ClassroomAdapter(Context context, List<Classroom> classrooms) {
        this.context = context;
        this.classrooms = classrooms;
        this.inflater = LayoutInflater.from(context);
    }

    public void setClassroomClickListener(OnClassroomClickListener listener) {
        this.listener = listener;
    }

    public void setClassrooms(List<Classroom> classrooms) {
        // A null list becomes an empty one, so getCount can call size() without a null check.
        if (classrooms == null) {
            this.classrooms = new ArrayList<>();
        } else {
            this.classrooms = classrooms;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return classrooms.size();
    }

    @Override
    public Object getItem(int i) {
        return classrooms.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Classroom classroom = classrooms.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.class_list_item_card_black, null);
            holder = new ClassroomViewHolder();
            // Most of these parts stay hidden for the life of the view. The next arrow is the
            // exception, since the bind step below shows or hides it for each row.
            convertView.findViewById(R.id.text_state).setVisibility(View.GONE);
            convertView.findViewById(R.id.rl_hope).setVisibility(View.GONE);
            convertView.findViewById(R.id.parent_applying).setVisibility(View.GONE);
            convertView.findViewById(R.id.parent_class_layout).setVisibility(View.GONE);
            convertView.findViewById(R.id.iv_class_next).setVisibility(View.GONE);
            convertView.findViewById(R.id.text_people).setVisibility(View.GONE);
            // The pending label is hidden when the view is inflated. Pending rows turn it on,
            // and the else branch turns it off again for a recycled view.
            convertView.findViewById(R.id.tv_classroom_state_pending).setVisibility(View.GONE);
            holder.bindCloudView = convertView.findViewById(R.id.tv_bind_cloud);
            holder.photoView = (ImageView) convertView.findViewById(R.id.photo_view);
            holder.nameView = (TextView) convertView.findViewById(R.id.text_name);
            holder.teacherView = (TextView) convertView.findViewById(R.id.text_teacher);
            holder.classNumView = (TextView) convertView.findViewById(R.id.text_class_num);
            holder.nextArrowView = (ImageView) convertView.findViewById(R.id.iv_class_next);
            holder.joinParentView = convertView.findViewById(R.id.parent_join);
            holder.joinButton = (TextView) convertView.findViewById(R.id.text_join);
            // The holder is stored with a resource id as the tag key, and reuse reads it back with
            // the same key.
            convertView.setTag(R.layout.activity_main, holder);
        } else {
            holder = (ClassroomViewHolder) convertView.getTag(R.layout.activity_main);
        }

        // Every visibility change in this branch is undone in the else branch, because a recycled
        // view may carry the state of a different classroom.
        if (classroom.getJoinState() == Classroom.JoinState.PENDING) {
            holder.joinParentView.setVisibility(View.VISIBLE);
            // A new listener is attached on each bind so that the click refers to the classroom
            // now shown, not the one the recycled view held before.
            holder.joinButton.setOnClickListener(new ClassroomJoinClickListener(this, classroom));
            holder.joinButton.setVisibility(View.VISIBLE);
            holder.nextArrowView.setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_classroom_state_pending).setVisibility(View.VISIBLE);
        } else {
            holder.joinParentView.setVisibility(View.GONE);
            holder.joinButton.setVisibility(View.GONE);
            holder.nextArrowView.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.tv_classroom_state_pending).setVisibility(View.GONE);
        }

        holder.nameView.setText(StringHelper.ellipsizeTo12(classroom.getName()));
        holder.classNumView.setText(context.getString(R.string.class_num_txt2,
                classroom.getCode()));
        // When the teacher name is empty, the line is left blank instead of formatting the
        // template with an empty value.
        holder.teacherView.setText(StringHelper.isEmpty(classroom.getTeacherName()) ? "" :
                context.getString(R.string.teacher_txt2, classroom.getTeacherName()));
        // The bind-cloud marker is set both ways on every bind, for the same recycling reason.
        holder.bindCloudView.setVisibility(classroom.isBindCloud() ? View.VISIBLE : View.GONE);
        ImageLoaderUtils.loadBadge(context, classroom.getBadgeId(), classroom.getBadgeType(), holder.photoView);

        return convertView;
    }

    /**
     * The view argument is not used; only the classroom reaches the listener.
     */
    final void onClassroomClick(Classroom classroom, View view) {
        if (listener != null) {
            listener.onClassroomSelected(classroom);
        }
    }

    class ClassroomViewHolder {
        private TextView nameView;
        private TextView teacherView;
        private TextView classNumView;
        private ImageView photoView;
        private ImageView nextArrowView;
        private View joinParentView;
        private TextView joinButton;
        private View bindCloudView;
    }

    /**
     * Implemented by the owner of the list to learn which pending classroom's join button was
     * tapped.
     */
    public interface OnClassroomClickListener {
        void onClassroomSelected(Classroom classroom);
    }

}
