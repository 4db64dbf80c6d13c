/*
 * Builds the rows of a personal settings page. A PersonItem made with a Context acts as a factory:
 * AssemblingData picks the teacher or the parent table and reads its three parallel arrays by the
 * same index. Each index becomes one item with an icon, a title, a mark, a red-dot flag and a
 * margin. The red dot is looked up per mark from stored preferences, the current user's role or
 * upgrade status. AssemblingData never sets the click listener, so callers attach it themselves.
 */
package org.ixnozo.blackboard.android.model;

import android.content.Context;
import android.view.View;

import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.MiscFacade;
import com.ixravel.logic.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.AppPreferences;
import org.ixnozo.blackboard.android.utils.ContentUtils;

/**
 * 我的页面设置项的数据类
 */
public class PersonItem {
    private int iconId;
    private String title;
    private boolean hasRed;//是否显示小红点
    /**
     * Pixel margin set by AssemblingData, either largeSpacing or smallSpacing.
     */
    private int margin;
    private PersonItemMark  personItemMark;
    /**
     * Left null by AssemblingData; the caller attaches it.
     */
    private View.OnClickListener listener;

    private Context context;
    private int largeSpacing;
    private int smallSpacing;

    public PersonItem(Context context) {
        this.context = context;
        // The 10 dp and 0 dp values are converted once per instance, and every item created in
        // AssemblingData repeats this conversion.
        largeSpacing = ContentUtils.dpToPx(context, 10.0F);
        smallSpacing = ContentUtils.dpToPx(context, 0.0F);
    }

    public List<PersonItem> AssemblingData(boolean isTeacher) {
        // Titles of the rows that get the small margin. Matching is on resolved text, so any row
        // whose title reads the same as one of these also gets the small margin.
        String[] takeMarginMark = {
                context.getString(R.string.system_transh),
                context.getString(R.string.note_settimer_title),
                context.getString(R.string.me_setting_notification),
                context.getString(R.string.me_setting_generate),
                context.getString(R.string.customer_service_name)
        };
        List<PersonItem> lists = new ArrayList<>();
        // The loop bound is the icon array's length, so the name, icon and mark arrays of each
        // table must keep the same length and order.
        for (int i = 0; i < (isTeacher? IsTeacher.settingIcon.length:IsParent.settingIcon.length); i++) {
            PersonItem personItem = new PersonItem(context);
            personItem.setIconId(isTeacher? IsTeacher.settingIcon[i]:IsParent.settingIcon[i]);
            personItem.setTitle(isTeacher?context.getResources().getString(IsTeacher.settingName[i]):context.getResources().getString(IsParent.settingName[i]));
            personItem.setPersonItemMark(isTeacher? IsTeacher.settingItemMark[i]:IsParent.settingItemMark[i]);
            personItem.setHasRed(isShowRedDot(isTeacher?IsTeacher.settingItemMark[i]:IsParent.settingItemMark[i]));
            List<String> list = Arrays.asList(takeMarginMark);
            // Teacher example: index 0 (the timer title) is in the list and gets smallSpacing,
            // while index 1 (dark mode) is not and gets largeSpacing.
            if (list.contains(context.getResources().getString(isTeacher? IsTeacher.settingName[i]:IsParent.settingName[i]))) {
                personItem.setMargin(smallSpacing);
            }else {
                personItem.setMargin(largeSpacing);
            }
            lists.add(personItem);
        }
        return lists;
    }

    /**
     * 判断是否是需要显示小红点的
     */
    private boolean isShowRedDot(PersonItemMark itemMark) {
        // Only three marks can show a dot; every other mark returns false.
        switch (itemMark) {
            case ME_SETTING_NOTIFICATION:
                return AppPreferences.getInstance(context).isNewNotification();
            case ME_SETTING_GENERATE:
                // The generate row needs both the teacher role and the invitation preference to
                // show a dot.
                return Myself.get().getRole().equals(User.Role.TEACHER) && AppPreferences.getInstance(context).isInvitation();
            case COMMON_SETUP:
                return MiscFacade.getInstance().isUpgradeAvailable();
            default:
                return false;
        }
    }

    public enum PersonItemMark {
        NOTE_SET_TIMER_TITLE,
        DARK_MODE,
        ME_TRANSH,
        ME_SETTING_NOTIFICATION,
        ME_SETTING_GENERATE,
        ME_SETTING_LECTURE,
        CUSTOMER_SERVICE,
        COMMON_SETUP,
    }

    public PersonItemMark getPersonItemMark() {
        return personItemMark;
    }

    public void setPersonItemMark(PersonItemMark personItemMark) {
        this.personItemMark = personItemMark;
    }


    public int getIconId() {
        return iconId;
    }


    public void setIconId(int iconId) {
        this.iconId = iconId;
    }


    public String getTitle() {
        return title;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public boolean isHasRed() {
        return hasRed;
    }


    public void setHasRed(boolean hasRed) {
        this.hasRed = hasRed;
    }


    public int getMargin() {
        return margin;
    }


    public void setMargin(int margin) {
        this.margin = margin;
    }


    public View.OnClickListener getListener() {
        return listener;
    }


    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * 老师的设置项
     */
    static class IsTeacher {
        /**
         * Eight teacher rows; index i in each of the three arrays describes the same row.
         */
        static int[] settingName = { R.string.note_settimer_title, R.string.dark_mode, R.string.system_transh, R.string.me_setting_notification, R.string.me_setting_generate, R.string.me_setting_lecture, R.string.customer_service_name, R.string.common_setup};
        static int[] settingIcon = { R.drawable.icon_24px_set_work_time, R.drawable.icon_24px_dark_mode, R.drawable.icon_24px_system_trash, R.drawable.icon_24px_system_notification, R.drawable.icon_24px_invite_num, R.drawable.icon_24px_training, R.drawable.icon_24px_customerservice, R.drawable.icon_24px_setting_black};
        static PersonItemMark[] settingItemMark = { PersonItemMark.NOTE_SET_TIMER_TITLE, PersonItemMark.DARK_MODE, PersonItemMark.ME_TRANSH, PersonItemMark.ME_SETTING_NOTIFICATION, PersonItemMark.ME_SETTING_GENERATE, PersonItemMark.ME_SETTING_LECTURE, PersonItemMark.CUSTOMER_SERVICE, PersonItemMark.COMMON_SETUP};

    }

    /**
     * 老师 和 家长都有的
     */
    static class IsParent {
        /**
         * Five rows, a subset of the teacher rows kept in the same order; index i in each array
         * describes the same row.
         */
        static int[] settingName = {R.string.dark_mode, R.string.system_transh, R.string.me_setting_notification, R.string.customer_service_name, R.string.common_setup};
        static int[] settingIcon = {R.drawable.icon_24px_dark_mode, R.drawable.icon_24px_system_trash, R.drawable.icon_24px_system_notification, R.drawable.icon_24px_customerservice, R.drawable.icon_24px_setting_black};
        static PersonItemMark[] settingItemMark = { PersonItemMark.DARK_MODE, PersonItemMark.ME_TRANSH, PersonItemMark.ME_SETTING_NOTIFICATION, PersonItemMark.CUSTOMER_SERVICE, PersonItemMark.COMMON_SETUP};

    }
}
