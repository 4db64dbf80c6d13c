/*
 * Lets the user pick who receives a private message. Without a classroom id it lists classrooms
 * where the user is admin, manager or speakable, each expandable to its members, along with a flat
 * list of classroom users. With an id it lists only that room's admins and managers. loadReceivers
 * fills users and classrooms on a background scheduler from onCreate, and the lists are shown only
 * once both loading and the enter animation have finished. A chosen user, from either list or the
 * search screen, goes to openReceiver. That method opens the private chat room, or for a shared
 * document first opens an upload screen.
 */
package org.ixnozo.blackboard.android.features.chat.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.common.module.AppExecutors;
import com.common.module.facade.base.ui.BaseFragment;
import com.ixravel.commons.ListSorter;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.entity.UserType;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.RoomMember;
import com.ixravel.logic.model.User;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.activity.PrivateChatRoomActivity;
import org.ixnozo.blackboard.android.model.ShareItem;
import org.ixnozo.blackboard.android.support.file.fileAction.FileActionManager;
import org.ixnozo.blackboard.android.support.file.fileAction.UploadAttachmentActivity;
import org.ixnozo.blackboard.android.support.file.fileexplorer.module.FileActionConfig;
import org.ixnozo.blackboard.android.support.file.info.FileTypes;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;

public class PrivateReceiverFragment extends BaseFragment {

    /**
     * Both adapters start with empty data so they can be attached in onCreateView before loading
     * ends; populateLists later gives them the real lists.
     */
    private UserAdapter userListAdapter = new UserAdapter(Collections.emptyList());
    private GroupedReceiverAdapter groupAdapter = new GroupedReceiverAdapter(Collections.emptyList());

    /**
     * Filled by loadReceivers off the main thread and read on it after the result arrives.
     * classrooms stays empty when a classroom id is given.
     */
    private List<User> users = new ArrayList<>();
    private List<Classroom> classrooms = new ArrayList<>();
    private String classroomId;
    /**
     * Set by onEnterAnimationEnd; together with loaded, it gates populateLists.
     */
    private boolean animationEnded;
    private TextView dividerView = null;
    /**
     * updateDividerVisibility only ever shows the divider, and this flag makes it do so at most
     * once.
     */
    private boolean dividerShown = false;
    /**
     * False when the argument is absent, as with the classroom-only factory.
     */
    private boolean needFinishActivity;
    private boolean loaded;

    public static PrivateReceiverFragment newInstance(String classId, boolean finishActivity) {
        PrivateReceiverFragment fragment = new PrivateReceiverFragment();
        Bundle args = new Bundle();
        args.putString("classroomId", classId);
        args.putBoolean("needFinishActivity", finishActivity);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without needFinishActivity, the host activity is not finished when leaving this screen.
     */
    public static PrivateReceiverFragment newInstance(String classId) {
        PrivateReceiverFragment fragment = new PrivateReceiverFragment();
        Bundle args = new Bundle();
        args.putString("classroomId", classId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No classroom id, so loadReceivers takes the all-classrooms branch.
     */
    public static PrivateReceiverFragment newInstance(boolean finishActivity) {
        PrivateReceiverFragment fragment = new PrivateReceiverFragment();
        Bundle args = new Bundle();
        args.putBoolean("needFinishActivity", finishActivity);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadReceivers() {
        Observable<Boolean> observable;
        // Whether classroomId is empty picks between the all-classrooms branch and the single-room
        // branch.
        if (StringUtils.isEmpty(classroomId)) {
            observable = Observable.create(emitter -> {
                List<Classroom.Role> roles = Arrays.asList(Classroom.Role.ADMIN, Classroom.Role.MANAGER, Classroom.Role.SPEAKABLE);
                classrooms.addAll(ClassroomFacade.getInstance().getClassroomsByRoles(roles, true));
                for (Classroom cr : classrooms) {
                    // Each classroom's members go through the same filter as users: self removed,
                    // duplicate ids dropped, sorted by pinyin.
                    cr.setMembersWithDefaultSort(filterMembers(cr.getMembers()));
                }
                users.addAll(filterUsers(ClassroomUserFacade.getInstance().getClassroomUsers()));
                // Classrooms whose member list is empty at this point are dropped from the list.
                Iterator<Classroom> itr = classrooms.iterator();
                while (itr.hasNext()) {
                    if (itr.next().getMembers().isEmpty()) {
                        itr.remove();
                    }
                }
                // Emits once. The value only signals completion; the data travels through the
                // fields.
                emitter.onNext(true);
                emitter.onComplete();
            });
        } else {
            observable = Observable.create(emitter -> {
                List<UserType> types = Arrays.asList(UserType.ADMIN, UserType.MANAGER);
                users.addAll(filterMembers(ClassroomUserFacade.getInstance().getRoomMembers(classroomId, types)));
                emitter.onNext(true);
                emitter.onComplete();
            });
        }

        // Loading runs on the app executor's scheduler and the result is handled on the main
        // thread; the subscription is handed to addDisposable.
        addDisposable(observable.subscribeOn(AppExecutors.getScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    loaded = true;
                    populateLists();
                }));
    }

    private void populateLists() {
        // Needs both the load result and the ended animation, so whichever arrives second does the
        // work. Example: if loading ends first, this returns with animationEnded false, and
        // onEnterAnimationEnd fills the lists later.
        if (animationEnded && loaded && isFragmentAdded()) {
            groupAdapter.setNewData(buildGroupItems());
            userListAdapter.setNewData(users);
            updateDividerVisibility();
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        animationEnded = true;
        populateLists();
    }

    /**
     * Drops the current user by id, removes duplicate ids, and sorts by pinyin with
     * String.compareTo, which orders by character code rather than locale.
     */
    private List<User> filterUsers(List<User> source) {
        List<User> ans = new ArrayList<>();
        for (User u : source) {
            if (!StringUtils.equals(u.getId(), Myself.get().getUserId())) {
                ans.add(u);
            }
        }
        ContentUtils.removeDuplicates(ans, User::getId);
        ListSorter.sort(ans, (u1, u2) -> u1.getPinyin().compareTo(u2.getPinyin()));
        return ans;
    }
    /**
     * Same rules as filterUsers, applied to room members. A RoomMember is used as a User here, so
     * the same id key applies.
     */
    private List<RoomMember> filterMembers(List<RoomMember> source) {
        List<RoomMember> ans = new ArrayList<>();
        for (RoomMember u : source) {
            if (!StringUtils.equals(u.getId(), Myself.get().getUserId())) {
                ans.add(u);
            }
        }
        ContentUtils.removeDuplicates(ans, User::getId);
        ListSorter.sort(ans, (u1, u2) -> u1.getPinyin().compareTo(u2.getPinyin()));
        return ans;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        if (arg != null) {
            // Read before loadReceivers, which chooses its branch from classroomId.
            classroomId = arg.getString("classroomId");
            needFinishActivity = arg.getBoolean("needFinishActivity");
        }

        loadReceivers();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.private_receiver_fragment, null);

        TitleView title = ret.findViewById(R.id.title_view);
        // The back button pops this screen and, if requested, finishes the host activity.
        title.showBackBtn().setBackBtnOnClick(v -> {
            pop();
            finishIfRequested();
        });

        title.setTitleText(getString(R.string.note_reclpient_xuan));

        RecyclerView groupListView = ret.findViewById(R.id.rooms_list);
        groupListView.setAdapter(groupAdapter);
        groupListView.setNestedScrollingEnabled(false);
        GridLayoutManager gridManager = new GridLayoutManager(getContext(), 2);
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return gridManager.getSpanCount();
            }
        });
        groupListView.setLayoutManager(new LinearLayoutManager(getContext()));

        dividerView = ret.findViewById(R.id.user_list_divider);
        // Also tried here in case the lists were filled before this view existed; the method does
        // nothing while dividerView is null.
        updateDividerVisibility();

        RecyclerView userListView = ret.findViewById(R.id.user_list);
        userListView.setAdapter(userListAdapter);
        userListView.setNestedScrollingEnabled(false);
        userListView.setLayoutManager(new LinearLayoutManager(hostActivity));

        // The search row is added as a header of the classroom list, so it scrolls as that list's
        // first row. Its listener receives this fragment.
        LinearLayout llyt = (LinearLayout) hostActivity.getLayoutInflater().inflate(R.layout.click_search_view, null);

        llyt.setOnClickListener(new PrivateReceiverClickListener(this));
        groupAdapter.addHeaderView(llyt);
        return ret;
    }

    final void onSearchClick(View v) {
        PrivateReceiverSearchFragment fragment = new PrivateReceiverSearchFragment();
        // Hands over the same user and classroom lists, not copies, and routes a pick back through
        // openReceiver.
        fragment.setSearchSources(users, classrooms, u -> openReceiver(u));
        start(fragment);
    }

    private void finishIfRequested() {
        if (needFinishActivity) {
            hostActivity.finish();
        }
    }

    private void updateDividerVisibility() {
        // Shown only when both lists have entries, and only once.
        if (dividerView != null && !users.isEmpty() && !classrooms.isEmpty() && !dividerShown) {
            dividerShown = true;
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a two-level list: one level-0 item per classroom, with its members as level-1
     * sub-items. Members are copied before sorting, so the classroom's own order is left alone.
     */
    private ArrayList<MultiItemEntity> buildGroupItems() {
        ArrayList<MultiItemEntity> ans = new ArrayList<>();
        for (int i = 0, sz = classrooms.size(); i < sz; ++i) {
            Classroom cr = classrooms.get(i);
            ClassroomItem item = new ClassroomItem(cr);
            List<RoomMember> members = new ArrayList<>(cr.getMembers());
            sortMembersByNumber(members);
            for (int j = 0, csz = members.size(); j < csz; ++j) {
                User u = members.get(j);
                UserItem ui = new UserItem(u);
                item.addSubItem(ui);
            }
            ans.add(item);
        }

        return ans;
    }

    /**
     * The sort key is number-name, with zzzzz put in place of a missing number so those members
     * usually follow numbered ones. Keys compare as text in the default locale, so 12-Ann comes
     * before 3-Bob.
     */
    private void sortMembersByNumber(List<RoomMember> members) {
        ListSorter.sort(members, (u1, u2) -> {
            Collator c = Collator.getInstance();
            String a = u1.getStudentNumber().isEmpty() ?
                    "zzzzz-" + u1.getDisplayName() :
                    u1.getStudentNumber() + "-" + u1.getDisplayName();
            String b = u2.getStudentNumber().isEmpty() ?
                    "zzzzz-" + u2.getDisplayName() :
                    u2.getStudentNumber() + "-" + u2.getDisplayName();
            return c.getCollationKey(a).compareTo(c.getCollationKey(b));
        });
    }

    /**
     * Three paths: a plain pick opens the chat room with the receiver, a share reuses the host's
     * intent, and a shared document goes through the upload screen first.
     */
    private void openReceiver(User receiver) {
        Intent intent;

        if (hostActivity != null && hostActivity.getIntent() != null) {
            // KEY_SHARE_TO marks a share. The host's intent is reused, keeping its share extras,
            // and pointed at the chat room.
            if (hostActivity.getIntent().getStringExtra("KEY_SHARE_TO") != null) {
                intent = hostActivity.getIntent();
                intent.setClass(hostActivity, PrivateChatRoomActivity.class);
                final Serializable obj = hostActivity.getIntent().getSerializableExtra("KEY_SHARE_ITEM");
                if (obj != null) {
                    final ShareItem item = ((ShareItem) obj);
                    // Images, other file types and a missing share item all fall through to the
                    // common path below with the reused intent.
                    if (FileTypes.isImageCode(item.getFileType())) {
                        intent.setClass(hostActivity, PrivateChatRoomActivity.class);
                    } else if (FileTypes.isDocumentCode(item.getFileType())) {
                        FileActionConfig config = new FileActionConfig.Builder()
                                .setMode(16)
                                .build();

                        final FileActionManager manager = new FileActionManager(config, 1);
                        manager.register();

                        // Describers come from the files bean first and from the attachment only
                        // if that gave none; a file path is added when present.
                        if (item.getFilesBean() != null) {
                            manager.updateDescriber(item.getFilesBean(), true);
                        }
                        if (manager.getFileDescribers().isEmpty() && item.getAttachment() != null) {
                            manager.updateDescriber(ContentUtils.toFileDescriber(item.getAttachment()), true);
                        }
                        if (item.getFilePath() != null) {
                            manager.updatePath(item.getFilePath(), true);
                        }

                        final Intent shareIntent = intent;
                        // The chat opens only when the upload screen confirms. The host finishes,
                        // the confirmed content becomes the item's attachment text, and the item
                        // and receiver go on the reused intent before it starts.
                        manager.setDescriberConfirmListener(result -> {
                            hostActivity.finish();
                            item.setAttachmentText(result.getContent());
                            shareIntent.putExtra("KEY_SHARE_ITEM", item);
                            shareIntent.setComponent(new ComponentName(hostActivity, PrivateChatRoomActivity.class));
                            Bundle b = new Bundle();
                            b.putSerializable("INTENT_RECEIVER_USER", receiver);
                            shareIntent.putExtras(b);
                            hostActivity.startActivity(shareIntent);

                        });
                        UploadAttachmentActivity.Companion.start(hostActivity, manager.getId(), 1);
                        // Returns before the common path, so this fragment is not popped and no
                        // chat starts until confirmation.
                        return;
                    }
                }
            } else {
                intent = new Intent(hostActivity, PrivateChatRoomActivity.class);
            }
        } else {
            intent = new Intent(hostActivity, PrivateChatRoomActivity.class);
        }

        // On the common path, the receiver travels as a Serializable extra under
        // INTENT_RECEIVER_USER.
        Bundle bundle = new Bundle();
        bundle.putSerializable("INTENT_RECEIVER_USER", receiver);

        intent.putExtras(bundle);

        // The screen is popped, and the host possibly finished, before the chat activity starts.
        pop();
        finishIfRequested();
        startActivity(intent);
    }

    private void bindGroupItem(Classroom item, BaseViewHolder helper, boolean expanded) {
        // Only the first classroom, matched by code, hides its divider. setGone with false hides
        // the view and with true shows it.
        if (!classrooms.isEmpty() &&
                item.getCode().equals(classrooms.get(0).getCode())) {
            helper.setGone(R.id.group_divider, false);
        } else {
            helper.setGone(R.id.group_divider, true);
        }
        helper.setText(R.id.tv_group_name, item.getName().trim());

        String text = getString(R.string.number_of_people);
        // The count reflects the members left after filtering.
        text = String.format(text, item.getMembers().size());
        helper.setText(R.id.tv_member_info, text);

        String text2 = getString(R.string.class_num_txt2);
        text2 = String.format(text2, item.getCode());
        helper.setText(R.id.tv_classid, text2);

        ImageView badge = helper.getView(R.id.badge_img);
        ImageLoaderUtils.loadBadge(hostContext, item.getBadgeId(), item.getBadgeType(), badge);

        // Shows a down arrow when collapsed and an up arrow when expanded.
        if (!expanded) {
            helper.setImageDrawable(R.id.expand, skin.support.content.res.SkinCompatResources.getInstance().getDrawable(R.drawable.icon_12px_arrow_down));
        } else {
            helper.setImageDrawable(R.id.expand, skin.support.content.res.SkinCompatResources.getInstance().getDrawable(R.drawable.icon_12px_arrow_up));
        }

        // The listener keeps the expanded state from this binding, so a toggle acts on the state
        // the row showed when it was last bound.
        helper.itemView.setOnClickListener(new PrivateReceiverItemClickListener(this, helper, expanded));
    }

    final void onGroupExpandToggle(BaseViewHolder helper, boolean expanded, View v) {
        // Using that captured state, an expanded group collapses and a collapsed one expands, both
        // without animation.
        int index = helper.getAdapterPosition();
        if (expanded) {
            groupAdapter.collapse(index, false);
        } else {
            groupAdapter.expand(index, false);
        }
    }

    private void bindUserItem(User item, BaseViewHolder helper) {
        ImageLoaderUtils.loadAvatar(hostActivity, item.getAvatar(), (ImageView) helper.getView(R.id.iv_header));

        String name = item.getDisplayName();
        // Shown as number-name, for example 12-Ann, or as just the name when the student number is
        // empty.
        helper.setText(R.id.txt_mobile_contacts_name,
                item.getStudentNumber().isEmpty() ?
                        name :
                        item.getStudentNumber() + "-" + name);
        helper.itemView.setOnClickListener(new PrivateReceiverUserClickListener(this, item));
    }

    final void onUserClick(User item, View v) {
        // Ignores clicks once the fragment is no longer added, so openReceiver does not run for a
        // detached screen.
        if (isFragmentAdded()) {
            openReceiver(item);
        }
    }

    private class GroupedReceiverAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
        GroupedReceiverAdapter(List<MultiItemEntity> data) {
            super(data);
            // View types 0 and 1 must match the getItemType values of ClassroomItem and UserItem.
            addItemType(0, R.layout.item_private_select_receiver_group);
            addItemType(1, R.layout.item_private_select_receiver_person);
        }

        @Override
        protected void convert(BaseViewHolder helper, MultiItemEntity item) {
            switch (helper.getItemViewType()) {
                case 0:
                    ClassroomItem room = (ClassroomItem) item;
                    bindGroupItem(room.getClassroom(), helper, room.isExpanded());
                    break;
                case 1:
                    UserItem user = (UserItem) item;
                    bindUserItem(user.getUser(), helper);
                    break;
            }
        }
    }

    private class UserAdapter extends BaseQuickAdapter<User, BaseViewHolder> {

        private UserAdapter(List<User> data) {
            super(R.layout.item_private_receiver_user, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, User item) {
            bindUserItem(item, helper);
        }
    }

    /**
     * Expandable level-0 row for one classroom; its sub-items are the UserItem rows.
     */
    private class ClassroomItem extends AbstractExpandableItem<UserItem> implements MultiItemEntity {
        Classroom classroom;

        ClassroomItem(Classroom classroom) {
            this.classroom = classroom;
        }

        public Classroom getClassroom() {
            return this.classroom;
        }

        @Override
        public int getItemType() {
            return 0;
        }

        @Override
        public int getLevel() {
            return 0;
        }
    }

    /**
     * Level-1 row for one member, with no sub-items added.
     */
    private class UserItem extends AbstractExpandableItem implements MultiItemEntity {
        User user;

        UserItem(User user) {
            this.user = user;
        }

        public User getUser() {
            return user;
        }

        @Override
        public int getItemType() {
            return 1;
        }

        @Override
        public int getLevel() {
            return 1;
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Finishes the host first when requested, then lets the default back handling run.
        finishIfRequested();
        return super.onBackPressedSupport();
    }
}
