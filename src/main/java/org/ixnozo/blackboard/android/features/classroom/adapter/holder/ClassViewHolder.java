/*
 * Binds one classroom row in a class list and routes its clicks. bindClassroom stores the
 * classroom and then picks a layout from the creating flag: a creator layout with member count,
 * invite and request rows, or a member layout with teacher name, contact teacher and a join-state
 * label. It also resets every optional panel, so a recycled row shows only what the new classroom
 * needs. Each clickable view gets a small listener object that holds this holder and usually the
 * classroom captured at bind time. Those listeners call the package-private on...Click methods,
 * which run the optional afterAction hook, log stats events, open activities or defer to the
 * ClassroomApplyHelper set through setActionListener.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.facade.service.impl.BottomDialogService;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.rx.RxBusUtils;
import com.common.module.skin.SkinResources;
import com.common.module.view.ToastHelper;
import com.common.module.view.dialog.BottomDialog;
import com.common.module.view.dialog.CommonDialog;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.ClassLeaveMember;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.media.FileDescriber;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.classroom.helper.ClassroomApplyHelper;
import org.ixnozo.blackboard.android.features.classroom.activity.AddTeacherActivity;
import org.ixnozo.blackboard.android.features.classroom.activity.ClassAddressBookActivity;
import org.ixnozo.blackboard.android.features.classroom.activity.ClassDetailActivity;
import org.ixnozo.blackboard.android.features.classroom.activity.ClassInviteActivity;
import org.ixnozo.blackboard.android.features.classroom.activity.ClassMemberManagerActivity;
import org.ixnozo.blackboard.android.features.classroom.activity.ClassMsgActivity;
import org.ixnozo.blackboard.android.features.classroom.activity.ClassScheduleActivity;
import org.ixnozo.blackboard.android.features.classroom.listener.ItemClickListener;
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper;
import org.ixnozo.blackboard.android.support.file.fileAction.FileActionManager;
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.SpanUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

import welvevio.lang.helper.Strings;

public class ClassViewHolder extends BaseViewHolder {

    private Context context;

    /**
     * The classroom from the last bindClassroom call. onItemClick, onFileClick, onManagerClick and
     * onAddressBookClick read this field at click time rather than a captured copy, so they see
     * whatever was bound last.
     */
    private Classroom classroom;

    private int actionIndex;

    /**
     * Optional hook that runAfterAction runs around most navigations and actions; when it is null,
     * nothing runs.
     */
    private Runnable afterAction;

    /**
     * True selects the creator layout and the create_* stats events. False selects the member
     * layout, shows the join-state label and removes file, message and invite clicks for invited
     * or denied rooms.
     */
    private boolean creating = false;

    /**
     * Receives the apply, join-state, remind and cancel-application requests; while it is null,
     * those clicks do nothing.
     */
    private ClassroomApplyHelper actionListener;

    private View bindCloudView;

    private TextView stateText;

    private ImageView photoView;

    private TextView nameText;

    private TextView classNumText;

    private TextView teacherText;

    private TextView peopleText;

    private RelativeLayout notCheckJoinedLayout;

    private TextView notCheckJoinedText;

    private TextView notCheckJoinedCountText;

    private FrameLayout contactTeacherLayout;

    private View nextIcon;

    private RelativeLayout hopeLayout;

    private TextView hopeText;

    private TextView hopeCountText;

    private RelativeLayout scheduleLayout;

    private TextView scheduleApplicationText;

    private TextView inviteText;

    private View joinView;

    private View quitingView;

    private TextView cancelQuitText;

    private FrameLayout memberInviteLayout;

    private FrameLayout fileLayout;

    private TextView leaveText;

    private RelativeLayout leaveLayout;

    private TextView leaveCountText;

    private FrameLayout msgLayout;

    private LinearLayout classLayout;

    private TextView pendingText;

    private RelativeLayout applyingLayout;

    private TextView remindText;

    private TextView remindOtherText;

    /**
     * Looks up every child view once, so later binds never search the view hierarchy again.
     */
    public ClassViewHolder(View itemView, boolean creating, ItemClickListener listener) {
        super(itemView);
        this.context = itemView.getContext();
        this.creating = creating;

        bindCloudView = itemView.findViewById(R.id.tv_bind_cloud);

        photoView = (ImageView) itemView.findViewById(R.id.photo_view);
        nameText = (TextView) itemView.findViewById(R.id.text_name);
        teacherText = (TextView) itemView.findViewById(R.id.text_teacher);
        classNumText = (TextView) itemView.findViewById(R.id.text_class_num);
        peopleText = (TextView) itemView.findViewById(R.id.text_people);
        stateText = (TextView) itemView.findViewById(R.id.text_state);
        hopeText = (TextView) itemView.findViewById(R.id.text_hope);
        scheduleApplicationText = (TextView) itemView.findViewById(R.id.tv_class_schedule_application);
        hopeCountText = (TextView) itemView.findViewById(R.id.hope_count_text);
        hopeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_hope);
        scheduleLayout = (RelativeLayout) itemView.findViewById(R.id.rl_class_schedule_application);
        inviteText = (TextView) itemView.findViewById(R.id.tv_class_invite);

        fileLayout = (FrameLayout) itemView.findViewById(R.id.parent_class_file);
        msgLayout = (FrameLayout) itemView.findViewById(R.id.parent_class_msg);
        classLayout = (LinearLayout) itemView.findViewById(R.id.parent_class_layout);
        memberInviteLayout = (FrameLayout) itemView.findViewById(R.id.class_member_invite);

        pendingText = (TextView) itemView.findViewById(R.id.pending_text);
        joinView = itemView.findViewById(R.id.parent_join);
        quitingView = itemView.findViewById(R.id.parent_quiting);
        cancelQuitText = (TextView) itemView.findViewById(R.id.tv_cancel_quit);

        contactTeacherLayout = (FrameLayout) itemView.findViewById(R.id.layout_contact_teacher);
        applyingLayout = (RelativeLayout) itemView.findViewById(R.id.parent_applying);
        remindText = (TextView) itemView.findViewById(R.id.tv_remind);
        remindOtherText = (TextView) itemView.findViewById(R.id.tv_remind_other);

        leaveLayout = (RelativeLayout) itemView.findViewById(R.id.rl_leave);
        leaveText = (TextView) itemView.findViewById(R.id.text_leave);
        leaveCountText = (TextView) itemView.findViewById(R.id.tv_leave_count);

        nextIcon = itemView.findViewById(R.id.iv_class_next);

        notCheckJoinedLayout = (RelativeLayout) itemView.findViewById(R.id.rl_not_check_joined);
        notCheckJoinedText = (TextView) itemView.findViewById(R.id.text_not_check_joined);
        notCheckJoinedCountText = (TextView) itemView.findViewById(R.id.tv_not_check_joined_count);

        // The cancel-quit text is the only listener set here instead of in bindClassroom, because
        // it carries no classroom. At click time, onItemClick reads the adapter position and the
        // classroom field.
        cancelQuitText.setOnClickListener(new ItemActionClickListener(ClassViewHolder.this, listener));
    }

    /**
     * Defaults to the creator layout.
     */
    public ClassViewHolder(View itemView, ItemClickListener listener) {
        this(itemView, true, listener);
    }

    /**
     * getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is not currently
     * bound to an adapter position, for example during removal, and that value is passed on
     * unchanged.
     */
    final void onItemClick(ItemClickListener listener, View v) {
        if (listener != null) {
            listener.onItemClick(v, getAdapterPosition(), classroom);
        }
    }

    /**
     * Stores the callback that runAfterAction runs. Listeners already attached call back into this
     * holder, so replacing the callback affects their later clicks too.
     */
    public void setActionCallback(int index, Runnable callback) {
        actionIndex = index;
        afterAction = callback;
    }

    /**
     * Takes effect on the next bindClassroom; views that are already bound keep their current
     * layout.
     */
    public void setCreating(boolean creating) {
        this.creating = creating;
    }

    /**
     * Must run before any click reaches the handlers that read the classroom field.
     */
    public void bindClassroom(Classroom room) {
        classroom = room;
        classLayout.setVisibility(View.VISIBLE);
        Classroom.JoinState joinState = room.getJoinState();

        // A pending room hides the class body and shows only the pending text. The arrow becomes
        // INVISIBLE rather than GONE, so it keeps its space in the row. bindState runs later and
        // may hide classLayout again for an invited room, so that later call decides the final
        // state.
        if (joinState == Classroom.JoinState.PENDING) {
            classLayout.setVisibility(View.GONE);
            pendingText.setOnClickListener(new PendingClickListener(ClassViewHolder.this, room));
            pendingText.setVisibility(View.VISIBLE);
            pendingText.setTag(room);
            nextIcon.setVisibility(View.INVISIBLE);
        } else {
            classLayout.setVisibility(View.VISIBLE);
            pendingText.setVisibility(View.GONE);
            nextIcon.setVisibility(View.VISIBLE);
        }

        // Member layout: the creator-only rows are hidden here explicitly, because bindFreeAudit
        // and the other creator binders are not called on this path.
        if (!creating) {
            teacherText.setVisibility(View.VISIBLE);
            peopleText.setVisibility(View.GONE);
            contactTeacherLayout.setVisibility(View.VISIBLE);
            memberInviteLayout.setVisibility(View.GONE);
            hopeLayout.setVisibility(View.GONE);
            leaveLayout.setVisibility(View.GONE);
            scheduleLayout.setVisibility(View.GONE);
            // An empty or missing teacher name leaves the text blank instead of formatting the
            // template with it.
            String teacherTxt = StringHelper.isEmpty(room.getTeacherName()) ? "" :
                    context.getString(R.string.teacher_txt2, room.getTeacherName());
            teacherText.setText(teacherTxt);
            notCheckJoinedLayout.setVisibility(View.GONE);
        } else {
            teacherText.setVisibility(View.GONE);
            peopleText.setVisibility(View.VISIBLE);
            contactTeacherLayout.setVisibility(View.GONE);
            memberInviteLayout.setVisibility(View.VISIBLE);

            // Example: 2 teachers and 30 students show 33 members, one more than the two counts
            // added together.
            int count = room.getTeachers().size() + room.getStudentCount() + 1;
            peopleText.setText(context.getString(R.string.member_count, count));

            // The invite text is enabled only while getMembersCount() returns zero.
            if (room.getMembersCount() == 0) {
                inviteText.setEnabled(true);
            } else {
                inviteText.setEnabled(false);
            }

            // Each binder shows or hides its own row, so a recycled row never keeps the previous
            // classroom's requests.
            bindFreeAudit(room);
            bindWantJoinMembers(room, hopeText);
            bindUploadSchedule(room, scheduleApplicationText);
            bindApplyLeave(room);
        }

        bindCloudView.setVisibility(room.isBindCloud() ? View.VISIBLE : View.GONE);
        nameText.setText(StringHelper.ellipsizeTo12(room.getName()));
        classNumText.setText(context.getString(R.string.class_num_txt2, room.getCode()));
        ImageLoaderUtils.loadBadge(context, room.getBadgeId(), room.getBadgeType(), photoView);

        // All three state panels are reset to GONE before bindState, which then shows at most one
        // of them for the current join state.
        applyingLayout.setVisibility(View.GONE);
        joinView.setVisibility(View.GONE);
        quitingView.setVisibility(View.GONE);
        // Creators get no state label.
        if (creating) {
            stateText.setVisibility(View.GONE);
        } else {
            bindState(room, stateText);
        }
        fileLayout.setTag(room);
        msgLayout.setTag(room);
        memberInviteLayout.setTag(room);
        contactTeacherLayout.setTag(room);

        // Members who are only invited or were denied get no file, message or invite actions. The
        // else branch needs no setClickable(true): View.setOnClickListener makes the view
        // clickable again on a recycled row.
        if (!creating && (joinState == Classroom.JoinState.INVITED || joinState == Classroom.JoinState.DENY)) {
            fileLayout.setOnClickListener(null);
            msgLayout.setOnClickListener(null);
            memberInviteLayout.setOnClickListener(null);
            fileLayout.setClickable(false);
            msgLayout.setClickable(false);
            memberInviteLayout.setClickable(false);
        } else {
            fileLayout.setOnClickListener(new FileClickListener(ClassViewHolder.this, room));
            msgLayout.setOnClickListener(new MessageClickListener(ClassViewHolder.this, room));
            memberInviteLayout.setOnClickListener(new InviteClickListener(ClassViewHolder.this, room));
        }
        // Contact teacher and the row itself keep a listener in every state; onDetailClick decides
        // what a tap on the row does.
        contactTeacherLayout.setOnClickListener(new ContactTeacherClickListener(ClassViewHolder.this, room));
        AccessibilityHelper.setDescriptionFromRes(itemView, R.string.class_20066_4);
        itemView.setOnClickListener(new DetailClickListener(ClassViewHolder.this, room));
    }

    /**
     * The hook runs before the helper check, so it runs even when no helper is set.
     */
    final void onPendingClick(Classroom room, View view) {
        runAfterAction();
        if (actionListener != null) {
            actionListener.applyToJoin(room);
        }
    }

    /**
     * For creators, the classroom is marked as speakable before the file screen opens. The stats
     * event and the hook always run. The screen itself opens only when BaseActivity reports a
     * current activity.
     */
    final void onFileClick(Classroom room, View view) {
        runAfterAction();
        if (creating) {
            StatService.onEvent(MainApplication.getAppContext(), "create_class_list_folder", MainApplication.getAppContext().getResources().getString(R.string.create_class_list_folder));
        } else {
            StatService.onEvent(MainApplication.getAppContext(), "join_class_list_folder", MainApplication.getAppContext().getResources().getString(R.string.join_class_list_folder));
        }
        if (creating) {
            room.setSpeakableInClassroom(true);
        }
        BaseActivity activity = BaseActivity.getCurrentActivity();
        if (activity != null) {
            // The config combines classroom storage, the bound classroom field's id and the
            // clicked room's role; the launch passes request code 0.
            FileActionConfig config = new FileActionConfig.Builder()
                    .setStorageType(FileDescriber.StorageType.CLASSROOM)
                    .setClassroomId(classroom.getId())
                    .setClassroomRule(room.getRole())
                    .build();
            FileActionManager.Companion.create(config).launch(activity, 0);
        }
    }

    /**
     * Opens the schedule screen without running afterAction. The context must be an Activity,
     * otherwise the cast throws ClassCastException.
     */
    final void onScheduleClick(Classroom room, View view) {
        ClassScheduleActivity.Launcher.start((Activity) context, room.getId());
    }

    /**
     * Logs the create or join stats event, runs the hook, then opens class messages and passes the
     * creating flag along.
     */
    final void onMessageClick(Classroom room, View view) {
        runAfterAction();
        if (creating) {
            StatService.onEvent(MainApplication.getAppContext(), "create_class_list_message", MainApplication.getAppContext().getResources().getString(R.string.create_class_list_message));
        } else {
            StatService.onEvent(MainApplication.getAppContext(), "join_class_list_message", MainApplication.getAppContext().getResources().getString(R.string.join_class_list_message));
        }
        ClassMsgActivity.launch((Activity) context, room.getId(), creating);
    }

    /**
     * Offers invite member, invite teacher and cancel in a bottom sheet. afterAction runs only for
     * the two invite choices, after their screen is launched; cancel only dismisses. The context
     * must be a BaseActivity to supply the fragment manager.
     */
    final void onInviteClick(Classroom room, View view) {
        StatService.onEvent(MainApplication.getAppContext(), "create_class_list_invite", MainApplication.instance.getResources().getString(R.string.create_class_list_invite));
        BottomDialogService.getInstance().createDialog(context)
                .addItem(R.string.invite_member, dialog -> {
                    ClassInviteActivity.launch((Activity) context, room.getId());
                    runAfterAction();
                    dialog.dismiss();
                }, null)
                .addItem(R.string.invite_teacher, dialog -> {
                    AddTeacherActivity.launch((Activity) context, room);
                    runAfterAction();
                    dialog.dismiss();
                }, null)
                .addItem(R.string.common_cancel, BottomDialog::dismiss, null)
                .setCancelable(true)
                .show(((BaseActivity) context).getSupportFragmentManager(), "inviteDialog");
    }

    /**
     * Runs the hook first, then hands the room to the helper's join-state handling; nothing more
     * happens when no helper is set.
     */
    final void onManageClick(Classroom room, View v) {
        runAfterAction();
        if (actionListener != null) {
            actionListener.handleJoinStateClick(room);
        }
    }

    /**
     * Creators always open the detail screen. Members open it only in the joined, quitting or
     * disagree states. A denied member sees the refusal dialog, and a pending row does nothing
     * here because its pending text has its own listener. Any other state shows the
     * waiting-for-teacher toast.
     */
    final void onDetailClick(Classroom room, View v) {
        if (creating) {
            runAfterAction();
            ClassDetailActivity.start((Activity) context, room.getId());
        } else {
            if (room.getJoinState() == Classroom.JoinState.JOINED || room.getJoinState() == Classroom.JoinState.QUITING
                    || room.getJoinState() == Classroom.JoinState.DISAGREE) {
                runAfterAction();
                ClassDetailActivity.start((Activity) context, room.getId());
            } else if (room.getJoinState() == Classroom.JoinState.DENY) {
                showRefuseDialog(room);
            } else if (room.getJoinState() != Classroom.JoinState.PENDING) {
                ToastHelper.show(R.string.waiting_teacher_agree);
            }
        }
    }

    /**
     * Most handlers call this before navigating; the invite choices and the refusal confirm call
     * it after their own work.
     */
    private void runAfterAction() {
        if (afterAction != null) {
            afterAction.run();
        }
    }

    /**
     * Shows up to three requester names. They are followed by a space when there are fewer than
     * four requests, or by the etc string otherwise, and then by the total. Example: five names
     * show the first three, etc and 5, while three names show all three, a space and 3. The count
     * text repeats the total.
     */
    private void bindWantJoinMembers(Classroom room, TextView textView) {
        List<String> wantJoinMembers = room.getWantJoinMembers();
        if (wantJoinMembers == null || wantJoinMembers.isEmpty()) {
            hopeLayout.setVisibility(View.GONE);
        } else {
            // subList returns a view of the classroom's list, not a copy, and it is only read
            // here.
            List<String> shownMembers = wantJoinMembers.size() >= 3 ? wantJoinMembers.subList(0, 3) : wantJoinMembers;
            SpannableStringBuilder hopeMessage = new SpanUtils()
                    .append(Strings.join(shownMembers, ","))
                    .append(wantJoinMembers.size() < 4 ? " " : context.getString(R.string.etc))
                    .append("" + wantJoinMembers.size())
                    .setTypeface(AndroidUtilities.getNumberTypeFace())
                    .append(context.getString(R.string.how_many_people_apply))
                    .create();
            hopeLayout.setVisibility(View.VISIBLE);
            textView.setText(hopeMessage);
            textView.setOnClickListener(new MemberManageClickListener(ClassViewHolder.this, room));
            hopeCountText.setText(String.format("%d", wantJoinMembers.size()));
        }
    }

    final void onMemberManageClick(Classroom room, View view) {
        runAfterAction();
        ClassMemberManagerActivity.start((Activity) context, room.getId());
    }

    /**
     * Shows at most the first three names, followed by the apply-to-upload text, with no count.
     * Reassigning members changes only the local reference, not the classroom's list.
     */
    private void bindUploadSchedule(Classroom room, TextView textView) {
        List<String> members = room.getUploadClassTableMembers();
        if (members == null || members.isEmpty()) {
            scheduleLayout.setVisibility(View.GONE);
        } else {
            if (members.size() >= 3) {
                members = members.subList(0, 3);
            }
            SpannableStringBuilder hopeMessage = new SpanUtils()
                    .append(Strings.join(members, ","))
                    .append(context.getString(R.string.apply_to_upload_class_schedule))
                    .create();
            scheduleLayout.setVisibility(View.VISIBLE);
            textView.setText(hopeMessage);
            textView.setOnClickListener(new ScheduleClickListener(ClassViewHolder.this, room));
        }
    }

    /**
     * Follows the same three-names-then-etc-or-space rule as bindWantJoinMembers, with names taken
     * from each ClassLeaveMember. The one-argument ManageClickListener sends clicks to
     * onManagerClick, which reads the classroom field rather than a captured room.
     */
    private void bindApplyLeave(Classroom room) {
        List<ClassLeaveMember> members = room.getApplyLeaveMembers();
        if (members == null || members.isEmpty()) {
            leaveLayout.setVisibility(View.GONE);
        } else {
            List<ClassLeaveMember> shownMembers = members.size() >= 3 ? members.subList(0, 3) : members;
            List<String> names = new ArrayList<>();
            for (ClassLeaveMember member : shownMembers) {
                names.add(member.getName());
            }
            SpannableStringBuilder hopeMessage = new SpanUtils()
                    .append(Strings.join(names, ","))
                    .append(members.size() < 4 ? " " : context.getString(R.string.etc))
                    .append("" + members.size())
                    .setTypeface(AndroidUtilities.getNumberTypeFace())
                    .append(context.getString(R.string.how_many_people_leave))
                    .create();
            leaveLayout.setVisibility(View.VISIBLE);
            leaveText.setText(hopeMessage);
            leaveText.setOnClickListener(new ManageClickListener(ClassViewHolder.this));
            leaveCountText.setText(String.format("%d", members.size()));
        }
    }

    /**
     * Opens leave management for the current user with the manager role and the bound classroom's
     * cloud-binding flag.
     */
    final void onManagerClick(View v) {
        runAfterAction();
        ContentUtils.openClassLeave((BaseActivity) context, classroom.getId(), Myself.get().getUserId(),
                Classroom.Role.MANAGER, classroom.isBindCloud());
    }

    /**
     * Expects getFreeAuditMembers() to return a list, because its size is read without a null
     * check. Example: 4 members set the count text to 4 and fill the format string with 4, while
     * zero members hide the row.
     */
    private void bindFreeAudit(Classroom room) {
        int count = room.getFreeAuditMembers().size();
        if (count > 0) {
            notCheckJoinedLayout.setVisibility(View.VISIBLE);
            notCheckJoinedCountText.setText(count + "");
            notCheckJoinedText.setText(String.format(context.getString(R.string.how_many_people_free_check), count));
            notCheckJoinedLayout.setOnClickListener(new AddressBookClickListener(ClassViewHolder.this));
        } else {
            notCheckJoinedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the classroom field's id and role, not a room captured at bind time.
     */
    final void onAddressBookClick(View v) {
        ClassAddressBookActivity.start((Activity) context, classroom.getId(), classroom.getRole());
    }

    /**
     * Join state is tested before role, so an admin in a denied room sees the refused label, not
     * the teacher label. The label is made visible first because an earlier bind may have hidden
     * it.
     */
    private void bindState(Classroom room, TextView textView) {
        textView.setVisibility(View.VISIBLE);
        // For an invited room, the class body gives way to the applying panel. Once the last
        // reminder is more than a day old, the remind text says remind teacher in the button
        // color; otherwise it says reminded in the placeholder color. The click listener is
        // attached in both cases.
        if (room.getJoinState() == Classroom.JoinState.INVITED) {
            if (room.getRole() == Classroom.Role.ADMIN) {
                textView.setTextColor(SkinResources.getInstance().getColor2(R.color.class_teacher_text_color));
                textView.setText(R.string.teacher_member);
            } else {
                textView.setVisibility(View.GONE);
            }
            classLayout.setVisibility(View.GONE);
            applyingLayout.setVisibility(View.VISIBLE);
            remindText.setTextColor(SkinResources.getInstance().getColor2(DateUtils.isOlderThanOneDay(room.getRemindTime())
                    ? R.color.blue_btn_text_color : R.color.com_alert_placeholder_color));
            remindText.setText(DateUtils.isOlderThanOneDay(room.getRemindTime())
                    ? R.string.remind_teacher : R.string.reminded);
            remindText.setTag(room);
            remindText.setOnClickListener(new RemindClickListener(ClassViewHolder.this, room));
            remindOtherText.setOnClickListener(new RemindOtherClickListener(ClassViewHolder.this, room));
        } else if (room.getJoinState() == Classroom.JoinState.QUITING) {
            textView.setVisibility(View.GONE);
            quitingView.setVisibility(View.VISIBLE);
        } else if (room.getJoinState() == Classroom.JoinState.DENY) {
            textView.setTextColor(SkinResources.getInstance().getColor2(R.color.func_tip_text_color));
            textView.setText(R.string.classroom_state_refused);
        } else if (room.getJoinState() == Classroom.JoinState.PENDING) {
            textView.setVisibility(View.GONE);
            joinView.setVisibility(View.VISIBLE);
        } else if (room.getRole() == Classroom.Role.ADMIN) {
            textView.setTextColor(SkinResources.getInstance().getColor2(R.color.class_teacher_text_color));
            textView.setText(R.string.teacher_member);
        } else if (room.getSpeakableInClassroom() != null && room.getSpeakableInClassroom()) {
            textView.setTextColor(SkinResources.getInstance().getColor2(R.color.class_speakable_text_color));
            textView.setText(R.string.ok_send_messages);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards to the helper without running afterAction.
     */
    final void onRemindClick(Classroom room, View view) {
        if (actionListener != null) {
            actionListener.remindTeacher(room);
        }
    }

    /**
     * The remind-other text cancels the application by classroom id.
     */
    final void onRemindOtherClick(Classroom room, View view) {
        if (actionListener != null) {
            actionListener.cancelApplication(room.getId());
        }
    }

    /**
     * Cancel only dismisses. Confirm dismisses, posts the room id as the CLASS_ROOM_CLICK bus
     * event and then runs the hook.
     */
    private void showRefuseDialog(Classroom room) {
        ((CommonDialog.Builder) CommonDialogService.getInstance().createDialog(context)
                .setTitle(R.string.tips_title))
                .setMessage(context.getString(R.string.teacher_refused_apply_admission, room.getTeacherName()))
                .addButton(R.string.common_cancel, CommonDialog::dismiss, null)
                .addButton(R.string.dialog_confirm, dialog -> {
                    dialog.dismiss();
                    RxBusUtils.postEvent("CLASS_ROOM_CLICK", (Object) room.getId());
                    runAfterAction();
                }, null).show(((BaseActivity) context).getSupportFragmentManager(), "refuseDialog");
    }

    /**
     * Can be set after binding, because the handlers read this field only when a click happens.
     */
    public void setActionListener(ClassroomApplyHelper actionListener) {
        this.actionListener = actionListener;
    }
}
