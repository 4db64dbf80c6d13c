/*
 * Fills a BaseAdapter list of classroom search results, one row per Classroom in the caller's
 * list, and turns join-button taps into selection callbacks. getView inflates a row or reuses one,
 * keeps its child views in a ViewHolder stored as a view tag, and styles the join button from the
 * classroom's join state. onClick checks the tapped classroom: a locked or full class shows a
 * toast, and any other class is pushed into a PublishSubject. The constructor's subscription,
 * registered with DisposableManager under the context, passes on only the first tap in each 500 ms
 * window, on the main thread, to the OnClassSelectListener.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.module.rx.DisposableManager;
import com.common.module.skin.SkinResources;
import com.common.module.view.ToastUtils;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Classroom;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class ClassSearchAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<Classroom> classrooms;
    private LayoutInflater inflater;
    /**
     * Holder of the row most recently bound by getView; each call reassigns it, so it refers to
     * the current row only while getView runs.
     */
    ViewHolder classrooms2;
    /**
     * Carries approved join taps from onClick to the throttled subscription set up in the
     * constructor.
     */
    private PublishSubject<Classroom> classClickSubject;

    private OnClassSelectListener selectListener;

    public ClassSearchAdapter(Context context, List<Classroom> classrooms) {
        this.context = context;
        this.classrooms = classrooms;
        this.inflater = LayoutInflater.from(context);
        classClickSubject = PublishSubject.create();
        // Throttle repeated taps on the join button
        DisposableManager.getInstance().add(context, classClickSubject.throttleFirst(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(classroom -> {
            // selectListener is read when an event arrives, not when subscribing. onClick emits
            // only when a listener is set, so a listener registered after construction still
            // receives taps.
            selectListener.onClassSelected(classroom);
        }));
    }

    public void setOnClassSelectListener(OnClassSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public int getCount() {
        return classrooms.size();
    }

    @Override
    public Object getItem(int position) {
        return getClassroom(position);
    }

    public Classroom getClassroom(int position) {
        return classrooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the position, not the classroom, when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Classroom classroom = classrooms.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_class_join_search_result, null);
            classrooms2 = new ViewHolder();
            classrooms2.bindCloudView = convertView.findViewById(R.id.tv_bind_cloud);
            classrooms2.badgeView = convertView.findViewById(R.id.photo_view);
            classrooms2.nameText = convertView.findViewById(R.id.text_name);
            classrooms2.teacherText = convertView.findViewById(R.id.text_teacher);
            classrooms2.classNumText = convertView.findViewById(R.id.text_class_num);
            classrooms2.joinButton = convertView.findViewById(R.id.text_join_btn);

            // R.layout.activity_main serves only as a tag key. The same key stores the Classroom
            // on the join button, which is a different view, so the two tags do not overwrite each
            // other.
            convertView.setTag(R.layout.activity_main, classrooms2);
        } else {
            classrooms2 = (ViewHolder) convertView.getTag(R.layout.activity_main);
        }
        // The listener is set on every bind because the JOINED/QUITING branch below removes it,
        // and a recycled row may last have shown such a classroom.
        classrooms2.joinButton.setOnClickListener(this);
        classrooms2.joinButton.setTag(R.layout.activity_main, classroom);

        classrooms2.bindCloudView.setVisibility(classroom.isBindCloud() ? View.VISIBLE : View.GONE);

        classrooms2.nameText.setText(StringHelper.ellipsizeTo12(classroom.getName()));
        String teacherName = classroom.getTeacherName();
        // When StringHelper.isEmpty reports the teacher name empty, the line is left blank instead
        // of filling the template with it.
        classrooms2.teacherText.setText(StringHelper.isEmpty(teacherName) ? "" : context.getString(R.string.teacher_txt2, teacherName));
        classrooms2.classNumText.setText(context.getString(R.string.class_num_txt2, classroom.getCode()));

        ImageLoaderUtils.loadBadge(context, classroom.getBadgeId(), classroom.getBadgeType(), classrooms2.badgeView);

        // Default look: disabled, neutral background and title colour. INVITED keeps this look and
        // only changes the label.
        classrooms2.joinButton.setEnabled(false);
        classrooms2.joinButton.setBackground(SkinResources.getInstance().getDrawable2(R.drawable.shape_other_small_button_bg));
        classrooms2.joinButton.setTextColor(SkinResources.getInstance().getColor2(R.color.com_title_color));
        if (classroom.getJoinState() == Classroom.JoinState.INVITED) {
            classrooms2.joinButton.setText(R.string.already_applied);
        } else if (classroom.getJoinState() == Classroom.JoinState.JOINED
                || classroom.getJoinState() == Classroom.JoinState.QUITING) {
            classrooms2.joinButton.setText(R.string.has_entered_class);
            // Joined or quitting rows are also made non-clickable and lose their listener, on top
            // of being disabled.
            classrooms2.joinButton.setClickable(false);
            classrooms2.joinButton.setOnClickListener(null);
        } else if (classroom.getJoinState() == Classroom.JoinState.DENY
                || classroom.getJoinState() == Classroom.JoinState.PENDING
                || classroom.getJoinState() == Classroom.JoinState.IGNORE) {
            // Only DENY, PENDING and IGNORE re-enable the button, with the yellow selector styling
            // and the fast-join label.
            classrooms2.joinButton.setEnabled(true);
            classrooms2.joinButton.setBackground(SkinResources.getInstance().getDrawable2(R.drawable.bg_yellow_small_button_selector));
            classrooms2.joinButton.setTextColor(SkinResources.getInstance().getColor2(R.color.color_yellow_button_selector));
            classrooms2.joinButton.setText(R.string.class_join_fast_3);
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        // Reads the Classroom that getView stored under the same tag key; it is null for a view
        // that has no such tag.
        Classroom classroom = (Classroom) view.getTag(R.layout.activity_main);
        if (view.getId() == R.id.text_join_btn && classroom != null) {
            //申请加入班级
            if (classroom.getLocking()) {
                ToastUtils.show(R.string.forbid_new_member_toast);
            } else if (classroom.isFull()) {
                ToastUtils.show(R.string.class_join_full_tips);
            } else if (selectListener != null) {
                classClickSubject.onNext(classroom);
            }
        }
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById. It is stored on the row
     * view under the R.layout.activity_main tag key.
     */
    public class ViewHolder {
        private View bindCloudView;
        private ImageView badgeView;
        private TextView nameText;
        private TextView teacherText;
        private TextView classNumText;
        private TextView joinButton;
    }

    /**
     * Receives the chosen classroom on the main thread, at most once per 500 ms window of taps.
     */
    public interface OnClassSelectListener {
        void onClassSelected(Classroom classroom);
    }
}
