/*
 * Shows a classroom's details and lets the user change them, sending each change to a presenter as
 * an update request. onPrepareData loads the classroom by the id passed in the intent and fills
 * the views. It then attaches click listeners and removes the ones the current role or cloud
 * binding does not allow. Badge, name, school, stage, grade and class changes arrive through
 * onActivityResult or dialogs, and each ends in ClassInfoPresenter.updateClassInfo; the presenter
 * replies through the View callbacks. Quitting and dissolving start from confirmation dialogs;
 * onArchived, onReminderChanged and a 1002 result each close the screen with result 1002.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.baidu.mobstat.StatService;
import com.common.module.facade.service.impl.BottomDialogService;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.rx.RxBusUtils;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.view.ToastUtils;
import com.ixravel.commons.Callback;
import com.ixravel.core.network.MediaType;
import com.ixravel.core.network.Uploader;
import com.ixravel.core.network.WithProgress;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.http.request.classroom.UpdateClassInfoRequest;
import com.ixravel.logic.model.Classroom;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.classroom.addressbook.ClassInfoPresenter;
import org.ixnozo.blackboard.android.features.user.activity.SchoolSetActivity;
import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.support.album.AlbumActivity;
import org.ixnozo.blackboard.android.support.album.util.AlbumImageConverter;
import org.ixnozo.blackboard.android.support.media.activity.MediaBaseActivity;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.BlackboardFileUtils;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.NetworkUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class ClassInfoNewActivity extends MediaBaseActivity implements View.OnClickListener, ClassInfoPresenter.View {

    @BindView(R.id.ll_class_logo)
    LinearLayout llClassLogo;
    @BindView(R.id.ll_class_name)
    LinearLayout llClassName;
    @BindView(R.id.ll_class_qr)
    LinearLayout llClassQr;
    @BindView(R.id.ll_transfer)
    LinearLayout llTransfer;
    @BindView(R.id.ll_quit)
    LinearLayout llQuit;
    @BindView(R.id.ll_dissolve)
    LinearLayout llDissolve;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.cb_find_class)
    CheckBox cbFindClass;
    @BindView(R.id.rl_find_class)
    RelativeLayout rlFindClass;
    @BindView(R.id.forbid_join_in_class)
    CheckBox forbidJoinInClass;
    @BindView(R.id.tv_class_name)
    TextView tvClassName;
    @BindView(R.id.iv_class_name)
    View ivClassName;
    @BindView(R.id.tv_belong_school)
    TextView tvBelongSchool;
    @BindView(R.id.parent_belong_school)
    LinearLayout parentBelongSchool;
    @BindView(R.id.tv_belong_class)
    TextView tvBelongClass;
    @BindView(R.id.parent_belong_class)
    LinearLayout parentBelongClass;
    @BindView(R.id.tv_school_title)
    TextView tvSchoolTitle;
    @BindView(R.id.iv_real_school)
    View ivRealSchool;
    @BindView(R.id.iv_real_classroom)
    View ivRealClass;
    @BindView(R.id.rl_privacy)
    View rlPrivacy;

    /**
     * Local path of the newest badge image. An empty path means there is nothing to upload, and
     * uploadAvatar checks for that before it starts.
     */
    private String avatarPath = "";
    /**
     * A single request object reused by updateClassInfo, so a badge id set by an earlier upload
     * stays on it for later name updates.
     */
    private UpdateClassInfoRequest classInfoRequest = new UpdateClassInfoRequest();

    /**
     * Album picks build up here across visits and are passed back to the album screen as its
     * dataList.
     */
    private ArrayList<String> selectedAlbumPaths = new ArrayList<>();

    private Classroom classroom;

    /**
     * Stays COMMON until fillClassInfo copies the classroom's role, so any setup that depends on
     * the role must run after that call.
     */
    private Classroom.Role role = Classroom.Role.COMMON;

    /**
     * The calling activity receives request code 1 when this screen finishes.
     */
    public static void startForResult(Activity activity, String classroomId) {
        Bundle extras = new Bundle();
        extras.putString("extra_class_id", classroomId);
        Intent i = new Intent(activity, ClassInfoNewActivity.class);
        i.putExtras(extras);
        activity.startActivityForResult(i, 1);
    }

    /**
     * Works like startForResult but adds a setting_action extra; action 1 makes onPrepareData open
     * the real class picker right after setup.
     */
    public static void startWithSettingAction(Activity activity,String classroomId,int action){
        Bundle extras = new Bundle();
        extras.putString("extra_class_id", classroomId);
        extras.putInt("setting_action",action);
        Intent i = new Intent(activity, ClassInfoNewActivity.class);
        i.putExtras(extras);
        activity.startActivityForResult(i, 1);
    }

    protected ClassInfoPresenter newPresenter() {
        return new ClassInfoPresenter(this);
    }

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.class_info_new_activity);
        dispatchDelegateEvent();
        if (getIntent() != null && getIntent().getExtras() != null) {
            String classId = getIntent().getExtras().getString("extra_class_id");
            // An id with no matching classroom gives an empty list, which leaves classroom null so
            // the screen finishes below.
            List<Classroom> classrooms = ClassroomFacade.getInstance().getClassroomsByIds(Collections.singletonList(classId), false);

            if (!classrooms.isEmpty()) {
                this.classroom = classrooms.get(0);
            }
        }
        // Finishing here also covers a missing intent or missing extras, which is why
        // handleSettingAction can read the extras without a null check.
        if (classroom == null) {
            finish();
            return;
        }
        // The order matters: fillClassInfo sets role, finishRefresh attaches every listener, and
        // finishLoadMore then removes the ones the role or cloud binding forbids. Running
        // finishRefresh last would enable those rows again.
        fillClassInfo();
        initTitleView();
        finishRefresh();
        finishLoadMore();
        handleSettingAction();
    }

    private void handleSettingAction(){
        // getInt returns 0 when the extra is absent, as it is for startForResult, so a plain
        // launch returns at the next check.
        int action = getIntent().getExtras().getInt("setting_action");
        if (action <= 0){
            return;
        }
        if (action == 1){
            SetRealClassActivity.start(ClassInfoNewActivity.this,classroom.getStage(),
                    classroom.getGrade(),classroom.getClassNo());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == 100 && data != null && data.getExtras() != null) {
            // A named drawable from the face chooser is shown at once, then copied to a file.
            // avatarCallback uploads that file, and the returned string becomes the badge id.
            String avatarResName = data.getStringExtra("extra_res_name");
            if (avatarResName != null) {
                ImageLoaderUtils.loadDrawableResource(this,
                        getResources().getIdentifier(avatarResName, "drawable", getPackageName()),
                        ivAvatar);
                ContentUtils.cacheResourceToFile(MainApplication.installExceptionHandler(), avatarResName, "drawable", avatarCallback);
            }
        }

        if (resultCode == 500 && data != null && data.getExtras() != null) {
            String className = data.getStringExtra("class_name_info");
            if (!TextUtils.isEmpty(className)) {
                tvClassName.setText(className);
                // A null badge leaves the request's badge id untouched, so only the name changes
                // unless an earlier upload already set a badge.
                updateClassInfo((String) null);
            }
        }

        if(resultCode == 1001 && data != null){
            // For an album result, only the first path is shown and uploaded, but every path is
            // kept for the next album visit.
            List<String> paths = AlbumImageConverter.convert((ArrayList) data.getSerializableExtra("albumlist"));
            if(paths != null && !paths.isEmpty()){

                int networkType = NetworkUtils.getNetworkType(this);
                // Network types 1 to 4 allow the upload; any other value only shows a toast and
                // keeps nothing.
                if(networkType == 1
                        || networkType == 2
                        || networkType == 3
                        || networkType == 4){
                    selectedAlbumPaths.addAll(paths);
                    onAvatarFileSelected(new File(paths.get(0)));
                }else{
                    ToastUtils.show(R.string.network_unavailable);
                }
            }
        }

        if (resultCode == 1002) {//从班级信息中退出班级
            setResult(1002, null);
            finish();
            // finish does not end this method, so the CLASS_OUT event is still posted after the
            // close has been requested.
            RxBusUtils.postEvent("CLASS_OUT", (Object) "CLASS_OUT");
        }

        if (resultCode == 4376 && data != null){
            String name = data.getStringExtra("extra_school");
            if(name != null){
                // A new local request hides the field, so this update carries only the id and the
                // school, without the name or badge.
                UpdateClassInfoRequest classInfoRequest = new UpdateClassInfoRequest();
                classInfoRequest.setClassroomId(classroom.getId());
                classInfoRequest.setSchool(name);
                ((ClassInfoPresenter) this.presenter).updateClassInfo(classInfoRequest);
            }
        }
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            ((ClassInfoPresenter) this.presenter).getDisposables();
        }
        // Result 4390 is passed straight through to this screen's caller.
        if (resultCode == 4390) {
            setResult(4390);
            finish();
        }
        // Stage, grade and class come back with result 4001 for request 4000 and are sent together
        // in one request.
        if (requestCode == 4000 && resultCode == 4001){
            updateClassLocation(data);
        }
    }

    @Override
    protected void onFileResult(int requestCode, File file) {

    }

    @Override
    protected boolean shouldUseContentUri() {
        return true;
    }

    @Override
    protected void onBitmapResult(int requestCode, final Bitmap bitmap) {
        // The bitmap is saved as a JPG on a background thread, and the view is updated in
        // onPostExecute on the main thread, where avatarPath is read. If saving fails, avatarPath
        // keeps its old value and that old image is loaded again.
        if (bitmap != null) {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    File avatar = BlackboardFileUtils.getInstance().createJpgFile();
                    avatar = BlackboardFileUtils.saveBitmap(bitmap, avatar);
                    if (avatar != null) {
                        avatarPath = avatar.getAbsolutePath();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    ImageLoaderUtils.loadClassImage(ClassInfoNewActivity.this, avatarPath, ivAvatar);
                }
            };
            task.execute();
        }
    }

    /**
     * Removes, by role and cloud binding, what finishRefresh attached. A cloud-bound class locks
     * school and class even for a manager, and any non-manager also loses the logo and name
     * editors and the home visit row. For example, a manager of a cloud-bound class keeps name and
     * logo editing but not school and class.
     */
    private void finishLoadMore() {

        if (classroom.isBindCloud()) {
            this.ivRealSchool.setVisibility(View.GONE);
            this.ivRealClass.setVisibility(View.GONE);
            this.parentBelongSchool.setOnClickListener(null);
            this.parentBelongClass.setOnClickListener(null);
            this.parentBelongSchool.setEnabled(false);
            this.parentBelongClass.setEnabled(false);
        }

        // Only a manager sees the privacy row.
        rlPrivacy.setVisibility(role.equals(Classroom.Role.MANAGER) ? View.VISIBLE : View.GONE);

        if (!role.equals(Classroom.Role.MANAGER)){
            ivClassName.setVisibility(View.GONE);
            ivRealSchool.setVisibility(View.GONE);
            ivRealClass.setVisibility(View.GONE);
            llClassLogo.setOnClickListener(null);
            llClassName.setOnClickListener(null);
            parentBelongSchool.setOnClickListener(null);
            parentBelongClass.setOnClickListener(null);
            llClassLogo.setEnabled(false);
            llClassName.setEnabled(false);
            parentBelongSchool.setEnabled(false);
            parentBelongClass.setEnabled(false);
            findViewById(R.id.layout_home_visit).setVisibility(View.GONE);
        }

        // Only managers of classes that are not cloud-bound see the prompt title, since they are
        // the only ones whose school row stays clickable.
        if (classroom.isBindCloud() || !role.equals(Classroom.Role.MANAGER)){
            tvSchoolTitle.setText(R.string.belong_school_total);
        }else {
            tvSchoolTitle.setText(R.string.class_info_school_tips);
        }
        updateManagerActions();
        // Admins get the QR row as well, while updateManagerActions gives transfer and dissolve to
        // managers alone.
        if (role.equals(Classroom.Role.MANAGER) || role.equals(Classroom.Role.ADMIN)) {
            llClassQr.setVisibility(View.VISIBLE);
            llClassQr.setOnClickListener(this);
        } else {
            llClassQr.setVisibility(View.GONE);
            llClassQr.setOnClickListener(null);
        }
    }

    /**
     * Attaches this activity to every editable row and checkbox; finishLoadMore must run
     * afterwards to take back the ones the role does not allow.
     */
    private void finishRefresh() {
        llClassLogo.setOnClickListener(this);
        llClassName.setOnClickListener(this);
        parentBelongSchool.setOnClickListener(this);
        parentBelongClass.setOnClickListener(this);
        cbFindClass.setOnClickListener(this);
        forbidJoinInClass.setOnClickListener(this);
        findViewById(R.id.ll_home_visit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The click is reported to EventDispatcher before the switch, including clicks on ids that
        // have no case.
        EventDispatcher.onViewClick(view);
        switch (view.getId()) {
            case R.id.ll_class_logo:
                StatService.onEvent(MainApplication.installExceptionHandler(),"btn_edit_badge", MainApplication.installExceptionHandler().getString(R.string.btn_edit_badge));
                showEmpty2();
                break;
            case R.id.ll_class_name:
                StatService.onEvent(MainApplication.installExceptionHandler(), "btn_edit_classroom_name", MainApplication.installExceptionHandler().getString(R.string.btn_edit_classroom_name));
                // An empty name opens nothing. The name screen answers with result 500, which
                // onActivityResult handles.
                if (!TextUtils.isEmpty(tvClassName.getText())) {
                    UpdateClassNameActivity.start(this, tvClassName.getText() + "", 500);
                }
                break;
            case R.id.ll_class_qr:
                ClassQrActivity.start(this, classroom.getId());
                break;

            case R.id.cb_find_class:
                UpdateClassInfoRequest findClassrequest = new UpdateClassInfoRequest();
                findClassrequest.setClassroomId(classroom.getId());
                // The request flips the cached classroom value, not the checkbox state. For
                // example, with isHide false the checkbox shows checked, and a click sends hide
                // true. The cached value changes only when onRefresh reloads the classroom.
                findClassrequest.setHide(!classroom.isHide());

                ((ClassInfoPresenter) this.presenter).updateClassInfo(findClassrequest);
                break;
            case R.id.forbid_join_in_class:
                UpdateClassInfoRequest classInfoRequest = new UpdateClassInfoRequest();
                classInfoRequest.setClassroomId(classroom.getId());
                // Uses the same toggle rule as find class, based on the cached locking flag.
                classInfoRequest.setLocking(!classroom.getLocking());
                ((ClassInfoPresenter) this.presenter).updateClassInfo(classInfoRequest);

                break;
            case R.id.parent_belong_class:
                SetRealClassActivity.start(ClassInfoNewActivity.this,classroom.getStage(),classroom.getGrade(),classroom.getClassNo());
                break;
            case R.id.parent_belong_school:
                // The chosen school comes back as an extra_school result and is handled in
                // onActivityResult.
                SchoolSetActivity.startForResult(this,"ACTION_UPDATE_CLASS_INFO",4375);
                break;
            case R.id.ll_home_visit:
                ClassHomeVisitRecordActivity.start(this,classroom.getId());
                break;
        }
    }

    /**
     * Each of the three extras may be null, and each is passed to the request exactly as read.
     */
    private void updateClassLocation(Intent data){
        String stage = data.getStringExtra("result_key_stage");
        String grade = data.getStringExtra("result_key_grade");
        String classNo = data.getStringExtra("result_key_class");
        UpdateClassInfoRequest request = new UpdateClassInfoRequest();
        request.setClassroomId(classroom.getId());
        request.setStage(stage);
        request.setGrade(grade);
        request.setClassNo(classNo);
        ((ClassInfoPresenter) this.presenter).updateClassInfo(request);
    }

    /**
     * A bottom sheet with three items: the system badge list (request 200, answering with result
     * 100), the album, or cancel. Each item closes the sheet itself.
     */
    private void showEmpty2() {
        BottomDialogService.getInstance().createDialog(this)
                .addItem(R.string.logo_selection, (dialog) -> {
                    StatService.onEvent(MainApplication.installExceptionHandler(),"btn_badge_system", MainApplication.installExceptionHandler().getString(R.string.btn_badge_system));
                    startActivityForResult(new Intent(ClassInfoNewActivity.this, ClassFaceChooseActivity.class), 200);
                    dialog.dismiss();
                }, null)
                .addItem(R.string.album_photograph, (dialog) -> {
                    StatService.onEvent(MainApplication.installExceptionHandler(),"btn_badge_album", MainApplication.installExceptionHandler().getString(R.string.btn_badge_album));
                    openAlbum();
                    dialog.dismiss();
                }, null)
                .addItem(R.string.dialog_cancel, (dialog) -> dialog.dismiss(), null)
                .setCancelable(true)
                .show(getSupportFragmentManager(), "PictureSelectionDialog");
    }

    /**
     * Opens the album with whether_to_cut_key set to 1 and the earlier picks; the chosen paths
     * come back with result 1001.
     */
    private void openAlbum() {
        Intent intent = new Intent(ClassInfoNewActivity.this, AlbumActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putInt("whether_to_cut_key", 1);
        bundle.putStringArrayList("dataList", selectedAlbumPaths);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Copies role before fillBelongInfo, because its placeholder text depends on the role. The
     * find class checkbox shows the inverse of hide, and the forbid join checkbox shows the
     * locking flag directly.
     */
    private void fillClassInfo() {
        if (classroom != null) {
            this.role = classroom.getRole();
            tvClassName.setText(classroom.getName());
            cbFindClass.setChecked(!classroom.isHide());
            forbidJoinInClass.setChecked(classroom.getLocking());
            fillBelongInfo();
            ImageLoaderUtils.loadBadge(this, classroom.getBadgeId(), classroom.getBadgeType(), ivAvatar);
        }
    }

    /**
     * Builds one line for the school and one from stage, grade and class number, skipping empty
     * parts. For example, stage and class number set with grade empty gives just those two. If
     * every part is empty, a manager sees please_choose and everyone else sees no_set.
     */
    private void fillBelongInfo() {

        StringBuffer classBuffer = new StringBuffer();
        StringBuffer schoolBuffer = new StringBuffer();

        ContentUtils.appendIfNotEmpty(schoolBuffer,classroom.getSchool());
        ContentUtils.appendIfNotEmpty(classBuffer,classroom.getStage());
        ContentUtils.appendIfNotEmpty(classBuffer,classroom.getGrade());
        ContentUtils.appendIfNotEmpty(classBuffer,classroom.getClassNo());

        String classTotalStr = classBuffer.toString();
        if (!TextUtils.isEmpty(classTotalStr)){
            tvBelongClass.setText(classTotalStr);
        }else {
            String noSet = role == Classroom.Role.MANAGER ? getString(R.string.please_choose): getString(R.string.no_set);
            tvBelongClass.setText(noSet);
        }

        String schoolTotalStr = schoolBuffer.toString();
        if (!TextUtils.isEmpty(schoolTotalStr)){
            tvBelongSchool.setText(schoolTotalStr);
        }else {
            String noSetSchool = role == Classroom.Role.MANAGER ? getString(R.string.please_choose): getString(R.string.no_set);
            tvBelongSchool.setText(noSetSchool);
        }
    }

    /**
     * The back button only finishes the screen without setting a result, so the caller gets the
     * default result.
     */
    private void initTitleView() {
        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setTitleText(R.string.class_information);

        titleView
                .setBackBtnPadding(R.string.back_20068_1)
                .showBackBtn()
                .setBackBtnOnClick(view -> finish());
    }

    /**
     * Reads the name from the label, not from the classroom, so a name returned with result 500 is
     * already in place. An empty or blank name shows a toast and drops the whole update, badge
     * included.
     */
    private void updateClassInfo(String badge) {
        String name = tvClassName.getText().toString().trim();
        if (StringHelper.isEmpty(name)) {
            ToastUtils.show(R.string.class_name_tips);
            return;
        }
        classInfoRequest.setClassroomId(classroom.getId());
        classInfoRequest.setName(name);
        if (badge != null) classInfoRequest.setBadgeId(badge);
        ((ClassInfoPresenter) this.presenter).updateClassInfo(classInfoRequest);
    }

    /**
     * Shows the local file first and then uploads it; the badge id is saved only after the upload
     * returns.
     */
    private void onAvatarFileSelected(File file) {
        ImageLoaderUtils.loadClassImage(this, file.getAbsolutePath(), ivAvatar);
        this.avatarPath = file.getAbsolutePath();
        uploadAvatar();
    }

    /**
     * The subscription is handed to addDisposable. Each value with non-null data sends
     * updateClassInfo with that string as the badge id; an error shows a toast and changes
     * nothing.
     */
    private void uploadAvatar() {
        if (TextUtils.isEmpty(avatarPath)) return;
        addDisposable(Uploader
                .uploadFile(MediaType.IMAGE, avatarPath)
                .subscribe(new ValueListener.Base<WithProgress<String>>() {
                    @Override
                    public void onValue(WithProgress<String> withProgress) {
                        if (withProgress.getData() != null) {
                            updateClassInfo(withProgress.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        ToastUtils.show(R.string.photo_upload_error);
                    }
                })
        );
    }

    /**
     * Receives the cached drawable file; a null file is ignored.
     */
    private Callback<File> avatarCallback = file -> {
        if (file != null) {
            avatarPath = file.getAbsolutePath();
            uploadAvatar();
        }
    };

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onRefresh() {
        // Rereads the classroom by id and refills the values and the role. The listeners and
        // visibility set by finishLoadMore are not recomputed, and a null lookup keeps the old
        // data.
        Classroom classroom = ClassroomFacade.getInstance().getClassroom(this.classroom.getId(), false);
        if (classroom != null) {
            this.classroom = classroom;
            fillClassInfo();
        }
    }

    @Override
    public void onUpdated(boolean result) {
        ToastUtils.show(result ? R.string.common_update_success : R.string.common_update_failure);
    }

    @Override
    public void onArchived(boolean result) {
        // Success closes the screen with result 1002, the same code that onActivityResult forwards
        // from the quit screen.
        if (result) {
            ToastUtils.show(R.string.class_exit_success);
            setResult(1002);
            this.finish();
        } else {
            ToastUtils.show(R.string.class_exit_failure);
        }
    }

    @Override
    public void onReminderChanged(boolean result) {
        if (result) {
            StatService.onEvent(MainApplication.installExceptionHandler(), "btn_classroom_dismiss_success", MainApplication.installExceptionHandler().getString(R.string.btn_classroom_dismiss_success));
            ToastUtils.show(R.string.class_remove_success);
            setResult(1002);
            finish();
        } else {
            ToastUtils.show(R.string.common_failure);
        }
    }

    /**
     * Transfer and dissolve exist only for managers. The quit row gets its listener for every
     * role, and onForeground decides what quitting does.
     */
    private void updateManagerActions() {
        if (role == Classroom.Role.MANAGER) {
            llTransfer.setVisibility(View.VISIBLE);
            llDissolve.setVisibility(View.VISIBLE);
            llTransfer.setOnClickListener(new ClassInfoNewFirstClickListener(this));
            llDissolve.setOnClickListener(new ClassInfoNewSecondClickListener(this));
        } else {
            llTransfer.setVisibility(View.GONE);
            llDissolve.setVisibility(View.GONE);
            llTransfer.setOnClickListener(null);
            llDissolve.setOnClickListener(null);
        }
        llQuit.setOnClickListener(new ClassInfoNewThirdClickListener(this));
    }

    /**
     * Package-private so other classes in this package, such as the listener objects passed this
     * activity, can call it.
     */
    final void openMemberSelect(View view) {
        ClassSelectMemberActivity.launch(this, classroom.getId());
    }

    final void onDissolveClick(View view) {
        // A cloud-bound class is not dissolved here; it only gets the information dialog with the
        // dissolve text.
        if (classroom.isBindCloud()) {
            showVipDialog(false);
        } else {
            StatService.onEvent(MainApplication.installExceptionHandler(), "btn_classroom_dismiss", getString(R.string.btn_classroom_dismiss));
            onBackground();
        }
    }

    final void onQuitClick(View view) {
        onForeground();
    }

    /**
     * A manager only gets an explanation with a single dismiss button and cannot quit from here.
     * An admin archives through the presenter, answered by onArchived, and any other role opens
     * ClassQuitActivity with 1002.
     */
    public void onForeground() {
        CommonDialog.Builder builder = CommonDialogService.getInstance().createDialog(this);
        if (this.role == Classroom.Role.MANAGER) {
            ((CommonDialog.Builder) builder
                    .setTitle(R.string.manager_quit_title))
                    .setMessage(R.string.manager_quit_content)
                    .addButton(R.string.well, (dialog) -> dialog.dismiss(), null);
        } else {
            ((CommonDialog.Builder) builder
                    .setTitle(R.string.confirm_quit_class))
                    .setMessage(R.string.quit_class_hint)
                    .addButton(R.string.not_quit, (dialog) -> dialog.dismiss(), null)
                    .addButton(R.string.yes_quit, (dialog) -> {
                        if (this.role == Classroom.Role.ADMIN) {
                            ((ClassInfoPresenter) presenter).archiveClassroom(this.classroom.getId());
                        } else {
                            ClassQuitActivity.launch(this, this.classroom.getId(), 1002);
                        }
                        dialog.dismiss();
                    }, null);
        }
        builder.show(this.getSupportFragmentManager(), "quitDialog");
    }

    /**
     * isQuit selects the quit text or the dissolve text; the dialog only informs and offers a
     * dismiss button.
     */
    public void showVipDialog(boolean isQuit) {
        ((CommonDialog.Builder) CommonDialogService
                .getInstance()
                .createDialog(this)
                .setTitle(R.string.unable_change))
                .setMessage(isQuit ? R.string.class_quit_xjy_tips : R.string.class_dissolve_xjy_tips)
                .addButton(R.string.oh_i_see, (dialog) -> dialog.dismiss(), null)
                .show(getSupportFragmentManager(), "vipDialog");
    }

    /**
     * Confirming opens ClassValidateActivity for this classroom; nothing is sent to the presenter
     * from here.
     */
    public void onBackground() {
        ((CommonDialog.Builder) CommonDialogService.getInstance().createDialog(this)
                .setTitle(R.string.dismiss_classroom_title))
                .setMessage(R.string.dismiss_classroom_content)
                .addButton(R.string.common_cancel, (dialog) -> dialog.dismiss(), R.string.cancel_20068_15, null)
                .addButton(R.string.class_dissolution, (dialog) -> {
                    ClassValidateActivity.start(this, 1, this.classroom.getId(), 0);
                    dialog.dismiss();
                }, R.string.confirmation_20068_16, null)
                .show(this.getSupportFragmentManager(), "dismissDialog");
    }
}
