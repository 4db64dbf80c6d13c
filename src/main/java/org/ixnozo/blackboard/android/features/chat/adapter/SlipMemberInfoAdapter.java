/*
 * Builds a member info list from three kinds of rows: a member header, section titles and
 * classroom entries. Each row is a SlipMemberItem whose constructor fixes its item type. The base
 * multi-item adapter asks onCreateDefViewHolder for a holder matching each type, then calls
 * convert, which casts the holder back to that class and binds it. Taps on the avatar, badge, slip
 * and classroom views go through small listener classes that first report to EventDispatcher and
 * then call back into the holders. The holders pass badge, slip and classroom taps on to the
 * MemberListener given to setListener, and open avatar previews themselves.
 */
package org.ixnozo.blackboard.android.features.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.User;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.support.media.activity.ImagePagerActivity;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;

public class SlipMemberInfoAdapter extends BaseMultiItemQuickAdapter<SlipMemberInfoAdapter.SlipMemberItem, BaseViewHolder> {

    /**
     * Row type codes. The SlipMemberItem constructors set them, and onCreateDefViewHolder and
     * convert switch on them, so all three places must use the same values.
     */
    private static interface ItemType {
        int MEMBER_HEADER = 0;
        int TITLE = 1;
        int CLASS = 2;
    }

    private Context context;

    /**
     * Stays null until setListener is called. Every holder callback checks for null before using
     * it, so taps made before then are dropped.
     */
    private MemberListener listener;

    public SlipMemberInfoAdapter(Context context, List<SlipMemberItem> datas) {
        super(datas);
        this.context = context;
    }

    public interface MemberListener {
        void onClassroomClick(Classroom classroom);
        void onBadgeClick();
        void onSlipClick();
    }

    /**
     * Can be called at any time, even after rows are bound, because the holders read this field
     * when a tap happens, not when they bind.
     */
    public void setListener(MemberListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, SlipMemberItem item) {
        // The type is looked up from the holder's adapter position rather than from
        // item.getItemType(). Each cast below holds only because onCreateDefViewHolder built the
        // matching holder class for that type. A type that matches no case binds nothing.
        switch (getItemViewType(holder.getAdapterPosition())) {
            case ItemType.MEMBER_HEADER: {
                MemberHeaderHolder h = (MemberHeaderHolder) holder;
                h.bind(item);
                break;
            }
            case ItemType.TITLE: {
                TitleHolder h = (TitleHolder) holder;
                h.setTitle(item.getText());
                break;
            }
            case ItemType.CLASS: {
                ClassItemHolder h = (ClassItemHolder) holder;
                h.bind(item);
                break;
            }
        }
    }

    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Each type gets its own layout and holder. Any type other than MEMBER_HEADER or CLASS,
        // TITLE included, falls to the title layout.
        if (viewType == ItemType.MEMBER_HEADER) {
            view = LayoutInflater.from(context).inflate(R.layout.slip_member_info_header, parent, false);
            return new MemberHeaderHolder(view);
        } else if (viewType == ItemType.CLASS) {
            view = LayoutInflater.from(context).inflate(R.layout.item_slip_member_info, parent, false);
            return new ClassItemHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_slip_member_info_title, parent, false);
            return new TitleHolder(view);
        }
    }

    class MemberHeaderHolder extends BaseViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView badgeView;
        private TextView slipView;

        public MemberHeaderHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.btn_avatar);
            nameView = view.findViewById(R.id.tv_user_desc);
            badgeView = view.findViewById(R.id.tv_badge);
            slipView = view.findViewById(R.id.tv_slip);
        }

        /**
         * Badge and slip visibility and their click handlers are set on every bind. Avatar, name
         * and avatar click are set only when the item has a user; with a null user those views are
         * left as they are.
         */
        public void bind(SlipMemberItem item) {
            User user = item.getUser();
            if (user != null) {
                ImageLoaderUtils.loadAvatar(context, user.getAvatar(), avatarView);
                // Uses the display name when it is not empty, and otherwise the real name.
                nameView.setText(StringUtils.isNotEmpty(user.getDisplayName()) ? user.getDisplayName() : user.getRealname());
                // A new listener on each bind captures this user, so a recycled header previews
                // the user from its latest binding.
                avatarView.setOnClickListener(new AvatarClickListener(this, user));
            }
            // Both flags come from the header item's constructor. GONE also removes the view from
            // layout, not just from sight.
            badgeView.setVisibility(item.getBadgeVisible() ? View.VISIBLE : View.GONE);
            slipView.setVisibility(item.getSlipVisible() ? View.VISIBLE : View.GONE);
            badgeView.setOnClickListener(new BadgeClickListener(this));
            slipView.setOnClickListener(new SlipClickListener(this));
        }

        /**
         * Wraps the single avatar URL in a one-element image list, with an empty second argument,
         * and opens the image pager on that list.
         */
        final void previewAvatar(User user, View view) {
            List<Image> images = new ArrayList<>();
            images.add(new Image(user.getAvatar(), ""));
            ImagePagerActivity.startAt(context, images);
        }

        final void onBadgeClick(View view) {
            if (listener != null) {
                listener.onBadgeClick();
            }
        }

        final void onSlipClick(View view) {
            if (listener != null) {
                listener.onSlipClick();
            }
        }
    }

    class TitleHolder extends BaseViewHolder {

        private TextView titleView;

        public TitleHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_title);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }

    /**
     * Maps a classroom role to a localized label: MANAGER to class_teacher, ADMIN to teacher,
     * SPEAKABLE to speakable_member, and every other role to member.
     */
    private String getRoleLabel(Classroom.Role role) {
        switch (role) {
            case MANAGER:
                return context.getString(R.string.class_teacher);
            case ADMIN:
                return context.getString(R.string.teacher);
            case SPEAKABLE:
                return context.getString(R.string.speakable_member);
            default:
                return context.getString(R.string.member);
        }
    }

    class ClassItemHolder extends BaseViewHolder {

        private ImageView logoView;
        private TextView nameView;
        private TextView descView;
        private LinearLayout layout;

        public ClassItemHolder(View view) {
            super(view);
            logoView = view.findViewById(R.id.iv_class_logo);
            nameView = view.findViewById(R.id.tv_class_name);
            descView = view.findViewById(R.id.tv_user_desc);
            layout = view.findViewById(R.id.layout_item);
        }

        /**
         * Expects an item built by the (Classroom, User) constructor. It reads the classroom, the
         * user and the user's display name directly.
         */
        public void bind(SlipMemberItem item) {
            Classroom classroom = item.getClassroom();
            User user = item.getUser();
            // The class logo is loaded from the classroom's badge id and badge type.
            ImageLoaderUtils.loadBadge(context, classroom.getBadgeId(), classroom.getBadgeType(), logoView);
            nameView.setText(classroom.getName());
            String nickname = user.getDisplayName();
            String role = getRoleLabel(user.getClassroomRole());
            String text = nickname;
            // A nickname over 12 characters keeps its first 12 and gains "...". For example, a
            // 16-character name becomes 12 characters plus "...", 15 in all. A name of exactly 12
            // characters is kept whole.
            if (nickname.length() > 12) {
                text = nickname.substring(0, 12) + "...";
            }
            // For example, the nickname "abcdefghijklmnop" with role MANAGER shows as
            // "abcdefghijkl...(" followed by the class_teacher string and ")", with no space
            // before the parenthesis.
            descView.setText(text + "(" + role + ")");
            // The whole row layout takes the tap, not just the logo. The listener captures this
            // classroom, so a recycled row reports its current one.
            layout.setOnClickListener(new ClassroomClickListener(this, classroom));
        }

        final void onClassClick(Classroom classroom, View view) {
            if (listener != null) {
                listener.onClassroomClick(classroom);
            }
        }
    }

    /**
     * One list entry. The constructor that built it fixes its type and which fields are set; the
     * other fields stay null or false.
     */
    public static class SlipMemberItem implements MultiItemEntity {

        private int itemType;
        private String text;

        private Classroom classroom;
        private User user;
        private boolean badgeVisible;
        private boolean slipVisible;

        /**
         * Header row. The user may be null, and then the header skips avatar and name binding. The
         * two flags control badge and slip visibility.
         */
        public SlipMemberItem(User user, boolean badgeVisible, boolean slipVisible) {
            this.user = user;
            this.badgeVisible = badgeVisible;
            this.slipVisible = slipVisible;
            this.itemType = ItemType.MEMBER_HEADER;
        }

        /**
         * Classroom row. ClassItemHolder.bind reads both arguments.
         */
        public SlipMemberItem(Classroom classroom, User user) {
            this.classroom = classroom;
            this.user = user;
            this.itemType = ItemType.CLASS;
        }

        /**
         * Section title row. Only the text is set.
         */
        public SlipMemberItem(String text) {
            this.text = text;
            this.itemType = ItemType.TITLE;
        }

        public String getText() {
            return text;
        }

        public Classroom getClassroom() {
            return classroom;
        }

        public User getUser() {
            return user;
        }

        public boolean getBadgeVisible() {
            return badgeVisible;
        }

        public boolean getSlipVisible() {
            return slipVisible;
        }

        @Override
        public int getItemType() {
            return itemType;
        }
    }
}
