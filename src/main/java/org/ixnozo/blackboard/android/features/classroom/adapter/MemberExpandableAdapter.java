/*
 * Feeds an ExpandableListView with member groups (MemberManage), each listing User children with a
 * checkbox. The checkbox states are not stored per row: they are computed at bind time from the
 * selected teacher and student id lists passed to refresh. Group 0 is matched against the teacher
 * ids and group 1 against the student ids. Each row's container is tagged with its group or user,
 * and its click listener is built with this adapter, so onGroupCheckClick and onChildCheckClick
 * can read the tag back and report to the BiCallback listeners.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.module.skin.SkinResources;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.User;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.BiCallback;
import org.ixnozo.blackboard.android.model.MemberManage;
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class MemberExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<MemberManage> members;
    /**
     * childCheckListener receives a member id and the group id. groupCheckListener receives the
     * group checkbox state and the group id.
     */
    private BiCallback<String, Integer> childCheckListener;
    private BiCallback<Boolean, Integer> groupCheckListener;
    private LayoutInflater inflater;
    private LayoutInflater parentInflater;
    /**
     * Only refresh sets these, and both row views read them, so refresh must run before any row is
     * drawn.
     */
    private List<String> selectedTeacherIds;
    private List<String> selectedStudentIds;


    /**
     * Both inflaters come from the same context.
     */
    public MemberExpandableAdapter(Context context, List<MemberManage> maps) {
        super();
        this.context = context;
        this.members = maps;
        inflater = LayoutInflater.from(this.context);
        parentInflater = LayoutInflater.from(this.context);

    }

    public void refresh(List<MemberManage> maps, List<String> teacherIds, List<String> studentIds) {
        members = maps;
        selectedTeacherIds = teacherIds;
        selectedStudentIds = studentIds;
        this.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return members.size();

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty group still reports one child row; getChildView clears that row because
        // it has no user.
        if (!members.get(groupPosition).getMembers().isEmpty()) {
            return members.get(groupPosition).getMembers().size();// 有子集
        } else {
            return 1;
        }

    }

    @Override
    public Object getGroup(int groupPosition) {
        return members.get(groupPosition);
    }

    /**
     * Returns a blank User when the stored entry is null, so callers never get null for an
     * existing position.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (members.get(groupPosition).getMembers().get(childPosition) != null) {
            return members.get(groupPosition).getMembers().get(childPosition);
        } else {
            return new User();
        }

    }

    /**
     * Ids are plain positions, which is why hasStableIds returns false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * The holder is cached on the view with setTag(int, Object). That call requires a resource id
     * as its key, and the layout id R.layout.activity_main serves as the key here.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isexpaned, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        MemberManage parentLevelBean = (MemberManage) getGroup(groupPosition);
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.class_member_father_node_view, null);// 获取父类视图
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.iv_arror);
            holder.groupCheckBox = (CheckBox) convertView.findViewById(R.id.cb_chooseStatus);

            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.arrowContainer = (RelativeLayout) convertView.findViewById(R.id.rl_arror);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_titleLayout);
            convertView.setTag(R.layout.activity_main, holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag(R.layout.activity_main);
        }
        if (parentLevelBean != null) {
            holder.titleText.setText(parentLevelBean.getName());
            // The box is checked when the number of selected ids equals the group's size; for
            // example, 4 members and 4 selected teacher ids check group 0. Groups with other ids
            // leave the checkbox as it is.
            if (parentLevelBean.getId() == 0) {
                holder.groupCheckBox.setChecked(selectedTeacherIds.size() == parentLevelBean.getMembers().size());
            } else if (parentLevelBean.getId() == 1) {
                holder.groupCheckBox.setChecked(selectedStudentIds.size() == parentLevelBean.getMembers().size());
            }

            // 根据isExpanded来设置箭头朝向
            holder.arrowIcon.setImageDrawable(skin.support.content.res.SkinCompatResources.getInstance().getDrawable(isexpaned ? R.drawable.icon_12px_arrow_up : R.drawable.icon_12px_arrow_down));
            // Tagging the container with the group lets onGroupCheckClick read the group back from
            // the clicked view.
            holder.container.setTag(R.layout.activity_main, parentLevelBean);
            holder.container.setOnClickListener(new GroupClickListener(this, holder));
        }
        return convertView;
    }

    /**
     * Sends the group checkbox's current checked state and the id of the group tagged on the view
     * to groupCheckListener. The view must carry the tag set in getGroupView.
     */
    final void onGroupCheckClick(GroupViewHolder holder, View view) {
        MemberManage parentLevelBean = (MemberManage) view.getTag(R.layout.activity_main);
        groupCheckListener.accept(holder.groupCheckBox.isChecked(), parentLevelBean.getId());
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildViewHolder holder;
        MemberManage parentLevelBean = (MemberManage) getGroup(groupPosition);
        User childLevelBean = null;
        // childLevelBean stays null for the single placeholder row that an empty group reports.
        if (members.get(groupPosition).getMembers() != null && !members.get(groupPosition).getMembers().isEmpty()) {
            childLevelBean = (User) getChild(groupPosition, childPosition);

        }
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.class_member_son_node_view, null);
            holder.avatar = (AvatarImageView) convertView.findViewById(2131297257);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_chooseStudentStatus);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.tv_subtitle);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_layout);
            convertView.setTag(R.layout.activity_main, holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag(R.layout.activity_main);
        }
        if (childLevelBean != null) {
            // A member is checked if its id appears in either selected list.
            holder.checkBox.setChecked(selectedTeacherIds.contains(childLevelBean.getId()) || selectedStudentIds.contains(childLevelBean.getId()));
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.avatar.setVisibility(View.VISIBLE);
            // Subtitle precedence: an admin role shows the teacher label, otherwise a non-blank
            // verify message is shown, otherwise the subtitle is hidden.
            if (Classroom.Role.ADMIN == childLevelBean.getClassroomRole()) {
                holder.subtitleText.setText(R.string.teacher_member);
                holder.subtitleText.setTextColor(SkinResources.getInstance().getColor(R.color.vi_assist_color));
            } else if (StringHelper.isNotBlank(childLevelBean.getVerifyMessage())) {
                holder.subtitleText.setText(childLevelBean.getVerifyMessage());
                holder.subtitleText.setTextColor(SkinResources.getInstance().getColor(R.color.com_button_neighbor_color));
            } else {
                holder.subtitleText.setVisibility(View.GONE);
            }
            // Falls back to the username when the display name is blank.
            holder.nameText.setText(StringHelper.isNotBlank(childLevelBean.getDisplayName()) ?
                    childLevelBean.getDisplayName() :
                    childLevelBean.getUsername());
            ImageLoaderUtils.loadAvatar(context, childLevelBean.getAvatar(), holder.avatar);
            // The container carries the User so onChildCheckClick can read it back. The listener
            // is built with the group, which supplies the group id.
            holder.container.setTag(R.layout.activity_main, childLevelBean);
            holder.container.setOnClickListener(new MemberClickListener(this, parentLevelBean));
        } else {
            // Clears the placeholder row. The avatar goes INVISIBLE rather than GONE, so it keeps
            // its space in the layout, and the click listener is removed.
            holder.checkBox.setChecked(false);
            holder.subtitleText.setVisibility(View.GONE);
            holder.nameText.setText("");
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.container.setTag(R.layout.activity_main, null);
            holder.container.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Sends the tagged user's id and the group's id to childCheckListener. The view must carry the
     * User tag set in getChildView.
     */
    final void onChildCheckClick(MemberManage parentLevelBean, View view) {
        User childLevelBean = (User) view.getTag(R.layout.activity_main);
        childCheckListener.accept(childLevelBean.getId(), parentLevelBean.getId());
    }

    /**
     * Children are not selectable at the list level; interaction goes through the container
     * listener set in getChildView.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;

    }

    public void setGroupCheckListener(BiCallback<Boolean, Integer> gl) {
        groupCheckListener = gl;
    }

    public void setChildCheckListener(BiCallback<String, Integer> cl) {
        childCheckListener = cl;
    }


    static class GroupViewHolder {
        ImageView arrowIcon;
        TextView titleText;
        RelativeLayout container;
        RelativeLayout arrowContainer;
        CheckBox groupCheckBox;

        /**
         * The private constructor means only the enclosing adapter creates group holders.
         */
        private GroupViewHolder() {}
    }

    private static class ChildViewHolder {
        AvatarImageView avatar;
        TextView nameText;
        TextView subtitleText;
        LinearLayout container;
        CheckBox checkBox;
    }

}
