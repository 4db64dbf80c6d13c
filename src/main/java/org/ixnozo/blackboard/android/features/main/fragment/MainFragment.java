/*
 * Hosts the five tab pages of the main screen in one container and switches between them from a
 * bottom bar. onCreate picks the starting tab from the arguments and subscribes to badge events.
 * onCreateView wires the five tab boxes. onViewCreated either creates and loads all five pages or
 * picks up the ones the child fragment manager restored, then paints the icons. selectedTab
 * indexes the tab arrays, the boxes and the pages alike, so a tab index is only valid from 0 to 4.
 */
package org.ixnozo.blackboard.android.features.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.baidu.mobstat.StatService;
import com.common.module.facade.base.ui.BaseFragment;
import com.common.module.rx.RxBusUtils;

import me.yokeyword.fragmentation.ISupportFragment;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.fragment.PrivateChattingListFragment;
import org.ixnozo.blackboard.android.features.classroom.fragment.ClassListFragment;
import org.ixnozo.blackboard.android.features.growth.fragment.GrowthMainFragment;
import org.ixnozo.blackboard.android.features.main.activity.MainActivity;
import org.ixnozo.blackboard.android.features.message.home.fragment.MessageHomeFragment;
import org.ixnozo.blackboard.android.features.user.fragment.UserFragment;
import org.ixnozo.blackboard.android.model.IConstant;

/**
 * The main screen: a bottom bar of five tabs (messages, classes, growth, private chat, me), each
 * showing its page. Pages post {@link TabBadge}s to mark their tab; tapping the selected tab again
 * posts "REFRESH_TAB_DATA" with its index.
 */
public class MainFragment extends BaseFragment {

    /**
     * Parallel arrays with one entry per tab, in the order the pages are created in onViewCreated
     * (0 messages, 1 classes, 2 growth, 3 private chat, 4 me). MessageDotsNotifier posts the chat
     * badge to index 3.
     */
    private static final int[] TAB_BOXES = {R.id.box_main_tab_0, R.id.box_main_tab_1, R.id.box_main_tab_2,
            R.id.box_main_tab_3, R.id.box_main_tab_4};
    private static final int[] TAB_ICONS = {R.drawable.main_tab_message, R.drawable.main_tab_class,
            R.drawable.main_tab_growth, R.drawable.main_tab_slip, R.drawable.main_tab_me};
    private static final int[] TAB_ICONS_SELECTED = {R.drawable.main_tab_message_selected,
            R.drawable.main_tab_class_selected, R.drawable.main_tab_growth_selected,
            R.drawable.main_tab_slip_selected, R.drawable.main_tab_me_selected};
    /**
     * Statistics event ids, sent with StatService when the user switches to the tab at the same
     * index.
     */
    private static final String[] TAB_EVENTS = {IConstant.BAIDU_STATISTICS_ID.TAB_MESSAGE,
            IConstant.BAIDU_STATISTICS_ID.TAB_CLASSROOM, IConstant.BAIDU_STATISTICS_ID.TAB_GROWTH,
            IConstant.BAIDU_STATISTICS_ID.TAB_SLIP, IConstant.BAIDU_STATISTICS_ID.TAB_ME};

    private final ISupportFragment[] pages = new ISupportFragment[TAB_BOXES.length];
    private final View[] boxes = new View[TAB_BOXES.length];
    private int selectedTab;

    public static MainFragment newInstance(int tab, boolean isJoinSuccess) {
        Bundle args = new Bundle();
        args.putInt(MainActivity.EXTRA_KEY, tab);
        args.putBoolean(MainActivity.IS_JOIN_SUCCESS, isJoinSuccess);
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An out-of-range argument falls back to the first tab, so tab 7 or -1 becomes 0 and the
        // arrays are never indexed with it.
        int tab = getArguments() == null ? 0 : getArguments().getInt(MainActivity.EXTRA_KEY, 0);
        selectedTab = tab >= 0 && tab < TAB_BOXES.length ? tab : 0;
        // Badge events from the pages and from MessageDotsNotifier arrive here. showBadge drops
        // them until the boxes exist.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "PUBLISH_FRAGEMNT_TO_UPDATE_DOTS", TabBadge.class)
                .subscribe(this::showBadge));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        for (int i = 0; i < TAB_BOXES.length; i++) {
            final int index = i;
            boxes[i] = view.findViewById(TAB_BOXES[i]);
            boxes[i].setOnClickListener(v -> onTabClick(index));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the child fragment manager has restored the pages, for example after the activity
        // was recreated, the message page is found here and the others are looked up too. Creating
        // them again would add a second set next to the restored ones. loadMultipleRootFragment
        // adds all five and shows only selectedTab.
        pages[0] = findChildFragment(MessageHomeFragment.class);
        if (pages[0] == null) {
            pages[0] = MessageHomeFragment.newInstance();
            pages[1] = ClassListFragment.newInstance();
            pages[2] = new GrowthMainFragment();
            pages[3] = PrivateChattingListFragment.newInstance();
            pages[4] = UserFragment.newInstance();
            loadMultipleRootFragment(R.id.fl_main_container, selectedTab, pages);
        } else {
            pages[1] = findChildFragment(ClassListFragment.class);
            pages[2] = findChildFragment(GrowthMainFragment.class);
            pages[3] = findChildFragment(PrivateChattingListFragment.class);
            pages[4] = findChildFragment(UserFragment.class);
        }
        refreshTabIcons();
        // After a successful join, the starting tab's page is asked to reload through the same
        // event as a second tap on its tab.
        if (getArguments() != null && getArguments().getBoolean(MainActivity.IS_JOIN_SUCCESS, false)) {
            RxBusUtils.postEvent("REFRESH_TAB_DATA", selectedTab);
        }
    }

    private void onTabClick(int index) {
        // A tap on the tab already shown asks its page to reload and records no statistics event.
        if (index == selectedTab) {
            RxBusUtils.postEvent("REFRESH_TAB_DATA", index);
            return;
        }
        StatService.onEvent(getContext(), TAB_EVENTS[index],
                ((TextView) boxes[index].findViewById(R.id.tv_main_tab)).getText().toString());
        selectTab(index);
    }

    public void selectTab(int index) {
        // Does nothing before the pages exist. The index must be 0 to 4, because nothing clamps it
        // here.
        if (index == selectedTab || pages[index] == null) {
            return;
        }
        // The new page is shown and the old one hidden before selectedTab moves, because the old
        // index is needed to find the page to hide.
        showHideFragment(pages[index], pages[selectedTab]);
        selectedTab = index;
        refreshTabIcons();
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void onNewIntent(Intent intent) {
        // Without the extra the current tab is passed, which selectTab ignores.
        selectTab(intent.getIntExtra(MainActivity.EXTRA_KEY, selectedTab));
    }

    /** Sets every tab's icon and text to its selected or plain state, e.g. after a skin change. */
    public void refreshTabIcons() {
        for (int i = 0; i < boxes.length; i++) {
            // The boxes are all null until onCreateView, so a call made before the view exists
            // changes nothing.
            if (boxes[i] == null) {
                return;
            }
            boolean selected = i == selectedTab;
            ((ImageView) boxes[i].findViewById(R.id.iv_main_tab))
                    .setImageResource(selected ? TAB_ICONS_SELECTED[i] : TAB_ICONS[i]);
            // The text follows the box's selected state; only the icon is set by hand.
            boxes[i].setSelected(selected);
        }
    }

    /** Reloads the message list of the first tab. */
    public void refreshMessages() {
        // Index 0 is the message page, so that is the page that reloads.
        RxBusUtils.postEvent("REFRESH_TAB_DATA", 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the page now shown gets the result, and only when it is an androidx Fragment.
        if (pages[selectedTab] instanceof Fragment) {
            ((Fragment) pages[selectedTab]).onActivityResult(requestCode, resultCode, data);
        }
    }

    /** A count above 0 shows the number, 0 shows a dot, below 0 hides the badge. */
    private void showBadge(TabBadge badge) {
        int index = badge.getTabIndex();
        // Indexes outside 0 to 4 are dropped, as is any badge that arrives before the boxes exist.
        if (index < 0 || index >= boxes.length || boxes[index] == null) {
            return;
        }
        TextView dot = boxes[index].findViewById(R.id.tv_main_tab_badge);
        int count = badge.getCount();
        // Worked cases: a count of 150 shows "99+", 5 shows "5", 0 shows the badge with empty text
        // as a dot, and -1 hides it.
        dot.setVisibility(count < 0 ? View.GONE : View.VISIBLE);
        dot.setText(count > 99 ? "99+" : count > 0 ? String.valueOf(count) : "");
    }

    /** The badge of the main tab at tabIndex: see {@link #showBadge}. */
    public static class TabBadge {
        private final int tabIndex;
        private final int count;

        private TabBadge(int tabIndex, int count) {
            this.tabIndex = tabIndex;
            this.count = count;
        }

        public static TabBadge of(int tabIndex, int count) {
            return new TabBadge(tabIndex, count);
        }

        public int getTabIndex() {
            return tabIndex;
        }

        public int getCount() {
            return count;
        }
    }
}
