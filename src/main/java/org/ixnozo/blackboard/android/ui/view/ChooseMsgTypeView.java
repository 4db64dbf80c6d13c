/*
 * Menu of three entries, chat, survey and notification, each made of a layout, a label, an icon
 * and a dot, all inflated from choose_msg_type_view into this view by both constructors. Callers
 * take the entry layouts through the getters to attach their own click handling and toggle each
 * dot on its own. setStyle can turn the menu into its add style. setAnimation(boolean) picks
 * between two animations built by AnimationUtils and hands the result to View.setAnimation.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.util.AnimationUtils;

public class ChooseMsgTypeView extends RelativeLayout {
  private LinearLayout chatLayout;
  private LinearLayout surveyLayout;
  private LinearLayout notificationLayout;
  private TextView chatText;
  private TextView surveyText;
  private TextView notificationText;
  private ImageView chatIcon;
  private ImageView surveyIcon;
  private ImageView notificationIcon;
  private ImageView chatDot;
  private ImageView surveyDot;
  private ImageView notificationDot;
  /**
   * The only style value setStyle acts on; any other value leaves the default labels and icons.
   */
  public static int STYLE_ADD = 1;
  private Context context;
  private View rootView = null;

  public ChooseMsgTypeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initViews();
  }

  public ChooseMsgTypeView(Context context) {
    super(context);
    this.context = context;
    initViews();
  }

  private void initViews() {
    LayoutInflater inflater = LayoutInflater.from(context);
    rootView = inflater.inflate(R.layout.choose_msg_type_view, null);
    // The inflated root fills the width of this view and wraps its height.
    this.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
    this.surveyLayout = (LinearLayout) rootView.findViewById(R.id.ll_msgSurvey);
    this.chatLayout = (LinearLayout) rootView.findViewById(R.id.ll_msgChat);
    this.notificationLayout = (LinearLayout) rootView.findViewById(R.id.ll_msgNotification);
    this.surveyText = (TextView) rootView.findViewById(R.id.tv_msgSurvey);
    this.notificationText = (TextView) rootView.findViewById(R.id.tv_msgNotification);
    this.chatText = (TextView) rootView.findViewById(R.id.tv_msgChat);

    this.surveyIcon = (ImageView) rootView.findViewById(R.id.iv_msgSurvey);
    this.chatIcon = (ImageView) rootView.findViewById(R.id.iv_msgChat);
    this.notificationIcon = (ImageView) rootView.findViewById(R.id.iv_msgNotification);

    surveyDot = (ImageView) rootView.findViewById(R.id.iv_SurveyDot);
    chatDot = (ImageView) rootView.findViewById(R.id.iv_ChatDot);
    notificationDot = (ImageView) rootView.findViewById(R.id.iv_NotificationDot);
  }

  public LinearLayout getChat() {
    return chatLayout;
  }

  public LinearLayout getNotification() {
    return notificationLayout;
  }

  public LinearLayout getSurvey() {
    return surveyLayout;
  }

  public void setAnimation(boolean widthMatchPrent) {
    // Both branches pass the same arguments, including 200 and true, except that the third and
    // fourth values, 0 and -500, are swapped.
    if (widthMatchPrent)
      this.setAnimation(AnimationUtils.createAnimation(0F, 0F, 0F, -500F, 200, true));
    else
      this.setAnimation(AnimationUtils.createAnimation(0F, 0F, -500F, 0F, 200, true));
  }

  public void setDotChatVisible(boolean display) {
    // GONE rather than INVISIBLE, so a hidden dot takes no space in its entry's layout.
    this.chatDot.setVisibility(display ? View.VISIBLE : View.GONE);
  }

  public void setDotNotificationVisible(boolean display) {
    this.notificationDot.setVisibility(display ? View.VISIBLE : View.GONE);
  }

  public void setDotSurveyVisible(boolean display) {
    this.surveyDot.setVisibility(display ? View.VISIBLE : View.GONE);
  }

  public void setStyle(int style) {
    if (style == STYLE_ADD) {
      // The add style hides the survey entry, leaving the chat and notification entries visible
      // with new icons and labels from resources.
      this.surveyLayout.setVisibility(View.GONE);
      this.surveyIcon.setImageResource(R.drawable.ic_add_friends);
      this.chatIcon.setImageResource(R.drawable.ic_add_class);
      this.notificationIcon.setImageResource(R.drawable.ic_class_creat);
      this.surveyText.setText(getResources().getString(R.string.add_friends));
      this.chatText.setText(getResources().getString(R.string.add_classroom));
      this.notificationText.setText(getResources().getString(R.string.creat_classroom));
    }
  }
}
