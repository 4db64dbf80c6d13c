/*
 * Screen for finding a classroom by its number and joining it, either typed in or passed by a
 * caller that scanned a code. The static starters put the number and a scan flag in the intent.
 * onPrepareData builds the views, and onResume searches when a number was passed. The find button
 * also searches. JoinClassroomPresenter reports back through onClassroomsFound or onSearchError.
 * Picking a result branches on the user's role, either to another activity or to a display name
 * check that ends in onJoined. Results from those activities come back through onActivityResult,
 * which can restart MainActivity when the shared StringHelper mode is 1 and passes result 3000 on
 * to the caller.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mobstat.StatService;
import com.common.module.facade.base.ui.ActivityStack;
import com.common.module.facade.service.impl.BottomDialogService;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.region.DensityUtils;
import com.common.module.rx.RxBusUtils;
import com.common.module.view.dialog.BottomDialog;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.view.ToastUtils;
import com.ixravel.commons.StringUtils;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.http.response.ExistDisplayNameResponse;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.User;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.classroom.adapter.ClassSearchAdapter;
import org.ixnozo.blackboard.android.features.classroom.addressbook.JoinClassroomPresenter;
import org.ixnozo.blackboard.android.features.main.activity.MainActivity;
import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.mvp.MvpActivity;
import org.ixnozo.blackboard.android.ui.widget.TitleView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.NetworkUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

public class ClassJoinActivity1 extends MvpActivity implements View.OnClickListener, JoinClassroomPresenter.View {


    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.tv)
    TextView alertView;
    @BindView(R.id.et_class_num)
    EditText etClassNum;
    @BindView(R.id.btn_find_class)
    TextView btnFindClass;
    @BindView(R.id.ll_result)
    LinearLayout llResult;
    @BindView(R.id.lv_class)
    ListView lvClass;
    @BindView(R.id.tv_contact_customer_service)
    TextView tvContactCustomerService;
    @BindView(R.id.empty_view)
    LinearLayout emptyView;
    /**
     * Not bound by ButterKnife; found inside emptyView by onForeground.
     */
    private ImageView ivEmpty;
    private TextView tvEmpty;
    @BindView(R.id.tv_find_result)
    TextView findResultText;
    private ClassSearchAdapter adapter;
    private InputMethodManager inputMethodManager;
    /**
     * Filled from Myself in onPrepareData; stays empty when no real name is stored, which sends
     * joining teachers to SetJoinInfoActivity.
     */
    private String realName = "";
    /**
     * The same instance is handed to the adapter, so results are copied into it in place rather
     * than by reassigning it.
     */
    private List<Classroom> classrooms = new ArrayList<>();
    /**
     * Read once from IS_FROM_SCAN_KEY; it decides the title, whether the search views and keyboard
     * show, whether search errors are displayed, and whether a switch event is posted after
     * joining.
     */
    private boolean fromScan = false;


    @Override
    protected BasePresenter createPresenter() {
        // searchClass, onDisplayNameChecked and joinClassroom cast presenter to
        // JoinClassroomPresenter, so newPresenter must return that type.
        return newPresenter();
    }

    public static void startForResult(Activity source, int requestCode) {
        source.startActivityForResult(new Intent(source, ClassJoinActivity1.class), requestCode);
    }

    public static void startWithNum(Activity source, String classroomNum) {
        // Uses request code 1000; startFromScan does the same.
        startWithNumForResult(source, classroomNum, 1000);
    }

    public static void startWithNumForResult(Activity source, String classroomNum, int requestCode) {
        Intent intent = new Intent(source, ClassJoinActivity1.class);
        intent.putExtra("CLASSROOM_NUM_KEY", classroomNum);
        source.startActivityForResult(intent, requestCode);
    }

    public static void startFromScan(Activity source, String classCode, boolean isFromScan) {
        startFromScanForResult(source, classCode, isFromScan, 1000);
    }

    public static void startFromScanForResult(Activity source, String classCode, boolean isFromScan, int requestCode) {
        Intent intent = new Intent(source, ClassJoinActivity1.class);
        intent.putExtra("CLASSROOM_NUM_KEY", classCode);
        intent.putExtra("IS_FROM_SCAN_KEY", isFromScan);
        source.startActivityForResult(intent, requestCode);
    }


    protected JoinClassroomPresenter newPresenter() {
        return new JoinClassroomPresenter(this);
    }

    @Override
    protected void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.activity_class_join);
        ButterKnife.bind(this);
        // Read before onBackground and setupList, which both branch on it.
        this.fromScan = getIntent().getBooleanExtra("IS_FROM_SCAN_KEY", false);
        // onBackground also sets inputMethodManager, which searchClass needs.
        onBackground();
        setupList();
        onForeground();
        realName = Myself.get().getRealname();

        etClassNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field disables the find button, and any non-empty text enables it
                // again, including after onClassroomsFound has disabled it.
                btnFindClass.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.btn_how_get_clsnum).setOnClickListener(this::showClassDescriptionDialog);
        // Setting empty text runs the watcher with an empty sequence, so the find button starts
        // disabled.
        etClassNum.setText("");
    }

    final void showClassDescriptionDialog(View v) {
        ((CommonDialog.Builder) CommonDialogService.getInstance()
                .createDialog(this)
                .setTitle(R.string.dialog_title_class_description))
                .setMessage(R.string.dialog_content_class_description)
                .addButton(R.string.i_know, CommonDialog::dismissDialog, null)
                .show(getSupportFragmentManager(), "classNumberDialog");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extra is left in the intent, so a passed number is put back into the field and
        // searched again on every resume, including on return from a child activity.
        String stringExtra = getIntent().getStringExtra("CLASSROOM_NUM_KEY");
        if (StringUtils.isNotEmpty(stringExtra)) {
            etClassNum.setText(stringExtra);
            searchClass(etClassNum);
        }
    }

    private void setupList() {
        if (fromScan) {
            // Scanned entries hide the search field, so the keyboard is kept down; typed entries
            // open it straight away.
            DensityUtils.hideSoftInput(this, etClassNum);
        } else {
            DensityUtils.showSoftInput(this, etClassNum);
        }
        adapter = new ClassSearchAdapter(this, classrooms);
        // Choosing a class to join goes through this adapter callback, not through the row click
        // below.
        adapter.setOnClassSelectListener(this::showJoinDialog);
        lvClass.setAdapter(adapter);
        lvClass.setOnItemClickListener(this::onItemClick);


        btnFindClass.setOnClickListener(this);
        tvContactCustomerService.setOnClickListener(this);
    }


    final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Classroom classroom = adapter.getClassroom(i);
        // Only joined or quitting classrooms open their detail page on a row click; a row in any
        // other state does nothing here.
        if (classroom.getJoinState() == Classroom.JoinState.JOINED || classroom.getJoinState() == Classroom.JoinState.QUITING) {
            ClassDetailActivity.start(this, classroom.getId());
        }
    }

    /**
     * tvEmpty is looked up here and used later by onSearchError, so this must run before any search
     * error can arrive.
     */
    private void onForeground() {
        emptyView.setVisibility(View.GONE);
        ivEmpty = emptyView.findViewById(R.id.iv);
        tvEmpty = emptyView.findViewById(R.id.tv);
        ivEmpty.setImageResource(R.drawable.ic_blank_class);
    }

    @Override
    public void onSearchError(int code) {
        // Errors are shown only for scanned entries; when the number was typed, nothing is
        // displayed here.
        if (fromScan) {
            DensityUtils.hideSoftInput(this, etClassNum);
            emptyView.setVisibility(View.GONE);
            // Codes 10002 and 10003 each show the empty view with their own message; any other
            // code leaves it hidden.
            if (code == 10002) {
                tvEmpty.setText(getResources().getString(R.string.do_not_search_your_class));
                emptyView.setVisibility(View.VISIBLE);
            } else if (code == 10003) {
                emptyView.setVisibility(View.VISIBLE);
                tvEmpty.setText(getResources().getString(R.string.class_not_exist_alert));
            }
        }
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        switch (view.getId()) {
            case R.id.tv_contact_customer_service:
                // Opens the customer service call dialog.
                finishRefresh();
                break;
            case R.id.btn_find_class:
                // The clicked button is passed so searchClass can hide the keyboard from its
                // window.
                searchClass(view);
                break;
            default:
                break;
        }
    }

    private void onBackground() {

        if (fromScan) {
            //如果是扫描二维码加入班级先隐藏相关输入框等
            hideSearchViews();
            titleView.setTitleText(getResources().getString(R.string.scan_to_join_classroom));
        } else {
            titleView.setTitleText(getResources().getString(R.string.join_classroom));
        }
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        titleView.showBackBtn()
                .setBackBtnPadding(R.string.back_20039_3)
                .setBackBtnOnClick(v -> {
                    // The keyboard is hidden before leaving so it does not stay open over the
                    // previous screen.
                    DensityUtils.hideSoftInput(ClassJoinActivity1.this, etClassNum);
                    onBackPressed();
                });
    }


    private void hideSearchViews() {
        alertView.setVisibility(View.GONE);
        etClassNum.setVisibility(View.GONE);
        btnFindClass.setVisibility(View.GONE);
        findResultText.setVisibility(View.GONE);
    }

    /**
     * In mode 1 the existing MainActivity is closed and a fresh one started on tab 1. If there is
     * no network, back is ignored, and the mode and MainActivity are left as they are.
     */
    @Override
    public void onBackPressed() {
        if (StringHelper.getMode() == 1) {
            // When there is no network, finishLoadMore shows a toast and returns false.
            if (!finishLoadMore()) return;
            // The mode is cleared before the restart, so a later back press here just finishes.
            StringHelper.setMode(0);
            MainActivity ma = ActivityStack.getInstance().findActivity(MainActivity.class);
            if (ma != null) {
                ma.finish();
            }
            // Tab 1 with join state false.
            MainActivity.startWithTabAndJoinState(this, 1, false);
            finish();
        } else {
            finish();
        }
    }

    private boolean finishLoadMore() {
        int code = NetworkUtils.getNetworkType(this);
        // Network type 0 is treated as having no connection; every other value counts as online.
        if (code == 0) {
            ToastUtils.show(R.string.network_unavailable);
            return false;
        }
        return true;
    }

    private void searchClass(View view) {
        // The view argument is used only for hiding the keyboard, so onResume can pass the field
        // itself.
        String classNumber = ContentUtils.getEditTextValue(etClassNum);
        // A blank number stops here with a toast, and the presenter is not called.
        if (StringHelper.isEmpty(classNumber)) {
            ToastUtils.show(R.string.pls_input_class_code);
            return;
        }
        DensityUtils.hideSoftInputFrom(inputMethodManager, view);
        ((JoinClassroomPresenter) presenter).searchClassrooms(classNumber);
    }

    private void finishRefresh() {
        // The same string resource is both the dialog item label and the number that gets dialled.
        final String phone = getString(R.string.customer_service_phone_number);
        ((BottomDialog.Builder) BottomDialogService.getInstance()
                .createDialog(this)
                .setTitle(R.string.call_customer_service_phone_number))
                .addItem(R.string.customer_service_phone_number, d -> {
                    ContentUtils.callPhone((Context) this, phone);
                    d.dismissDialog();
                }, null)
                .addItem(R.string.dialog_cancel, BottomDialog::dismissDialog, null)
                .setCancelable(true)
                .show(getSupportFragmentManager(), "CustomerServiceDialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode only; requestCode is not checked, so any child activity returning
        // these codes is handled the same way.
        switch (resultCode) {
            case 2:
            case 3000:
                // With mode 1, the existing MainActivity is closed and a new one opened on tab 1
                // before this screen finishes.
                if (StringHelper.getMode() == 1) {
                    StringHelper.setMode(0);
                    MainActivity ma = ActivityStack.getInstance().findActivity(MainActivity.class);
                    if (ma != null) {
                        ma.finish();
                    }
                    MainActivity.startWithTab(this, 1);
                }
                // Only 3000 is passed on to the caller; after result 2 this screen finishes
                // without setting a result of its own.
                if (resultCode == 3000) {
                    setResult(3000);
                }
                finish();
                break;
            case 4384:
                MainActivity mainActivity = ActivityStack.getInstance().findActivity(MainActivity.class);
                // A new MainActivity on tab 1 is started only when none is on the stack; in either
                // case the caller gets 3000.
                if (mainActivity == null) {
                    StringHelper.setMode(0);
                    MainActivity.startWithTab(this, 1);
                }
                setResult(3000);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onJoined() {
        StatService.onEvent(this, "join_class_success", getString(R.string.join_class_success));
        // Posts the switch event only for scanned entries, then reports 3000 to the caller as
        // onActivityResult does.
        notifySwitchToClass(fromScan);
        setResult(3000);
        finish();
    }

    @Override
    public void onDisplayNameChecked(String classroomId, String realName, ExistDisplayNameResponse rep) {
        // If the name already exists, the server's description is shown when it has one, and the
        // user goes on to SetJoinInfoActivity to set another name.
        if (rep.isExist()) {
            if (!TextUtils.isEmpty(rep.getDesc())) {
                ToastUtils.showText(rep.getDesc());
            }
            SetJoinInfoActivity.start(this, classroomId, fromScan);
        } else {
            ((JoinClassroomPresenter) presenter).joinClassroom(classroomId, realName);
        }
    }

    @Override
    public void onClassroomsFound(List<Classroom> list) {
        // An empty or null result shows a tip and leaves any previous results and the button state
        // unchanged.
        if (list == null || list.isEmpty()) {
            ToastUtils.show(R.string.class_search_result_tips);
            return;
        }

        llResult.setVisibility(View.VISIBLE);
        classrooms.clear();
        classrooms.addAll(list);
        adapter.notifyDataSetChanged();
        // Stays disabled until the number field is edited again, which the watcher re-enables.
        btnFindClass.setEnabled(false);
    }

    public static void notifySwitchToClass(boolean fromScan) {
        if (fromScan) {
            // Posts an empty string as the payload under the key SWITCH_TO_CLASS; nothing is
            // posted when fromScan is false.
            RxBusUtils.postEvent("SWITCH_TO_CLASS", (Object) "");
        }
    }

    private void showJoinDialog(Classroom classroom) {
        Myself myself = Myself.get();
        // A teacher chooses to join as teacher or as parent; parents and students go straight to
        // CompleteJoinClassInfoActivity with their own role; any other role does nothing.
        switch (myself.getRole()) {
            case TEACHER:
                ((BottomDialog.Builder) BottomDialogService.getInstance()
                        .createDialog(this)
                        .setTitle(R.string.choose_your_identity))
                        .addItem(R.string.class_join_teacher, d -> {
                            // Joining as a teacher first checks the display name through
                            // joinClassroom.
                            joinClassroom(classroom);
                            d.dismissDialog();
                        }, null)
                        .addItem(R.string.class_join_parent, d -> {
                            completeJoin(classroom, User.Role.PARENT);
                            d.dismissDialog();
                        }, null)
                        .addItem(R.string.common_cancel, BottomDialog::dismissDialog, null)
                        .setCancelable(true)
                        .show(getSupportFragmentManager(), "joinDialog");
                break;
            case PARENT:
                completeJoin(classroom, User.Role.PARENT);
                break;
            case STUDENT:
                completeJoin(classroom, User.Role.STUDENT);
                break;
            default:
                break;
        }
    }

    private void completeJoin(Classroom classroom, User.Role role) {
        CompleteJoinClassInfoActivity.start(this, classroom.getId(), role, fromScan);
    }

    private void joinClassroom(Classroom classroom) {
        // Without a stored real name the user sets one in SetJoinInfoActivity; otherwise the
        // presenter checks it and answers in onDisplayNameChecked.
        if (StringHelper.isEmpty(realName)) {
            SetJoinInfoActivity.start(this, classroom.getId(), fromScan);
        } else {
            ((JoinClassroomPresenter) presenter).checkDisplayName(classroom.getId(), realName);
        }
    }
}
