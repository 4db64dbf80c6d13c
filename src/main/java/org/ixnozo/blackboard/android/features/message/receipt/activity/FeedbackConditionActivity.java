/*
 * Shows receipt status for one Message in a ViewPager with a tab strip: two tabs normally, one
 * when the page number is 2. start() packs the message and page number into the Intent, and
 * onPrepareData reads them, builds titles, pager and tabs, attaches observers, then asks
 * ReceiptViewModel for the receipt detail. The detail is stored and pushed into whichever
 * fragments the pager has already created, with the fragment call chosen by message category; some
 * homework messages trigger a second load whose result goes to the homework fragment. The pager
 * adapter creates and records the fragment fields, and the observers update those same fragments.
 */
package org.ixnozo.blackboard.android.features.message.receipt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.facade.base.ui.BaseFragment;
import com.common.module.skin.SkinResources;
import com.ixravel.logic.http.response.HomeworkReceiptResponse;
import com.ixravel.logic.http.response.MessageReceiptDetailResponse;
import com.ixravel.logic.model.Homework;
import com.ixravel.logic.model.HomeworkResultMark;
import com.ixravel.logic.model.Message;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.homework.fragment.HomeworkConditionFragment;
import org.ixnozo.blackboard.android.features.message.receipt.viewmodel.ReceiptViewModel;
import org.ixnozo.blackboard.android.features.message.receipt.fragment.FeedbackConditionFragment;

public class FeedbackConditionActivity extends BaseActivity {
	
    /**
     * Both the pager adapter and the tab navigator return this list's size as their count, so
     * pages and tabs always match in number and index.
     */
    private List<String>  tabTitles = new ArrayList<>();
    private Message message;
    private MessageReceiptDetailResponse messageReceipt;
    private HomeworkReceiptResponse homeworkReceipt;
    /**
     * Fragment for the second tab, or for the only tab when pageNum is 2; its concrete type
     * depends on the message category.
     */
    private BaseFragment currentFragment;
    /**
     * Fragment for the first tab when there are two tabs; it stays null in single-tab mode.
     */
    private FeedbackConditionFragment feedbackFragment;
    /**
     * Read from the Intent: 0 opens the first tab, 2 shows a single tab, and any other value opens
     * the second tab.
     */
    private int pageNum = 0;
    private ReceiptViewModel presenter = new ReceiptViewModel();
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.magicIndicator)
    MagicIndicator magicIndicator;
    @BindView(R.id.vPager)
    ViewPager vPager;

    /**
     * The two extra keys must match the ones initTabTitles reads back.
     */
    public static void start(Activity context, Message message, int pageNum) {
        Intent intent = new Intent(context, FeedbackConditionActivity.class);
        intent.putExtra("extra_message", message);
        intent.putExtra("extra_page_num", pageNum);
        context.startActivity(intent);
    }

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.activity_feedback_condition);
        dispatchDelegateEvent();
        // Must run before onForeground, whose adapters count tabTitles and read pageNum, and it
        // sets message, which the load call below and the observers depend on; observers are
        // attached before the load is requested.
        initTabTitles();
        onForeground();
        bindBackButton();
        observeData();
        presenter.loadDetail(message != null ? message.getId() : "");
    }

    private void observeData() {
        // Null detail responses are ignored, leaving the previous messageReceipt in place.
        presenter.getDetailLiveData().observe(this, messageReceiptDetailResponse -> {
            if (messageReceiptDetailResponse!= null) {
                dispatchReceiptDetail(messageReceiptDetailResponse);
            }
        });
        // The only loadHomework call here is made while currentFragment is a
        // HomeworkConditionFragment, the case this cast relies on; the stored detail goes along
        // with the new homework receipt.
        presenter.getHomeworkLiveData().observe(this, response -> {
            if (response != null) {
                this.homeworkReceipt = response;
                ((HomeworkConditionFragment) currentFragment).updateReceipts(messageReceipt, homeworkReceipt);
            }
        });
    }

    /**
     * Stores the response first so fragments the pager creates later are built with it, then
     * updates the first-tab fragment and routes the detail to the second fragment by category. For
     * example, an ACTIVITY message calls onReceiptChanged, a TOPIC_MESSAGE passes the classroom id
     * (or an empty id) with the response, and categories not listed reach no second-fragment call.
     */
    private void dispatchReceiptDetail(MessageReceiptDetailResponse responses) {
        this.messageReceipt = responses;
        if (null != feedbackFragment) feedbackFragment.updateReceipt(messageReceipt);
        // If the pager has not created the second fragment yet, nothing is pushed here; getItem
        // later builds it with the stored messageReceipt.
        if (null != currentFragment) {
            if (currentFragment instanceof FeedbackConditionFragment) {
                FeedbackConditionFragment fragment = ((FeedbackConditionFragment) currentFragment);
                if (message.getCategory() == Message.Category.NOTICE_MESSAGE ||
                        message.getCategory() == Message.Category.SCORE_NOTICE) {
                    fragment.onReceiptUpdated(messageReceipt);
                } else if (message.getCategory() == Message.Category.ACTIVITY) {
                    fragment.onReceiptChanged(messageReceipt);
                } else if (message.getCategory() == Message.Category.SURVEY_MESSAGE ||
                        message.getCategory() == Message.Category.SURVEY) {
                    fragment.onFeedbackReceiptUpdated(messageReceipt);
                } else if (message.getCategory() == Message.Category.TOPIC_MESSAGE) {
                    fragment.updateSpeakReceipt(message.getClassroom() != null ? message.getClassroom().getId() : "", responses);
                }
            } else if (currentFragment instanceof HomeworkConditionFragment) {
                // A second request is made only when the homework is not a test paper and is
                // marked by score or star or has a positive suggested duration; otherwise the
                // fragment gets the detail with a null homework receipt right away.
                if (message.getCategory() == Message.Category.HOMEWORK_MESSAGE) {
                    if (message.getHomeworkView() != null && message.getHomeworkView().getHomeworkType() == Homework.Type.TESTPAPER) {  //试卷
                        ((HomeworkConditionFragment) currentFragment).updateReceipts(messageReceipt, null);
                    } else if (message.getHomeworkView() != null && (message.getHomeworkView().getResultMarkType() == HomeworkResultMark.Type.SCORE ||
                            message.getHomeworkView().getResultMarkType() == HomeworkResultMark.Type.STAR || message.getHomeworkView().getSuggestDuration() > 0)) {
                        presenter.loadHomework(message.getId());
                    } else {
                        ((HomeworkConditionFragment) currentFragment).updateReceipts(messageReceipt, null);
                    }
                }
            }
        }
    }

    private void initTabTitles() {
        // Both extras come from start(); the category checks below need a non-null message.
        message = (Message) getIntent().getSerializableExtra("extra_message");
        pageNum = getIntent().getIntExtra("extra_page_num", 0);
        // Example: pageNum 0 with an ACTIVITY message gives two titles, view then participate;
        // pageNum 2 with a TOPIC_MESSAGE gives the single participate title.
        if(pageNum == 2){
            if(message.getCategory() == Message.Category.TOPIC_MESSAGE){
                tabTitles.add(getResources().getString(R.string.participate_in));
            }else {
                tabTitles.add(getResources().getString(R.string.feedback_read));
            }
        } else {
            tabTitles.add(getResources().getString(R.string.feedback_view));
            if (message.getCategory() == Message.Category.ACTIVITY || message.getCategory() == Message.Category.TOPIC_MESSAGE) {
                tabTitles.add(getResources().getString(R.string.participate_in)); //参与
            } else if (message.getCategory() == Message.Category.HOMEWORK_MESSAGE) {
                tabTitles.add(getResources().getString(R.string.msg_completion));
            } else {
                tabTitles.add(getResources().getString(R.string.feedback_read));
            }
        }
    }

    private void bindBackButton() {
        ivBack.setOnClickListener(new BackClickListener(FeedbackConditionActivity.this));
    }

    /**
     * Called by BackClickListener; like the system back key it only finishes the activity.
     */
    final void onBackClicked(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void onForeground() {
        FeedbackPagerAdapter adapter = new FeedbackPagerAdapter(getSupportFragmentManager());
        vPager.setAdapter(adapter);
        magicIndicator.setBackgroundColor(SkinResources.getInstance().getColor2(R.color.home_card_bg_color));
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdjustMode(true);
        navigator.setAdapter(new TabNavigatorAdapter());
        magicIndicator.setNavigator(navigator);
        // Binding makes the indicator follow swipes, while tab clicks go the other way through
        // selectPage.
        ViewPagerHelper.bind(magicIndicator, vPager);
        // pageNum 0 opens index 0 and every other value asks for index 1.
        vPager.setCurrentItem(pageNum==0?0:1);
    }

    /**
     * Builds one title view per entry in tabTitles; each click goes through TabClickListener back
     * to selectPage with that tab's index.
     */
    class TabNavigatorAdapter extends CommonNavigatorAdapter {
        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            CommonPagerTitleView titleView = new CommonPagerTitleView(context);
            View tabViewLayout = LayoutInflater.from(context).inflate(R.layout.layout_feedback_tab_view, null);
            TextView tabTv = (TextView) tabViewLayout.findViewById(R.id.feedbackTabTv);
            String title = tabTitles.get(index);
            tabTv.setText(title);
            tabTv.setTextColor(SkinResources.getInstance().getColor2(R.color.com_title_color));
            // Tab 0 shows the view icon unless the page is single-tab (pageNum 2); other tabs show
            // the read icon.
            if(index ==0 && pageNum != 2){
                tabTv.setCompoundDrawablesWithIntrinsicBounds(SkinResources.getInstance().getDrawable2(R.drawable.icon_16px_view),
                        null, null, null);
            }else{
                tabTv.setCompoundDrawablesWithIntrinsicBounds(SkinResources.getInstance().getDrawable2(R.drawable.icon_16px_read),
                        null, null, null);
            }
            tabTv.setOnClickListener(new TabClickListener(this, index));
            titleView.setContentView(tabViewLayout);
            return titleView;
        }

        /**
         * Moves the pager, and the indicator follows through the ViewPagerHelper binding made in
         * onForeground.
         */
        final void selectPage(int index, View v) {
            vPager.setCurrentItem(index);
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // Exact mode draws the line at the fixed width set below rather than the tab width,
            // with ends rounded by the small radius dimension.
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            indicator.setColors(SkinResources.getInstance().getColor2(R.color.vi_main_color));
            indicator.setRoundRadius(context.getResources().getDimension(R.dimen.space_small_4));
            indicator.setLineWidth(context.getResources().getDimension(R.dimen.space_small_15));
            return indicator;
        }
    }



    /**
     * Creates at most two pages and records the instances in the activity's fragment fields so the
     * observers can update them.
     */
    private class FeedbackPagerAdapter extends FragmentPagerAdapter {

        FeedbackPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may return a fragment the FragmentManager already holds instead
            // of calling getItem, so the fields are reassigned here to the instance actually
            // shown.
            Object item = super.instantiateItem(container, position);
            // Same position rule as getItem: the first tab of a two-tab pager is the feedback
            // fragment, anything else is the second fragment.
            if (position == 0 && pageNum != 2) {
                feedbackFragment = (FeedbackConditionFragment) item;
            } else {
                currentFragment = (BaseFragment) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment is created once and then reused; it gets whatever messageReceipt is
            // stored at that moment, which is null if the detail has not arrived yet.
            if (position == 0 && pageNum != 2) {
                if (feedbackFragment == null) {
                    feedbackFragment = FeedbackConditionFragment.newInstance(message, messageReceipt, 0);
                }
                return feedbackFragment;
            } else if (position == 1 || pageNum == 2) {
                if (null == currentFragment) {
                    // Example: a SURVEY message gets a FeedbackConditionFragment with int argument
                    // 2, a TOPIC_MESSAGE one with 3 and no receipt, and HOMEWORK_MESSAGE gets a
                    // HomeworkConditionFragment with both receipts.
                    switch (message.getCategory()) {
                        case SURVEY_MESSAGE:
                        case SURVEY:
                            currentFragment = FeedbackConditionFragment.newInstance(message, messageReceipt, 2);
                            break;
                        case TOPIC_MESSAGE:
                            currentFragment = FeedbackConditionFragment.newInstance(message, 3);
                            break;
                        case ACTIVITY:
                            currentFragment = FeedbackConditionFragment.newInstance(message, messageReceipt, 4);
                            break;
                        case HOMEWORK_MESSAGE:
                            currentFragment = HomeworkConditionFragment.newInstance(message, messageReceipt, homeworkReceipt);
                            break;
                        default:
                            currentFragment = FeedbackConditionFragment.newInstance(message, messageReceipt, 1);
                            break;
                    }
                }
                return currentFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }
    }

    @Override
    protected void onDestroy() {
        presenter.clear();
        super.onDestroy();
    }
}
