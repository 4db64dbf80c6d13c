/*
 * Emoji panel inflated from XML. After inflation it finds the pager and the dot indicator,
 * attaches a FacePagerAdapter with itself as listener, and keeps the selected dot in step with the
 * current page. Each pick or delete click goes first to the optional external listener and then to
 * the EditText set by setInputContent. A pick inserts the emoji's span at the selection. A delete
 * removes a whole bracketed emoji code before the cursor, or else one character. insertFace and
 * deleteFace are static and can be used on any EditText.
 */
package org.ixnozo.blackboard.android.support.emoji.widget;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.support.listener.FaceSelectListener;
import org.ixnozo.blackboard.android.support.emoji.EmojiInfo;
import org.ixnozo.blackboard.android.support.emoji.FacePagerAdapter;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.FaceUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

import skin.support.widget.SkinCompatImageView;
import skin.support.widget.SkinCompatRelativeLayout;

/**
 * 表情件面板
 */
public class AddFaceBottomView
        extends SkinCompatRelativeLayout
        implements FacePagerAdapter.FaceSelectListener {

  private Context context;

  private ViewPager viewPager;
  private EditText inputEditText;
  private LinearLayout pointsLayout;
  private FaceSelectListener faceClickListener;

  public AddFaceBottomView(Context context) {
    this(context, null);
  }

  public AddFaceBottomView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AddFaceBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
  }

  /**
   * The layout must contain the pager and layout_points children, because initViews looks them up
   * here.
   */
  protected void onFinishInflate() {
    super.onFinishInflate();
    initViews();
  }

  /**
   * Until this is set (or if it is set to null), picks and deletes reach only the external
   * listener and no text is edited.
   */
  public void setInputContent(EditText inputEditText) {
    this.inputEditText = inputEditText;
  }

  private void initViews() {
    viewPager = findViewById(R.id.pager);
    pointsLayout = findViewById(R.id.layout_points);
    // Clears any dots declared in the layout, so setCurrentPage creates all of them itself.
    pointsLayout.removeAllViews();
    // Builds the dots and selects the first one before the pager adapter is attached.
    setCurrentPage(0);
    initPager();
  }

  private void initPager() {
    final FacePagerAdapter pagerAdapter = new FacePagerAdapter(this);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setCurrentItem(0);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      public void onPageScrollStateChanged(int arg0) {
        //state的状态有三个，0表示什么都没做，1正在滑动，2滑动完毕
      }

      public void onPageScrolled(int arg0, float arg1, int arg2) {
        //当滑动页面的时候做些什么

      }

      // Called after the pager settles on a page, so the matching dot becomes selected.
      public void onPageSelected(int arg0) {
        //此方法是页面跳转完后得到调用，position是你当前选中的页面的Position（位置编号）
        setCurrentPage(arg0);
      }
    });
  }

  /**
   * 设置当前页
   *
   * @param currentPage 当前页序号
   */
  private void setCurrentPage(int currentPage) {
    // Reconciles the existing dot views with the page count, growing the row or hiding spare dots.
    // It then marks only the current page's dot as selected.
    int originPointCount = pointsLayout.getChildCount();
    // Uses the same formula as FacePagerAdapter: 60 faces gives 3 dots.
    int realPointCount = (int) Math.ceil(FaceUtils.getFaceCount() / 27f);
    int pointCount = Math.max(originPointCount, realPointCount);
    for (int i = 0; i < pointCount; i++) {
      ImageView imageView;
      // Spare dots are hidden with GONE rather than removed, so a later call can reuse them.
      if (realPointCount <= originPointCount) {
        if (i < realPointCount) {
          imageView = (ImageView) pointsLayout.getChildAt(i);
        } else {
          pointsLayout.getChildAt(i).setVisibility(GONE);
          continue;
        }
      } else {
        if (i < originPointCount) {
          imageView = (ImageView) pointsLayout.getChildAt(i);
        } else {
          imageView = new SkinCompatImageView(context);
          imageView.setImageResource(R.drawable.point_selector);
          LinearLayout.LayoutParams layoutParams =
                  new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                          ViewGroup.LayoutParams.WRAP_CONTENT,
                          ViewGroup.LayoutParams.WRAP_CONTENT));
          // Each new dot is 7dp square with 5dp margins on both sides.
          layoutParams.leftMargin = ContentUtils.dpToPx(5.0F);
          layoutParams.rightMargin = ContentUtils.dpToPx(5.0F);
          layoutParams.width = ContentUtils.dpToPx(7.0F);
          layoutParams.height = ContentUtils.dpToPx(7.0F);
          imageView.setLayoutParams(layoutParams);
          pointsLayout.addView(imageView);
        }
      }
      // Each dot's view id is set to its index.
      imageView.setId(i);
      boolean isCurrPage = i == currentPage;
      imageView.setSelected(isCurrPage);
      imageView.setVisibility(VISIBLE);
    }
  }

  @Override
  public void onDeleteClicked() {
    // The external listener is told before the text is edited.
    if (faceClickListener != null) {
      faceClickListener.onDeleteClicked();
    }
    if (inputEditText != null) {
      deleteFace(inputEditText);
    }
  }

  @Override
  public void onEmojiSelected(int i) {
    try {
      EmojiInfo emojiInfo = FaceUtils.getFace(i);
      if (faceClickListener != null) {
        // The external listener is called even when getFace returns null.
        faceClickListener.onEmojiSelected(emojiInfo);
      }
      if (emojiInfo == null) {
        return;
      }
      if (StringUtils.isNotEmpty(emojiInfo.getName())
              && inputEditText != null) {
        insertFace(inputEditText, emojiInfo.getName());
      }
    } catch (Exception e) {
      Logger2.logStackTrace(e);
    }
  }

  // /////////////////////////////////////////////////////
  // 编辑文本
  // /////////////////////////////////////////////////////

  public static void insertFace(EditText text, String faceName) {
    if (text == null || StringHelper.isEmpty(faceName)) {
      return;
    }
    // Focus is requested before editing so the change lands in the focused field.
    text.requestFocus();
    SpannableString spannableString = FaceUtils.toFaceSpan(faceName);
    if (spannableString == null) {
      return;
    }
    // min and max handle a selection made backwards. With no selection, start equals end, and the
    // span is inserted at the cursor.
    int selectionStart = Math.min(text.getSelectionStart(), text.getSelectionEnd());
    int selectionEnd = Math.max(text.getSelectionStart(), text.getSelectionEnd());
    Editable editable = text.getText();
    // Replaces the selected text, if any, with the emoji span.
    editable.replace(selectionStart, selectionEnd, spannableString);
  }

  public static void deleteFace(EditText text) {
    if (text == null) {
      return;
    }
    try {
      int selectionStart = text.getSelectionStart();
      // Only the selection start is used. At position 0 there is nothing before the cursor, so
      // nothing is deleted.
      if (selectionStart > 0) {
        String allText = text.getText().toString();
        String subText = allText.substring(0, selectionStart);
        int faceIndex = subText.lastIndexOf("[");
        int faceIndex2 = subText.lastIndexOf("]");
        boolean flag = false;
        // This needs a "]" immediately before the cursor and some "[" earlier. For example,
        // "ab[xy]" with the cursor at 6 gives faceIndex 2 and faceIndex2 5, so the code is "[xy]",
        // and 2..6 is deleted only if FaceUtils knows that code.
        if (faceIndex != -1 && faceIndex2 == selectionStart - 1) {
          String code = subText.substring(faceIndex, selectionStart);
          if (FaceUtils.containsFace(code)) {
            text.getEditableText().delete(faceIndex, selectionStart);
            flag = true;
          }
        }
        if (!flag) {
          // Falls back to deleting the single character before the cursor.
          text.getText().delete(selectionStart - 1, selectionStart);
        }
      }
    } catch (Exception e) {
      Logger2.logStackTrace(e);
    }
  }

  /**
   * Passing null stops external notification; the text editing still happens.
   */
  public void setOnFaceClickListener(FaceSelectListener faceClickListener) {
    this.faceClickListener = faceClickListener;
  }
}
