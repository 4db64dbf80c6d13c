/*
 * Collects a reason text whose use is set by KEY_TYPE: 0 abandons a growth record, 1 and 2 concern
 * a comment, 3 a chat and 4 shielded punch results. For types 0 and 1 the commit sends the reason
 * through a GrowthCommentPresenter and finishes without a result; every other type returns the
 * reason and resultId to the caller with RESULT_OK. The screen also closes when the
 * delete_chat_reply RxBus subject emits or an EventBus Payload with index 11 or 12 arrives, so it
 * registers with EventBus in onPrepareData and unregisters in onDestroy.
 */
package org.ixnozo.blackboard.android.features.growth.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.common.module.facade.base.ui.BaseActivity;
import com.common.module.region.DensityUtils;
import com.common.module.rx.RxBusUtils;
import com.common.module.view.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.entity.Payload;
import org.ixnozo.blackboard.android.features.growth.presenter.BaseGrowthPresenter;
import org.ixnozo.blackboard.android.features.growth.presenter.GrowthCommentPresenter;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.LogUtils;

public class EditReasonActivity extends BaseActivity {

  @BindView(R.id.et)
  EditText editText;
  @BindView(R.id.btn_commit)
  Button btnCommit;
  @BindView(R.id.title_view)
  TitleView titleView;
  @BindView(R.id.tv_title)
  TextView tvTitle;
  /**
   * Read from KEY_TYPE in initViews, defaulting to 0.
   */
  private int type;

  /**
   * Shown as the input hint and as the toast when the input is blank.
   */
  private String hint;
  /**
   * Only created for types 0 and 1 in onForeground; other types leave it null.
   */
  private BaseGrowthPresenter presenter;

  /**
   * Echoed back unchanged in the result intent by finishWithReason.
   */
  private String resultId;

  /**
   * Carries the ids the presenter paths read on commit, but uses startActivity, so no result comes
   * back.
   */
  @Deprecated
  public static void start(Context context, int type, String deleteId, String deleteUserId,
                                         String deletedUserId, String parentId) {
    Intent intent = new Intent(context, EditReasonActivity.class);
    intent.putExtra("KEY_DELETEID", deleteId);
    intent.putExtra("KEY_DELETE_USERID", deleteUserId);
    intent.putExtra("KEY_DELETED_USERID", deletedUserId);
    intent.putExtra("KEY_TYPE", type);
    intent.putExtra("KEY_PARENETID", parentId);
    context.startActivity(intent);
  }

  /**
   * Starts for a result with the caller's request code and no resultId, so the returned resultId
   * extra is null.
   */
  public static void start(Activity context, int type, int requestCode) {
    Intent i = new Intent(context, EditReasonActivity.class);
    i.putExtra("KEY_TYPE", type);
    context.startActivityForResult(i, requestCode);
  }

  public static void start(Activity context, int type, String resultId) {
    Intent intent = new Intent(context, EditReasonActivity.class);
    intent.putExtra("KEY_TYPE", type);
    intent.putExtra("resultId", resultId);
    // The request code is fixed at 100 here and in the Fragment start. Callers must match on 100.
    // startForResult uses the caller's code.
    context.startActivityForResult(intent, 100);
  }

  public static void startForResult(Fragment fragment, int type, String resultId) {
    start(fragment, type, resultId);
  }

  public static void start(Fragment fragment, int type, String resultId) {
    Intent intent = new Intent(fragment.getActivity(), EditReasonActivity.class);
    intent.putExtra("KEY_TYPE", type);
    intent.putExtra("resultId", resultId);
    fragment.startActivityForResult(intent, 100);
  }

  @Override
  public void onPrepareData(Bundle savedInstanceState) {
    super.onPrepareData(savedInstanceState);
    EventBus.getDefault().register(this);
    setContentView(R.layout.activity_edit_reason);
    resultId = getIntent().getStringExtra("resultId");
    dispatchDelegateEvent();
    // initViews must run before onForeground, which picks the presenter from the type that
    // initViews reads.
    initViews();
    onForeground();
    subscribeDeleteChatReply();
  }

  private void subscribeDeleteChatReply() {
    addDisposable(RxBusUtils
        .getOrCreateSubject(EditReasonActivity.this, "delete_chat_reply",
            String.class)
        .subscribe(value -> {
          closeKeyboardAndFinish();
        }, LogUtils::logThrowable));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  private void initViews() {
    if (getIntent() == null) return;

    type = getIntent().getIntExtra("KEY_TYPE", 0);

    titleView = findViewById(R.id.title_view);
    btnCommit.setOnClickListener(new EditReasonClickListener(this));
    btnCommit.setEnabled(false);
    titleView.showBackBtn().setBackBtnOnClick(v -> closeKeyboardAndFinish());
    String text;
    String tvTitleStr = "";
    hint = "";
    // Types 1 and 2 share the comment texts, type 4 reuses the abandon subtitle and hint, and any
    // other type leaves title, subtitle and hint empty.
    switch (type) {
      case 0:
        text = getString(R.string.abandon_growth);
        tvTitleStr = getString(R.string.abandon_growth_subtitle);
        hint = getString(R.string.abandon_growth_hint);
        break;
      case 1:
      case 2:
        text = getString(R.string.delete_comment);
        tvTitleStr = getString(R.string.delete_comment_subtitle);
        hint = getString(R.string.delete_comment_hint);
        break;
      case 3:
        text = getString(R.string.abandon_chat_speak);
        tvTitleStr = getString(R.string.abandon_chat_subtitle);
        hint = getString(R.string.abandon_chat_hint);
        break;
      case 4:
        text = getString(R.string.shielded_punch_results);
        tvTitleStr = getString(R.string.abandon_growth_subtitle);
        hint = getString(R.string.abandon_growth_hint);
        break;
      default:
        text = "";
        break;
    }
    tvTitle.setText(tvTitleStr);
    titleView.setTitleText(text);
    editText.setHint(hint);
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Any character, whitespace included, enables the button; onBackground does the trimmed
        // check on commit.
        btnCommit.setEnabled(!TextUtils.isEmpty(s.toString()));
      }
    });
    // Requests focus and opens the keyboard 300 ms after the views are set up.
    editText.postDelayed(()->{
      editText.requestFocus();
      DensityUtils.showKeyboard(this, editText);
    },300);
  }

  final void onCommitClick(View view) {
    Intent intent = getIntent();
    // Nothing is sent and the screen stays open when the trimmed input is empty.
    if (onBackground() && getIntent() != null) {
      if (type == 0) {
        // 废弃评志
        ((GrowthCommentPresenter) presenter).deleteRecord(
            getIntent().getStringExtra("KEY_DELETEID"),
            getIntent().getStringExtra("KEY_DELETE_USERID"),
            getIntent().getStringExtra("KEY_DELETED_USERID"),
            editText.getText().toString());

        closeKeyboardAndFinish();
      } else if (type == 1) {
        // Type 1 reports the comment with the same three intent ids as type 0 and a null last
        // argument, then closes without a result.
        presenter.reportComment(getIntent().getStringExtra("KEY_DELETEID"),
            getIntent().getStringExtra("KEY_DELETE_USERID"),
            getIntent().getStringExtra("KEY_DELETED_USERID"),
            editText.getText().toString(), null);

        closeKeyboardAndFinish();
      } else if (type == 3) {
        // Types 2, 3 and 4 and any other value all return the reason through finishWithReason.
        finishWithReason(intent);
      } else {
        finishWithReason(intent);
      }
    }
  }

  private void finishWithReason(Intent intent) {
    // The extras go onto the launching intent itself, which is then returned as the result data.
    intent.putExtra("REASON_CONTENT", editText.getText().toString());
    intent.putExtra("resultId", resultId);
    setResult(Activity.RESULT_OK, intent);
    closeKeyboardAndFinish();
  }

  private void onForeground() {
    if (getIntent() == null) return;

    switch (type) {
      case 0:
      case 1:
        presenter = new GrowthCommentPresenter(this,
            getIntent().getStringExtra("KEY_PARENETID"), false);
        break;
    }

  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventNotify(Payload payload) {
    // Only payload indices 11 and 12 close the screen; others are ignored.
    int action = payload.getIndex();
    if (action == 12 || action == 11) {
      closeKeyboardAndFinish();
    }
  }

  private boolean onBackground() {
    // Shows the hint as a toast and returns false for null, empty or whitespace-only input.
    if (editText.getText() == null) {
      ToastHelper.ToastUtils.show(hint);
      return false;
    } else if (TextUtils.isEmpty(editText.getText().toString().trim())) {
      ToastHelper.ToastUtils.show(hint);
      return false;
    }
    return true;
  }

  private void closeKeyboardAndFinish() {
    // 关闭软键盘
    DensityUtils.hideKeyboard(EditReasonActivity.this, editText);
    finish();
  }

}
