/*
 * Bottom panel that inserts emojis into an attached EditText. After inflation it builds one
 * six-column grid page per emoji group from ContentFormatter, a row of dot indicators with one dot
 * per page, and a ViewPager over the pages. Clicking a grid cell either inserts the formatted
 * emoji span at the cursor or, for an empty cell, deletes backwards, removing a whole bracketed
 * emoji token at once. setInputContent must be called before clicks have any effect. currentPage
 * must track the visible page so that clicks read from the right adapter.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.adapter.FaceGridAdapter;
import org.ixnozo.blackboard.android.ui.adapter.ViewPagerAdapter;
import org.ixnozo.blackboard.android.ui.model.FaceEmoji;
import org.ixnozo.blackboard.android.util.ContentFormatter;
import org.ixnozo.blackboard.android.util.StringUtils;

public class AddFaceBottomView extends RelativeLayout implements AdapterView.OnItemClickListener {

  public AddFaceBottomView(Context context) {
    super(context);
  }

  public AddFaceBottomView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Only this constructor stores the context, which initViews and initPoints use to build the
    // grid pages and dots.
    this.context = context;
  }

  public AddFaceBottomView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private EditText inputEditText;

  private ViewPager viewPager;

  private LinearLayout pointsLayout;

  private Context context;

  private ViewPagerAdapter pagerAdapter;

  private List<View> pageViews;

  private List<List<FaceEmoji>> faceGroups;

  private ArrayList<ImageView> pointViews;

  private ArrayList<FaceGridAdapter> faceAdapters;

  /**
   * Index of the visible page; onItemClick uses it to choose which grid adapter to read, and
   * initPager resets it to 0.
   */
  int currentPage = 0;

  /**
   * Emoji spans inserted through this panel, in insertion order; a token deleted at the cursor is
   * removed from here by value.
   */
  List<SpannableString> savedSpannableStrings = new ArrayList<SpannableString>();

  /** 初始化界面 */
  private void initViews() {
    viewPager = (ViewPager) findViewById(R.id.view_pager);
    pointsLayout = (LinearLayout) findViewById(R.id.layout_points);
    // Each inner list becomes one grid page, so the number of groups sets the number of pages and
    // dots.
    faceGroups = ContentFormatter.getInstance().faceGroups;
    pageViews = new ArrayList<View>();
    faceAdapters = new ArrayList<FaceGridAdapter>();
    for (int i = 0; i < faceGroups.size(); i++) {
      GridView view = new GridView(context);
      FaceGridAdapter adapter = new FaceGridAdapter(context, faceGroups.get(i));
      view.setAdapter(adapter);
      faceAdapters.add(adapter);
      view.setOnItemClickListener(this);
      view.setNumColumns(6);
      view.setBackgroundColor(Color.TRANSPARENT);
      view.setHorizontalSpacing(1);
      view.setVerticalSpacing(20);
      view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
      view.setCacheColorHint(0);
      view.setPadding(5, 5, 5, 5);
      view.setSelector(new ColorDrawable(Color.TRANSPARENT));
      view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT));
      view.setGravity(Gravity.CENTER);
      pageViews.add(view);
    }
    // Runs after the loop because both the dots and the pager adapter are sized from pageViews.
    initPoints();
    this.initPager();
    ContentFormatter.getInstance().addLoadListener(new FaceLoadListener(this));
  }

  private void initPager() {
    pagerAdapter = new ViewPagerAdapter(pageViews);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setCurrentItem(0);
    currentPage = 0;
    viewPager.setOnPageChangeListener(new FacePageChangeListener(this));
  }

  private void initPoints() {
    pointViews = new ArrayList<ImageView>();
    for (int i = 0; i < pageViews.size(); i++) {
      ImageView view = new ImageView(context);
      view.setBackgroundResource(R.drawable.d1);
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      layoutParams.leftMargin = 10;
      layoutParams.rightMargin = 10;
      layoutParams.width = 8;
      layoutParams.height = 8;
      pointsLayout.addView(view, layoutParams);

      // The first dot starts selected, matching setCurrentItem(0) in initPager.
      if (i == 0) {
        view.setBackgroundResource(R.drawable.d2);
      }
      pointViews.add(view);
    }
  }

  /**
   * An index outside the dot range leaves every dot in the unselected drawable.
   */
  public void updatePointIndicator(int index) {
    for (int i = 0; i < pointViews.size(); i++) {
      if (index == i) {
        pointViews.get(i).setBackgroundResource(R.drawable.d2);
      } else {
        pointViews.get(i).setBackgroundResource(R.drawable.d1);
      }
    }
  }

  // 返回已保存的表情
  public List<SpannableString> getSavedSpannableStrings() {
    return savedSpannableStrings;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Child views are looked up here rather than in a constructor because they only exist once the
    // layout has been inflated.
    this.initViews();
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // position is counted within the adapter of currentPage, not across all groups.
    FaceEmoji emoji = (FaceEmoji) faceAdapters.get(currentPage).getItem(position);
    // A null or empty emoji acts as the delete key; nothing happens when no input is set.
    if (inputEditText == null) {
      return;
    }
    if (emoji == null || StringUtils.isEmpty(emoji.getCharacter())) {
      // 删除图片操作
      int selection = inputEditText.getSelectionStart();
      // cc stays 0 at the start of the text, so neither deletion happens there. A whole token is
      // removed only when some emoji was inserted earlier, cc is ']' and a '[' sits three or four
      // characters back; otherwise one character is removed.
      char cc = 0;
      if (selection != 0) {
        cc = inputEditText.getText().toString().charAt(selection - 1);
      }
      // 当之前保存的表情不为零且删除的是表情时
      if (savedSpannableStrings.size() > 0 && cc == ']'
              && endsWithEmojiToken(inputEditText.getText().toString(), selection)) {
        // For text "ab[12]" with the cursor at 6, the '[' is four back, so tmp stays 4 and "[12]"
        // is deleted; for "a[1]" with the cursor at 4 it is three back, tmp becomes 3 and "[1]" is
        // deleted.
        int tmp = 4;
        // 如果只有三位数的表情
        if (inputEditText.getText().toString().charAt(selection - 3) == '[') {
          tmp = 3;
        }
        // 得到表情
        SpannableString deleteEmoji =
                new SpannableString(inputEditText.getText().toString()
                        .substring(selection - tmp, selection));
        // 删除表情
        inputEditText.getText().delete(selection - deleteEmoji.length(), selection);
        savedSpannableStrings.remove(deleteEmoji);
      } else {
        // 如果不是删除表情
        if (selection != 0) {
          inputEditText.getText().delete(selection - 1, selection);
        }
      }
    } else {
      inputEditText.requestFocus();
      SpannableString equip =
              ContentFormatter.getInstance().formatEmoji(getContext(), emoji.getId(),
                      emoji.getCharacter());
      // 向保存表情的list中加入表情
      savedSpannableStrings.add(equip);
      int selection = inputEditText.getSelectionStart();
      String originalString = inputEditText.getText().toString();
      // Inserting at the cursor keeps the emoji where the user is typing; when the cursor is at
      // the end of the text, append is used instead.
      if (selection != originalString.length()) {

        StringBuilder stringBuilder = new StringBuilder(originalString);
        stringBuilder.insert(selection, equip);
        inputEditText.getEditableText().insert(selection, equip);
      } else {
        inputEditText.append(equip);
      }
    }
  }

  /**
   * 设置输入Content
   * 
   * @param editText
   */
  public void setInputContent(EditText editText) {
    inputEditText = editText;
  }

  /**
   * The length checks keep charAt from reading before the start of the text when the cursor is
   * near position 0.
   */
  private boolean endsWithEmojiToken(String text, int selection) {
    return (selection >= 3 && text.charAt(selection - 3) == '[')
            || (selection >= 4 && text.charAt(selection - 4) == '[');
  }

}
