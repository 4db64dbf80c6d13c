/*
 * Drives the create-classroom screen. initContent inflates the layout and wires up the title bar,
 * the badge button and the add-members entry. The two requests built in initViews then collect the
 * chosen badge as results arrive. A built-in drawable name, a cropped bitmap or the first album
 * path each update CreateClassroomRequest and CreateClassroomAddMembersRequest together, and
 * images are handed to upload tasks. Class and member selections returned under result code 400
 * are kept in the two id lists and summarised in the member text view.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity2;
import org.ixnozo.blackboard.android.ui.activity.album.AlbumActivity;
import org.ixnozo.blackboard.android.ui.dialog.GeneralDialog;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.protocol.model.ClassroomView;
import org.ixnozo.blackboard.protocol.request.CreateClassroomAddMembersRequest;
import org.ixnozo.blackboard.protocol.request.CreateClassroomRequest;

/**
 * 建班页面
 */
public class ClassAddActivity extends BaseActivity2 {

    EditText nameInput = null;

    InputMethodManager inputMethodManager;
    EditText identityInput = null;

    TextView memberNameView;

    ImageView badgeView;
    TitleView titleView;

    /** 添加成员 */
    private RelativeLayout addEntryLayout = null;
    private RelativeLayout addMembersLayout;

    /**
     * Class ids and member ids from the last result under code 400; either can be null when that
     * extra was absent.
     */
    ArrayList<String> selectedClassIds;
    ArrayList<String> selectedMemberIds;

    User currentUser = null;

    /** 屏幕的宽度 */
    private int screenWidth = 0;

    /**
     * Only its size is read here, as the imagenum count sent to the album screen.
     */
    private List<File> imageFiles;
    /**
     * Paths returned under result code 1001 build up across picks and are sent back as dataList
     * the next time openAlbum runs.
     */
    private ArrayList<String> albumPaths;

    private LinearLayout rootLayout;

    File badgeFile;

    /**
     * Kept in step: every badge change below writes the same type, and for built-in badges the
     * same id, to both requests.
     */
    CreateClassroomRequest createRequest;
    CreateClassroomAddMembersRequest addMembersRequest;

    public ClassAddActivity() {
        super();

        this.imageFiles = new ArrayList<File>();
        this.albumPaths = new ArrayList<String>();
    }

    /**
     * 初始化屏幕参数
     */
    private void initScreenWidth() {

        // Width in pixels of the default display, which showBadgeDialog uses to stretch its dialog
        // across the screen.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * 选择背景dialog
     * 
     */
    final void showBadgeDialog() {

        int dialogStyle = R.style.generalDialogStyle;
        GeneralDialog dialog = new GeneralDialog(context, dialogStyle);

        dialog.setCallback(new BadgeDialogCallback(this, dialog));

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.dialogstyle); // 添加动画

        // Attributes are read and set after show() so the full-width layout applies to the
        // displayed window. The 1.0 factor keeps width equal to screenWidth (1080 stays 1080), and
        // x and y of zero leave no offset from the bottom gravity.
        dialog.show();

        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        p.x = 0;
        p.y = 0;
        p.width = (int) (screenWidth * 1.0);
        window.setAttributes(p);
    }

    /**
     * Starts the album picker with request code 0; a list it returns under result code 1001 is
     * handled in onActivityResult. SINGLE_TOP reuses a picker already on top of the stack instead
     * of stacking another.
     */
    final void openAlbum() {

        Intent intent = new Intent(context, AlbumActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // imagenum表示已有图片数
        Bundle bundle = new Bundle();
        // When the list is null, imagenum is left out of the bundle rather than sent as zero.
        if (imageFiles != null) {
            bundle.putInt("imagenum", imageFiles.size());
        }
        bundle.putStringArrayList("dataList", albumPaths);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private void initAddButton() {
        badgeView = (ImageView) findViewById(R.id.btn_add);

        badgeView.setOnClickListener(new BadgeClickListener(this));
    }

    private void initTitleBar() {

        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setMiddleText(getResources().getString(R.string.create_classroom));

        titleView.setLeftBtnImage(R.drawable.bg_back_selector);
        titleView.setRightBtnText(getResources().getString(R.string.establish));
        titleView.getRightTextBtn().setOnClickListener(new CreateClassClickListener(this));
        titleView.setLeftLayoutOnClicker(new ClassAddBackClickListener(this));
        rootLayout.setOnClickListener(new RootLayoutClickListener(this));
    }

    private void uploadImage(File image) {

        // A new UploadBadgeFileTask is created for every file passed in.
        UploadBadgeFileTask client = new UploadBadgeFileTask(this, image);
        client.execute();
    }

    /**
     * 初始化相关组件
     */
    private void initViews() {

        identityInput = (EditText) findViewById(R.id.et_identity);

        addEntryLayout = (RelativeLayout) findViewById(R.id.rl_add);
        memberNameView = (TextView) findViewById(R.id.tv_member_name);
        nameInput = (EditText) findViewById(R.id.edit_input_name);
        initEditText(nameInput);

        // Fresh requests for each screen launch; the badge handlers write into them, so they must
        // exist before any result arrives.
        createRequest = new CreateClassroomRequest();
        addMembersRequest = new CreateClassroomAddMembersRequest();

        // 当前用户没有真实姓名时先加载用户信息
        if (getAccount().getUser().getRealname() == null) {
            executeTask(new LoadCurrentUserTask(this));
        }
    }

    private void initAddMembersLayout() {
        addMembersLayout = (RelativeLayout) findViewById(R.id.rl_addmembers);

        // Clicks are taken on the rl_add entry, while rl_addmembers is only shown or hidden by
        // onActivityResult.
        addEntryLayout.setOnClickListener(new AddMembersClickListener(this));
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.class_add_activity);

        // Order matters: initViews creates the requests and finds the entry layout that
        // initAddMembersLayout attaches to, and initScreenWidth sets the width the badge dialog
        // needs.
        initViews();
        initScreenWidth();

        initTitleBar();
        initAddButton();
        initAddMembersLayout();
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void bindEvents() {
    }

    @Override
    protected void refreshData() {
    }

    @Override
    protected void onBitmapResult(int requestType, Bitmap image) {
        // A null bitmap leaves the badge unchanged. Otherwise the preview shows at once, both
        // requests are marked CUSTOM, and a new task uploads the bitmap.
        if (null != image) {
            badgeView.setImageBitmap(image);
            createRequest.setBadgeType(ClassroomView.BadgeType.CUSTOM.name());
            addMembersRequest.setBadgeType(ClassroomView.BadgeType.CUSTOM.name());

            UploadBadgeBitmapTask client = new UploadBadgeBitmapTask(this, image);
            client.execute();
        }
    }

    @Override
    protected void onFileResult(int requestType, File file) {
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {

        // Result code 100 carries a drawable name, which getIdentifier resolves to a resource id
        // (0 when no such drawable exists). The bitmap is cleared first so an earlier custom image
        // does not cover the new background.
        if (arg1 == 100 && arg2 != null && arg2.getExtras() != null) {

            String resName = arg2.getStringExtra("extra_res_name");

            if (resName != null) {
                int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
                badgeView.setImageBitmap(null);
                badgeView.setBackgroundResource(resId);

                // A built-in badge is stored under its drawable name, such as class_logo3, as the
                // badge id of both requests.
                createRequest.setBadgeType(ClassroomView.BadgeType.BUILTIN.name());
                createRequest.setBadgeId(resName);
                addMembersRequest.setBadgeType(ClassroomView.BadgeType.BUILTIN.name());
                addMembersRequest.setBadgeId(resName);
            }

        }

        // With both lists null or empty, the summary row is hidden and the hint text restored.
        // Otherwise both counts are shown: 2 classes and 5 members give 已添加2个班级和5个成员.
        if (arg1 == 400 && arg2 != null && arg2.getExtras() != null) {
            selectedClassIds = arg2.getStringArrayListExtra("addclass");
            selectedMemberIds = arg2.getStringArrayListExtra("adduser");

            if ((selectedClassIds == null || selectedClassIds.size() <= 0)
                    && (selectedMemberIds == null || selectedMemberIds.size() <= 0)) {
                addMembersLayout.setVisibility(View.GONE);
                memberNameView.setText(getResources().getString(R.string.non_mandatory));
            } else {
                addMembersLayout.setVisibility(View.VISIBLE);
                memberNameView.setText("已添加" + (selectedClassIds == null ? 0 : selectedClassIds.size()) + "个班级和"
                        + (selectedMemberIds == null ? 0 : selectedMemberIds.size()) + "个成员");
                memberNameView.setTextColor(getResources().getColor(R.color.white));
            }

        }

        // Every returned path is appended to albumPaths, but only the first is uploaded as the
        // badge, so picking three images uploads one.
        if (arg1 == 1001 && arg2 != null) {
            if (arg2.getStringArrayListExtra("albumlist") != null) {
                albumPaths.addAll(arg2.getStringArrayListExtra("albumlist"));
            }
            if (arg2.getStringArrayListExtra("albumlist") != null
                    && arg2.getStringArrayListExtra("albumlist").size() > 0) {
                uploadImage(new File(arg2.getStringArrayListExtra("albumlist").get(0)));
            }
        }
        // The base class sees every result after the local result codes have been handled.
        super.onActivityResult(arg0, arg1, arg2);

    }

    @Override
    protected boolean isCropEnabled() {
        // Cropping is enabled on this screen, unlike the member picker, which returns false.
        return true;
    }

}
