/*
 * Screen for creating a new label, either by typing a name or tapping one of the hot labels loaded
 * from GrowthRecordFacade. Both paths end in addLabel, which sends the name and, on a non-null
 * response, returns the created label under the extra label_bean with result code 4373 and
 * finishes. The title and whether hot labels show depend on the action extra.
 */
package org.ixnozo.blackboard.android.features.growth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.region.DensityUtils;
import com.common.module.view.LabelTextViewGroup;
import com.common.module.view.ToastHelper;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.facade.GrowthRecordFacade;
import com.ixravel.logic.http.response.growth.GrowthHotLabelsResponse;
import com.ixravel.logic.http.response.growth.GrowthTagsResponse;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.LogUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class CreateLabelActivity extends BaseActivity {

  private final String tag = CreateLabelActivity.class.getSimpleName();

  @BindView(R.id.title_view)
  TitleView titleView;
  @BindView(R.id.et_label_name)
  EditText etLabelName;
  @BindView(R.id.label_group)
  LabelTextViewGroup labelGroup;
  @BindView(R.id.ll_hot_tag)
  LinearLayout llHotTag;

  @Override
  public void onPrepareData(Bundle savedInstanceState) {
    super.onPrepareData(savedInstanceState);
    setContentView(R.layout.activity_create_label);
    dispatchDelegateEvent();

    loadHotLabels();
    initTitle();
    initLabelInput();
    DensityUtils.showKeyboard(this, etLabelName);
  }

  private void initLabelInput() {
    etLabelName.addTextChangedListener(new TextWatcher() {

      // Longest name kept; typing or pasting 20 characters leaves the first 15.
      int maxLength = 15;

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable content = etLabelName.getText();
        int len = content.length();
        String etText = content.toString();
        // Truncate to maxLength without re-triggering this watcher
        if (len > maxLength) {
          etText = etText.substring(0, maxLength);
          etLabelName.removeTextChangedListener(this);
          etLabelName.setText(etText);
          // setText resets the cursor, so it is put back after the last kept character.
          etLabelName.setSelection(etText.length());
          etLabelName.addTextChangedListener(this);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        LogUtils.debugWithTag(tag, "afterTextChanged->content:" + s.toString());
      }
    });
    ContentUtils.setNoSpaceFilter(etLabelName);
    ContentUtils.setSpecialCharFilter(etLabelName);
  }

  private void initTitle() {
    // Action 2 hides the hot label area, 1 shows the growth title, and any other value shows the
    // activities title; a missing extra counts as 1.
    int action = getIntent().getIntExtra("action", 1);
    if (action == 2) {
      titleView.setTitleText(getString(R.string.add_tag));
      llHotTag.setVisibility(View.GONE);
    } else {
      titleView
          .setTitleText(
              getString(action == 1 ? R.string.add_growth_label
                  : R.string.add_activities_label));
    }
    titleView.showBackBtn()
        .setBackBtnOnClick(v-> finish());
    titleView.setRightBtn(getString(R.string.add_to), new CreateLabelClickListener(this));
  }

  /**
   * The name is trimmed first, so whitespace-only input counts as blank and only shows the tip,
   * without sending a request.
   */
  final void onAddClick(View v) {
    String labelName = StringHelper.trimOrNull(etLabelName.getText().toString());
    if (StringHelper.isBlank(labelName)) {
      ToastHelper.ToastUtils.show(R.string.growth_label_input_tips);
    } else {
      addLabel(labelName);
    }
  }

  private void loadHotLabels() {
    addDisposable(GrowthRecordFacade.getInstance()
        .getHotLabels()
        .subscribe(
            new ValueListener.ValueListenerBase() {
              @Override
              public void onValue(Object value) {
                handleHotLabels((GrowthHotLabelsResponse) value);
              }

              public void handleHotLabels(GrowthHotLabelsResponse resp) {
                if (resp != null) {
                  // Each hot label's name becomes one item of the group, in response order; a null
                  // response leaves the group untouched.
                  List<GrowthTagsResponse.LabelTag> hotLabels = new ArrayList<>(resp.getData());
                  List<String> itemsList = new ArrayList<>();
                  for (GrowthTagsResponse.LabelTag hotLabel : hotLabels) {
                    itemsList.add(hotLabel.getName());
                  }
                  labelGroup.setTextViews(itemsList);
                  // Asks for a new layout so the group measures the items just set.
                  labelGroup.requestLayout();
                }
              }
            }));
    // Set before the response arrives; tapping an item sends its text straight to addLabel without
    // going through the input field.
    labelGroup.setOnMultipleTVItemClickListener(
        (view, n) -> addLabel("" + ((TextView) view).getText()));
  }

  private void addLabel(String labelName) {
    addDisposable(GrowthRecordFacade.getInstance().addTag(labelName)
        .subscribe(new ValueListener.ValueListenerBase() {
          @Override
          public void onValue(Object value) {
            handleLabel((GrowthTagsResponse.GrowthLabel) value);
          }

          public void handleLabel(GrowthTagsResponse.GrowthLabel resp) {
            // A null response leaves the screen open with no result set.
            if (resp != null) {
              Intent i = new Intent();
              i.putExtra("label_bean", resp);
              // Callers waiting for the label must match result code 4373.
              setResult(4373, i);
              finish();
            }
          }
        }));
  }

}
