/*
 * Shows a user's profile card followed by the classes that user shares with the current user, and
 * decides whether calling and messaging are enabled on that card. onPrepareData reads the user and
 * the launch source, and closes the screen if the user is missing. setupViews then shows one card
 * with both actions off, and onForeground rebuilds the list from class memberships and
 * pinned-conversation state. The adapter calls back for class taps, for the badge (a phone call)
 * and for the slip button (open or return to private chat).
 */
package org.ixnozo.blackboard.android.features.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.view.ToastUtils;
import com.ixravel.commons.Logger2;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.facade.PrivateChatFacade;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.RoomMember;
import com.ixravel.logic.model.User;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.adapter.SlipMemberInfoAdapter;
import org.ixnozo.blackboard.android.features.classroom.activity.ClassDetailActivity;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class SlipMemberInfoActivity extends BaseActivity implements SlipMemberInfoAdapter.MemberListener {

    @BindView(R.id.title_view)
    TitleView titleView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    private SlipMemberInfoAdapter adapter;
    // user params
    private User user;
    private int fromSource = 0;//0代表来源于slip页面,1代表来源于私聊页面

    /**
     * The adapter holds this same list. It is changed in place and then notifyDataSetChanged is
     * called, so it must not be reassigned.
     */
    private List<SlipMemberInfoAdapter.SlipMemberItem> items = new ArrayList<>();

    /**
     * The from value becomes fromSource. A value of 1 makes the slip button close this screen
     * instead of opening another chat room.
     */
    public static void start(Context context, User user, int from) {
        Intent intent = new Intent(context, SlipMemberInfoActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    public void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.slip_member_details_activity);
        dispatchDelegateEvent();
        user = (User) getIntent().getSerializableExtra("user");
        // Without a user there is nothing to show. The return stops setupViews and onForeground,
        // which both use user, from running.
        if (user == null) {
            Logger2.logDebug("SlipMemberInfoActivity:user params is null");
            finish();
            return;
        }

        fromSource = getIntent().getIntExtra("from", 0);
        setupViews();
        onForeground();
    }

    private void setupViews() {
        titleView.setTitleText(R.string.me_setting_person_info);
        titleView.showBackBtn().setBackBtnOnClick(v -> finish());
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        adapter = new SlipMemberInfoAdapter(this, items);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // This placeholder card has calling and messaging off until onForeground computes the real
        // flags.
        if (user != null) {
            items.add(new SlipMemberInfoAdapter.SlipMemberItem(user, false, false));
            adapter.notifyDataSetChanged();
        }
    }

    private void onForeground() {
        // When the current user's own id counts as a top conversation, the shared-class scan is
        // skipped and both actions are enabled.
        boolean isMyTop = PrivateChatFacade.getInstance().isTopConversation(Myself.get().getUserId());
        boolean isPersonTop;

        // Both roles start at COMMON and only change through minRole. They end as the lowest
        // ordinal seen across qualifying classes, or COMMON when no class qualifies.
        Classroom.Role myRole = Classroom.Role.COMMON;
        Classroom.Role personRole = Classroom.Role.COMMON;

        List<SlipMemberInfoAdapter.SlipMemberItem> personClassItems = new ArrayList<>();

        //当前的人是否被置顶
        isPersonTop = PrivateChatFacade.getInstance().isTopConversation(user.getId());
        if (!isMyTop) {
            List<Classroom> classes = ClassroomFacade.getInstance().getClassroomsSharedWith(user.getId());
            for (Classroom aClass : classes) {
                List<RoomMember> roomMembers = aClass.getMembers();
                // A class with fewer than two members cannot hold both users, so it is skipped.
                if (roomMembers.size() < 2) {
                    continue;
                }
                User meInRoom = null;
                User personInRoom = null;
                for (User member : roomMembers) {
                    if (member.getId().equals(Myself.get().getUserId())) {
                        meInRoom = member;
                    }
                    if (member.getId().equals(user.getId())) {
                        personInRoom = member;

                    }
                }

                // Only classes that contain both users affect the roles and the listed classes.
                if (meInRoom == null || personInRoom == null) {
                    continue;
                }

                myRole = minRole(meInRoom.getClassroomRole(), myRole);
                personRole = minRole(personInRoom.getClassroomRole(), personRole);
                // Each qualifying class overwrites the mobile number in turn, so the last one
                // wins. onBadgeClick dials this number.
                user.setMobile(personInRoom.getMobile());
                personClassItems.add(new SlipMemberInfoAdapter.SlipMemberItem(aClass, personInRoom));
            }
        }

        // Example: if the current user's lowest ordinal is 1, the phone is enabled. If it is 3 and
        // the other person's is 2, the phone stays off unless a top flag is set, but messaging is
        // on because 2 is below 3.
        boolean isEnabledPhone = isTopRole(myRole, personRole) || isMyTop || isPersonTop;
        boolean isEnabledMessage = hasElevatedRole(myRole, personRole) || isMyTop || isPersonTop;

        // The list is rebuilt from scratch with the user card first. A header and one entry per
        // shared class are added only when at least one class qualified.
        items.clear();
        items.add(new SlipMemberInfoAdapter.SlipMemberItem(user, isEnabledPhone, isEnabledMessage));
        if (!personClassItems.isEmpty()) {
            items.add(new SlipMemberInfoAdapter.SlipMemberItem(getString(R.string.user_info_class_relation)));
            items.addAll(personClassItems);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the role with the smaller ordinal. On a tie, the first argument is returned.
     */
    private Classroom.Role minRole(Classroom.Role role1, Classroom.Role role2) {
        return role1.ordinal() > role2.ordinal() ? role2 : role1;
    }

    /**
     * Only the first role is checked: the result is true for ordinal 0 or 1, and the second
     * argument is ignored.
     */
    private boolean isTopRole(Classroom.Role role1, Classroom.Role role2) {
        return role1.ordinal() <= 1;
    }

    /**
     * True when either role's ordinal is below 3.
     */
    private boolean hasElevatedRole(Classroom.Role role1, Classroom.Role role2) {
        return role1.ordinal() < 3 ||
                role2.ordinal() < 3;
    }

    @Override
    public void onClassroomClick(Classroom classroom) {
        ClassDetailActivity.start(this, classroom.getId());
    }

    @Override
    public void onBadgeClick() {
        if (user != null) {
            // The phone is dialled only for COMMON user types with a non-blank mobile. Every other
            // case shows the no-phone toast.
            if (user.getUserType() == User.UserType.COMMON) {
                if (StringHelper.isNotBlank(user.getMobile())) {
                    ContentUtils.callPhone((Context) this, user.getMobile());
                } else {
                    ToastUtils.show(R.string.not_phone_call);
                }
            } else {
                ToastUtils.show(R.string.not_phone_call);
            }
        }
    }

    @Override
    public void onSlipClick() {
        // When this screen was opened from the private chat, closing it returns there instead of
        // stacking a new chat room.
        if (fromSource == 1) {
            finish();
        } else {
            PrivateChatRoomActivity.start(this, user);
        }
    }
}
