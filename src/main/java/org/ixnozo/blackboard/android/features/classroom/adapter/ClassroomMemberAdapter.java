/*
 * Flattens a Classroom and its unregistered users into one list of AdapterItem rows for a
 * RecyclerView: an add/actions header, a titled teacher section, a titled member section and a
 * titled unregistered section whose title carries a warning icon. The constructor fills that list
 * in source order through buildItems, and updateData rebuilds it through buildSortedItems, which
 * sorts each section by locale collation. In read-only mode the header and the titles are left
 * out, but the person rows stay. Each view holder sends its taps, through small click-listener
 * classes, to one shared MemberActionListener. The holders read the adapter's current classroom
 * and bindNames each time they bind.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mobstat.StatService;
import com.common.module.AppExecutors;
import com.common.module.region.DensityUtils;
import com.common.module.view.ToastHelper;
import com.ixravel.commons.ListSorter;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.UnregisterUser;
import com.ixravel.logic.model.User;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.Transformer;
import org.ixnozo.blackboard.android.features.classroom.activity.UnregisterUserInfoActivity;
import org.ixnozo.blackboard.android.mvvm.BindingViewHolder;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.widget.AvatarImageView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;

public class ClassroomMemberAdapter extends RecyclerView.Adapter<BindingViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in createHolder and bindHolder;
     * any other code gets the plain member layout.
     */
    public static final int TYPE_ADD = 1001;
    public static final int TYPE_IDENTITY = 1002;
    public static final int TYPE_TITLE = 1003;
    public static final int TYPE_UNREGISTER_USER = 1004;

    private Classroom classroom;
    private List<UnregisterUser> unregisterUsers;
    private Context context;
    /**
     * Bound names per user, keyed by user id; MemberViewHolder joins a user's list into its bind
     * line, and a missing key shows an empty line.
     */
    private Map<String,List<String>> bindNames;
    private MemberActionListener listener;
    /**
     * When true, addItem drops the header and the section titles, so only person rows are listed.
     */
    private boolean readOnly;

    /**
     * A copy-on-write list: each clear, add or addAll replaces the backing array, so a UI-thread
     * read never sees an array in the middle of a change while the background build in the
     * constructor writes to it.
     */
    private List<AdapterItem> items = new CopyOnWriteArrayList<>();

    /**
     * The first build uses buildItems, which keeps the classroom's own order. Sorted order only
     * appears after updateData.
     */
    public ClassroomMemberAdapter(Context context, Classroom classroom, List<UnregisterUser> queryUnregisterUser, boolean readOnly) {
        this.context = context;
        this.classroom = classroom;
        this.unregisterUsers = queryUnregisterUser;
        this.readOnly = readOnly;
        // 成员较多时在后台线程构建列表
        if (classroom.getMembers().size()>100){
            // Above 100 members, the list is built on the shared executor and the refresh is sent
            // back through ContentUtils.runOnUiThread; until then getItemCount reports whatever
            // items holds, at first zero.
            AppExecutors.getExecutor().execute(()->{
                buildItems();
                ContentUtils.runOnUiThread(this::notifyDataSetChanged);
            });
        }else {
            buildItems();
        }
    }

    public void setListener(MemberActionListener listener) {
        this.listener = listener;
    }

    /**
     * 当教室成员发生变化时应该调用这个接口
     * 
     * @param classroom 教室成员数据源
     * @param queryUnregisterUser 没有通过手机注册用户的数据源
     * @param readOnly 为true时不添加添加入口和分组标题
     */
    public void updateData(Classroom classroom, List<UnregisterUser> queryUnregisterUser, boolean readOnly) {
        // Replaces all three inputs before rebuilding, because buildSortedItems and addItem read
        // the fields and not the arguments.
        this.classroom = classroom;
        this.unregisterUsers = queryUnregisterUser;
        this.readOnly = readOnly;
        // With more than 100 members the sorted rebuild is passed to ContentUtils.runOnUiThread
        // instead of being called here; buildSortedItems ends with its own refresh in both cases.
        if (classroom.getMembers().size()>100){
            ContentUtils.runOnUiThread(this::buildSortedItems);
        }else {
            buildSortedItems();
        }
    }

    /**
     * Passing null clears the map but triggers no refresh, so rows already on screen keep their
     * old bind text until they are bound again.
     */
    public void setBindNames(Map<String,List<String>> bindNames) {
        this.bindNames = bindNames;
        if (this.bindNames != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BindingViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Inflates the layout that matches the code from getItemViewType; an unknown code falls back
     * to the member row.
     */
    public BindingViewHolder createHolder(ViewGroup parent, int viewType) {
        BindingViewHolder viewHolder = null;

        if (viewType == TYPE_ADD) {
            View view = LayoutInflater.from(context).inflate(R.layout.add_member_view, parent, false);
            viewHolder = new AddMemberViewHolder(view);
        } else if (viewType == TYPE_IDENTITY) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_class_member,
                    parent, false);
            viewHolder = new MemberViewHolder(view);
        } else if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_class_member_title,
                    parent, false);
            viewHolder = new TitleViewHolder(view);
        } else if (viewType == TYPE_UNREGISTER_USER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_visit_not_join,
                    parent, false);
            viewHolder = new UnregisterUserViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_class_member,
                    parent, false);
            viewHolder = new MemberViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_IDENTITY;
        if (items != null && position >= 0 && position < items.size()) {
            AdapterItem item = items.get(position);
            if (item != null) {
                viewType = item.getViewType();
            }
        }
        return viewType;
    }

    /**
     * The header rebuilds its buttons from the classroom on each bind, and titles go through
     * bindTitle. Member and unregistered rows receive their AdapterItem through bind, and each
     * holder casts the item for its own type.
     */
    public void bindHolder(BindingViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_ADD:
                AddMemberViewHolder addMemberViewHolder = (AddMemberViewHolder) holder;
                addMemberViewHolder.updateButtons();
                break;
            case TYPE_IDENTITY:
                holder.bind(items.get(position));
                break;
            case TYPE_TITLE: {
                AdapterItem entry = items.get(position);
                TitleViewHolder viewHolder = (TitleViewHolder) holder;
                viewHolder.bindTitle(entry.getTitle(), entry.isShowWarning());
            }
            break;

            case TYPE_UNREGISTER_USER:
                holder.bind(items.get(position));
                break;
            default:
                holder.bind(items.get(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * One row of the flattened list: exactly one of title, user or unregisterUser is set, chosen
     * by the constructor, and the header row sets none. showWarning is only set for the
     * unregistered-section title.
     */
    public class AdapterItem {
        private int viewType;
        private String title;
        private User user;
        private UnregisterUser unregisterUser;
        private boolean showWarning;

        AdapterItem(int viewType) {
            this.viewType = viewType;
        }

        AdapterItem(String title) {
            this.viewType = TYPE_TITLE;
            this.title = title;
        }

        AdapterItem(User user) {
            this.viewType = TYPE_IDENTITY;
            this.user = user;
        }
        AdapterItem(UnregisterUser unregisterUser) {
            this.viewType = TYPE_UNREGISTER_USER;
            this.unregisterUser = unregisterUser;
        }

        public int getViewType() {
            return viewType;
        }

        public String getTitle() {
            return title;
        }

        public User getUser() {
            return user;
        }
        UnregisterUser getUnregisterUser(){
            return unregisterUser;
        }

        public boolean isShowWarning() {
            return showWarning;
        }

        public void setShowWarning(boolean showWarning) {
            this.showWarning = showWarning;
        }
    }

    /**
     * Callbacks out of the holders: onMemberSelected from a member tap; onMemberLongPress from a
     * long press on an unregistered row, with its mobile number; onAddMember from both add taps;
     * onBindOrUnbind unless the classroom is locked; onForeground from onInviteClick; onBackground
     * from onSendMessageClick and onBindCloudClick; and remind or remove from the unregistered row
     * icons.
     */
    public interface MemberActionListener {
        void onMemberSelected(User user);
        void onMemberLongPress(View view,String number);

        void onImportContact();

        void onAddMember();

        void onBindOrUnbind();

        void onForeground();

        void onBackground();

        void onUnregisterRemind(UnregisterUser unregisterUser,View view);
        void onUnregisterRemove(UnregisterUser unregisterUser,View view);
    }

    /**
     * Unsorted build: the teacher section comes from getTeachersIncludeManager, so its count
     * includes the manager, and the member section comes from getMembersExpectTeacherAndManager.
     */
    private void buildItems() {
        List<User> teachers = classroom.getMembersExpectTeacherAndManager();
        List<? extends User> manager = classroom.getTeachersIncludeManager();

        items.clear();
        // Logs this analytics event every time this build runs.
        StatService.onEvent(context,"btn_classroom_invite_member",context.getResources().getString(R.string.classroom_clk_invite_member));
        addItem(new AdapterItem(TYPE_ADD));

        if (manager != null && !manager.isEmpty()) {
            String title = context.getResources().getString(R.string.teacher_title, manager.size() + "");
            addItem(new AdapterItem(title));
            // Person rows go straight into items, skipping addItem, so they stay in read-only mode
            // while their title is dropped.
            items.addAll(ContentUtils.mapList(manager, user -> new AdapterItem(user)));
        }

        if (!teachers.isEmpty()) {
            String title = context.getString(R.string.member_title, teachers.size() + "");
            addItem(new AdapterItem(title));
            items.addAll(ContentUtils.mapList(teachers, user -> new AdapterItem(user)));
        }
        if (unregisterUsers!=null && !unregisterUsers.isEmpty()){
            String title = context.getString(R.string.unregister_user_num,unregisterUsers.size()+"");
            AdapterItem adapterItem = new AdapterItem(title);
            adapterItem.setShowWarning(true);
            addItem(adapterItem);
            // The explicit Transformer cast picks the AdapterItem(UnregisterUser) constructor for
            // the mapping lambda.
            items.addAll(ContentUtils.mapList(unregisterUsers, (Transformer<UnregisterUser,AdapterItem>) user -> new AdapterItem(user)));
        }
    }

    /**
     * Sorted build: the manager is fetched on its own and put first, the teachers and members are
     * sorted, and the unregistered section is added after them by appendUnregisterItems.
     */
    private void buildSortedItems() {
        User manager = classroom.getManager();
        List<? extends User> teachers = classroom.getTeachers();
        List<User> members = classroom.getMembersExpectTeacherAndManager();

        // Compares display names with the default-locale Collator, so the order follows local
        // language rules and not raw char codes.
        Comparator<User> comparator = (o1, o2) -> {
            Collator c = Collator.getInstance();
            return c.getCollationKey(o1.getDisplayName()).compareTo(c.getCollationKey(o2.getDisplayName()));
        };

        ListSorter.sort(teachers, comparator);
        ListSorter.sort(members,comparator);

        items.clear();

        addItem(new AdapterItem(TYPE_ADD));

        // The teacher title counts the manager too. For example, a manager plus 3 teachers gives a
        // title formatted with "4", followed by the manager row and then the 3 sorted teachers.
        if (manager!=null || !teachers.isEmpty()){

            int count = teachers.size();
            if (manager!=null){
                count++;
            }

            String title = context.getString(R.string.teacher_title, count + "");
            addItem(new AdapterItem(title));

            if (manager!=null){
                items.add(new AdapterItem(manager));
            }

            if (!teachers.isEmpty()){
                items.addAll(ContentUtils.mapList(teachers,user -> new AdapterItem(user)));
            }
        }

        if (!members.isEmpty()){
            String title = context.getString(R.string.member_title, members.size() + "");
            addItem(new AdapterItem(title));
            items.addAll(ContentUtils.mapList(members,user -> new AdapterItem(user)));
        }
        appendUnregisterItems();
        // Refresh after the rebuild, sent through runOnUiThread so it also covers the case where
        // this method was reached off the UI thread.
        ContentUtils.runOnUiThread(this::notifyDataSetChanged);
    }

    /**
     * Sorts the unregistered users by name with the same collation rule, then adds the
     * warning-marked title and one row per user.
     */
    private void appendUnregisterItems(){
        if (unregisterUsers!=null && !unregisterUsers.isEmpty()){

            Comparator<UnregisterUser> comparator = (o1, o2) -> {
                Collator c = Collator.getInstance();
                return c.getCollationKey(o1.getName()).compareTo(c.getCollationKey(o2.getName()));
            };

            ListSorter.sort(unregisterUsers,comparator);

            String title = context.getString(R.string.unregister_user_num,unregisterUsers.size()+"");
            AdapterItem adapterItem = new AdapterItem(title);
            adapterItem.setShowWarning(true);
            addItem(adapterItem);
            items.addAll(ContentUtils.mapList(unregisterUsers,user->new AdapterItem(user)));
        }
    }

    // 只读时不添加添加入口和分组标题
    private void addItem(AdapterItem item) {
        // Only the header and title items go through here; skipping them in read-only mode is the
        // only effect of readOnly on the list.
        if (!readOnly) {
            items.add(item);
        }
    }

    /**
     * Header row. Its visible buttons depend on the classroom role, and each click ends in one of
     * the on*Click methods below, which call the shared listener when one is set.
     */
    class AddMemberViewHolder extends BindingViewHolder {
        private TextView addMemberView;
        private View spaceView;
        private TextView inviteView;
        private TextView sendMessageView;
        private TextView importContactView;
        private TextView addressDistributionView;
        private TextView bindButton;
        private TextView bindCloudView;
        private View managerLayout;
        private TextView freeAuditView;

        AddMemberViewHolder(View itemView) {
            super(itemView);
            addMemberView = itemView.findViewById(R.id.tv_add_member);
            bindButton = itemView.findViewById(R.id.tv_bind_or_unbind);
            spaceView = itemView.findViewById(R.id.space);
            inviteView = itemView.findViewById(R.id.tv_invite);
            sendMessageView = itemView.findViewById(R.id.tv_send_message);
            importContactView = itemView.findViewById(R.id.tv_import_contact);
            addressDistributionView = itemView.findViewById(R.id.tv_address_distribution);
            bindCloudView = itemView.findViewById(R.id.tv_bind_cloud);
            managerLayout = itemView.findViewById(R.id.ll_manager);
            freeAuditView = itemView.findViewById(R.id.tv_audit_for_free);
        }

        /**
         * Managers see the manager layout, with an optional cloud button and free-audit line, and
         * the plain button frame is hidden. Other roles see the frame with bind and add buttons.
         * Click listeners are newly created on each bind.
         */
        void updateButtons() {
            ViewGroup buttonFrame = (ViewGroup) addMemberView.getParent();

            if (classroom.getRole() == Classroom.Role.MANAGER) {
                managerLayout.setVisibility(View.VISIBLE);
                buttonFrame.setVisibility(View.GONE);

                bindCloudView.setVisibility(classroom.isBindCloud()?View.VISIBLE:View.GONE);

                int freeMembers = classroom.getFreeAuditMembers().size();

                if (freeMembers>0){
                    freeAuditView.setVisibility(View.VISIBLE);
                    StringBuilder stringBuilder = new StringBuilder();
                    String leftTag = "";
                    // 超过18个字符时停下的位置,全部拼完则为0
                    int index = 0;
                    // Appends "name、" until the text passes 18 chars and records the name index
                    // where it stopped. For example, five-char names give 6, 12, 18 and then 24
                    // chars, so the loop stops at index 3.
                    for (int i=0;i<freeMembers;i++){
                        stringBuilder.append(classroom.getFreeAuditMembers().get(i)).append("、");
                        if (stringBuilder.length()>18){
                            index = i;
                            break;
                        }
                    }

                    if (stringBuilder.length()>0){
                        if (stringBuilder.length()<=18){
                            // The text is at most 18 chars, so all names fit. The trailing "、" is
                            // dropped and the count suffix is added.
                            leftTag = stringBuilder.substring(0,stringBuilder.length()-1)+ String.format(context.getString(R.string.free_check_names),freeMembers);
                        }else {
                            // The text was cut at 18 chars. If the cut came on the last name, for
                            // example index 3 of 4 names, the ellipsis form is used; if more names
                            // were never appended, for example 6 names, the "more" form is used.
                            // Both forms show the total count.
                            if (index==freeMembers-1){
                                leftTag = stringBuilder.substring(0,18) + String.format(context.getString(R.string.free_check_names_with_ellipsis),freeMembers);
                            }else {
                                leftTag = stringBuilder.substring(0,18)+String.format(context.getString(R.string.free_check_names_more),freeMembers);
                            }
                        }
                    }
                    freeAuditView.setText(leftTag);
                }else {
                    freeAuditView.setVisibility(View.GONE);
                    freeAuditView.setText("");
                }
            } else {
                managerLayout.setVisibility(View.GONE);
                bindButton.setVisibility(classroom.isBindCloud()?View.VISIBLE: View.GONE);

                // The add entry is shown for admins and hidden for everyone else.
                addMemberView.setVisibility(classroom.getRole() == Classroom.Role.ADMIN ? View.VISIBLE : View.GONE);

                // The spacer appears only when both the bind and add buttons show, and the whole
                // frame is hidden when neither does.
                spaceView.setVisibility(bindButton.getVisibility()==View.VISIBLE && addMemberView.getVisibility()==View.VISIBLE?View.VISIBLE:View.GONE);
                buttonFrame.setVisibility(bindButton.getVisibility()==View.VISIBLE || addMemberView.getVisibility()==View.VISIBLE?View.VISIBLE:View.GONE);
            }

            // Each view is mapped to its listener class as written, and the callback each one
            // reaches follows from that class, not from the view's id.
            addMemberView.setOnClickListener(new AddMemberClickListener(this));
            bindButton.setOnClickListener(new SendMessageClickListener(this));
            sendMessageView.setOnClickListener(new ImportContactClickListener(this));
            inviteView.setOnClickListener(new AddMemberShortcutClickListener(this));
            importContactView.setOnClickListener(new BindOrUnbindClickListener(this));
            addressDistributionView.setOnClickListener(new InviteClickListener(this));
            bindCloudView.setOnClickListener(new ViewClickDelegate(this));
        }

        @Override
        public void bind(Object item) {
            // do nothing.
        }

        final void onAddMemberClick(View view){
            if (listener != null) {
                listener.onAddMember();
            }
        }
        final void onSendMessageClick(View view){
            if (listener != null) {
                listener.onBackground();
            }
        }
        final void onImportContactClick(View view){
            if (listener != null) {
                listener.onImportContact();
            }
        }
        final void onAddMemberShortcutClick(View view){
            if (listener != null) {
                listener.onAddMember();
            }
        }
        final void onBindOrUnbindClick(View view){
            // A locked classroom shows a toast and stops, so onBindOrUnbind never fires for it.
            if (classroom != null && classroom.getLocking()) {
                ToastHelper.show(R.string.forbid_new_member_toast);
                return;
            }

            if (listener != null) {
                listener.onBindOrUnbind();
            }
        }
        final void onInviteClick(View view){
            if (listener != null) {
                listener.onForeground();
            }
        }
        final void onBindCloudClick(View view){
            if (listener != null) {
                listener.onBackground();
            }
        }
    }

    /**
     * Section title row; the tip icon is shown only for titles with showWarning, and tapping it
     * reaches onTipClick.
     */
    class TitleViewHolder extends BindingViewHolder {
        private TextView titleView;
        private ImageView tipIcon;

        TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            tipIcon = itemView.findViewById(R.id.iv_no_register_tip);
            tipIcon.setOnClickListener(new HeaderClickListener(this));
        }

        @Override
        public void bind(Object item) {
            // do nothing.
        }

        /**
         * Shows the hint popup anchored on the tapped icon, using the icon's own context.
         */
        void onTipClick(View anchor){
            showNoRegisterPopup(anchor.getContext(),anchor);
        }

        public void bindTitle(String title, boolean isShowWarning){
            titleView.setText(title);
            tipIcon.setVisibility(isShowWarning?View.VISIBLE:View.GONE);
        }
    }

    /**
     * Person row for the manager, teachers and members: avatar, display name, role label and the
     * optional bind line.
     */
    class MemberViewHolder extends BindingViewHolder<AdapterItem> {
        private AvatarImageView avatarView;
        private TextView nameView;
        private TextView roleView;
        RelativeLayout itemLayout;
        private TextView bindNameView;

        MemberViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            roleView = itemView.findViewById(R.id.tv_role);
            itemLayout = itemView.findViewById(R.id.rl_item);
            bindNameView = itemView.findViewById(R.id.tv_bind_name);
        }

        @Override
        public void bind(ClassroomMemberAdapter.AdapterItem item) {
            User user = item.getUser();
            ImageLoaderUtils.loadAvatar(context, user.getAvatar(), avatarView);
            nameView.setText(user.getDisplayName());

            // MANAGER is shown with the admin label and ADMIN with the teacher label. Any other
            // role shows no label.
            Classroom.Role role = user.getClassroomRole();
            if (role == Classroom.Role.MANAGER) {
                roleView.setText(R.string.admin);
            } else if (role == Classroom.Role.ADMIN) {
                roleView.setText(R.string.be_a_teacher);
            } else if (role == Classroom.Role.SPEAKABLE) {
                roleView.setText(R.string.speaker_member);
            } else {
                roleView.setText("");
            }

            // The bind line's visibility follows the classroom's cloud binding, while its text
            // comes from bindNames, so a visible line may still be empty.
            bindNameView.setVisibility(classroom.isBindCloud()?View.VISIBLE:View.GONE);
            List<String> bindInfoList = null;
            if (bindNames != null) {
                bindInfoList = bindNames.get(item.user.getId());
            }
            // Builds "<has_bind>：a、b" from a list like [a, b]; the last delete removes the
            // trailing "、".
            if (bindInfoList != null && bindInfoList.size() > 0) {
                StringBuilder builder = new StringBuilder(itemView.getContext().getString(R.string.has_bind));
                builder.append("：");
                for (String info : bindInfoList) {
                    builder.append(info);
                    builder.append("、");
                }
                builder.delete(builder.length() - 1, builder.length());
                bindNameView.setText(builder.toString());
            } else {
                bindNameView.setText("");
            }

            // A new listener is set on each bind, holding this row's user, so a recycled view
            // reports the user it is now showing.
            itemLayout.setOnClickListener(new UserClickListener(this,user));
        }
        final void onMemberClick(User user,View view){
            if (listener != null) {
                listener.onMemberSelected(user);
            }
        }
    }

    /**
     * Row for a user who has not registered: a tap, a long press, a remind icon and a delete icon,
     * each reporting this row's UnregisterUser.
     */
    class UnregisterUserViewHolder extends BindingViewHolder<AdapterItem>{
        private TextView nameView;
        private RelativeLayout itemLayout;
        private View remindView;
        private View actionView;

        UnregisterUserViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            itemLayout = itemView.findViewById(R.id.rl_item);
            remindView = itemView.findViewById(R.id.iv_remind);
            actionView = itemView.findViewById(R.id.iv_delete);
        }

        @Override
        public void bind(AdapterItem item) {
            nameView.setText(item.getUnregisterUser().getName());

            itemLayout.setOnClickListener(new ItemDeleteClickListener(this,item));
            // Records the raw touch point for PopupMenu and returns false, so the click and
            // long-click handlers still receive the gesture.
            itemLayout.setOnTouchListener((v,event)->{
                PopupMenu.setTouchPosition(event.getRawX(),event.getRawY());
                return false;
            });
            // Returning true consumes the long press, so the row's click does not also fire for
            // that gesture.
            itemLayout.setOnLongClickListener(v->{
                if (listener != null) {
                    listener.onMemberLongPress(v,item.getUnregisterUser().getMobile());
                }
                return true;
            });
            remindView.setOnClickListener(new ItemSecondaryClickListener(this,item));
            actionView.setOnClickListener(new ItemPrimaryClickListener(this,item));
        }

        /**
         * Opens the detail screen for this unregistered user with the adapter's context; it needs
         * no listener.
         */
        final void onDetailClick(AdapterItem item,View view){
            UnregisterUserInfoActivity.start(context,item.getUnregisterUser());
        }
        final void onRemindClick(AdapterItem item,View view){
            if (listener != null) {
                listener.onUnregisterRemind(item.getUnregisterUser(), view);
            }
        }
        final void onRemoveClick(AdapterItem item,View view){
            if (listener != null) {
                listener.onUnregisterRemove(item.getUnregisterUser(), view);
            }
        }
    }

    /**
     * Sizes a hint popup to the hint text and shows it above the anchor.
     */
    private void showNoRegisterPopup(Context context,View anchor){
        View contentView = View.inflate(context, R.layout.view_no_register_pop, null);
        TextView tvNoRegisterHint = contentView.findViewById(R.id.tv_no_register_hint);

        String hintText = context.getString(R.string.no_register_hint_text);

        PopupWindow popupWindow = new PopupWindow(contentView);

        int screenWidth = DensityUtils.getScreenWidth();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // The width is the screen width capped at 190dp; for example, on a 1080px screen at 3x
        // density the popup is 570px wide.
        if (screenWidth>= DensityUtils.dpToPx(context,190f)){
            screenWidth = DensityUtils.dpToPx(context,190f);
        }

        // Lays out the hint at that width with the hint view's paint to get the wrapped text
        // height; 20dp is then added for padding.
        StaticLayout staticLayout = new StaticLayout(hintText,tvNoRegisterHint.getPaint(),screenWidth, Layout.Alignment.ALIGN_NORMAL,1f,0f,true);
        int height =staticLayout.getHeight() + DensityUtils.dpToPx(context,20f);

        popupWindow.setWidth(screenWidth);
        popupWindow.setHeight(height);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Places the popup's top-left so that its bottom edge meets the anchor's top, with its
        // left side 44dp left of the anchor's center.
        popupWindow.showAtLocation(anchor, Gravity.LEFT|Gravity.TOP,location[0]+anchor.getWidth()/2- DensityUtils.dpToPx(context,44f),location[1]-height);
    }
}
