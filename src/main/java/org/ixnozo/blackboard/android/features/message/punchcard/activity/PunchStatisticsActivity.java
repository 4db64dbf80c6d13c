/*
 * Shows punch-card attendance statistics in one of three modes, picked by an int intent extra: 5
 * loads cycle statistics by punch card id, 6 loads daily statistics by stack id, and 7 loads the
 * current day's statistics by punch card id. Each loader passes its result to showStatistics,
 * which sorts families into unpunched, punched and full lists, resolves each family's member users
 * from the classroom cache or a network fetch, and then calls bindStatistics to fill the header
 * and click the first tab. Row taps open remind, call or chat sheets. Remind choices go through a
 * throttled subject to sendNotice, which calls the endpoint that matches the mode. finishRefresh
 * reruns the same loader.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.common.module.skin.SkinResources;
import com.common.module.view.ToastHelper;
import com.ixravel.commons.Callback;
import com.ixravel.commons.ListSorter;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.facade.PunchCardFacade;
import com.ixravel.logic.http.request.UsersInClassroomRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.punch.PunchStatistics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.activity.PrivateChatRoomActivity;
import org.ixnozo.blackboard.android.features.classroom.fragment.MemberRemindSheetDialogFragment;
import org.ixnozo.blackboard.android.features.main.activity.PagerActivity;
import org.ixnozo.blackboard.android.features.message.common.helper.ReminderTextHelper;
import org.ixnozo.blackboard.android.features.message.punchcard.adapter.PunchStatisticsAdapter;
import org.ixnozo.blackboard.android.features.message.punchcard.adapter.PunchStatisticsAdapter.StatisticsItem;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.DateUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * 打卡统计页面
 */
public class PunchStatisticsActivity extends PagerActivity<PunchStatistics> {
    /**
     * Intent extra keys. The TYPE value decides which id key is filled, which loader runs and
     * which header group is bound.
     */
    private static final String KEY_PUNCH_CARD_ID = "punchCardId";
    private static final String KEY_STACK_ID = "stackId";
    private static final String PUNCH_DATE = "punch_date";
    private static final String TYPE = "type";
    private static final String CURRENT_PUNCH_DATE = "CURRENT_PUNCH_DATE";
    private static final String REMAIN_DAY_COUNT = "REMAIN_DAY_COUNT";

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private View headerView;
    private ViewGroup todayStatisticsLayout;
    private ViewGroup cycleStatisticsLayout;

    private TextView tagButton1;
    private TextView tagButton2;
    private TextView tagButton3;
    private TextView circleDescView;
    private View detailEntryView;
    private TextView fullAttendCountView;
    private TextView punchResultCountView;
    private TextView attendRatioView;
    private TextView punchResultTotalView;
    private View tagLine3View;
    private View remindContentLayout;
    private TextView remindCountView;

    private TextView punchedCountView;
    private TextView unPunchCountView;
    private TextView punchResultView;
    private TextView surplusCountView;
    private TextView notPunchTodayView;
    private TextView punchResultTodayView;

    private PunchStatisticsAdapter statisticsAdapter;
    /**
     * Backing list for the "all list" tab in mode 5. The same instance is cleared and refilled
     * each time that tab is clicked.
     */
    private List<StatisticsItem> displayedFamilies = new ArrayList<>();
    private List<StatisticsItem> fullFamilies = new ArrayList<>();
    private List<StatisticsItem> punchedFamilies = new ArrayList<>();
    private List<StatisticsItem> unPunchFamilies = new ArrayList<>();
    /**
     * User ids of every member of every unpunched family, minus the current user. The detail-entry
     * remind sheet sends notices to these ids.
     */
    private List<String> notParticipateUserIds = new ArrayList<>();
    /**
     * Ids that collectFamilyUsers could not find in the local classroom cache. It is cleared at
     * the start of each showStatistics so one fetch covers one load.
     */
    private List<String> unresolvedUserIds = new ArrayList<>(3);
    private String punchCardId;
    private String stackId;
    /**
     * Only shown as the end-time label in bindRemainDays. In mode 7 a zero value is replaced with
     * the current time in onCreate.
     */
    private long punchDate;
    private long currentPunchDate = 0;
    /**
     * Mode selector: 5, 6 or 7. It defaults to 5 here and in onCreate when the extra is missing.
     */
    private int statisticsType = 5;
    private int remainDayCount = 0;

    /**
     * Members of each family, keyed by child name. callFamily and chatFamily look them up here. A
     * later family with the same child name replaces the earlier entry.
     */
    private Map<String, List<User>> usersByChildName = new HashMap<>(3);
    /**
     * Records which child an unresolved user id belongs to, so that users fetched later can be
     * appended to the right list in usersByChildName.
     */
    private Map<String, String> childNameByUserId = new HashMap<>(3);

    /**
     * Same as the full overload with currentPunchDate set to 0. Only mode 6 reads
     * currentPunchDate, for its title.
     */
    public static void start(Context context, String punchCardId, int type, long punchDate, int remainDayCount) {
        start(context, punchCardId, type, 0, punchDate, remainDayCount);
    }

    /**
     * Modes 5 and 7 store the id under the punch card key and mode 6 under the stack key. Any
     * other type stores neither, so both id fields stay null in onCreate.
     */
    public static void start(Context context, String punchCardId, int type, long currentPunchDate, long punchDate, int remainDayCount) {
        Intent intent = new Intent(context, PunchStatisticsActivity.class);
        if (type == 5 || type == 7) {
            intent.putExtra(KEY_PUNCH_CARD_ID, punchCardId);
        } else if (type == 6) {
            intent.putExtra(KEY_STACK_ID, punchCardId);
        }
        intent.putExtra(TYPE, type);
        intent.putExtra(CURRENT_PUNCH_DATE, currentPunchDate);
        intent.putExtra(PUNCH_DATE, punchDate);
        intent.putExtra(REMAIN_DAY_COUNT, remainDayCount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch_statistics);
        dispatchDelegateEvent();

        // All extras must be read before the calls below: initTitle and bindStatisticsViews branch
        // on statisticsType, and the loaders read the ids.
        statisticsType = getIntent().getIntExtra(TYPE, 5);
        punchCardId = getIntent().getStringExtra(KEY_PUNCH_CARD_ID);
        stackId = getIntent().getStringExtra(KEY_STACK_ID);
        punchDate = getIntent().getLongExtra(PUNCH_DATE, 0);
        currentPunchDate = getIntent().getLongExtra(CURRENT_PUNCH_DATE, 0);
        remainDayCount = getIntent().getIntExtra(REMAIN_DAY_COUNT, 0);
        initTitle();
        // Builds the header and adapter. It must run before any loader, because showStatistics and
        // bindStatistics write to these views.
        onForeground();
        // Subscribed before any remind sheet can be shown, so the first notice choice is not lost.
        subscribeNoticeEvents();

        if (statisticsType == 5) {
            onBackground();
        } else if (statisticsType == 6) {
            loadStackStatistics();
        } else if (statisticsType == 7) {
            // Mode 7 with no passed date falls back to now for the end-time label.
            if (punchDate == 0) {
                punchDate = System.currentTimeMillis();
            }
            finishLoadMore();
        }

    }

    /**
     * Carries "NOTICE_VOICE" or "NOTICE_SMS" from the remind sheet. throttleFirst keeps only the
     * first emission in each 500 ms window: taps at 0 ms and 300 ms send once, and a tap at 600 ms
     * sends again.
     */
    private PublishSubject<String> noticeSubject = PublishSubject.create();
    /**
     * Holds the list last passed to showRemindSheet, which is the target of the next notice.
     */
    private List<String> pendingNoticeUserIds;

    /**
     * 订阅通知事件（语音、短信）
     */
    private void subscribeNoticeEvents() {
        // Delivered on the main thread because sendNotice ends in toasts and resource lookups.
        addDisposable(noticeSubject.throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe((type) -> {
            // No ids means there is no recipient, so the choice is dropped.
            if (pendingNoticeUserIds == null || pendingNoticeUserIds.isEmpty()) {
                return;
            }
            // 语音
            if ("NOTICE_VOICE".equals(type)) {
                // Per the sendNotice doc, 1 means voice and 2 means SMS.
                sendNotice(pendingNoticeUserIds, 1);
            }
            // 短信
            else if ("NOTICE_SMS".equals(type)) {
                sendNotice(pendingNoticeUserIds, 2);
            }
        }));
    }

    private void initTitle() {
        String title;
        if (statisticsType == 5) {
            title = getResources().getString(R.string.punch_circle_statistics);
        } else if (statisticsType == 6) {
            // Mode 6 titles the page with the month and day of currentPunchDate.
            String dateString = DateUtils.formatMonthDayString(new Date(currentPunchDate));
            title = getResources().getString(R.string.punch_task_daily_statistics, dateString);
        } else {
            title = getResources().getString(R.string.punch_daily_statistics);
        }
        getTitleView().setTitleText(title);
    }

    private void onForeground() {
        // Inflated without a parent because the adapter adds it as a header below.
        headerView = getLayoutInflater().inflate(R.layout.view_punch_statistics_header, null);
        todayStatisticsLayout = headerView.findViewById(R.id.parent_today_statistics);
        cycleStatisticsLayout = headerView.findViewById(R.id.parent_cycle_statistics);

        tagButton1 = headerView.findViewById(R.id.btn_tag_1);
        tagButton2 = headerView.findViewById(R.id.btn_tag_2);
        tagButton3 = headerView.findViewById(R.id.btn_tag_3);
        circleDescView = headerView.findViewById(R.id.tv_circle_desc);
        detailEntryView = headerView.findViewById(R.id.tv_more_detail);
        tagLine3View = headerView.findViewById(R.id.btnTagLine3);
        remindContentLayout = headerView.findViewById(R.id.remindContentFl);
        // Label for the unpunched count in daily modes. bindDailyStatistics fills it.
        remindCountView = headerView.findViewById(2131298957);

        // In daily modes this makes remindContentLayout visible, so it must stay after that field
        // is looked up above.
        bindStatisticsViews(headerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        statisticsAdapter = new PunchStatisticsAdapter(new ArrayList<>());
        statisticsAdapter.addHeaderView(headerView);
        recyclerView.setAdapter(statisticsAdapter);
        // Child-view taps on a row: the avatar opens the remind sheet, the name opens the call
        // sheet, and the last-click time opens a chat. Each handler takes the item at the tapped
        // position.
        statisticsAdapter.setOnItemChildClickListener(((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.iv_punch_user:
                    remindFamily(statisticsAdapter.getItem(position));
                    break;
                case R.id.tv_punch_user:
                    callFamily(statisticsAdapter.getItem(position));
                    break;
                case R.id.tv_last_click_time:
                    chatFamily(statisticsAdapter.getItem(position));
                    break;
            }
        }));

    }


    /**
     * Binds only the view group for the current mode and leaves the other group's fields null.
     * bindStatistics branches on the same statisticsType, so it only touches the group bound here.
     */
    private void bindStatisticsViews(View headerView) {
        if (statisticsType == 5) {
            // This local shadows the cycleStatisticsLayout field, which points at a different
            // container.
            View cycleStatisticsLayout = headerView.findViewById(R.id.bigDoubleStatisticsCl);
            fullAttendCountView = cycleStatisticsLayout.findViewById(R.id.tvPunchFullAttendanceCount);
            punchResultCountView = cycleStatisticsLayout.findViewById(R.id.tvPunchResultCount_1);
            attendRatioView = cycleStatisticsLayout.findViewById(R.id.tv_attend_ratio);
            punchResultTotalView = cycleStatisticsLayout.findViewById(R.id.tv_punch_result_num);
            cycleStatisticsLayout.setVisibility(View.VISIBLE);
        } else {
            View dailyStatisticsLayout = headerView.findViewById(R.id.bigThreeStatisticsCl);
            punchedCountView = dailyStatisticsLayout.findViewById(R.id.tvPunchedCount);
            unPunchCountView = dailyStatisticsLayout.findViewById(R.id.tv_un_punch_count);
            punchResultView = dailyStatisticsLayout.findViewById(R.id.tvPunchResultCount);
            surplusCountView = dailyStatisticsLayout.findViewById(R.id.tvSurplusCount);
            notPunchTodayView = dailyStatisticsLayout.findViewById(R.id.tv_not_punch_today_num);
            punchResultTodayView = dailyStatisticsLayout.findViewById(R.id.tvPunchResultTodayCount);
            dailyStatisticsLayout.setVisibility(View.VISIBLE);
            remindContentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener serves all tabs. It remembers the last selected tab so it can clear that
     * highlight. Mode 5 tabs are full, absent and all. The other modes show only unpunched and
     * punched, because the third tab is hidden.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        private TextView selected;

        @Override
        public void onClick(View v) {
            EventDispatcher.onViewClick(v);
            if (selected != null) {
                selected.setSelected(false);
            }
            v.setSelected(true);
            selected = (TextView) v;
            // Tabs are matched by view identity, not by id.
            if (v == tagButton1) {
                if (statisticsType == 5) {
                    // 全勤家庭
                    statisticsAdapter.setNewData(fullFamilies);
                    circleDescView.setVisibility(View.VISIBLE);
                    circleDescView.setText(getString(R.string.full_attend_description));
                } else {
                    // 未打卡
                    statisticsAdapter.setNewData(unPunchFamilies);
                    // The remind bar is shown only when there is someone to remind.
                    remindContentLayout.setVisibility(unPunchFamilies.isEmpty() ? View.GONE : View.VISIBLE);
                }
            } else if (v == tagButton2) {
                if (statisticsType == 5) {
                    // 缺勤家庭
                    statisticsAdapter.setNewData(unPunchFamilies);
                    circleDescView.setVisibility(View.VISIBLE);
                    circleDescView.setText(getString(R.string.absence_description));
                } else {
                    // 已打卡
                    remindContentLayout.setVisibility(View.GONE);
                    statisticsAdapter.setNewData(punchedFamilies);
                }
            } else {
                if (statisticsType == 5) {
                    // 全部名单
                    circleDescView.setVisibility(View.GONE);
                    // Punched families come first and unpunched after, each in the order the sort
                    // left them.
                    displayedFamilies.clear();
                    // 先存已打卡数据，再存未打卡
                    displayedFamilies.addAll(punchedFamilies);
                    displayedFamilies.addAll(unPunchFamilies);
                    statisticsAdapter.setNewData(displayedFamilies);
                }
            }
        }
    };

    /**
     * isCircle is true only for the mode-5 load. It is copied into every item and picks the sort
     * rule. The lists are rebuilt from scratch so that a refresh does not duplicate rows.
     */
    private void showStatistics(final PunchStatistics statistics, final boolean isCircle) {
        unresolvedUserIds.clear();
        unPunchFamilies.clear();
        punchedFamilies.clear();
        fullFamilies.clear();
        if (statistics.getUnPunchFamilies() != null && !statistics.getUnPunchFamilies().isEmpty()) {
            // This is cleared only when the response has unpunched families.
            notParticipateUserIds.clear();
            for (PunchStatistics.PunchFamily family : statistics.getUnPunchFamilies()) {
                // Fills usersByChildName for this family and queues any member not in the cache.
                collectFamilyUsers(family, statistics.getClassroomId());
                if (family.getFamilyUserIds() != null) {
                    notParticipateUserIds.addAll(family.getFamilyUserIds());
                }
                StatisticsItem sItem = new StatisticsItem();
                sItem.family = family;
                // Avatar user from the cache. It can be null when the id is not cached.
                sItem.user = ClassroomUserFacade.getInstance().getUserById(family.getAvatarUserId());
                // 是否为周期统计
                sItem.isCircle = isCircle;
                int punchedDays = family.getPunchedDays();
                // A non-positive day count becomes 0 in mode 5 and -1 in daily modes: 0 gives 0 or
                // -1, and 3 stays 3.
                if (statisticsType == 5) {
                    sItem.punchedDays = punchedDays <= 0 ? 0 : punchedDays;
                } else {
                    sItem.punchedDays = punchedDays <= 0 ? -1 : punchedDays;
                }
                sItem.needPunchDays = statistics.getNeedPunchDays();
                unPunchFamilies.add(sItem);
            }
            // List.remove(Object) drops only the first occurrence of the current user's id.
            notParticipateUserIds.remove(Myself.get().getUserId());
        }

        if (statistics.getPunchedFamilies() != null && !statistics.getPunchedFamilies().isEmpty()) {
            for (PunchStatistics.PunchFamily family : statistics.getPunchedFamilies()) {
                collectFamilyUsers(family, statistics.getClassroomId());
                StatisticsItem sItem = new StatisticsItem();
                sItem.family = family;
                sItem.user = ClassroomUserFacade.getInstance().getUserById(family.getAvatarUserId());
                // 是否为周期统计
                sItem.isCircle = isCircle;
                int punchedDays = family.getPunchedDays();
                // Punched and full families clamp only negatives to 0, so a 0 stays 0 in every
                // mode.
                sItem.punchedDays = punchedDays < 0 ? 0 : punchedDays;
                sItem.needPunchDays = statistics.getNeedPunchDays();
                punchedFamilies.add(sItem);
            }
        }
        if (statistics.getFullFamilies() != null && !statistics.getFullFamilies().isEmpty()) {
            for (PunchStatistics.PunchFamily family : statistics.getFullFamilies()) {
                collectFamilyUsers(family, statistics.getClassroomId());
                StatisticsItem sItem = new StatisticsItem();
                sItem.family = family;
                sItem.user = ClassroomUserFacade.getInstance().getUserById(family.getAvatarUserId());
                // 是否为周期统计
                sItem.isCircle = isCircle;
                int punchedDays = family.getPunchedDays();
                sItem.punchedDays = punchedDays < 0 ? 0 : punchedDays;
                sItem.needPunchDays = statistics.getNeedPunchDays();
                fullFamilies.add(sItem);
            }
        }

        // If some members were not cached, they are fetched and the lists are re-sorted and
        // rebound when the fetch returns. The code after this block binds right away with the
        // cached members, so the screen is filled twice.
        if (!unresolvedUserIds.isEmpty()) {
            loadClassroomUsers(statistics.getClassroomId(), unresolvedUserIds, (users) -> {

                // 更新所有孩子的家庭成员
                for (User user : users) {
                    // Only ids recorded by collectFamilyUsers have a child name. The list found
                    // here is the same object that callFamily and chatFamily read, so appending
                    // updates them in place.
                    String childName = childNameByUserId.get(user.getId());
                    if (StringUtils.isNotEmpty(childName)) {
                        List<User> members = usersByChildName.get(childName);
                        if (members != null) {
                            members.add(user);
                        }
                    }
                }
                //排序 未打卡 按首字母排序 已打卡按条数降序 其次按首字母排序
                if (isCircle) {
                    sortByName(unPunchFamilies);
                    sortByPunchCount(punchedFamilies);
                } else {
                    sortByName(unPunchFamilies, punchedFamilies);
                }
                bindStatistics(statistics);
            });
        }
        //排序
        if (isCircle) {
            sortByName(unPunchFamilies);
            sortByPunchCount(punchedFamilies);
        } else {
            sortByName(unPunchFamilies, punchedFamilies);
        }

        bindStatistics(statistics);
    }

    /**
     * Clicking tab 1 makes the first list the visible one (full families in mode 5, unpunched
     * otherwise) and pushes the fresh lists to the adapter after every load.
     */
    private void bindStatistics(final PunchStatistics statistics) {
        if (statisticsType == 5) {
            bindCircleStatistics(statistics);
        } else {
            bindDailyStatistics(statistics);
        }
        tagButton1.performClick();
    }

    private void bindCircleStatistics(final PunchStatistics statistics) {
        bindDateRange(statistics);
        int fullCount = 0;
        if (statistics.getFullFamilies() != null && !statistics.getFullFamilies().isEmpty()) {
            fullCount = statistics.getFullFamilies().size();
        }
        // Full families over all families: 3 full with 10 punched and 5 unpunched shows "3/15".
        int familyCount = statistics.getPunchedFamilyCount() + statistics.getUnPunchFamilyCount();
        attendRatioView.setText(String.valueOf(fullCount).concat("/").concat(String.valueOf(familyCount)));
        punchResultTotalView.setText(String.valueOf(statistics.getPunchedResultCount()));
        tagButton1.setText(getString(R.string.full_attend));
        tagButton2.setText(getString(R.string.absence));
        tagButton3.setText(getString(R.string.all_list));
        tagLine3View.setVisibility(View.VISIBLE);
        fullAttendCountView.setText(R.string.punch_full_attendance_count);
        punchResultCountView.setText(R.string.punch_result_count_1);
        circleDescView.setVisibility(View.VISIBLE);

        tagButton1.setOnClickListener(tabClickListener);
        tagButton2.setOnClickListener(tabClickListener);
        tagButton3.setOnClickListener(tabClickListener);
    }

    private void bindDailyStatistics(final PunchStatistics statistics) {
        bindRemainDays(statistics);
        int punchedCount = statistics.getPunchedFamilyCount();
        int unPunchCount = statistics.getUnPunchFamilyCount();
        int punchResultFamilyCount = statistics.getPunchedResultCount();
        surplusCountView.setText(String.valueOf(punchedCount));
        notPunchTodayView.setText(String.valueOf(unPunchCount));
        punchResultTodayView.setText(String.valueOf(punchResultFamilyCount));
        remindCountView.setText(getResources().getString(R.string.punch_card_remind_not_punch_count, unPunchCount));
        tagButton1.setText(getString(R.string.un_punch));
        tagButton2.setText(getString(R.string.punched));
        tagButton3.setVisibility(View.GONE);
        tagLine3View.setVisibility(View.GONE);
        if (statisticsType == 6) {
            punchedCountView.setText(R.string.punched);
            unPunchCountView.setText(R.string.un_punch);
            punchResultView.setText(R.string.punch_result_count_1);
        } else {
            punchedCountView.setText(R.string.msg_punched_today);
            unPunchCountView.setText(R.string.punch_statistics_today_not_punch_num);
            punchResultView.setText(R.string.punch_statistics_today_result_num);
        }
        // The detail entry reminds every member of every unpunched family at once.
        detailEntryView.setOnClickListener(this::onNotParticipateClick);
        tagButton1.setOnClickListener(tabClickListener);
        tagButton2.setOnClickListener(tabClickListener);
    }

    /**
     * Target of the method reference set in bindDailyStatistics.
     */
    final void onNotParticipateClick(View v) {
        remindNotParticipateMembers();
    }

    private void bindDateRange(final PunchStatistics statistics) {
        cycleStatisticsLayout.setVisibility(View.VISIBLE);
        TextView startTimeView = cycleStatisticsLayout.findViewById(R.id.tv_start_date);
        TextView endTimeView = cycleStatisticsLayout.findViewById(R.id.tv_end_date);
        startTimeView.setText(DateUtils.formatDateOrDefault(statistics.getStartTime(), "yyyy-MM-dd"));
        endTimeView.setText(DateUtils.formatDateOrDefault(statistics.getEndTime(), "yyyy-MM-dd"));
    }

    private void bindRemainDays(final PunchStatistics statistics) {
        todayStatisticsLayout.setVisibility(View.VISIBLE);
        TextView remainDaysView = todayStatisticsLayout.findViewById(R.id.tv_surplus_days);
        TextView todayTimeView = todayStatisticsLayout.findViewById(R.id.tv_today);

        // Shows the larger of the launcher's count and the server's: 3 and 5 gives 5.
        int count = Math.max(remainDayCount, statistics.getRemainingDays());
        String mRemainDays = getResources().getString(R.string.punch_card_remind_time, count);
        // index_1 is the length of the "surplus" word, on the assumption that the formatted text
        // starts with it. index_2 is where the "day" word starts.
        int index_1 = getResources().getString(R.string.surplus).length();
        int index_2 = mRemainDays.lastIndexOf(getResources().getString(R.string.day));
        SpannableStringBuilder spanString = new SpannableStringBuilder(mRemainDays);
        // The whole text gets the title colour. The number between the two words gets the large
        // size, and the leading word and trailing word get size 14.
        spanString.setSpan(new ForegroundColorSpan(SkinResources.getInstance().getColor(R.color.com_title_color)),
                0, mRemainDays.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.text_large_24)),
                index_1, index_2 + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.text_size_14)),
                0, index_1 + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.text_size_14)),
                index_2, mRemainDays.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        remainDaysView.setText(spanString);

        todayTimeView.setText(getResources().getString(R.string.punch_card_remind_end_time, DateUtils.formatDateOrDefault(punchDate, "yyyy-MM-dd")));
    }

    /**
     * Orders rows by child name using the default-locale Collator. Any pair where either name is
     * empty compares as equal.
     */
    @SafeVarargs
    private final void sortByName(List<StatisticsItem>... sorts) {
        Comparator<StatisticsItem> comparator = (f1, f2) -> {
            Collator collator = Collator.getInstance();
            if (StringUtils.isEmpty(f1.family.getChildName()) || StringUtils.isEmpty(f2.family.getChildName())) {
                return 0;
            }
            String name1 = f1.family.getChildName();
            String name2 = f2.family.getChildName();
            return collator.getCollationKey(name1).compareTo(collator.getCollationKey(name2));
        };
        for (List<StatisticsItem> sort : sorts) {
            ListSorter.sort(sort,comparator);
        }
    }

    @SafeVarargs
    private final void sortByPunchCount(List<StatisticsItem>... sorts) {
        Comparator<StatisticsItem> comparator = (f1, f2) -> {
            Collator collator = Collator.getInstance();
            // More punched days sort first. Equal counts fall back to name order, as the comment
            // in showStatistics describes. An empty child name sorts as "" among equal counts.
            if (f1.punchedDays != f2.punchedDays) {
                return f1.punchedDays > f2.punchedDays ? -1 : 1;
            }
            String name1 = StringUtils.isEmpty(f1.family.getChildName()) ? "" : f1.family.getChildName();
            String name2 = StringUtils.isEmpty(f2.family.getChildName()) ? "" : f2.family.getChildName();
            return collator.getCollationKey(name1).compareTo(collator.getCollationKey(name2));
        };
        for (List<StatisticsItem> sort : sorts) {
            ListSorter.sort(sort, comparator);
        }
    }

    /**
     * Mode-5 loader. A null result leaves the screen as it is.
     */
    private void onBackground() {
        addDisposable(PunchCardFacade.getInstance().loadStatisticsV2(punchCardId).addObserver(showEmpty2()).subscribe(new ValueListener.ValueListenerBase<PunchStatistics>() {
            @Override
            public void onValue(PunchStatistics statistics) {
                if (statistics != null) {
                    showStatistics(statistics, true);
                }
            }
        }));
    }

    private void loadStackStatistics() {
        addDisposable(PunchCardFacade.getInstance().loadDayStatistics(stackId).addObserver(showEmpty2()).subscribe(new ValueListener.ValueListenerBase<PunchStatistics>() {
            @Override
            public void onValue(PunchStatistics statistics) {
                if (statistics != null) {
                    showStatistics(statistics, false);
                }
            }
        }));
    }

    /**
     * Mode-7 loader. The result is shown only when isExistPunch is true; otherwise the screen is
     * left as it is.
     */
    private void finishLoadMore() {
        addDisposable(PunchCardFacade.getInstance().loadCurrentDayStatistics(punchCardId).addObserver(showEmpty2()).subscribe(new ValueListener.ValueListenerBase<PunchStatistics>() {
            @Override
            public void onValue(PunchStatistics statistics) {
                if (statistics != null && statistics.isExistPunch()){
                    showStatistics(statistics, false);
                }
            }
        }));
    }

    /**
     * A null id list is treated as empty. Cached members go into the family's list. Uncached ids
     * are queued and mapped to the child name. The list is stored under the child name even when
     * it is empty, so that fetched users can be appended to it later.
     */
    private void collectFamilyUsers(PunchStatistics.PunchFamily family, String classroomId) {
        List<User> members = new ArrayList<>();
        for (String userId : family.getFamilyUserIds() != null ? family.getFamilyUserIds() : Collections.<String>emptyList()) {
            User user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(userId, classroomId);
            if (user != null) {
                members.add(user);
            } else {
                unresolvedUserIds.add(userId);
                childNameByUserId.put(userId, family.getChildName());
            }
        }
        usersByChildName.put(family.getChildName(), members);
    }

    /**
     * On error the callback gets an empty list, so the re-sort and rebind still run. Both paths
     * are skipped once the activity is finishing.
     */
    private void loadClassroomUsers(final String classroomId, List<String> userIds, final Callback<List<User>> callback) {
        addDisposable(ClassroomFacade.getInstance().fetchUsersInClassroom(new UsersInClassroomRequest(classroomId, userIds))
                .subscribe(new ValueListener.ValueListenerBase<List<User>>() {
                    @Override
                    public void onValue(List<User> users) {
                        if (callback != null && !isFinishing()) {
                            callback.execute(users);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null && !isFinishing()) {
                            callback.execute(Collections.emptyList());
                        }
                    }
                }));
    }

    public void remindNotParticipateMembers() {
        // Nothing happens when there is no one to remind.
        if (notParticipateUserIds.isEmpty()) {
            return;
        }
        showRemindSheet(getString(R.string.all_not_participate_members), notParticipateUserIds);
    }

    /**
     * Reminds every member id of the tapped family, using the child name as the sheet title.
     */
    public void remindFamily(StatisticsItem item) {
        List<String> userIds = item.family.getFamilyUserIds();
        if (userIds.isEmpty()) {
            return;
        }
        showRemindSheet(item.family.getChildName(), userIds);
    }

    /**
     * Nothing happens when the family's child name has no entry in usersByChildName.
     */
    public void callFamily(StatisticsItem item) {
        List<User> users = usersByChildName.get(item.family.getChildName());
        if (users != null) {
            showCallSheet(item.family.getChildName(), users);
        }
    }

    public void chatFamily(StatisticsItem item) {
        List<User> users = usersByChildName.get(item.family.getChildName());
        if (users != null) {
            // A single member opens a chat directly. More than one member shows a picker.
            if (users.size() == 1) {
                PrivateChatRoomActivity.start(this, users.get(0));
            } else {
                showChatSheet(item.family.getChildName(), users);
            }
        }
    }

    /**
     * Stores the ids for the notice subscriber, then matches the tapped item's text against the
     * voice and SMS labels. Any other item just closes the sheet.
     */
    private void showRemindSheet(String title, List<String> userIds) {
        pendingNoticeUserIds = userIds;
        MemberRemindSheetDialogFragment fragment = MemberRemindSheetDialogFragment.getInstance();
        fragment.showNotifyOptions(ReminderTextHelper.buildRemindMessage(6, title));
        fragment.setItemClickListener((v, position, data) -> {
            CharSequence dataStr = data.getContent();
            if (dataStr != null) {
                // 语音
                if (getResources().getString(R.string.xiaodingdang_notification).equals(dataStr.toString())) {
                    noticeSubject.onNext("NOTICE_VOICE");
                }
                // 短信
                else if (getResources().getString(R.string.sms_notification).equals(dataStr.toString())) {
                    noticeSubject.onNext("NOTICE_SMS");
                }

            }
           fragment.dismissSheet();
        });
        fragment.showRemindDialog(this, getSupportFragmentManager(), "MemberRemindSheetDialogFragment");
    }

    private void showCallSheet(String title, final List<User> users) {
        MemberRemindSheetDialogFragment fragment = MemberRemindSheetDialogFragment.getInstance();
        fragment.showMembersWithMobile(ReminderTextHelper.buildCallMessage(title), users);
        fragment.setItemClickListener((v, position, data) -> {
            // Position indexes the same users list that was passed to showMembersWithMobile.
            // Robots and members without a mobile number get a toast instead of a call.
            User user = users.get(position);
            if (user.getUserType() == User.UserType.ROBOT) {
                ToastHelper.ToastUtils.show(R.string.not_phone_robot);
            } else if (StringHelper.isNotBlank(user.getMobile())) {
                ContentUtils.callPhone((Context) this, user.getMobile());
            } else {
                ToastHelper.ToastUtils.show(R.string.not_phone_call);
            }
            fragment.dismissSheet();
        });
        fragment.showRemindDialog(this, getSupportFragmentManager(), "MemberRemindSheetDialogFragment");
    }

    private void showChatSheet(String title, final List<User> users) {
        MemberRemindSheetDialogFragment fragment = MemberRemindSheetDialogFragment.getInstance();
        fragment.showMemberNames(ReminderTextHelper.buildSendSlipMessage(title), users);
        fragment.setItemClickListener((v, position, data) -> {
            // Position indexes the users list that was passed to showMemberNames.
            PrivateChatRoomActivity.start(this, users.get(position));
            fragment.dismissSheet();
        });
        fragment.showRemindDialog(this, getSupportFragmentManager(), "MemberRemindSheetDialogFragment");
    }

    /**
     * 发送通知
     *
     * @param noticeType 1 语音通知，2 短信通知
     */

    private void sendNotice(List<String> userIds, int noticeType) {

        // Modes 5 and 7 notify by punch card id and mode 6 by stack id. On success a toast shows
        // the server message, or the default text when the message is empty. An unsuccessful
        // response shows nothing.
        if (statisticsType == 5 || statisticsType == 7) {
            addDisposable(PunchCardFacade.getInstance().sendVoiceOrSmsNotice(punchCardId, userIds, noticeType)
                    .subscribe(new ValueListener.ValueListenerBase<BooleanResponse>() {
                        @Override
                        public void onValue(BooleanResponse booleanResponse) {
                            if (booleanResponse.isSuccessful()) {
                                String message = booleanResponse.getMessage();
                                ToastHelper.ToastUtils.show(message == null || TextUtils.isEmpty(message) ?
                                        getResources().getString(R.string.feedback_notice_send_success) : message);
                            }
                        }
                    }));
        } else if (statisticsType == 6) {
            addDisposable(PunchCardFacade.getInstance().sendDayVoiceOrSmsNotice(stackId, userIds, noticeType)
                    .subscribe(new ValueListener.ValueListenerBase<BooleanResponse>() {
                        @Override
                        public void onValue(BooleanResponse booleanResponse) {
                            if (booleanResponse.isSuccessful()) {
                                String message = booleanResponse.getMessage();
                                ToastHelper.ToastUtils.show(message == null || TextUtils.isEmpty(message) ?
                                        getResources().getString(R.string.feedback_notice_send_success) : message);
                            }
                        }
                    }));
        }
    }

    @Override
    public void finishRefresh() {
        super.finishRefresh();
        // Reruns the loader for the current mode. showStatistics clears the lists before
        // rebuilding them.
        if (statisticsType == 5) {
            onBackground();
        } else if (statisticsType == 6) {
            loadStackStatistics();
        } else if (statisticsType == 7) {
            finishLoadMore();
        }
    }
}
