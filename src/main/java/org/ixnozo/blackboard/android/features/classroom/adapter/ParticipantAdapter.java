/*
 * Binds a list of classroom users to one row layout showing an avatar, a name and a badge. The
 * avatar size is computed once from the screen width and applied to each row. The badge depends on
 * the user's role: a manager or admin shows a role icon or the first letter of their subject, and
 * any other user shows a speakable icon only when updateUsers enabled it. updateUsers swaps in the
 * list and the flag together, then refreshes the rows.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.User;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.ScreenUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class ParticipantAdapter extends BaseAdapter {

    private Context context;

    private List<User> users;

    private int avatarSize;
    private boolean speakableEnabled = false;

    public ParticipantAdapter(Context context, List<User> users){
        this.context = context;
        this.users = users;
        // Uses integer division: a 1080px-wide screen gives (540 + 100) / 4 = 160px.
        this.avatarSize = (ScreenUtils.getScreenWidth(context) / 2 + 100)/4;
    }

    public void updateUsers(List<User> users, boolean speakableEnabled){
        this.speakableEnabled = speakableEnabled;
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ParticipantViewHolder holder;
        // A recycled view is reused only if it carries the holder tag; otherwise a new row is
        // inflated.
        if (convertView != null && convertView.getTag(R.layout.activity_main) != null) {
            view = convertView;
            holder = (ParticipantViewHolder) convertView.getTag(R.layout.activity_main);
        } else {
            holder = new ParticipantViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.participant_option, null);
            holder.avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.nameText = (TextView) view.findViewById(R.id.tv_name);
            holder.speakIcon = (ImageView) view.findViewById(R.id.iv_speak);
            holder.avatarFrame = (FrameLayout) view.findViewById(R.id.fl_image);
            holder.subjectText = (TextView) view.findViewById(R.id.tv_subject);
            view.setTag(R.layout.activity_main, holder);
        }
        // ----- resize ImageView ----- //
        ViewGroup.LayoutParams lp = holder.avatar.getLayoutParams();
        lp.width = avatarSize;
        lp.height = lp.width;
        holder.avatar.setLayoutParams(lp);


        User user = users.get(position);
        // A null user leaves the recycled row showing whatever it was last bound to.
        if(user != null){
            ImageLoaderUtils.loadAvatar(context, user.getAvatar(), holder.avatar);
            holder.nameText.setText(user.getDisplayName());
            holder.subjectText.setVisibility(View.GONE);
            // Managers are checked first, then admins. With no subject, or the localized "other"
            // subject, they show a role icon. Otherwise the icon hides and the subject's first
            // character shows, so "Math" gives "M". Because these branches come first, a manager
            // or admin never gets the speakable icon.
            if(user.getClassroomRole() != null && user.getClassroomRole().equals(Classroom.Role.MANAGER)){
                if(StringHelper.isEmpty(user.getSubject()) || context.getString(R.string.other).equals(user.getSubject())){
                    holder.speakIcon.setVisibility(View.VISIBLE);
                    holder.speakIcon.setImageResource(R.drawable.ic_class_list_class_creater);
                }else{
                    holder.speakIcon.setVisibility(View.GONE);
                    holder.subjectText.setVisibility(View.VISIBLE);
                    holder.subjectText.setText(user.getSubject().substring(0, 1));
                }
            } else if(user.getClassroomRole() != null && user.getClassroomRole().equals(Classroom.Role.ADMIN)){
                if(StringHelper.isEmpty(user.getSubject()) || context.getString(R.string.other).equals(user.getSubject())){
                    holder.speakIcon.setVisibility(View.VISIBLE);
                    holder.speakIcon.setImageResource(R.drawable.ic_class_list_admin_teacher);
                }else{
                    holder.speakIcon.setVisibility(View.GONE);
                    holder.subjectText.setVisibility(View.VISIBLE);
                    holder.subjectText.setText(user.getSubject().substring(0, 1));
                }

            }else if(speakableEnabled && user.isSpeakableInClassroom()) {
                // Any other user shows the speakable icon only when updateUsers enabled it and the
                // user is speakable in the classroom.
                holder.speakIcon.setVisibility(View.VISIBLE);
                holder.speakIcon.setImageResource(R.drawable.ic_class_list_speakable);
            } else {
                holder.speakIcon.setVisibility(View.GONE);
            }

        }
        return view;
    }

    /**
     * Every row uses the same layout, so there is one view type, numbered 0.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }


    private class ParticipantViewHolder{
        ImageView avatar;
        TextView nameText;
        TextView subjectText;
        ImageView speakIcon;
        FrameLayout avatarFrame;
    }
}
