/*
 * Shows the user's card for one classroom and runs the flow for choosing which member name the
 * user appears under. Setup reads the classroom from the launching intent, wires three click
 * targets and hands a load task to executeTask. handleClassroomResponse then fills the shared
 * memberNames and childNames lists and either opens a bottom sheet of names or starts
 * SetMyNameActivity with request code 500. Typed child names can be split at a relationship
 * keyword and checked for duplicates, and a clash raises a bottom dialog. A returned name updates
 * the card and userView, while result code 1002 is passed back to the caller before this screen
 * finishes.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity2;
import org.ixnozo.blackboard.android.ui.dialog.ClassMemberDialog;
import org.ixnozo.blackboard.android.ui.dialog.CommonDialog;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.android.util.DialogUtils;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.ClassroomView;
import org.ixnozo.blackboard.protocol.model.ClassroomView.JoinState;
import org.ixnozo.blackboard.protocol.model.UserView;
import org.ixnozo.blackboard.protocol.request.CheckChildNameRequest;
import org.ixnozo.blackboard.protocol.request.JoinClassroomRequest;
import org.ixnozo.blackboard.protocol.request.JoinClassroomRequest.Relationship;
import org.ixnozo.blackboard.protocol.response.CheckChildNameResponse;
import org.ixnozo.blackboard.protocol.response.ClassroomAndChildResponse;

public class MyClassCardActivity extends BaseActivity2 {
  // 班级信息
  ClassroomView classroom = null;
  ImageView userHeadView = null;
  /**
   * showMemberDialog reads its display name and onActivityResult replaces it, so it has to be
   * non-null by the time either of them runs.
   */
  UserView userView = null;

  /**
   * Holds the last non-blank name that came back under result code 500; the same text is shown in
   * remarksNameView.
   */
  private String classNameInfo = null;

  // 定义 InputMethodManager 对象
  InputMethodManager inputMethodManager;
  /**
   * Stays empty until the last step of initContent. handleClassroomResponse compares it with
   * TEACHER and PARENT and treats any other value, the empty string included, as the case that
   * needs the user's own real name.
   */
  String role = "";
  ClassMemberDialog memberDialog = null;
  String realName = "";
  /**
   * Names offered in the member dialog; they are rebuilt from childNames on every classroom
   * response.
   */
  private List<String> memberNames = new ArrayList<String>();
  /**
   * Children of this account from the latest response. An empty list hides the member dialog
   * footer, and for a parent it leads to the child-name screen instead of the dialog.
   */
  List<String> childNames = new ArrayList<String>();
  // 孩子备注名按钮
  private LinearLayout remarksLayout;
  // 孩子姓名
  TextView remarksNameView;
  // 退出班级
  private RelativeLayout signoutLayout;

  // ---------------- check child name
  String childName = "";
  /**
   * Default until checkChildName matches a keyword; childName and matchedKeyword are set in that
   * same step.
   */
  JoinClassroomRequest.Relationship relationship = Relationship.FATHER;
  String matchedKeyword = "";

  // ---------------- 重名对话框
  CommonDialog sameNameDialog = null;

  boolean joinEnabled = true;

  /**
   * 初始化 TitleBar
   */
  private void initTitleBar() {
    TitleView title = (TitleView) findViewById(R.id.title_view);
    // 标题
    title.setMiddleText(getResources().getString(R.string.my_class_card));
    // 左上角按钮，并且绑定事件
    title.setLeftBtnImage(R.drawable.bg_back_selector);
    title.setLeftLayoutOnClicker(new TitleBackClickListener(this));
  }

  @Override
  protected boolean isCropEnabled() {
    return false;
  }

  /**
   * 显示班级成员
   */
  void showMemberDialog() {
    // A new dialog is built on every call around the current memberNames list, and the user's
    // display name is passed in with it.
    memberDialog = new ClassMemberDialog(context, memberNames, userView.getDisplayName(), R.style.generalDialogStyle);

    final Display display = getWindowManager().getDefaultDisplay();
    // 如果成员列表不为空，则显示成员列表
    if (memberNames != null && memberNames.size() > 0) {
      memberDialog.showMemberList();
      memberDialog.showMemberNames();
      // 如果没有child，隐藏底部
      if (childNames != null && childNames.size() == 0) memberDialog.hideFooter();
      // 如果成员列表为空，则显示空布局，
    } else {
      memberDialog.showEmptyState();
      memberDialog.hideFooter();
      memberDialog.hideSearchBox();
      memberDialog.hideHeader();
      // 延时 300 ms 执行
      new Handler().postDelayed(new DelayedDialogTask(MyClassCardActivity.this), 300);
    }
    memberDialog.setConfirmListener(new MemberDialogConfirmListener(MyClassCardActivity.this));
    memberDialog.setCancelListener(new MemberDialogCancelListener(MyClassCardActivity.this));
    Window window = memberDialog.getWindow();
    window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
    window.setWindowAnimations(R.style.dialogstyle); // 添加动画

    // The layout parameters are changed after show(), so they apply to the window already on
    // screen. The width equals the display width; for example, a 1080 px wide display gives 1080.
    memberDialog.show();
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.x = 0; // 新位置X坐标
    lp.y = 0; // 新位置Y坐标
    lp.width = (int) (display.getWidth() * 1.0); // 宽度
    lp.alpha = 1.0f; // 透明度
    window.setAttributes(lp);
  }

  /**
   * 如果孩子姓名已存在
   */
  void showSameChildNameDialog(CheckChildNameResponse response) {
    // 重名提示对话框
    sameNameDialog = new CommonDialog(context, R.style.generalDialogStyle);

    final Display display = getWindowManager().getDefaultDisplay();
    // 显示已有孩子的关系和手机号，重新设置按钮文字
    if (response != null) {
      sameNameDialog.setTitleText(getResources().getString(R.string.the_same_child_name));
      // The message is the existing entry's relationship and mobile, joined by a colon. With a
      // null response, this block is skipped and the dialog keeps its default texts.
      sameNameDialog.setMessageText(String.format("%s:%s", response.getRelationship(), response.getMobile()));
      sameNameDialog.hideNegativeButton();
      sameNameDialog.hideCheckBox();
      sameNameDialog.hideExtraHint();
      sameNameDialog.setPositiveText("是");
    }
    // The listener is given the response as passed, including null.
    sameNameDialog.setListener(new SameChildNameConfirmListener(MyClassCardActivity.this, response));

    // 从底部弹出
    Window window = sameNameDialog.getWindow();
    window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
    window.setWindowAnimations(R.style.dialogstyle); // 添加动画

    sameNameDialog.show();
    DialogUtils.showInDialog(context, sameNameDialog.getContentView());
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.x = 0; // 新位置X坐标
    lp.y = 0; // 新位置Y坐标
    lp.width = (int) (display.getWidth() * 1.0); // 宽度
    lp.alpha = 1.0f; // 透明度
    window.setAttributes(lp);
  }

  /**
   * 处理班级及孩子信息（ClassroomAndChildResponse）
   */
  void handleClassroomResponse(ClassroomAndChildResponse data) {
    // Both lists are cleared first, so a repeated response replaces the entries instead of adding
    // to them.
    if (memberNames != null) memberNames.clear();

    if (childNames != null) childNames.clear();
    childNames.addAll(data.getChildren());

    // For a teacher, the own-name label comes first, then each child, or the parent label if there
    // are no children. The dialog opens in both cases. For example, children [A, B] give [我自己的姓名,
    // A, B].
    if (role.equals("TEACHER")) {
      // 教师代号：我自己的姓名
      memberNames.add("我自己的姓名");

      // 如果此账号有孩子，拼接到memberNames
      if (childNames != null && childNames.size() > 0) {
        for (int i = 0; i < childNames.size(); i++) {
          memberNames.add(childNames.get(i));
        }
        // 如果没有
      } else {
        //家长代号：学生家长身份
        memberNames.add("学生家长身份");
      }
      showMemberDialog(); // 弹出memberDialog
    } else if (role.equals("PARENT")) {
      // For a parent with children, the list holds only the children. A parent without children is
      // sent to SetMyNameActivity with isMyself false, so that screen asks for a child's name.
      if (childNames != null && childNames.size() > 0) {
        for (int i = 0; i < childNames.size(); i++) {
          memberNames.add(childNames.get(i));
        }
        showMemberDialog();
        // 如果此账号没有child
      } else {
        Intent intent = new Intent(context, SetMyNameActivity.class);
        intent.putExtra("classroom", classroom);
        intent.putExtra("userView", userView);
        intent.putExtra("isMyself", false);
        intent.putExtra("isJoinClass", false);
        this.startActivityForResult(intent, 500);
      }
    } else {
      // For any other role, the dialog opens only when the account already has a real name. A
      // blank name opens SetMyNameActivity in own-name mode under request code 500.
      realName = getAccount().getUser().getRealname();

      if (StringUtils.isBlank(realName)) {
        Intent intent = new Intent(context, SetMyNameActivity.class);
        intent.putExtra("classroom", classroom);
        intent.putExtra("userView", userView);
        intent.putExtra("isMyself", true);
        intent.putExtra("isJoinClass", false);
        this.startActivityForResult(intent, 500);
      } else {
        showMemberDialog();
      }
    }
  }

  /**
   * 查看子名是否重复
   */
  void checkChildName(String name) {
    // 遍历关系关键字
    for (String keyword : new RelationshipKeywordIterable(MyClassCardActivity.this)) {
      if (name.contains(keyword)) {
        childName = name.substring(0, name.indexOf(keyword));
        relationship = toRelationship(keyword);
        matchedKeyword = keyword;

        CheckChildNameRequest checkChildNameRequest = new CheckChildNameRequest();

        // The server check receives the full typed text with the keyword, not the shortened
        // childName.
        checkChildNameRequest.setChildName(name);// 真实姓名+关键字
        checkChildNameRequest.setClassroomId(classroom.getId());
        this.executeTask(new CheckChildNameCallback2(this, checkChildNameRequest));
      }
    }
  }

  /**
   * 将字符串转换成Relationship对象
   */
  private Relationship toRelationship(String relationshipKeyword) {
    // Only exact matches of the six keywords map to a named relationship. Any other string, the
    // empty one included, gives OTHER.
    if (relationshipKeyword.equals("爸爸")) {
      return Relationship.FATHER;
    } else if (relationshipKeyword.equals("妈妈")) {
      return Relationship.MOTHER;
    } else if (relationshipKeyword.equals("爷爷")) {
      return Relationship.GRANDFATHER;
    } else if (relationshipKeyword.equals("奶奶")) {
      return Relationship.GRANDMOTHER;
    } else if (relationshipKeyword.equals("外公")) {
      return Relationship.MATERNALGRANDFATHER;
    } else if (relationshipKeyword.equals("外婆")) {
      return Relationship.MATERNALGRANDMOTHER;
    } else {
      return Relationship.OTHER;
    }
  }

  @Override
  protected void initContent() {
    // The layout must be set before initViews and initTitleBar look up their views. The role is
    // read last, after initViews has already handed the load task over.
    setContentView(R.layout.my_class_card_activity);

    initViews();
    // 初始化标题 TitleView
    initTitleBar();
    // 绑定事件监听
    bindListeners();
    role = getAccount().getUser().getRole();
  }

  @Override
  protected void onBitmapResult(int requestCode, Bitmap bitmap) {

  }

  @Override
  protected void onFileResult(int requestCode, File file) {

  }

  /**
   * 初始化界面组件
   */
  private void initViews() {
    // 实例化 InputMethodManager 对象
    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // 班级
    classroom = (ClassroomView) getIntent().getSerializableExtra("classroom");
    // 孩子备注名按钮
    remarksLayout = (LinearLayout) findViewById(R.id.ll_remarks);
    // 孩子备注名
    remarksNameView = (TextView) findViewById(R.id.tv_remarks_name);
    // 头像
    userHeadView = (ImageView) findViewById(R.id.iv_userhead);
    // 退出班级
    signoutLayout = (RelativeLayout) findViewById(R.id.rl_signout_classroom);
    // The launching intent must carry a classroom extra; otherwise this call throws
    // NullPointerException. When the join state is QUITING, the sign-out row is hidden.
    if (classroom.getJoinState() == JoinState.QUITING) {
      signoutLayout.setVisibility(View.GONE);
    } else {
      signoutLayout.setVisibility(View.VISIBLE);
    }

    // Passes the classroom id and account id to executeTask for loading.
    this.executeTask(new LoadClassroomCallback(this, classroom.getId(), getAccount().getAccountId()));

  }

  /**
   * 绑定事件监听
   */
  private void bindListeners() {
    // 孩子备注名的点击事件监听器
    remarksLayout.setOnClickListener(new RemarksClickListener(MyClassCardActivity.this));
    // 单击退出班级的点击事件监听器
    signoutLayout.setOnClickListener(new SignoutClickListener(MyClassCardActivity.this));
    // 头像的点击事件监听器
    userHeadView.setOnClickListener(new HeadClickListener(MyClassCardActivity.this));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The base class handles the result first; the checks below look only at the result code, not
    // the request code.
    super.onActivityResult(requestCode, resultCode, data);
    // 切换备注名返回
    if (resultCode == 500 && data != null) {
      classNameInfo = data.getStringExtra("class_name_info");

      if (StringUtils.isNotBlank(classNameInfo)) {
        remarksNameView.setText(classNameInfo);
        userView.setDisplayName(classNameInfo);
      }
    }
    // Result code 1002 is sent back unchanged to the screen that started this one, and then this
    // activity finishes.
    if (resultCode == 1002) {
      setResult(1002, null);
      finish();
    }
  }

}
