/*
 * Builds and binds the rows of a RecyclerView class list from two ClassroomWrapper lists, one of
 * created classes and one of joined classes. setClasses stores the lists and calls rebuildItems.
 * rebuildItems refills mData with an add-class entry, optional section labels, a preview of each
 * section and a 'show all' row per section, then refreshes the whole list. getDefItemViewType
 * takes each row's type from its wrapper, onCreateDefViewHolder builds a holder for that type, and
 * convert binds it. Expanding a section later swaps its 'show all' row for the hidden classes
 * without a full rebuild, and setCreatedUnreadCount refreshes only the add-class entry.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.common.module.region.DensityUtils;
import com.common.module.skin.SkinResources;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.Classroom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.classroom.activity.ClassSearchActivity;
import org.ixnozo.blackboard.android.features.classroom.adapter.holder.AddClassViewHolder;
import org.ixnozo.blackboard.android.features.classroom.adapter.holder.ClassViewHolder;
import org.ixnozo.blackboard.android.features.classroom.helper.ClassroomApplyHelper;
import org.ixnozo.blackboard.android.features.classroom.listener.ItemClickListener;
import org.ixnozo.blackboard.android.utils.ContentUtils;

/**
 * Class list adapter: the add-class entry, then the created and the joined classes,
 * each section with a label and a 'show all' item when it holds more than three classes.
 */
public class ClassListAdapter_new2 extends BaseQuickAdapter<ClassListAdapter_new2.ClassroomWrapper, BaseViewHolder> {
    /**
     * The five marker rows are single instances with no classroom. ClassroomWrapper.equals
     * therefore falls back to identity for them, so mData.indexOf finds exactly these objects.
     */
    private final ClassroomWrapper headerAddClass = new ClassroomWrapper(ClassroomWrapper.TYPE_ADD_CLASS);
    private final ClassroomWrapper headerCreated = new ClassroomWrapper(ClassroomWrapper.TYPE_CREATE_LABEL);
    private final ClassroomWrapper headerJoined = new ClassroomWrapper(ClassroomWrapper.TYPE_JOIN_LABEL);
    private final ClassroomWrapper showAllCreated = new ClassroomWrapper(ClassroomWrapper.TYPE_CREATE_SHOW_ALL);
    private final ClassroomWrapper showAllJoined = new ClassroomWrapper(ClassroomWrapper.TYPE_JOIN_SHOW_ALL);

    /**
     * The number of classes a collapsed section shows. A section gets a 'show all' row only when
     * it holds more than this many.
     */
    private final int spanCount = 3;
    private Context context;
    private ClassroomActionListener actionListener;
    private ClassroomApplyHelper cardListener;
    private ItemClickListener visibilityListener;

    /**
     * The full lists given to setClasses. They are never null, because setClasses replaces a null
     * list with an empty one.
     */
    private List<ClassroomWrapper> createdClasses = Collections.emptyList();
    private List<ClassroomWrapper> joinedClasses = Collections.emptyList();
    /**
     * The slice of each list currently placed in mData. rebuildItems and the expand methods update
     * it.
     */
    private List<ClassroomWrapper> visibleCreatedClasses = Collections.emptyList();
    private List<ClassroomWrapper> visibleJoinedClasses = Collections.emptyList();
    /**
     * The expansion flags survive rebuilds: once true, they stay true across later setClasses
     * calls. Single mode forces both to true.
     */
    private boolean createdExpanded;
    private boolean joinedExpanded;

    // 1: single mode, every class shown without the add entry and 'show all' items
    private int mode = 2;
    private boolean isSingleMode() {
        return mode == 1;
    }

    /**
     * The mode is only stored here. The rows follow the new mode at the next setClasses, because
     * only rebuildItems reads it.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }


    public ClassListAdapter_new2(Context context, List<ClassroomWrapper> data) {
        super(data);
        this.context = context;
    }

    /** Each row's type is its item's own (ClassroomWrapper.getItemType). */
    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    /**
     * Returns null for any type outside the six wrapper types. Label rows are TextViews built in
     * code rather than inflated. The class card is inflated without a parent. Its callback
     * registered under key 1 finishes the hosting ClassSearchActivity when the context is one.
     */
    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if(viewType == ClassroomWrapper.TYPE_ADD_CLASS) {
            return new AddClassViewHolder(LayoutInflater.from(context).inflate(R.layout.item_add_class, parent, false), actionListener);
        } else if(viewType == ClassroomWrapper.TYPE_CREATE_LABEL) {
            TextView textView = createLabelView(context, context.getString(R.string.i_created));
            return new BaseViewHolder(textView);
        } else if(viewType == ClassroomWrapper.TYPE_CREATE_SHOW_ALL) {
            return new BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_show_all, parent, false));
        } else if(viewType == ClassroomWrapper.TYPE_JOIN_LABEL) {
            TextView textView = createLabelView(context, context.getString(R.string.i_joined));
            return new BaseViewHolder(textView);
        } else if(viewType == ClassroomWrapper.TYPE_JOIN_SHOW_ALL) {
            return new BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_show_all, parent, false));
        } else if(viewType == ClassroomWrapper.TYPE_CUSTOM) {
            ClassViewHolder classHolder = new ClassViewHolder(LayoutInflater.from(context).inflate(R.layout.class_list_item_card_black, null), visibilityListener);
            classHolder.setActionCallback(1, () -> {
                if(context instanceof ClassSearchActivity){
                    ((ClassSearchActivity)context).finish();
                }
            });
            return classHolder;
        }
        return null;
    }

    /**
     * Dispatches on the row's view type. Label rows get no click action. Class cards get the
     * wrapper's created flag, the apply helper and the classroom. 'Show all' rows display the full
     * section size, so 7 created classes put 7 into class_show_all_with_size, and each gets a
     * listener built with this adapter.
     */
    @Override
    protected void convert(BaseViewHolder holder, ClassroomWrapper item) {
        int typeId = getItemViewType(holder.getAdapterPosition());
        if(typeId == ClassroomWrapper.TYPE_ADD_CLASS) {
            ((AddClassViewHolder) holder).bind(item.unreadCount);
        } else if(typeId == ClassroomWrapper.TYPE_CREATE_LABEL) {
            holder.itemView.setOnClickListener(null);
        } else if(typeId == ClassroomWrapper.TYPE_JOIN_LABEL) {
            holder.itemView.setOnClickListener(null);
        } else if(typeId == ClassroomWrapper.TYPE_CUSTOM) {
            ClassViewHolder classViewHolder = ((ClassViewHolder) holder);
            classViewHolder.setCreating(item.isCreate());
            classViewHolder.setActionListener(cardListener);
            classViewHolder.bindClassroom(item.classroom);
        } else if(typeId == ClassroomWrapper.TYPE_CREATE_SHOW_ALL) {
            holder.setText(R.id.tv_show, DensityUtils.getString(R.string.class_show_all_with_size, createdClasses.size()));
            holder.itemView.setOnClickListener(new CreatedShowAllClickListener(this));
        } else if(typeId == ClassroomWrapper.TYPE_JOIN_SHOW_ALL) {
            holder.setText(R.id.tv_show, DensityUtils.getString(R.string.class_show_all_with_size, joinedClasses.size()));
            holder.itemView.setOnClickListener(new JoinedShowAllClickListener(this));
        }
    }

    /**
     * A null list becomes an empty one, so rebuildItems and the size checks never see null. A
     * non-null list is kept by reference, not copied.
     */
    public void setClasses(List<ClassroomWrapper> createdClasses, List<ClassroomWrapper> joinedClasses) {
        if (createdClasses != null) {
            this.createdClasses = createdClasses;
        } else {
            this.createdClasses = new ArrayList<>();
        }
        if (joinedClasses != null) {
            this.joinedClasses = joinedClasses;
        } else {
            this.joinedClasses = new ArrayList<>();
        }
        rebuildItems();
    }

    /**
     * Rows come in this order: the add entry (not in single mode), the created label (teachers
     * with created classes), the created classes, the created 'show all', the joined label, the
     * joined classes, then the joined 'show all'. Example: a teacher in mode 2 with 5 created and
     * 2 joined classes, nothing expanded, gets add, label, 3 classes, 'show all', label and 2
     * classes, which is 9 rows.
     */
    private void rebuildItems() {
        mData.clear();
        if (isSingleMode()) {
            createdExpanded = true;
            joinedExpanded = true;
        }
        if (!isSingleMode()) {
            mData.add(headerAddClass);
        }
        if (Myself.get().isTeacher() && !createdClasses.isEmpty()) {
            mData.add(headerCreated);
        }
        // A collapsed section asks ContentUtils.subListByCount for spanCount (3) items from index
        // 0; an expanded section takes the whole list. Created classes are added for every role;
        // only their label depends on being a teacher.
        visibleCreatedClasses = createdExpanded ? createdClasses : ContentUtils.subListByCount(this.createdClasses, 0, spanCount);
        mData.addAll(visibleCreatedClasses);
        if (createdClasses.size() > spanCount && !isSingleMode() && !createdExpanded) {
            mData.add(showAllCreated);
        }
        visibleJoinedClasses = joinedExpanded ? joinedClasses : ContentUtils.subListByCount(this.joinedClasses, 0, spanCount);
        if (Myself.get().isTeacher() && !joinedClasses.isEmpty()) {
            mData.add(headerJoined);
        }
        // Non-teachers always get every joined class, with no label and no 'show all' row,
        // whatever joinedExpanded holds.
        if (Myself.get().isTeacher()) {
            mData.addAll(visibleJoinedClasses);
        } else {
            mData.addAll(joinedClasses);
        }
        if (Myself.get().isTeacher() && joinedClasses.size() > spanCount && !isSingleMode() && !joinedExpanded) {
            mData.add(showAllJoined);
        }

        // A single full refresh follows the rebuild, since any row may have moved.
        notifyDataSetChanged();
}

    public void setActionListener(ClassroomActionListener listener) {
        this.actionListener = listener;
    }
    public void setCardListener(ClassroomApplyHelper listener) { this.cardListener =listener;}
    public interface ClassroomActionListener {
        void onAddClassroom();
        void onOpenSchoolCloud();
    }

    //-----------------------------
    // header label view
    //-----------------------------

    private TextView createLabelView(Context context, String label) {
        TextView tv = new TextView(context);
        tv.setText(label);
        tv.setGravity(Gravity.LEFT);
        tv.setSingleLine();
        tv.setTextColor(SkinResources.getInstance().getColor(R.color.com_subtitle_color));
        tv.setTextSize(14);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(ContentUtils.dpToPx(16.0F), ContentUtils.dpToPx(16.0F), 0, ContentUtils.dpToPx(3.0F));
        tv.setLayoutParams(lp);
        return tv;
    }

    //-----------------------------
    // 'show all' expanding
    //-----------------------------

    private void setCreatedExpanded(boolean createdExpanded) {
        if (this.createdExpanded == createdExpanded) {
            return;
        }
        this.createdExpanded = createdExpanded;
        // Example with 7 created classes: the 'show all' row sits after the third class at index
        // i. The classes from position 3 on, taken through ContentUtils.subListFrom (4 of them),
        // are inserted at i, which pushes the row to i+4.
        if (this.createdExpanded && createdClasses.size() > spanCount) {
            int index = mData.indexOf(showAllCreated);
            if (index != -1) {
                visibleCreatedClasses = createdClasses;
                addData(index, ContentUtils.subListFrom(visibleCreatedClasses, spanCount));
                // The insert has moved the 'show all' row, so its index is looked up again before
                // it is removed and notified.
                index = mData.indexOf(showAllCreated);
                if (index != -1) {
                    mData.remove(showAllCreated);
                    notifyItemRemoved(index);
                }
            }
        }
    }

    /**
     * Follows the same steps as setCreatedExpanded, but for the joined section and showAllJoined.
     */
    private void setJoinedExpanded(boolean joinedExpanded) {
        if (this.joinedExpanded == joinedExpanded) {
            return;
        }
        this.joinedExpanded = joinedExpanded;
        if (this.joinedExpanded && joinedClasses.size() > spanCount) {
            int index = mData.indexOf(showAllJoined);
            if (index != -1) {
                visibleJoinedClasses = joinedClasses;
                addData(index, ContentUtils.subListFrom(visibleJoinedClasses, spanCount));
                index = mData.indexOf(showAllJoined);
                if (index != -1) {
                    mData.remove(showAllJoined);
                    notifyItemRemoved(index);
                }
            }
        }
    }

    //-----------------------------
    // addClass unread
    //-----------------------------

    public void setCreatedUnreadCount(int unreadCount) {
        // Outside single mode the add-class entry is always row 0, so only that row is refreshed.
        // In single mode the entry is not in mData and no row is notified.
        headerAddClass.setUnreadCount(unreadCount);
        if(!isSingleMode()) {
            notifyItemChanged(0);
        }
    }

    //-----------------------------
    // wrapper for class
    //-----------------------------

    public static class ClassroomWrapper implements MultiItemEntity, Serializable {

        /**
         * The origin of a class item. FROM_CREATE makes isCreate true, and convert passes that to
         * the card as its creating state.
         */
        public static final int FROM_CREATE = 1;
        public static final int FROM_JOIN = 2;

        /**
         * View types for the marker rows. Class items keep a null type and report TYPE_CUSTOM from
         * getItemType.
         */
        static final int TYPE_ADD_CLASS = 1003;
        static final int TYPE_CREATE_LABEL = 1004;
        static final int TYPE_JOIN_LABEL = 1005;
        static final int TYPE_CREATE_SHOW_ALL = 1006;
        static final int TYPE_JOIN_SHOW_ALL = 1007;
        static final int TYPE_CUSTOM = 1008;

        /**
         * An Integer, so that null can mark a class item; only the marker constructor or setType
         * sets it.
         */
        private Integer type;

        private int from;

        private Classroom classroom;

        private int unreadCount;

        /**
         * The marker constructor. It sets no classroom, so these wrappers compare by identity.
         */
        ClassroomWrapper(int type) {
            this.type = type;
        }

        public ClassroomWrapper(Classroom classroom, int from) {
            this.from = from;
            this.classroom = classroom;
        }

        @Override
        public int getItemType() {
            if(null != type){
                return type;
            }
            return TYPE_CUSTOM;
        }

        boolean isCreate() {
            return from == FROM_CREATE;
        }

        /**
         * Two wrappers that both hold a classroom are equal when StringUtils.equalsNullSafe
         * matches their ids. Any other comparison falls back to identity.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ClassroomWrapper
                    && classroom != null
                    && ((ClassroomWrapper) obj).classroom != null) {
                return StringUtils.equalsNullSafe(classroom.getId(), ((ClassroomWrapper) obj).classroom.getId());
            }
            return super.equals(obj);
        }

        /**
         * Hashes by the classroom id when that id is non-empty, and by identity otherwise.
         */
        @Override
        public int hashCode() {
            if (classroom != null && !TextUtils.isEmpty(classroom.getId())) {
                return classroom.getId().hashCode();
            }
            return super.hashCode();
        }


        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public Classroom getClassroom() {
            return classroom;
        }

        public void setClassroom(Classroom classroom) {
            this.classroom = classroom;
        }

        public int getFrom() {
            return from;
        }

        public void setFrom(int from) {
            this.from = from;
        }

        /**
         * A negative count reads as 0.
         */
        public int getUnreadCount() {
            return unreadCount < 0 ? 0 : unreadCount;
        }

        public void setUnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }
    }

    public void setVisibilityListener(ItemClickListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    /**
     * Package-visible toggles that flip a section's expansion through setCreatedExpanded or
     * setJoinedExpanded.
     */
    final void onCreatedToggle(View v) {
        setCreatedExpanded(!createdExpanded);
    }

    final void onJoinedToggle(View v) {
        setJoinedExpanded(!joinedExpanded);
    }

}
