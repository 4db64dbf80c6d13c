/*
 * Lets the user pick a growth or activities label from three tabs (quality, personal, campus) and
 * drill down through child labels. Each tab's fragment is created once and filled when the growth
 * tags response arrives. Picking a label calls onLabelPicked, which pushes the label on a stack
 * and slides a child list onto the fragment back stack. Back presses unwind both. The last tab
 * used is saved on destroy and restored on the next launch.
 */
package org.ixnozo.blackboard.android.features.growth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.common.module.facade.base.ui.BaseActivity;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.facade.GrowthRecordFacade;
import com.ixravel.logic.http.response.growth.GrowthTagsResponse;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.growth.fragment.LabelListFragment;
import org.ixnozo.blackboard.android.features.growth.fragment.QualityLabelListFragment;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.AppPreferences;

import java.util.ArrayDeque;

public class AddLabelActivity extends BaseActivity implements View.OnClickListener,
    LabelListFragment.OnLabelPickListener {

  @BindView(R.id.iv_back)
  ImageView ivBack;
  @BindView(R.id.tv_quality)
  TextView tvQuality;
  @BindView(R.id.tv_personal)
  TextView tvPersonal;
  @BindView(R.id.tv_campus)
  TextView tvCampus;
  @BindView(R.id.ll_label_type)
  LinearLayout llLabelType;
  @BindView(R.id.tv_title)
  TextView tvTitle;
  @BindView(R.id.fl_container)
  FrameLayout flContainer;
  /**
   * Built once in onPrepareData and reused: each tab click puts the same instance back in the
   * container, so data set by the tags response survives tab switches.
   */
  private LabelListFragment personalFragment;
  private LabelListFragment schoolFragment;
  private QualityLabelListFragment qualityFragment;
  private LabelListFragment childFragment;
  /**
   * Labels picked on the way down, newest at the head; push, pop and peek all work on the head, so
   * the deque acts as a stack whose top names the title.
   */
  private final ArrayDeque<GrowthTagsResponse.GrowthLabel> pickedLabels = new ArrayDeque<>();
  /**
   * Depth of the list on screen: 1 at the root tabs, then the picked label's level plus one after
   * each pick.
   */
  private int level = 1;
  private int tabType = 0;

  /**
   * Stays 0 when the intent has no extras, and 0 selects the activities title; with extras but no
   * key it defaults to 1.
   */
  private int action;

  public static void start(Activity activity, int action, int requestCode) {
    Intent intent = new Intent(activity, AddLabelActivity.class);
    Bundle bundle = new Bundle();
    bundle.putInt("action", action);
    intent.putExtras(bundle);
    // A request code of 0 or less launches without expecting a result.
    if (requestCode > 0) {
      activity.startActivityForResult(intent, requestCode);
    } else {
      activity.startActivity(intent);
    }
  }

  @Override
  public void onPrepareData(Bundle savedInstanceState) {
    super.onPrepareData(savedInstanceState);

    setContentView(R.layout.activity_add_label);
    dispatchDelegateEvent();

    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      action = bundle.getInt("action", 1);
    }

    // A stored value outside 0 to 2 selects no tab and puts no fragment in the container.
    tabType = AppPreferences.getInstance(this).getLastUsedLabelType();

    TitleView titleView = findViewById(R.id.title_view);
    titleView.setTitleText(
        action == 0 ? R.string.add_activities_label
            : R.string.add_growth_label);
    titleView.showBackBtn();
    titleView.setBackBtnOnClick(v -> finish());
    qualityFragment = new QualityLabelListFragment();
    schoolFragment = LabelListFragment.newInstance(level, "SCHOOL");
    personalFragment = LabelListFragment.newInstance(level, "PERSONAL", action);
    updateTabSelection(tabType);
    if (tabType == 0) {
      getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, qualityFragment).commit();
    } else if (tabType == 1) {
      getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, personalFragment).commit();
    } else if (tabType == 2) {
      getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, schoolFragment).commit();
    }
    setListeners();
    // The response fills fragments that are already attached; a null or empty list leaves that
    // fragment as it was.
    addDisposable(GrowthRecordFacade.getInstance().getGrowthTags()
        .subscribe(new ValueListener.ValueListenerBase() {
          @Override
          public void onValue(Object value) {
            handleResponse((GrowthTagsResponse) value);
          }

          public void handleResponse(GrowthTagsResponse response) {
            if (response != null) {
              if (response.getQuality() != null && !response.getQuality().isEmpty()) {
                qualityFragment.setGroups(response.getQuality());
              }
              if (response.getPersonal() != null && !response.getPersonal().isEmpty()) {
                personalFragment.setLabels(response.getPersonal());
              }
              // The campus tab only shows when the response has school labels, even if it was the
              // restored tab.
              if (response.getSchool() != null && !response.getSchool().isEmpty()) {
                tvCampus.setVisibility(View.VISIBLE);
                schoolFragment.setLabels(response.getSchool());
              } else {
                tvCampus.setVisibility(View.GONE);
              }
            }
          }
        }));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    AppPreferences.getInstance(this).setLastUsedLabelType(tabType);
  }

  private void setListeners() {
    ivBack.setOnClickListener(this);
    tvPersonal.setOnClickListener(this);
    tvCampus.setOnClickListener(this);
    tvQuality.setOnClickListener(this);
  }

  private void updateTabSelection(int tabType) {
    tvQuality.setSelected(tabType == 0);
    tvPersonal.setSelected(tabType == 1);
    tvCampus.setSelected(tabType == 2);
    this.tabType = tabType;
  }

  @Override
  public void onClick(View v) {
    EventDispatcher.onViewClick(v);
    switch (v.getId()) {
      // The back icon goes through onBackPressed so the label stack and level unwind the same way
      // as the system back key.
      case R.id.iv_back:
        onBackPressed();
        break;
      case R.id.tv_quality:
        updateTabSelection(0);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, qualityFragment)
            .commit();
        break;
      case R.id.tv_personal:
        updateTabSelection(1);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, personalFragment)
            .commit();
        break;
      case R.id.tv_campus:
        updateTabSelection(2);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, schoolFragment)
            .commit();
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // Example: picking A (level 1) then its child B (level 2) leaves level 3 and stack [B, A];
    // back pops B, drops level to 2 and titles A; back again pops A and, with level 2, returns to
    // the root tabs.
    if (!pickedLabels.isEmpty()) {
      pickedLabels.pop();
    }
    if (level == 2) {
      onRootLabelPicked();
    } else {
      // At the root with nothing picked, level drops from 1 to 0 and super then finishes the
      // activity.
      level--;
      if (!pickedLabels.isEmpty()) {
        tvTitle.setText(pickedLabels.peek().getTag().getName());
      }
    }
    // Pops the child fragment added in onLabelPicked, or finishes the activity when the back stack
    // is empty.
    super.onBackPressed();
  }

  @Override
  public void onRootLabelPicked() {
    level = 1;
    tvTitle.setVisibility(View.GONE);
    llLabelType.setVisibility(View.VISIBLE);
  }

  @Override
  public void onLabelPicked(GrowthTagsResponse.GrowthLabel label) {
    // A label with level 2 opens a child list at level 3.
    level = label.getLevel() + 1;
    pickedLabels.push(label);
    tvTitle.setVisibility(View.VISIBLE);
    tvTitle.setText(label.getTag().getName());
    childFragment = LabelListFragment
        .newInstance(level, null, label.getChildren(), -1);
    // On the back stack so each back press returns to the previous list.
    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out)
        .replace(R.id.fl_container, childFragment).addToBackStack(null).commit();
    llLabelType.setVisibility(View.GONE);
  }
}
