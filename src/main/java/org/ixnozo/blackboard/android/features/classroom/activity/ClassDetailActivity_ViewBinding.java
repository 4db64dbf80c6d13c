/*
 * Binds the class detail screen's views to the activity's fields and clears them again. The
 * constructor looks up each view by id under source and casts it to the field's type, and unbind
 * later sets the same fields to null. The two lists must stay in step: a field added to only one
 * of them either stays unset or keeps its view after unbinding.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import org.ixnozo.blackboard.android.ui.widget.ClassLogoImageView;

import org.ixnozo.blackboard.android.R;

/**
 * Copies each bound view into the activity's fields (ButterKnife.bind through
 * dispatchDelegateEvent); every view is required, so a missing id fails here.
 */
public class ClassDetailActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are bound. unbind sets it to null, which is how a second unbind is
     * detected.
     */
    private ClassDetailActivity target;

    public ClassDetailActivity_ViewBinding(ClassDetailActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent from source or the view is not of
        // the given class; the quoted field name only labels that error.
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
        target.ivClassScheduleDot = Utils.findRequiredViewAsType(source, R.id.iv_class_schedule_dot, "field 'ivClassScheduleDot'", ImageView.class);
        target.ivContactDot = Utils.findRequiredViewAsType(source, R.id.iv_contact_dot, "field 'ivContactDot'", ImageView.class);
        target.ivLeaveDot = Utils.findRequiredViewAsType(source, R.id.iv_class_leave_dot, "field 'ivLeaveDot'", ImageView.class);
        // The logo must be the app's own ClassLogoImageView, not a plain ImageView, or the type
        // check fails.
        target.ivClassLogo = Utils.findRequiredViewAsType(source, R.id.iv_class_logo, "field 'ivClassLogo'", ClassLogoImageView.class);
        target.tvClassManager = Utils.findRequiredViewAsType(source, R.id.tv_class_manager, "field 'tvClassManager'", TextView.class);
        target.tvTeacherNumber = Utils.findRequiredViewAsType(source, R.id.tv_teacher_num, "field 'tvTeacherNumber'", TextView.class);
        target.tvPersonNumber = Utils.findRequiredViewAsType(source, R.id.tv_person_num, "field 'tvPersonNumber'", TextView.class);
        target.tvInvite = Utils.findRequiredViewAsType(source, R.id.tv_invite, "field 'tvInvite'", TextView.class);
        target.tvClassNum = Utils.findRequiredViewAsType(source, R.id.tv_class_number, "field 'tvClassNum'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvClassName = Utils.findRequiredViewAsType(source, R.id.tv_class_name, "field 'tvClassName'", TextView.class);
        // The type here is the RefreshLayout interface, so whatever view carries this id must
        // implement it.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", RefreshLayout.class);
        target.popMsg = Utils.findRequiredViewAsType(source, R.id.pop_msg, "field 'popMsg'", TextView.class);
        target.parentSendMsg = Utils.findRequiredViewAsType(source, R.id.parent_send_msg, "field 'parentSendMsg'", RelativeLayout.class);
        // Both the close icon and the row around it are bound, each under its own id.
        target.mIvClassDetailReminderCallClose = Utils.findRequiredViewAsType(source, R.id.iv_classDetail_reminderCallClose, "field 'mIvClassDetailReminderCallClose'", ImageView.class);
        target.mLlClassDetailReminderCallClose = Utils.findRequiredViewAsType(source, R.id.ll_classDetail_reminderCallClose, "field 'mLlClassDetailReminderCallClose'", LinearLayout.class);
        target.ivMsgDot = Utils.findRequiredViewAsType(source, R.id.iv_msg_dot, "field 'ivMsgDot'", ImageView.class);
        target.flAchievement = Utils.findRequiredViewAsType(source, R.id.fl_achievement, "field 'flAchievement'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        ClassDetailActivity target = this.target;
        // Unbinding works only once: a second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the binding no longer refers to the activity.
        this.target = null;

        // Releasing every view lets the views be collected even if the activity object lives on.
        target.appBarLayout = null;
        target.ivClassScheduleDot = null;
        target.ivContactDot = null;
        target.ivLeaveDot = null;
        target.ivClassLogo = null;
        target.tvClassManager = null;
        target.tvTeacherNumber = null;
        target.tvPersonNumber = null;
        target.tvInvite = null;
        target.tvClassNum = null;
        target.tvTitle = null;
        target.tvClassName = null;
        target.refreshLayout = null;
        target.popMsg = null;
        target.parentSendMsg = null;
        target.mIvClassDetailReminderCallClose = null;
        target.mLlClassDetailReminderCallClose = null;
        target.ivMsgDot = null;
        target.flAchievement = null;
    }
}
