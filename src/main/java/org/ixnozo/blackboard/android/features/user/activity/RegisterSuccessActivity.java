/*
 * Shows the screen reached after registering. It logs in with the phone number and password from
 * its start intent, then offers either a list of visible classrooms to join or a join-class prompt
 * with a skip link. When showLoading is called, all classrooms are fetched, and the fetch result
 * decides which of the two panels is shown. Classroom changes reported by ClassroomFacade are
 * pushed into a PublishSubject and debounced before the list is rebuilt. Tapping a listed
 * classroom checks whether it is locked before the join-info screen opens, and the skip and join
 * buttons act only when a network is available.
 */
package org.ixnozo.blackboard.android.features.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.common.module.view.ToastHelper;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.entity.Delta;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.http.packet.classroom.FetchAllClassroomsPacket;
import com.ixravel.logic.http.request.user.LoginRequest;
import com.ixravel.logic.http.response.GetTeacherInfoResponse;
import com.ixravel.logic.model.Classroom;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.classroom.activity.ClassJoinActivity1;
import org.ixnozo.blackboard.android.features.classroom.activity.CompleteJoinClassInfoActivity;
import org.ixnozo.blackboard.android.features.classroom.adapter.ClassroomAdapter;
import org.ixnozo.blackboard.android.features.main.activity.MainActivity;
import org.ixnozo.blackboard.android.features.user.actions.LoginPresenter;
import org.ixnozo.blackboard.android.features.user.presenter.UserView;
import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.mvp.MvpActivity;
import org.ixnozo.blackboard.android.utils.NetworkUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * 注册成功
 */
public class RegisterSuccessActivity extends MvpActivity implements View.OnClickListener,UserView {

    /**
     * The five view fields are filled from the layout ids by RegisterSuccessActivity_ViewBinding
     * and are null until then.
     */
    @BindView(R.id.rl_join_class)
    RelativeLayout rlJoinClass;
    @BindView(R.id.btn_join_class)
    Button btnJoinClass;
    @BindView(R.id.tv_skip)
    TextView tvSkip;
    @BindView(R.id.ll_join_class_list)
    LinearLayout llJoinClassList;
    @BindView(R.id.lv_invitational_class)
    ListView lvInvitationalClass;

    /**
     * Created once in initData; showClassrooms hands it the classrooms field after refilling it.
     */
    private ClassroomAdapter classroomAdapter;
    /**
     * Presenter that runs the login started from initData; it is a separate instance from the one
     * returned by createPresenter.
     */
    private LoginPresenter presenter7;
    /**
     * Each classroom delta emits true here; the debounce set up in onPrepareData turns a burst of
     * deltas into one refresh.
     */
    private final PublishSubject<Boolean> refreshSubject = PublishSubject.create();
    /**
     * Backing list given to the adapter at construction; showClassrooms clears and refills this
     * same list instead of replacing the reference.
     */
    private List<Classroom> classrooms = new ArrayList<>();

    @Override
    protected BasePresenter createPresenter() {
        // The base class gets its presenter from onBackground, which builds a new LoginPresenter
        // bound to this view.
        return onBackground();
    }

    /**
     * Stores the phone number and password under the keys that initData reads back; either may be
     * null, and initData passes them on unchecked.
     */
    public static void start(Activity ctx, String phoneNum, String pass) {
        Intent i = new Intent(ctx, RegisterSuccessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_phone_num", phoneNum);
        bundle.putString("extra_pass_word", pass);
        i.putExtras(bundle);
        ctx.startActivity(i);
    }

    @Override
    public void onPrepareData(Bundle savedInstanceState) {
        super.onPrepareData(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        dispatchDelegateEvent();
        // presenter7 must exist before initData runs, because initData calls login on it.
        presenter7 = new LoginPresenter(this);
        initData();
        initListeners();
        // A delta only signals that a refresh is needed; its content is not read, so the list is
        // rebuilt from the facade's current state.
        addDisposable(
            ClassroomFacade.getInstance().observeDeltas().observe(
                    new ValueListener.ValueListenerBase() {
                        @Override
                        public void onValue(Object value) {
                            onDelta((Delta) value);
                        }

                        public void onDelta(Delta response) {
                            refreshSubject.onNext(true);
                        }
                    }
            )
        );
        // The refresh runs only after 1000 ms pass with no new delta, and it runs on the main
        // thread so views can be changed; for example, deltas at 0, 300 and 600 ms give one
        // refresh near 1600 ms.
        addDisposable(refreshSubject.debounce(1000, TimeUnit.MILLISECONDS,
                AndroidSchedulers.mainThread()).subscribe(aBoolean ->
                refreshClassroomList()
        ));
    }

    private void refreshClassroomList() {
        // An empty result shows the join prompt rather than an empty list.
        List<Classroom> list = ClassroomFacade.getInstance().getVisibleClassrooms(true);
        if (!list.isEmpty()) {
            showClassrooms(list);
        } else {
            showEmptyState2();
        }
    }

    private void showClassrooms(List<Classroom> classrooms) {
        // Hides the join prompt and shows the list; showEmptyState2 does the reverse, so one panel
        // is visible after either call.
        rlJoinClass.setVisibility(View.GONE);
        llJoinClassList.setVisibility(View.VISIBLE);
        this.classrooms.clear();
        this.classrooms.addAll(classrooms);
        classroomAdapter.setClassrooms(this.classrooms);
    }

    private void initData() {
        // Without extras no login is attempted, but the adapter and the list are still set up.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            String pass = (String) bundle.get("extra_pass_word");
            String phoneNumber = (String) bundle.get("extra_phone_num");
            presenter7.login(phoneNumber, pass, LoginRequest.LoginMode.VERIFICATION_CODE);
        }

        classroomAdapter = new ClassroomAdapter(this, classrooms);

        // Each click subscribes to a lock check for that classroom. A locked class shows a toast;
        // otherwise the join-info screen opens with the classroom id, the user's role and false.
        classroomAdapter.setClassroomClickListener(classroom -> addDisposable(
                ClassroomFacade.getInstance()
                        .isClassroomLocked(classroom.getId())
                        .observe(
                                new ValueListener.ValueListenerBase() {
                                    @Override
                                    public void onValue(Object value) {
                                        onLockResult((Boolean) value);
                                    }

                                    public void onLockResult(Boolean locked) {
                                        if (locked) {
                                            ToastHelper.show(R.string.forbid_new_member_toast);
                                        } else {
                                            // Mode 1 is set before the join-info screen opens, as
                                            // the join button also does before it opens
                                            // ClassJoinActivity1.
                                            StringHelper.setMode(1);
                                            // 跳转到完善入班信息界面
                                            CompleteJoinClassInfoActivity.start(RegisterSuccessActivity.this, classroom.getId(), Myself.get().getRole(), false);
                                        }
                                    }
                                }
                        )
        ));

        lvInvitationalClass.setAdapter(classroomAdapter);
    }

    private void initListeners() {
        //设置点击事件的监听
        btnJoinClass.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every click is tracked before dispatch, even when the network check then stops the
        // action.
        EventDispatcher.trackClick(view);
        switch (view.getId()) {
            case R.id.tv_skip:
                // The main screen is opened and this one is finished, so it is not left in the
                // back stack.
                if (showEmpty2()) {
                    MainActivity.startFromLogin(this);
                    finish();
                }
                break;
            case R.id.btn_join_class:
                if (showEmpty2()) {
                    StringHelper.setMode(1);
                    startActivity(new Intent(this, ClassJoinActivity1.class));
                    finish();
                }
                break;
        }
    }

    /**
     * Returns false and shows a toast when NetworkUtils reports network type 0, and true for any
     * other type.
     */
    private boolean showEmpty2() {
        //检查网络环境是否可用
        if(NetworkUtils.getNetworkType(this) ==0){
            ToastHelper.show(R.string.network_unavailable);
            return false;
        }
        return true;
    }

    @Override
    public void showLoading() {
        // The classroom fetch starts from this callback, not from onPrepareData, so the list loads
        // only once showLoading is called.
        fetchAllClassrooms();
    }

    @Override
    public void showTeacherInfo(GetTeacherInfoResponse response) {

    }

    @Override
    public void showVerificationCode(String code) {

    }

    @Override
    public void showPhoneNumber(String phoneNumber) {

    }

    @Override
    public void showToast(String message) {
        ToastHelper.show(message);
    }

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void showEmptyState() {

    }

    @Override
    public void showAlert(String verificationCode) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onForeground() {
        // Shows the generic request-error toast.
        ToastHelper.show(R.string.app_request_error);
    }

    protected LoginPresenter onBackground() {
        return new LoginPresenter(this);
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * 拉取所有班级列表
     */
    private void fetchAllClassrooms() {
        // A successful fetch does not read the packet but rebuilds the list from the facade; an
        // error shows the join prompt.
        addDisposable(
                ClassroomFacade.getInstance()
                        .fetchAllClassrooms()
                        .observe(
                                new ValueListener.ValueListenerBase() {
                                    @Override
                                    public void onValue(Object value) {
                                        onFetched((FetchAllClassroomsPacket.ResponseData) value);
                                    }

                                    public void onFetched(FetchAllClassroomsPacket.ResponseData response) {
                                        refreshClassroomList();
                                    }

                                    @Override
                                    public void onError(Throwable exception) {
                                        showEmptyState2();
                                    }
                                }
                        )
        );
    }
    private void showEmptyState2() {
        rlJoinClass.setVisibility(View.VISIBLE);
        llJoinClassList.setVisibility(View.GONE);
    }
}
