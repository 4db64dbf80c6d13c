/*
 * Runs the app's main screen: four tabs in a TabHost, each hosting a child activity through this
 * activity group's local activity manager, with a sliding chalk indicator under them and a badge
 * on each tab. onCreate builds the tabs in order 0 to 3, filling tabViews and tabBadges in step.
 * It then selects the tab asked for by the launching intent and shows a reminder dot on tab 3 from
 * stored preferences. The indicator's targets depend on screenWidth, which is only measured when
 * the window first gains focus; every later tab change animates the indicator and swaps each tab's
 * icon between its normal and selected drawable. onResume reads the shared JumpState code to pick
 * a tab and then overwrites it.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.ixnozo.blackboard.android.MainApplication;
import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.core.AccountHelper;
import org.ixnozo.blackboard.android.core.state.JumpState;
import org.ixnozo.blackboard.android.event.EventCenter;
import org.ixnozo.blackboard.android.event.EventObserver;
import org.ixnozo.blackboard.android.event.ViewEvent;
import org.ixnozo.blackboard.android.ui.activity.classes.ClassAddActivity;
import org.ixnozo.blackboard.android.ui.activity.classes.ClassJoinActivity1;
import org.ixnozo.blackboard.android.ui.dialog.ConfirmDialog2;
import com.readystatesoftware.viewbadger.BadgeView;
import org.ixnozo.blackboard.android.util.AnimationHelper;
import org.ixnozo.blackboard.android.util.DialogUtils;
import org.ixnozo.blackboard.android.util.ImageLoader;
import org.ixnozo.blackboard.android.util.Logger2;
import org.ixnozo.blackboard.android.util.PreferenceHelper;
import org.ixnozo.blackboard.android.util.StatusBarHelper;
import org.ixnozo.blackboard.android.util.StringUtils;

import welvevio.android.injection.Injections;

public class MainTabActivity extends ActivityGroup {

    private Context context;
    /**
     * Pixel x position where the indicator's last slide ended; animateIndicator starts the next
     * slide here and then stores the new end.
     */
    private int indicatorOffset = 0;
    private ImageView chalkImage;
    private int selectedTab = 0;
    protected TabHost tabHost;
    /**
     * Stays 0 until onWindowFocusChanged measures it, so any indicator animation before that
     * targets offset 0.
     */
    private int screenWidth;
    /**
     * While true, the next onWindowFocusChanged measures the screen and places the indicator, then
     * clears the flag so later focus changes skip this.
     */
    private boolean initialized = true;
    /**
     * Registered with EventCenter in onCreate and unregistered in onDestroy; the two calls must
     * stay paired.
     */
    protected EventObserver<ViewEvent> eventReceiver = new EventObserver<ViewEvent>() {
        @Override
        public void onEvent(ViewEvent event) {
        }

        @Override
        public Class<ViewEvent> getTargetType() {
            return ViewEvent.class;
        }
    };

    /**
     * Indexed by tab number, so addTab must append exactly one badge per tab, in order 0 to 3;
     * showBadge, hideBadge and setBadgeText rely on that.
     */
    List<BadgeView> tabBadges = new ArrayList<BadgeView>();

    /**
     * Tab indicator views in tab order; updateTabIcon indexes this by the TabHost's tab index, so
     * it must match the order of tabHost.addTab calls.
     */
    List<View> tabViews = new ArrayList<View>();

    /**
     * Builds the small dot badge used on tab 1: red background and a minimum size of 10 dp.
     */
    private BadgeView createRedBadge(View view) {
        BadgeView badge = new BadgeView(this, view);
        badge.setBackgroundResource(R.drawable.shape_pure_red_point);
        badge.setIncludeFontPadding(false);
        badge.setGravity(Gravity.CENTER);
        badge.setTextSize(10.0F);
        badge.setTextColor(Color.WHITE);
        badge.setBadgePosition(6);
        badge.setBadgeMargin(25, 15);
        int padding = ImageLoader.dpToPx(this, 2);
        badge.setPadding(padding, 0, padding, 0);
        int minWidth = ImageLoader.dpToPx(this, 10);
        badge.setMinWidth(minWidth);
        // Height matches the minimum width so a badge with no text draws as a square or round dot.
        badge.setHeight(minWidth);
        return badge;
    }

    /**
     * Same layout as createRedBadge but with the alarm background and an 18 dp size, used on tabs
     * 0 and 2, which show a count.
     */
    private BadgeView createAlarmBadge(View view, int tabNum) {
        BadgeView badge = new BadgeView(this, view);
        badge.setBackgroundResource(R.drawable.widget_alarm_bg);
        badge.setIncludeFontPadding(false);
        badge.setGravity(Gravity.CENTER);
        badge.setTextSize(10.0F);
        badge.setTextColor(Color.WHITE);
        badge.setBadgePosition(6);
        badge.setBadgeMargin(25, 15);
        int padding = ImageLoader.dpToPx(this, 2);
        badge.setPadding(padding, 0, padding, 0);
        int minWidth = ImageLoader.dpToPx(this, 18);
        badge.setMinWidth(minWidth);
        badge.setHeight(minWidth);
        return badge;
    }

    /**
     * Tabs 0 and 2 show the count as text; tabs 1 and 3 pass null, which setBadgeText turns into
     * an empty dot. For example, showBadge(0, 5) shows "5", while showBadge(3, -1) from onCreate
     * ignores the -1 and shows a dot. Any other tab number is only logged.
     */
    private void showBadge(int tabNum, int count) {
        if (tabNum != 0 && tabNum != 1 && tabNum != 2 && tabNum != 3) {
            Logger2.d("error", "wrong tabNum:" + tabNum);
        } else if (tabNum != 3 && tabNum != 1) {
            setBadgeText(tabNum, "" + count);
        } else {
            // the "班级" and "我" tabs only show a dot without a number
            setBadgeText(tabNum, null);
        }
    }

    /**
     * The range check keeps tabBadges.get inside the four badges that addTabs creates.
     */
    public void hideBadge(int tabNum) {
        if (tabNum != 0 && tabNum != 1 && tabNum != 2 && tabNum != 3) {
            Logger2.d("error", "wrong tabNum:" + tabNum);
            return;
        }
        BadgeView badge = tabBadges.get(tabNum);
        badge.hide();
    }

    public void setBadgeText(int tabNum, String unreadNumStr) {
        if (tabNum != 0 && tabNum != 1 && tabNum != 2 && tabNum != 3) {
            Logger2.d("error", "wrong tabNum:" + tabNum);
            return;
        }
        // Null or empty text becomes "", so the badge still shows, as a plain dot.
        if (TextUtils.isEmpty(unreadNumStr)) {
            unreadNumStr = "";
        }
        BadgeView badge = tabBadges.get(tabNum);
        badge.setText(unreadNumStr);
        badge.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injections.getBean(EventCenter.class).register(eventReceiver);
        MainApplication.getInstance().putActivity(getClass(), this);
        setContentView(R.layout.tab_activity);

        // The launching intent can open the create-class or join-class screen on top straight
        // away; if both extras are set, create wins.
        if (getIntent().getBooleanExtra("ACTIONG_CREATE_CLASS", false)) {
            startActivity(new Intent(MainTabActivity.this, ClassAddActivity.class));
        } else {
            if (getIntent().getBooleanExtra("ACTIONG_JOIN_CLASS", false)) {
                startActivity(new Intent(MainTabActivity.this, ClassJoinActivity1.class));
            }
        }
        // context is read by the reminder checks below and by onWindowFocusChanged.
        context = this;
        // initViews must run first: it creates the tabs and badges that handleIntentExtras selects
        // and that showBadge indexes.
        initViews();
        loadData();
        handleIntentExtras();

        // Teachers get the dot on tab 3 if either teacher reminder is pending; everyone else gets
        // it only for the student reminder.
        if (Injections.getBean(AccountHelper.class).isTeacher()) {
            boolean bool = PreferenceHelper.getInstance(context).hasTeacherReminder();
            bool = bool || PreferenceHelper.getInstance(context).hasTeacherInviteReminder();
            if (bool) {
                showBadge(3, -1);
            }
        } else {
            boolean isStudent = PreferenceHelper.getInstance(context).hasStudentReminder();
            if (isStudent) {
                showBadge(3, -1);
            }
        }

        // Re-arms the one-time measurement in onWindowFocusChanged for this instance.
        initialized = true;
        StatusBarHelper.setColor(this, R.color.black);

        // 发送主页面创建的事件
        EventBus.getDefault().post("MAIN_CREATED");
    }

    @Override
    protected void onDestroy() {
        Injections.getBean(EventCenter.class).unregister(eventReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Codes 100 and 101 switch to tab 1. The message and paper-slip codes are only compared
        // when non-zero, so a code that was never set cannot match a jumpCode of 0.
        if (JumpState.jumpCode == 100 || JumpState.jumpCode == 101) {
            getTabHost().setCurrentTab(1); // 切换至"班级"页面
        } else if (StringUtils.messageJumpCode != 0
                && JumpState.jumpCode == StringUtils.messageJumpCode) {
            getTabHost().setCurrentTab(0); // 切换至"消息"页面
        } else if (StringUtils.paperSlipJumpCode != 0
                && JumpState.jumpCode == StringUtils.paperSlipJumpCode) {
            getTabHost().setCurrentTab(2); // 切换至"晓纸条"页面
        }
        // Replaces the code with a fixed value once handled, so the next resume does not repeat
        // the same jump unless the code is set again.
        JumpState.jumpCode = "blackboard".hashCode();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once after creation. For example, a 1080 px screen gives screenWidth 1080 and a
        // start offset of 90 (tab 0's target), then slides to the current tab.
        if (initialized) {
            screenWidth = DialogUtils.getScreenWidth(context);
            indicatorOffset = screenWidth / 12;
            animateIndicator(tabHost.getCurrentTab());
            initialized = false;
        }
    }

    private void handleIntentExtras() {
        // The tab index comes from "extra_key" and defaults to 0. A "className" extra, if present,
        // is shown as the text of a notice dialog.
        final int tabToSelect = getIntent().getIntExtra("extra_key",
                0);
        String className = getIntent().getStringExtra("className");
        // This fires the tab-change listener before screenWidth is known, so the indicator goes to
        // 0 until the first focus change places it.
        getTabHost().setCurrentTab(tabToSelect);
        showNoticeDialog(className);
    }

    /**
     * Does nothing for null. Otherwise it shows a one-button prompt whose text is the given
     * string; every choice just dismisses it.
     */
    private void showNoticeDialog(String className) {
        if (className != null) {
            final ConfirmDialog2 dialog = new ConfirmDialog2(this,
                    R.style.generalDialogStyle);
            String title = getResources().getString(R.string.dialog_prompt);
            dialog.setTitleText(title);

            dialog.setButtonCount(1);

            String content = className;

            dialog.setContent(content);

            String sure = getResources().getString(R.string.worktime_setting_submit);
            dialog.setConfirmText(sure);

            dialog.setOnSelectItemListener(new ConfirmDialog2.OnSelectItemListener() {

                @Override
                public void selectItem(int position) {
                    if (position == 0) {
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Maps a tab to the indicator's target x as a fraction of the width: w/12, 6w/18, 10w/17 and
     * 15w/18. With w = 1080 these are 90, 360, 635 (10800/17 truncated) and 900. Any other tab
     * targets 0. The slide always starts from the previous offset.
     */
    final void animateIndicator(int nextTab) {
        int offset = 0;
        if (nextTab == 0) {
            offset = screenWidth / 12;
        } else if (nextTab == 1) {
            offset = (screenWidth * 6) / 18;
        } else if (nextTab == 2) {
            offset = (screenWidth * 10) / 17;
        } else if (nextTab == 3) {
            offset = (screenWidth * 15) / 18;
        }
        final AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(AnimationHelper.createTranslate(indicatorOffset, offset,
                0, 0, 200));
        chalkImage.setAnimation(animation);
        // Fill-after keeps the chalk image at the end position after the slide instead of snapping
        // back.
        animation.setFillAfter(true);
        animation.start();
        // Saving the end point makes the next slide start where this one stopped.
        indicatorOffset = offset;
    }

    private void loadData() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... args) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }.execute();
    }

    private void initViews() {
        chalkImage = (ImageView) findViewById(R.id.iv_chalk);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost needs the local activity manager passed to setup before tabs whose content is
        // an Intent can be added.
        tabHost.setup(getLocalActivityManager());
        addTabs();
        // Tab 0 is selected before the listener is attached, so this first selection does not
        // trigger the listener.
        selectFirstTab();
        setupTabListener();
    }

    private void selectFirstTab() {
        TabHost tabHost = getTabHost();
        tabHost.setCurrentTab(0);
    }

    private void setupTabListener() {
        tabHost.setOnTabChangedListener(new OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // On each change the indicator slides to the new tab, selectedTab is updated and
                // every tab's icon is refreshed.
                animateIndicator(tabHost.getCurrentTab());
                selectedTab = tabHost.getCurrentTab();
                refreshTabIcons(tabHost);
            }
        });
        TabHost tabHost = getTabHost();
        // Sets the selected icon for the initial tab, because the listener did not fire for it.
        updateTabIcon(tabHost, tabHost.getCurrentTab());
    }

    private void addTabs() {
        // The application's tabActivities must hold at least four classes, one for each tab index.
        Class[] tabActivities = MainApplication.getInstance().tabActivities;
        addTab(R.drawable.tab_message_normal, "消息", tabActivities[0], 0);
        addTab(R.drawable.tab_classroom_nomal, "班级", tabActivities[1], 1);
        addTab(R.drawable.tab_paperslip_normal, "晓纸条", tabActivities[2], 2);
        addTab(R.drawable.tab_person_normal, "我", tabActivities[3], 3);
    }

    private void addTab(int drawableId, String title, Class<?> activityClass, final int tabNum) {
        Intent intent = new Intent(this, activityClass);
        addTab(drawableId, title, intent, tabNum);
    }

    private void addTab(int drawableId, String title, Intent intent, final int tabNum) {

        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_item,
                tabHost.getTabWidget(), false);
        // The title is stored as the tag, and updateTabIcon picks icons by comparing the tag with
        // the same literal strings, so both places must use identical titles.
        tabIndicator.setTag(title);
        final ImageView icon = (ImageView) tabIndicator.findViewById(R.id.iv_tab);
        icon.setImageResource(drawableId);
        final TextView text = (TextView) tabIndicator.findViewById(R.id.tv_text);
        text.setText(title);
        tabHost.addTab(tabHost.newTabSpec(title)
            .setIndicator(tabIndicator)
            .setContent(intent));
        tabViews.add(tabIndicator);

        BadgeView badge = null;
        // Tabs 0 and 2 get count badges, tab 1 the red dot and tab 3 the badge from createBadge;
        // the badge is appended only after the view, keeping both lists in the same order.
        switch (tabNum) {
            case 0:
                // 消息的提醒
                badge = createAlarmBadge(tabIndicator, tabNum);
                break;
            case 1:
                // 班级的提醒,动态的提醒
                badge = createRedBadge(tabIndicator);
                break;
            case 2:
                // 晓纸条的提醒
                badge = createAlarmBadge(tabIndicator, tabNum);
                break;
            case 3:
                // 我,更多的提醒
                badge = createBadge(tabIndicator, tabNum);
                break;
            default:
                Logger2.d("error", "wrong tabNum:" + tabNum);
                return;
        }

        tabBadges.add(badge);
    }

    /**
     * Alarm background like createAlarmBadge, but with the 10 dp dot size; used for tab 3, which
     * only ever shows an empty dot.
     */
    private BadgeView createBadge(View view, int tabNum) {
        BadgeView badge = new BadgeView(this, view);
        badge.setBackgroundResource(R.drawable.widget_alarm_bg);
        badge.setIncludeFontPadding(false);
        badge.setGravity(Gravity.CENTER);
        badge.setTextSize(10.0F);
        badge.setTextColor(Color.WHITE);
        badge.setBadgePosition(6);
        badge.setBadgeMargin(25, 15);
        int padding = ImageLoader.dpToPx(this, 2);
        badge.setPadding(padding, 0, padding, 0);
        int minWidth = ImageLoader.dpToPx(this, 10);
        badge.setMinWidth(minWidth);
        badge.setHeight(minWidth);
        return badge;
    }

    private void refreshTabIcons(TabHost tabHost) {
        // Loops over the widget's child count and indexes tabViews with each i, so the two must
        // have the same length.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            updateTabIcon(tabHost, i);
        }
    }

    /**
     * Picks the selected or normal drawable depending on whether this tab is current, choosing
     * which one by the view's tag text. A tag that matches no title leaves the icon unchanged.
     */
    private void updateTabIcon(TabHost tabHost, int tabIndex) {
        View tabView = tabViews.get(tabIndex);
        ImageView icon = (ImageView) tabView.findViewById(R.id.iv_tab);
        if (tabHost.getCurrentTab() == tabIndex) {
            if (StringUtils.isEqual("消息", String.valueOf(tabView.getTag()))) {
                icon.setImageResource(R.drawable.tab_message_select);
            } else if (StringUtils.isEqual("班级", String.valueOf(tabView.getTag()))) {
                icon.setImageResource(R.drawable.tab_class_select);
            } else if (StringUtils.isEqual("晓纸条", String.valueOf(tabView.getTag()))) {
                icon.setImageResource(R.drawable.tab_paperslip_select);
            } else if (StringUtils.isEqual("我", String.valueOf(tabView.getTag()))) {
                icon.setImageResource(R.drawable.tab_person_select);
            }
        } else {
            if (StringUtils.isEqual("消息", String.valueOf(tabView.getTag()))) {
                icon.setImageResource(R.drawable.tab_message_normal);
            } else if (StringUtils.isEqual("班级", String.valueOf(tabView.getTag()))) {
                icon.setImageResource(R.drawable.tab_classroom_nomal);
            } else if (StringUtils.isEqual("晓纸条", String.valueOf(tabView.getTag()))) {
                icon.setImageResource(R.drawable.tab_paperslip_normal);
            } else if (StringUtils.isEqual("我", String.valueOf(tabView.getTag()))) {
                icon.setImageResource(R.drawable.tab_person_normal);
            }
        }
    }

    /**
     * Returns the host found in initViews; it is null before initViews runs.
     */
    public TabHost getTabHost() {
        return tabHost;
    }
}
