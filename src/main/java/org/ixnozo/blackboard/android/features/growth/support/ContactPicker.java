/*
 * Keeps one flat row list for a growth-record contact picker shown in a RecyclerView: fixed head
 * rows, a section of created classes, a section of joined classes, and fixed tail rows. It also
 * turns the chosen rows into a result Intent. Callers set listeners and add head and tail rows,
 * then call refreshSections for each class list. Each such call removes the old section, rebuilds
 * it (capped at three classes until expanded), splices it between head and tail, and creates or
 * refreshes the adapter. Rows are told apart by int type codes and by the ids "ALL", "PRIVATE" and
 * "ALL_SOURCES".
 */
package org.ixnozo.blackboard.android.features.growth.support;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.Classroom;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.growth.adapter.GrowthContactAdapter;
import org.ixnozo.blackboard.android.model.ContactItem;
import org.ixnozo.blackboard.android.utils.SpanUtils;

/**
 * 成长记录选择联系人控制器
 */

public class ContactPicker {

    /**
     * Created on the first bindAdapter. selectSource, selectClass and resetSelection dereference
     * it, so refreshSections must run before them.
     */
    private GrowthContactAdapter adapter;
    /**
     * When true, the created section lists every class instead of three plus a show-all row. It is
     * set by setCreateDone or by the check-all callback.
     */
    private boolean createDone;
    private boolean joinDone;
    /**
     * The latest class lists given to refreshSections, kept so the check-all callback can rebuild
     * a section expanded.
     */
    private List<ContactItem> createItems = new ArrayList<>();
    private List<ContactItem> joinItems = new ArrayList<>();
    /**
     * The same list instance is handed to the adapter and then edited in place, so changes show
     * once the adapter is notified.
     */
    private List<ContactItem> items = new ArrayList<>();
    /**
     * Rows currently spliced into items for each section, kept so removeAll can take them out
     * before a rebuild.
     */
    private List<ContactItem> createSection = new ArrayList<>();
    private List<ContactItem> joinSection = new ArrayList<>();
    /**
     * Sizes of the head and tail groups. A value of 0 also marks a group as not yet added.
     */
    private int createCount = 0;
    private int joinCount = 0;
    private List<String> selectedIds;
    /**
     * 0 means the created section uses its default title.
     */
    private int titleRes = 0;
    private int role;
    private RecyclerView recyclerView;
    private GrowthContactAdapter.ContactSelectListener createPopup;
    private GrowthContactAdapter.ContactSelectListener deletePopup;
    private GrowthContactAdapter.ContactSelectListener joinPopup;

    public ContactPicker(RecyclerView recycler, int role) {
        this.recyclerView = recycler;
        this.role = role;
    }

    /**
     * Preselected type 8 row with id "ALL". It reads its label through the application context, so
     * it needs no Activity.
     */
    public static ContactItem allClassesItem() {
        ContactItem item = new ContactItem();
        item.setId("ALL");
        item.setType(8);
        item.setName(MainApplication.getContext().getString(R.string.all_classes_growth));
        item.setSelected(true);
        return item;
    }

    public static ContactItem allSourcesItem() {
        ContactItem item = new ContactItem();
        item.setId("ALL_SOURCES");
        item.setType(7);
        item.setName(MainApplication.getContext().getString(R.string.all_record));
        item.setSelected(true);
        return item;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public void setCreateDone(boolean createDone) {
        this.createDone = createDone;
    }

    public void setJoinDone(boolean joinDone) {
        this.joinDone = joinDone;
    }

    /**
     * Runs only while createCount is 0, so head rows are taken once. The created section is later
     * inserted at index createCount, right after them.
     */
    public void addHeadItems(List<ContactItem> head) {
        if (createCount == 0) {
            items.addAll(head);
            createCount = head.size();
        }
    }

    /**
     * Tail rows go to the end. The joined section is later inserted at items.size() - joinCount,
     * just before them.
     */
    public void addTailItems(List<ContactItem> tail) {
        if (joinCount == 0) {
            items.addAll(tail);
            joinCount = tail.size();
        }
    }

    /**
     * The section flag picks which stored list, spliced rows and type are used. The old section's
     * rows leave items first, so a rebuild never duplicates them.
     */
    public void refreshSections(Context context, List<ContactItem> section, boolean createSection) {
        if (createSection) {
            items.removeAll(this.createSection);
            if (section != null)
                createItems = section;
            else
                createItems.clear();
        } else {
            items.removeAll(joinSection);
            if (section != null)
                joinItems = section;
            else
                joinItems.clear();
        }

        // Only the "ALL" and "PRIVATE" rows already in items are re-marked here; new class rows
        // get their selection inside fillSection.
        applySelectedIds();

        if (titleRes == 0) {
            // The created section uses type 2 and a custom title when titleRes is set. The joined
            // section always uses type 3 and its default title.
            fillSection(section, createSection ? this.createSection : joinSection, createSection ? R.string.min_create_class_item : R.string.min_join_class_item, createSection ? 2 : 3);
        } else {
            fillSection(section, createSection ? this.createSection : joinSection, createSection ? titleRes : R.string.min_join_class_item, createSection ? 2 : 3);
        }

        // Example: with 2 head rows, 3 tail rows and no sections, items has 5 rows, so a 4-row
        // created section is inserted at index 2. When createCount equals the size, appending
        // gives the same position.
        if (createSection) {
            if (this.createCount == this.items.size()) {
                this.items.addAll(this.createSection);
            } else {
                this.items.addAll(this.createCount, this.createSection);
            }

        } else {
            // With no tail rows the joined section simply goes to the end. Otherwise it lands
            // before the last joinCount rows.
            if (joinCount == 0) {
                items.addAll(joinSection);
            } else {
                items.addAll(items.size() - joinCount, joinSection);
            }
        }

        bindAdapter(context, items);
    }

    /**
     * Only rows whose id is "ALL" or "PRIVATE" are touched. A null or empty selectedIds clears
     * them, and writing the item back stores the same object.
     */
    private void applySelectedIds() {
        for (int i = 0; i < items.size(); i++) {
            ContactItem item = items.get(i);
            if (isAllOrPrivate(item)) {
                if (selectedIds != null && !selectedIds.isEmpty()) {
                    // The row is selected as soon as any id in selectedIds matches it.
                    for (int j = 0; j < selectedIds.size(); j++) {
                        String code = selectedIds.get(j);
                        if ((item.getId() != null && item.getId().equals(code))) {
                            item.setSelected(true);
                            items.set(i, item);
                            break;
                        } else {
                            item.setSelected(false);
                            items.set(i, item);
                        }
                    }
                } else {
                    item.setSelected(false);
                    items.set(i, item);
                }
            }
        }
    }

    private boolean isAllOrPrivate(ContactItem item) {
        return item.getId() != null && (item.getId().equals("ALL") || item.getId().equals("PRIVATE"));
    }


    /**
     * A null or empty section gets the placeholder title plus a type 5 "none" row, and titleRes is
     * ignored. Otherwise a type 1 title row is followed by one row per class; the elements must be
     * Classroom objects.
     */
    private void fillSection(List<?> section, List<ContactItem> dest, int titleRes, int type) {
        dest.clear();
        if (section == null || section.isEmpty()) {
            dest.addAll(type == 2 ? ContactItemLists.createClassOptions() : ContactItemLists
                    .joinClassOptions());
            return;
        }

        boolean flag = false;
        ContactItem titleItem = new ContactItem();
        titleItem.setType(1);
        titleItem.setTitle(MainApplication.getContext().getString(titleRes));
        dest.add(titleItem);
        for (int i = 0; i < section.size(); i++) {
            // 未展开时最多显示3个班级，其余用"显示全部"项代替
            if (i >= 3) {
                if (type == 2) {
                    if (!createDone) {
                        flag = true;
                        break;
                    }
                } else {
                    if (!joinDone) {
                        flag = true;
                        break;
                    }
                }
            }

            Classroom c = (Classroom) section.get(i);
            ContactItem item = new ContactItem(role, c);
            // A new class row is marked selected when any non-null id in selectedIds equals its
            // classroom id.
            if (selectedIds != null && !selectedIds.isEmpty()) {
                for (int j = 0; j < selectedIds.size(); j++) {
                    String code = selectedIds.get(j);
                    if ((code != null && code.equals(c.getId()))) {
                        item.setSelected(true);
                    }
                }
            }
            dest.add(item);
        }
        // Example: five created classes, not expanded, give a title, three class rows and a
        // show-all row reading the first label, " 5 " in the number typeface, then the second
        // label. Its type 2 or 3 marks which section it expands.
        if (flag) {
            ContactItem showAll = new ContactItem();
            showAll.setType(type);
            SpanUtils utils = new SpanUtils();
            showAll.setTitle(utils
                    .append(MainApplication.getContext().getString(R.string.show_all_classroom1))
                    .append(" " + section.size() + " ").setTypeface(AndroidUtilities.getNumberTypeFace())
                    .append(MainApplication.getContext().getString(R.string.show_all_classroom2)).create());
            dest.add(showAll);
        }
    }

    /**
     * Only type 7 source rows change. The row whose name matches sourceItem's, ignoring case, is
     * replaced by sourceItem marked selected, and any other selected source row is cleared. A name
     * matching no row leaves every source row cleared.
     */
    public void selectSource(ContactItem sourceItem) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 7 && sourceItem.getName().equalsIgnoreCase(items.get(i).getName())) {
                sourceItem.setSelected(true);
                items.set(i, sourceItem);
            } else if (items.get(i).getType() == 7 && items.get(i).isSelected()) {
                ContactItem item = items.get(i);
                item.setSelected(false);
                items.set(i, item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Every non-source row is checked, including title rows. The first branch matches by code when
     * clazz has one; the second matches by name ignoring case. A matching row is replaced by the
     * clazz object itself, and other selected rows are cleared.
     */
    public void selectClass(ContactItem clazz) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() != 7) {
                if (!TextUtils.isEmpty(clazz.getCode()) && clazz.getCode().equals(items.get(i).getCode())) {
                    clazz.setSelected(true);
                    items.set(i, clazz);
                } else if (clazz.getName().equalsIgnoreCase(items.get(i).getName())) {
                    clazz.setSelected(true);
                    items.set(i, clazz);
                } else if (items.get(i).isSelected()) {
                    ContactItem item = items.get(i);
                    item.setSelected(false);
                    items.set(i, item);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Class rows (type 0) and the all-classes row (type 8) are cleared and the only-self row (type
     * 4) is selected. After a reset the choice is private, and source rows keep their state.
     */
    public void resetSelection() {
        for (int i = 0; i < items.size(); i++) {
            ContactItem item = items.get(i);
            if (item.getType() == 0 || item.getType() == 8) {
                item.setSelected(false);
            } else if (item.getType() == 4) {
                item.setSelected(true);
            }
            items.set(i, item);
        }
        adapter.notifyDataSetChanged();
    }

    public void setCreatePopup(GrowthContactAdapter.ContactSelectListener createPopup) {
        this.createPopup = createPopup;
    }

    public void setDeletePopup(GrowthContactAdapter.ContactSelectListener deletePopup) {
        this.deletePopup = deletePopup;
    }

    public void setJoinPopup(GrowthContactAdapter.ContactSelectListener joinPopup) {
        this.joinPopup = joinPopup;
    }

    /**
     * With no rows the Intent carries no extras. The only-self flag comes from the type 4 row's
     * selection. Example: selected class rows named A and B with ids 1 and 2 give
     * extra_CHOOSE_TEXT "A,B" and extra_class_id [1, 2]. extra_user_id is always an empty list.
     */
    public Intent buildResultIntent() {
        Intent intent = new Intent();
        if (!items.isEmpty()) {
            List<ContactItem> selected = new ArrayList<>();
            ArrayList<String> classIds = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            for (ContactItem item : items) {
                final int type = item.getType();
                if (type == 4) {
                    boolean onlyselfcansee = item.isSelected();
                    intent.putExtra("extra_ONLY_SELF_CAN_SEE", onlyselfcansee);
                } else if (type == 0) {
                    if (item.isSelected()) {
                        classIds.add(item.getId());
                        selected.add(item);
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(item.getName());
                    }
                }
            }
            intent.putExtra("extra_CHOOSE_TEXT", sb.toString());
            intent.putStringArrayListExtra("extra_class_id", classIds);
            intent.putStringArrayListExtra("extra_user_id", new ArrayList<>());
        }
        return intent;
    }

    private void bindAdapter(final Context context, final List<ContactItem> items) {
        // The listeners are wired only when the adapter is first created. Popups set after the
        // first refreshSections are never attached.
        if (adapter == null) {
            adapter = new GrowthContactAdapter(context, items);
            adapter.setCheckAllListener(new GrowthContactAdapter.CheckAllListener() {
                @Override
                public void onCheckedChanged(boolean allChecked) {
                    // The current choice is read before the rebuild because refreshSections
                    // creates new class rows whose selection comes only from selectedIds. The
                    // loops below put the captured choice back.
                    final Intent result = buildResultIntent();
                    // true expands the created section and false the joined one. Setting the flag
                    // first lets fillSection skip the three-row cap.
                    if (allChecked) {
                        createDone = true;
                    } else {
                        joinDone = true;
                    }

                    if (allChecked) {
                        refreshSections(context, createItems, true);
                    } else {
                        refreshSections(context, joinItems, false);
                    }

                    // 展开后恢复之前的选中状态
                    boolean needUpdate = false;
                    if (result != null) {
                        boolean onlyselfcansee = result.getBooleanExtra("extra_ONLY_SELF_CAN_SEE", false);
                        ArrayList<String> clazzIds = result.getStringArrayListExtra("extra_class_id");
                        // Private visibility excludes class selection, so every other non-source
                        // row is cleared.
                        if (onlyselfcansee) {
                            for (ContactItem dest : items) {
                                if (dest.getId() != null && dest.getId().equals("PRIVATE")) {
                                    dest.setSelected(true);
                                    needUpdate = true;
                                } else if (dest.getType() != 7) {
                                    dest.setSelected(false);
                                }
                            }
                        } else {
                            // Every row whose id is among the captured class ids is selected again
                            // and "PRIVATE" is cleared. Rows not in the list keep their state.
                            // With no captured ids nothing changes.
                            for (ContactItem dest : items) {
                                if (clazzIds == null || clazzIds.isEmpty()) {
                                    continue;
                                }

                                for (String id : clazzIds) {
                                    if (dest.getId() != null && id != null && id.equals(dest.getId())) {
                                        dest.setSelected(true);
                                        needUpdate = true;
                                        break;
                                    }
                                }

                                if (dest.getId() != null && dest.getId().equals("PRIVATE")) {
                                    dest.setSelected(false);
                                }
                            }
                        }
                    }

                    // refreshSections has already notified the adapter; this extra notify runs
                    // only when a selection was restored.
                    if (needUpdate) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            if (deletePopup != null) {
                adapter.setItemClickListener(deletePopup);
            }
            if (createPopup != null) {
                adapter.setSelfClickListener(createPopup);
            }

            if (joinPopup != null) {
                adapter.setMoreClickListener(joinPopup);
            }

            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Static factories for the fixed row groups the picker shows around the class sections.
     */
    public static class ContactItemLists {

        public static List<ContactItem> recordClassOptions() {
            // A type 6 heading followed by the preselected all-classes row.
            List<ContactItem> contacts = new ArrayList<>();
            ContactItem classOption = new ContactItem();
            classOption.setType(6);
            classOption.setTitle(MainApplication.getContext().getString(R.string.select_the_record_class));
            contacts.add(classOption);
            contacts.add(allClassesItem());
            return contacts;
        }

        /**
         * 隐私设置
         */
        public static List<ContactItem> privacyOptions() {
            // Builds a privacy group and a source group. The privacy group is a title and the type
            // 4 "PRIVATE" only-self row badged with the current user's avatar. The source group is
            // a type 6 heading and two type 7 rows, with "ALL_SOURCES" preselected. Myself.get()
            // must already hold the current user.
            List<ContactItem> contacts = new ArrayList<>();
            ContactItem privacyTitle = new ContactItem();
            privacyTitle.setType(1);
            privacyTitle.setTitle(MainApplication.getContext().getString(R.string.privacy_only_self));
            ContactItem privacyPrivate = new ContactItem();
            privacyPrivate.setType(4);
            privacyPrivate.setName(MainApplication.getContext().getString(R.string.only_self));
            privacyPrivate.setId("PRIVATE");
            privacyPrivate.setBadgeId(Myself.get().getAvatar());
            ContactItem privacyOption = new ContactItem();
            privacyOption.setType(6);
            privacyOption.setTitle(MainApplication.getContext().getString(R.string.select_the_source_of_the_record));

            ContactItem sourceAll = new ContactItem();
            sourceAll.setId("ALL_SOURCES");
            sourceAll.setType(7);
            sourceAll.setName(MainApplication.getContext().getString(R.string.all_record));
            sourceAll.setSelected(true);
            ContactItem sourceMe = new ContactItem();
            sourceMe.setId("LOOK_AT_YOURSELF");
            sourceMe.setType(7);
            sourceMe.setName(MainApplication.getContext().getString(R.string.see_my_record));
            sourceMe.setSelected(false);

            contacts.add(privacyTitle);
            contacts.add(privacyPrivate);
            contacts.add(privacyOption);
            contacts.add(sourceAll);
            contacts.add(sourceMe);
            return contacts;
        }

        public static List<ContactItem> createClassOptions() {
            // Placeholder group used by fillSection when there are no created classes: a title and
            // a type 5 notice row.
            List<ContactItem> options = new ArrayList<>();
            ContactItem title = new ContactItem();
            title.setType(1);
            title.setTitle(MainApplication.getContext().getString(R.string.min_create_class_item));
            ContactItem notCreate = new ContactItem();
            notCreate.setType(5);
            notCreate.setTitle(MainApplication.getContext().getString(R.string.not_create_classroom));
            options.add(title);
            options.add(notCreate);
            return options;
        }

        public static List<ContactItem> joinClassOptions() {
            // Placeholder group used by fillSection when there are no joined classes, built the
            // same way as the created-class placeholder.
            List<ContactItem> options = new ArrayList<>();
            ContactItem title = new ContactItem();
            title.setType(1);
            title.setTitle(MainApplication.getContext().getString(R.string.min_join_class_item));
            ContactItem notJoin = new ContactItem();
            notJoin.setType(5);
            notJoin.setTitle(MainApplication.getContext().getString(R.string.not_join_classroom));
            options.add(title);
            options.add(notJoin);
            return options;
        }


    }
}
