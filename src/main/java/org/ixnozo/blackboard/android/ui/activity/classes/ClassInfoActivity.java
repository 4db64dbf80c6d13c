/*
 * Shows and edits an existing classroom's settings. initContent finds the views, then initData
 * reads the ClassroomView from the classroom extra, shows the waiting join count and builds an
 * UpdateClassroomRequest for that class id. initData also starts LoadClassInfoTask, after which
 * the head image and option rows get their click listeners. Badge changes are written into
 * updateRequest: a built-in drawable name under result code 100, a cropped bitmap through
 * onBitmapResult, or the first album image under 1001. The last two are uploaded by separate
 * tasks. A new class name returned under 500 only updates the label.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity2;
import org.ixnozo.blackboard.android.ui.activity.album.AlbumActivity;
import org.ixnozo.blackboard.android.ui.dialog.GeneralDialog;
import org.ixnozo.blackboard.android.ui.view.TitleView;
import org.ixnozo.blackboard.protocol.model.ClassroomView;
import org.ixnozo.blackboard.protocol.request.UpdateClassroomRequest;

public class ClassInfoActivity extends BaseActivity2 {

    TextView classNameText;
    TextView classNumberText;
    private TextView appliedCountText;

    /** 屏幕的宽度 */
    private int screenWidth;

    /** 设置头像的菜单选择框 **/
    RelativeLayout pictureSelectLayout;

    private RelativeLayout dissolutionLayout;

    private RelativeLayout classNameLayout;

    String classId;

    String classNameExtra;

    /**
     * Collects edits for this class; it is created in initData with the class id and then filled
     * in by the badge handlers.
     */
    UpdateClassroomRequest updateRequest;

    /** 班级头像 */
    ImageView headView;

    /** 从相册选取照片的数据源 */
    private ArrayList<String> albumPaths = new ArrayList<String>();

    /**
     * Only its size is read, as the imagenum count passed to the album screen.
     */
    private List<File> imageFiles = new ArrayList<File>();

    File imageFile;

    ClassroomView classroom;

    private ImageView guidanceView;
    private RelativeLayout appliedLayout;

    /**
     * 设置dialog
     * 
     */
    final void showPictureDialog() {

        int dialogStyle = R.style.generalDialogStyle;
        GeneralDialog dialog = new GeneralDialog(context, dialogStyle);

        dialog.setCallback(new PictureDialogCallback(this, dialog));

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.dialogstyle); // 添加动画

        // Same bottom, full-width dialog as the create screen. Attributes are applied after
        // show(), and the width equals screenWidth, which initViews sets.
        dialog.show();

        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        p.x = 0;
        p.y = 0;
        p.width = (int) (screenWidth * 1.0);
        window.setAttributes(p);
    }

    /**
     * Starts the album picker with request code 0, sending the held image count and the paths
     * picked so far; SINGLE_TOP avoids a second picker when one is already on top.
     */
    final void openAlbum() {

        Intent intent = new Intent(context, AlbumActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // imagenum表示已有图片数
        Bundle bundle = new Bundle();
        if (imageFiles != null) {
            bundle.putInt("imagenum", imageFiles.size());
        }
        bundle.putStringArrayList("dataList", albumPaths);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private void initHeadView() {

        headView = (ImageView) findViewById(R.id.iv_head);
        // The in-page picture menu, whose visibility onKeyDown checks; its album, photograph and
        // preset rows get their listeners below.
        pictureSelectLayout = (RelativeLayout) findViewById(R.id.rl_select_pictures);

        headView.setOnClickListener(new HeadClickListener(this));

        RelativeLayout picBgRelativeLayout = (RelativeLayout) findViewById(R.id.rl_album);
        RelativeLayout picRelativeLayout = (RelativeLayout) findViewById(R.id.rl_photograph);
        RelativeLayout chooseRelativeLayout = (RelativeLayout) findViewById(R.id.rl_choose);

        picBgRelativeLayout.setOnClickListener(new AlbumClickListener(this));

        picRelativeLayout.setOnClickListener(new PhotographClickListener(this));

        chooseRelativeLayout.setOnClickListener(new ChooseFaceClickListener(this));
    }

    private void initData() {

        // Without extras or a waiting-members list, the applied count keeps its layout text. A
        // count above zero is shown as a number (3 members show 3), while an empty list shows 无 in
        // white and hides the guidance image.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            classroom = (ClassroomView) bundle.getSerializable("classroom");
            if (classroom != null && classroom.getWantJoinMembers() != null) {
                if (classroom.getWantJoinMembers().size() > 0) {
                    appliedCountText.setText("" + classroom.getWantJoinMembers().size());
                } else {
                    guidanceView.setVisibility(View.INVISIBLE);
                    appliedCountText.setText("无");
                    appliedCountText.setTextColor(getResources().getColor(R.color.white));
                }
            }

        }

        // Precondition: the classroom extra is present, because its id is read here to target the
        // update request.
        updateRequest = new UpdateClassroomRequest();
        classId = classroom.getId();
        updateRequest.setClassroomId(classId);

        TitleView title = (TitleView) findViewById(R.id.title_view);

        title.setMiddleText("班级信息");
        title.setRightBtnText(getResources().getString(R.string.me_setting_change_pwd_submit));

        title.setLeftBtnImage(R.drawable.bg_back_selector);

        title.setLeftLayoutOnClicker(new ClassInfoBackClickListener(this));
        title.setRightLayoutOnClicker(new SubmitClassInfoClickListener(this));

        // LoadClassInfoTask starts only after updateRequest and classId are set.
        executeTask(new LoadClassInfoTask(this));
    }

    private void uploadImage(File image) {

        UploadHeadFileTask client = new UploadHeadFileTask(this, image);
        client.execute();
    }

    private void initViews() {

        guidanceView = (ImageView) findViewById(R.id.iv_entry_guidance);
        classNameLayout = (RelativeLayout) findViewById(R.id.rl_classname);
        appliedLayout = (RelativeLayout) findViewById(R.id.rl_applied);
        classNameText = (TextView) findViewById(R.id.tv_class_name);
        classNumberText = (TextView) findViewById(R.id.tv_class_number);
        appliedCountText = (TextView) findViewById(R.id.tv_applied_count);
        dissolutionLayout = (RelativeLayout) findViewById(R.id.rl_dissolution);

        // Captured here for showPictureDialog's full-width layout.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    }

    private void initListeners() {
        dissolutionLayout.setOnClickListener(new DissolveClassClickListener(this));

        classNameLayout.setOnClickListener(new EditClassNameClickListener(this));
        appliedLayout.setOnClickListener(new AppliedMembersClickListener(this));

    }

    @Override
    protected void initContent() {
        setContentView(R.layout.class_info_activity);

        // initViews must come before initData, which writes the applied count text and guidance
        // visibility on views found there.
        this.initViews();
        this.initData();

        this.initHeadView();
        this.initListeners();

    }

    @Override
    protected void onFileResult(int requestCode, File file) {
    }

    @Override
    protected void onBitmapResult(int requestCode, Bitmap image) {
        // A null bitmap changes nothing. Otherwise the preview replaces any built-in background,
        // the request is marked CUSTOM, and a new task uploads the bitmap.
        if (null != image) {
            headView.setImageBitmap(image);
            headView.setBackgroundDrawable(null);
            updateRequest.setBadgeType(ClassroomView.BadgeType.CUSTOM.name());

            UploadHeadBitmapTask client = new UploadHeadBitmapTask(this, image);
            client.execute();
        }
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        // Here the base class handles the result before the local result codes.
        super.onActivityResult(arg0, arg1, arg2);

        // Result code 100 carries a drawable name; its resolved id (0 if not found) becomes the
        // background, and the name is stored as a BUILTIN badge id.
        if (arg1 == 100 && arg2 != null && arg2.getExtras() != null) {

            String resName = arg2.getStringExtra("extra_res_name");

            if (resName != null) {
                int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
                headView.setImageBitmap(null);
                headView.setBackgroundResource(resId);
                updateRequest.setBadgeType(ClassroomView.BadgeType.BUILTIN.name());
                updateRequest.setBadgeId(resName);
            }

        }

        // Result code 500 carries the edited class name; an empty name is ignored, and only the
        // label changes, not updateRequest.
        if (arg1 == 500 && arg2 != null && arg2.getExtras() != null) {
            String name = arg2.getStringExtra("class_name_info");
            if (!TextUtils.isEmpty(name)) {
                classNameText.setText(name);
            }
        }

        // Every returned path is added to albumPaths, but only the first is uploaded.
        if (arg1 == 1001 && arg2 != null) {
            albumPaths.addAll(arg2.getStringArrayListExtra("albumlist"));
            uploadImage(new File(arg2.getStringArrayListExtra("albumlist").get(0)));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open picture menu; when the menu is not visible, it finishes the
        // screen.
        if (keyCode == event.KEYCODE_BACK) {
            if (pictureSelectLayout.getVisibility() == View.VISIBLE) {
                pictureSelectLayout.setVisibility(View.GONE);
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    protected boolean isCropEnabled() {
        // Cropping is enabled, as on the create screen.
        return true;
    }
}
