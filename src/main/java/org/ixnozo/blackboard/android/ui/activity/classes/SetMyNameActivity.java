/*
 * Lets the user enter either their own real name or a child's name, with titles, hints and button
 * text chosen by the isMyself and isJoinClass intent extras. In child mode, a grid of FamilyMember
 * entries is built from childNames and bound through FamilyMemberAdapter, and item clicks go to
 * FamilyItemClickListener. Saving is handled by SaveNameClickListener, which holds this activity.
 * parseRelationship turns the relationship text field into a JoinClassroomRequest relationship.
 * When a name clashes, showNameConflictDialog opens a bottom dialog whose content depends on
 * whether the name is the user's own or a child's.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.FamilyMember;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.adapter.FamilyMemberAdapter;
import org.ixnozo.blackboard.android.ui.dialog.CommonDialog;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.DialogUtils;
import org.ixnozo.blackboard.protocol.model.ClassroomView;
import org.ixnozo.blackboard.protocol.request.JoinClassroomRequest;
import org.ixnozo.blackboard.protocol.request.JoinClassroomRequest.Relationship;
import org.ixnozo.blackboard.protocol.response.CheckChildNameResponse;

/**
 * 设置我的姓名，或输入孩子姓名
 *
 */
public class SetMyNameActivity extends BaseActivity {

  // 定义 InputMethodManager 对象
  InputMethodManager inputMethodManager;

  // 真实姓名或输入框
  EditText realNameEdit;
  // 姓名提示
  private TextView nameHintView;
  // 身份不可用提示
  TextView identityHintView;
  // 保存输入的姓名按钮
  private Button saveButton;
  // 成员布局
  private LinearLayout familyInfoLayout;
  // 成员网格
  private GridView familyGrid;

  // 是我自己
  boolean isMyself = true;
  // 是加入班级
  boolean isJoinClass = true;
  boolean showSaveHint = true;

  ClassroomView classroom = null;
  String realName = "";
  /**
   * A ChildNameList bound to this activity; initViews turns each of its entries into one grid
   * item.
   */
  ArrayList<String> childNames = new ChildNameList(SetMyNameActivity.this);
  List<FamilyMember> familyMembers = new ArrayList<FamilyMember>();

  /**
   * The text that parseRelationship compares. The empty default maps to OTHER.
   */
  String relationship = "";
  int selectedIndex = 0;

  // 适配器对象
  FamilyMemberAdapter familyAdapter;
  // 重名提示对话框
  CommonDialog sameNameDialog = null;

  @Override
  protected void initContent() {
    setContentView(R.layout.set_my_name_activity);
    // 获取是否是我自己的标识
    isMyself = getIntent().getExtras().getBoolean("isMyself");
    // 获取是否加入班级的标识
    isJoinClass = getIntent().getExtras().getBoolean("isJoinClass");

    initTitleBar();
    initViews();
  }

  /**
   * Besides setting the title, this loads classroom from the intent and gets the
   * InputMethodManager, so both fields are set before initViews runs.
   */
  private void initTitleBar() {
    classroom = (ClassroomView) getIntent().getSerializableExtra("classroom");
    // 实例化 InputMethodManager 对象
    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // 初始化 TitleView
    TitleView title = (TitleView) findViewById(R.id.title_view);
    // The title names either the user's own name or the child's name, following the same flag that
    // later picks the input hint.
    if (isMyself)
      title.setMiddleText(getResources().getString(R.string.set_my_name));
    else
      title.setMiddleText(getResources().getString(R.string.set_child_name));
    title.setLeftBtnImage(R.drawable.bg_back_selector);
    title.setLeftLayoutOnClicker(new TitleBackClickListener2(this));
  }

  /**
   * 初始化界面组件
   */
  private void initViews() {
    // 真实姓名输入框
    realNameEdit = (EditText) findViewById(R.id.et_realname);
    // 若为自己则显示输入自己姓名
    if (isMyself)
      realNameEdit.setHint(R.string.input_your_name);
    // 否则显示输入孩子姓名
    else
      realNameEdit.setHint(R.string.input_your_child_name);
    // 姓名提示
    nameHintView = (TextView) findViewById(R.id.tv_nameHint);

    // 若为加入班级则显示加入班级的姓名提示
    if (isJoinClass)
      nameHintView.setText(R.string.real_name_hint);
    // 否则显示另一姓名提示
    else
      nameHintView.setText(R.string.real_name_hint2);

    // 保存和加入按钮
    saveButton = (Button) findViewById(R.id.btn_saveAndJoin);
    // 若为加入班级则显示保存和加入文字
    if (isJoinClass)
      saveButton.setText(R.string.save_and_join);
    // 否则显示保存文字
    else
      saveButton.setText(R.string.save);

    // 成员姓名列表
    familyInfoLayout = (LinearLayout) findViewById(R.id.ll_familyInfo);
    // 身份不可用提示
    identityHintView = (TextView) findViewById(R.id.tv_identityUnEnable);
    // 成员姓名展示网格
    familyGrid = (GridView) findViewById(R.id.gv_familyMembers);

    // 为孩子设置姓名时显示成员选择
    if (!isMyself) {
      // Each child name becomes an unselected, clickable member, in the same order as childNames.
      // An empty list gives an empty grid.
      for (int i = 0; i < childNames.size(); i++) {
        // 初始化
        FamilyMember familyMember = new FamilyMember();
        familyMember.setName(childNames.get(i));
        familyMember.setSelect(false);
        familyMember.setEnableClick(true);
        // 添加到成员列表
        familyMembers.add(familyMember);
      }
      // 初始化适配器对象
      familyAdapter = new FamilyMemberAdapter(context, familyMembers);
      // 绑定适配器
      familyGrid.setAdapter(familyAdapter);
      // 为成员选择的布局设置单击响应事件
      familyGrid.setOnItemClickListener(new FamilyItemClickListener(SetMyNameActivity.this));
    } else if (isMyself) {
      // 为自己设置姓名时隐藏成员选择的布局
      familyInfoLayout.setVisibility(View.GONE);
    }

    // The save listener is attached in both modes.
    saveButton.setOnClickListener(new SaveNameClickListener(SetMyNameActivity.this));
  }

  // ---------------------------------------------------------------------------
  //
  // -------------------- 查找重名，防止孩子名字重复
  //
  // ---------------------------------------------------------------------------

  /**
   * 当发生同名时的弹出对话框
   */
  void showNameConflictDialog(CheckChildNameResponse response) {

    // 重名提示对话框
    sameNameDialog = new CommonDialog(context, R.style.generalDialogStyle);
    final Display display = getWindowManager().getDefaultDisplay();

    // 若为自己，则提示使用别名，重新设置按钮文字
    if (isMyself) {
      // Own name: the title reports a duplicate name, the extra hint is shown, the negative button
      // and checkbox are hidden, and the positive button offers the alias. The last call on the
      // input hint is showInputHint.
      sameNameDialog.setTitleText(getResources().getString(R.string.the_same_name));
      sameNameDialog.showExtraHint();
      sameNameDialog.hideNegativeButton();
      sameNameDialog.hideInputHint();
      sameNameDialog.hideCheckBox();
      sameNameDialog.showInputHint();
      // 设置按钮提示
      sameNameDialog.setPositiveText("使用此别名");
      // 若不为自己，则显示已有孩子的关系和手机号，重新设置按钮文字
    } else if (response != null) {
      // Child name with a response: the message shows the existing entry's relationship and
      // mobile, joined by a colon. If the name is a child's and the response is null, the dialog
      // keeps its default texts.
      sameNameDialog.setTitleText(getResources().getString(R.string.the_same_child_name));
      sameNameDialog.setMessageText(String.format("%s:%s", response.getRelationship(), response.getMobile()));
      sameNameDialog.hideNegativeButton();
      sameNameDialog.hideCheckBox();
      sameNameDialog.hideExtraHint();
      sameNameDialog.setPositiveText("是");
    }

    // 设置对话框监听器
    sameNameDialog.setListener(new NameConflictConfirmListener(SetMyNameActivity.this, response));

    // 从底部弹出
    Window window = sameNameDialog.getWindow();
    window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
    window.setWindowAnimations(R.style.dialogstyle); // 添加动画

    sameNameDialog.show();
    DialogUtils.showInDialog(context, sameNameDialog.getContentView());
    // These parameters are applied after show(), so they take effect on the window already
    // displayed, and the width matches the display width.
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.x = 0; // 新位置X坐标
    lp.y = 0; // 新位置Y坐标
    lp.width = (int) (display.getWidth() * 1.0); // 宽度
    lp.alpha = 1.0f; // 透明度
    window.setAttributes(lp);

    // 延时 300 ms 执行
    new Handler().postDelayed(new DelayedNameDialogTask(SetMyNameActivity.this), 300);

  }

  /**
   * 将关系字符串转换成Relationship对象
   */
  final JoinClassroomRequest.Relationship parseRelationship() {
    // Only the six fixed keywords match exactly. Any other text, the empty default included, gives
    // OTHER.
    if (relationship.equals("爸爸")) {
      return JoinClassroomRequest.Relationship.FATHER;
    } else if (relationship.equals("妈妈")) {
      return JoinClassroomRequest.Relationship.MOTHER;
    } else if (relationship.equals("爷爷")) {
      return JoinClassroomRequest.Relationship.GRANDFATHER;
    } else if (relationship.equals("奶奶")) {
      return JoinClassroomRequest.Relationship.GRANDMOTHER;
    } else if (relationship.equals("外公")) {
      return Relationship.MATERNALGRANDFATHER;
    } else if (relationship.equals("外婆")) {
      return Relationship.MATERNALGRANDMOTHER;
    } else {
      return JoinClassroomRequest.Relationship.OTHER;
    }
  }

}
