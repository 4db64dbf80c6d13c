/*
 * Shows a swipeable pager of the image URLs passed in the intent, starting at a chosen index, and
 * tracks which of them are selected so they can be handed back to the caller. onCreate reads the
 * "urls", position and "download" extras, builds a PreviewPagerAdapter over the URLs, and attaches
 * listener objects that receive this activity and work on its package-visible fields. selectedUrls
 * starts as a copy of every URL, so all images begin selected; the back key returns that list with
 * result code 100 and sendclick returns it with 1001.
 */
package org.ixnozo.blackboard.android.ui.activity.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.msg.HackyViewPager;
import org.ixnozo.blackboard.android.ui.view.TitleView;

/**
 * 图片预览界面
 */

public class PreviewImageActivity extends FragmentActivity {

  int currentPosition;
  HackyViewPager pager;
  TextView indicatorText;
  private TextView selectNumberText;
  private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
  private PreviewPagerAdapter pagerAdapter = null;
  ArrayList<String> imageUrls = new ArrayList<String>();
  private boolean downloadEnabled = true;
  ArrayList<String> selectedUrls = new ArrayList<String>();
  String selectedUrl = null;

  ToggleButton selectToggle = null;

  /**
   * The counter is shown only when selectNumber is positive, but the number displayed is read from
   * selectedUrls, not from the argument.
   */
  void updateSelectCount(int selectNumber) {
    if (selectNumber > 0) {
      selectNumberText.setVisibility(View.VISIBLE);
      selectNumberText.setText(selectedUrls.size() + "");
    } else {
      selectNumberText.setVisibility(View.GONE);
    }
  }

  /**
   * Removes only the first entry equal to url and stops, so any later duplicates stay selected.
   */
  final void removeSelectedUrl(String url) {
    for (int i = 0; i < selectedUrls.size(); i ++) {
      if (selectedUrls.get(i).equals(url)) {
        selectedUrls.remove(i);
        break;
      }
    }
  }

  private void initTitle() {
    TitleView titleView = (TitleView) findViewById(R.id.title_view);
    titleView.setMiddleText("预览");
    titleView.setLeftBtnImage(R.drawable.bg_back_selector);
    titleView.setLeftLayoutOnClicker(new PreviewBackClickListener(this));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.preview_image_activity);
    initTitle();

    // An "image_index" extra takes precedence; "currentPos" is only the fallback, e.g.
    // currentPos=3 with no image_index gives position 3.
    int pos = this.getIntent().getExtras().getInt("currentPos");
    currentPosition = this.getIntent().getIntExtra("image_index", pos);
    imageUrls = this.getIntent().getExtras().getStringArrayList("urls");

    // A separate ArrayList copy, so removing selections does not change the list the pager adapter
    // shows.
    selectedUrls = new ArrayList<String>(this.getIntent().getExtras()
        .getStringArrayList("urls"));
    selectToggle = (ToggleButton) findViewById(R.id.tb_vpage_selected);

    downloadEnabled = this.getIntent().getExtras()
        .getBoolean("download", true);

    pager = (HackyViewPager) findViewById(R.id.pager);

    pagerAdapter = new PreviewPagerAdapter(PreviewImageActivity.this, getSupportFragmentManager(), imageUrls);
    pager.setAdapter(pagerAdapter);

    indicatorText = (TextView) findViewById(R.id.indicator);
    selectNumberText = (TextView) findViewById(R.id.tv_select_number);
    this.updateSelectCount(selectedUrls.size());
    selectToggle.setOnClickListener(new SelectToggleClickListener(this));


    // The indicator starts at page 1 of the adapter's count even when the pager is about to open
    // at another position.
    int count = pager.getAdapter().getCount();
    final String text = getString(R.string.viewpager_indicator, 1, count);
    indicatorText.setText(text);

    pager.setOnPageChangeListener(new PreviewPageChangeListener(this));

    // After a configuration change, the saved page replaces the intent's start position.
    if (savedInstanceState != null) {
      currentPosition = savedInstanceState.getInt("STATE_POSITION");
    }
    pager.setCurrentItem(currentPosition);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Written under the same key that onCreate reads back.
    outState.putInt("STATE_POSITION", pager.getCurrentItem());
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    if (keyCode == event.KEYCODE_BACK) {
      Intent intent = new Intent();

      intent.putStringArrayListExtra("selecteddataList", selectedUrls);
      this.setResult(100, intent);
      this.finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  public void sendclick(View v) {
    if (selectedUrls != null) {
      Intent intent = new Intent();
      intent.putStringArrayListExtra("albumlist", selectedUrls);
      this.setResult(1001, intent);
      this.finish();
    }
  }
}
