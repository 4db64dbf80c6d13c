/*
 * Shows the user's classrooms as one list with a search header, filled by two background loads
 * whose results are joined on the main thread. loadClassrooms starts both loads. Each result goes
 * through onClassroomsLoaded, which stores it in myManagedClassroomCP or myJoinedClassroomsCP.
 * Once a shared counter reaches zero, onClassroomsLoaded wraps both lists for the adapter and sets
 * the blank view. The ClassroomDetailPresenter made in buildPresenter handles joining, quitting
 * and deleting and reports back through the View callbacks here, while named bus subjects carry
 * quit requests and tab badge counts in and out of the fragment.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mobstat.StatService;
import com.common.module.AppExecutors;
import com.common.module.facade.service.impl.BottomDialogService;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.rx.RxBusUtils;
import com.common.module.rx.ViewClicks;
import com.common.module.view.dialog.BottomDialog;
import com.common.module.view.dialog.CommonDialog;
import com.common.module.view.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ixravel.commons.StringUtils;
import com.ixravel.commons.AppConfig;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.http.response.ExistDisplayNameResponse;
import com.ixravel.logic.model.Classroom;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import com.ixravel.core.function.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.Transformer;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.features.classroom.adapter.ClassListAdapter_new2;
import org.ixnozo.blackboard.android.features.classroom.addressbook.ClassroomDetailPresenter;
import org.ixnozo.blackboard.android.features.classroom.helper.ClassroomApplyHelper;
import org.ixnozo.blackboard.android.features.classroom.listener.ItemClickListener;
import org.ixnozo.blackboard.android.features.main.fragment.MainFragment;
import org.ixnozo.blackboard.android.features.message.common.helper.AccessibilityHelper;
import org.ixnozo.blackboard.android.features.message.survey.widget.BlankFillView;
import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.mvp.MvpFragment;
import org.ixnozo.blackboard.android.ui.widget.EnterSearchView;
import org.ixnozo.blackboard.android.utils.ContentUtils;

/**
 * Acts both as the list screen and as the presenter's View, so presenter results such as
 * onRemindSent and onDisplayNameChecked update the same adapter the loads fill.
 */
public class ClassSubFragment extends MvpFragment implements OnRefreshListener, ClassroomDetailPresenter.View {

    /**
     * Context captured in onCreate and used for the adapter, the layout manager and one statistics
     * event.
     */
    private Context hostActivity2;
    private ClassListAdapter_new2 adapter;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BlankFillView blankView;
    /**
     * Latest result of the first load: every classroom, with pending-request ones moved to the
     * front. Null until that load first delivers; the search header and a failed reload reuse it.
     */
    private List<Classroom> myManagedClassroomCP;
    /**
     * Latest result of the second load: visible classrooms not managed by the current user. It is
     * the only list that decides the blank view for non-teachers.
     */
    private List<Classroom> myJoinedClassroomsCP;

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    public static ClassSubFragment newInstance() {
        ClassSubFragment fragment = new ClassSubFragment();
        return fragment;
    }

    /**
     * Builds the presenter and the adapter together because the adapter's card listener needs the
     * presenter. The adapter starts empty and gets data only in onClassroomsLoaded.
     */
    protected ClassroomDetailPresenter buildPresenter() {
        ClassroomDetailPresenter p2 = new ClassroomDetailPresenter((ClassroomDetailPresenter.View) this);
        // The adapter receives hostActivity2 here, so that field has to be assigned before this
        // runs.
        adapter = new ClassListAdapter_new2(hostActivity2, new ArrayList<>());
        adapter.setCardListener(new ClassroomApplyHelper(getActivity(), p2));
        adapter.setActionListener(new ClassListAdapter_new2.ClassroomActionListener() {
            @Override
            public void onAddClassroom() {
                // Non-teachers go straight to the join screen, while teachers get a bottom sheet
                // offering create or join. Both join paths use request code 1000, which
                // onActivityResult checks.
                if (!Myself.get().isTeacher()) {
                    ClassJoinActivity1.startForResult(getActivity(), 1000);
                } else {
                    BottomDialogService.getInstance().createDialog(hostActivity)
                            .addItem(R.string.creat_classroom, dialog -> {
                                // The sheet is dismissed before the statistics event and the
                                // create screen start.
                                dialog.dismiss();
                                StatService.onEvent(MainApplication.getInstance(), "nav_create_classroom", MainApplication.getInstance().getResources().getString(R.string.nav_create_classroom));
                                NewClassAddActivity.start(getContext());
                            }, Integer.valueOf(R.string.create_class_20041_28), null)
                            .addItem(R.string.add_classroom, dialog -> {
                                StatService.onEvent(MainApplication.getInstance(), "nav_join_classroom", MainApplication.getInstance().getResources().getString(R.string.nav_join_classroom));
                                ClassJoinActivity1.startForResult(getActivity(), 1000);
                                dialog.dismiss();
                            }, Integer.valueOf(R.string.join_class_20041_29), null)
                            .addItem(R.string.dialog_cancel, BottomDialog::dismiss, null)
                            .setCancelable(true)
                            .show(getChildFragmentManager(), "AddClassDialog");
                }
            }

            @Override
            public void onOpenSchoolCloud() {
                // Opens the address taken from the server configuration.
                ContentUtils.openUrl(hostActivity, AppConfig.instance.serverConfig().getUSchoolCloud());
            }
        });
        return p2;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate so the context is already set for anything that builds
        // the adapter during it.
        hostActivity2 = getContext();
        super.onCreate(savedInstanceState);
        // Quit requests arrive on this subject as a classroom id and go to the presenter. They are
        // dropped while no presenter exists.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "CLASS_ROOM_CLICK", String.class)
                .subscribe(o -> {
                    if (presenter != null) {
                        ((ClassroomDetailPresenter) presenter).quitClassroom(o);
                    }
                }));

        // Badge events from any poster on this subject, including postUpdateDots below;
        // updateDotsFromEvent decides which ones matter.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "PUBLISH_FRAGEMNT_TO_UPDATE_DOTS", MainFragment.TabBadge.class)
                .subscribe(this::updateDotsFromEvent));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_ attributes on the layout's root element are not
        // applied.
        final View view = inflater.inflate(R.layout.class_sub_list_fragment, null);
        return view;
    }


    private void observeResults() {
        ((ClassroomDetailPresenter) presenter).unregisterEvents().observe(getViewLifecycleOwner(), response -> {
            // A null response is ignored, and only a successful one reaches the presenter.
            if (response == null) return;
            if (response.isSuccessful()) {
                ((ClassroomDetailPresenter) presenter).getDisposables();
            }
        });
    }


    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // initViews must run first: it assigns blankView and refreshLayout and attaches the
        // adapter, all of which loadClassrooms' callbacks use.
        initViews(view);
        loadClassrooms();
        setItemClickListener();
        observeResults();
    }

    private void setItemClickListener() {
        // The adapter's visibility callback hands over the row's classroom, and only its id is
        // passed on to the confirm dialog.
        adapter.setVisibilityListener((view, position, classroom) -> showCancelQuitDialog(classroom.getId()));
    }

    /**
     * Cancel only closes the dialog. Confirm closes it and asks the presenter to delete the
     * classroom with this id.
     */
    private void showCancelQuitDialog(final String id) {
        ((CommonDialog.Builder) CommonDialogService.getInstance().createDialog(getContext()).setTitle(R.string.tips_title))
                .setMessage(R.string.classroom_cancel_quit_content)
                .addButton(R.string.dialog_cancel, CommonDialog::dismiss, null)
                .addButton(R.string.dialog_confirm, (dialog) -> {
                    dialog.dismiss();
                    ((ClassroomDetailPresenter) presenter).deleteClassroom(id);
                }, null)
                .show(getChildFragmentManager(), "CancelQuitClassroomDialog");
    }

    private void initViews(View view) {
        blankView = view.findViewById(R.id.blankView);
        // Only sets the blank view's text, image and button per role here; onClassroomsLoaded
        // decides whether it shows.
        updateEmptyView();

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setOnRefreshListener(this);
        // With no item animator, the notifyItemChanged in onRemindSent redraws the row without a
        // change animation.
        recyclerView.setItemAnimator(null);

        recyclerView.setAdapter(adapter);

        final EnterSearchView searchView = new EnterSearchView(getContext());
        searchView.setHint(R.string.search_class_20066_1);
        AccessibilityHelper.setDescriptionFromRes(searchView, R.string.search_class_20066_1);
        // Each click snapshots the two stored lists, wrapped with the same type codes as
        // onClassroomsLoaded (1 for the first list, 2 for the second), and passes them to the
        // search screen.
        addDisposable(ViewClicks.setClickListener(searchView, new Consumer<View>() {
            @Override
            public void accept(final View view) {
                List<ClassListAdapter_new2.ClassroomWrapper> tempList = ContentUtils.mapList(myManagedClassroomCP, new Transformer<Classroom, ClassListAdapter_new2.ClassroomWrapper>() {
                    @Override
                    public ClassListAdapter_new2.ClassroomWrapper transform(final Classroom source) {
                        return new ClassListAdapter_new2.ClassroomWrapper(source, 1);
                    }
                });

                List<ClassListAdapter_new2.ClassroomWrapper> tempList2 = ContentUtils.mapList(myJoinedClassroomsCP, new Transformer<Classroom, ClassListAdapter_new2.ClassroomWrapper>() {
                    @Override
                    public ClassListAdapter_new2.ClassroomWrapper transform(final Classroom source) {
                        return new ClassListAdapter_new2.ClassroomWrapper(source, 2);
                    }
                });
                ClassSearchActivity.launch(hostActivity, tempList, tempList2);
            }
        }));

        // The search view becomes an adapter header, which is why onRemindSent offsets positions
        // by getHeaderLayoutCount.
        adapter.addHeaderView(searchView);
    }

    /**
     * Starts two independent background loads that share one counter. Each callback decrements the
     * counter and passes the new value on, so the first to finish sees 1 and the second sees 0 and
     * triggers the combined render. Every refresh creates a fresh counter, so each round renders
     * once.
     */
    private void loadClassrooms() {
        // Both loads count down; the list is shown once each has delivered
        final int[] mTasksCounter = new int[]{2};

        final Disposable disposable1 = Observable.create(new ObservableOnSubscribe<List<Classroom>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<Classroom>> e) throws Exception {
                List<Classroom> allClassrooms = ClassroomFacade.getInstance().getAllClassrooms(true);
                List<Classroom> applyClassroomList = new ArrayList<>();
                // Moves classrooms with pending join or leave members into applyClassroomList,
                // using iterator.remove so the list can shrink during the walk.
                for (Iterator<Classroom> iterator = allClassrooms.iterator(); iterator.hasNext(); ) {
                    Classroom classroom = iterator.next();
                    boolean hasWantJoinMembers = classroom.getWantJoinMembers() != null && !classroom.getWantJoinMembers().isEmpty();
                    boolean hasApplyLeaveMembers = classroom.getApplyLeaveMembers() != null && !classroom.getApplyLeaveMembers().isEmpty();
                    if (hasWantJoinMembers || hasApplyLeaveMembers) {
                        applyClassroomList.add(classroom);
                        iterator.remove();
                    }
                }

                // Classrooms with pending join or leave requests go first
                allClassrooms.addAll(0, applyClassroomList);

                // Example: for [A, B, C, D] where only B and D have pending members, the loop
                // leaves [A, C] and applyClassroomList holds [B, D], so [B, D, A, C] is emitted.
                // Each group keeps its relative order.
                e.onNext(allClassrooms);
                e.onComplete();
            }
        })
                .subscribeOn(AppExecutors.getScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(classrooms -> onClassroomsLoaded(classrooms, true, --mTasksCounter[0]),
                        throwable -> onClassroomsLoaded(myManagedClassroomCP, true, --mTasksCounter[0]));
        // On error the previously stored list is passed on and the counter is still decremented,
        // so a failed load does not hold back the other load's render.
        addDisposable(disposable1);


        final Disposable disposable2 = Observable.create(new ObservableOnSubscribe<List<Classroom>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<Classroom>> e) throws Exception {
                // Removes classrooms whose manager id equals the current user's id, leaving those
                // the user is in without managing.
                List<Classroom> visibleClassrooms = ClassroomFacade.getInstance().getVisibleClassrooms(true);
                Iterator<Classroom> it = visibleClassrooms.iterator();
                while (it.hasNext()) {
                    Classroom classroom = it.next();
                    if (StringUtils.equals(classroom.getManagerId(), Myself.get().getUserId())) {
                        it.remove();
                    }
                }
                e.onNext(visibleClassrooms);
                e.onComplete();
            }
        })
                .debounce(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(AppExecutors.getScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(classrooms -> onClassroomsLoaded(classrooms, false, --mTasksCounter[0]),
                        throwable -> onClassroomsLoaded(myJoinedClassroomsCP, false, --mTasksCounter[0]));
        addDisposable(disposable2);

        // Ends the pull-to-refresh indicator as soon as both loads are subscribed, before either
        // result has arrived.
        onStateFetched();

    }

    /**
     * Both roles share the image and ratio. The teacher's button opens the create screen, and
     * everyone else's opens the join screen with request code 1000.
     */
    private void updateEmptyView() {
        if (Myself.get().isTeacher()) {
            blankView.setButtonText(getResources().getString(R.string.empty_class_create_btn))
                    .setContentText(getResources().getString(R.string.empty_class_create_content))
                    .setImageResource(R.drawable.img_100px_add_class)
                    .setImageRatio(0.53)
                    .setBlankFillViewClickListener(view -> NewClassAddActivity.start(getContext()));
        } else {
            blankView.setButtonText(getResources().getString(R.string.empty_class_join_btn))
                    .setContentText(getResources().getString(R.string.empty_class_join_content))
                    .setImageResource(R.drawable.img_100px_add_class)
                    .setImageRatio(0.53)
                    .setBlankFillViewClickListener(view -> ClassJoinActivity1.startForResult(getActivity(), 1000));
        }
    }

    /**
     * isMyClassrooms is true only for the first load. remainingTasks is the counter after this
     * load's decrement, and the adapter and blank view change only when it is 0.
     */
    private void onClassroomsLoaded(final List<Classroom> classrooms, boolean isMyClassrooms, int remainingTasks) {
        if (isMyClassrooms) {
            // Badge counts are posted only from the first load, and before the stored list is
            // replaced.
            postUpdateDots(classrooms);
            myManagedClassroomCP = classrooms;
        } else {
            this.myJoinedClassroomsCP = classrooms;
        }

        if (remainingTasks == 0) {
            List<ClassListAdapter_new2.ClassroomWrapper> myManagedClassroom = ContentUtils.mapList(myManagedClassroomCP, new Transformer<Classroom, ClassListAdapter_new2.ClassroomWrapper>() {
                @Override
                public ClassListAdapter_new2.ClassroomWrapper transform(final Classroom source) {
                    return new ClassListAdapter_new2.ClassroomWrapper(source, 1);
                }
            });
            List<ClassListAdapter_new2.ClassroomWrapper> myJoinedClassrooms = ContentUtils.mapList(myJoinedClassroomsCP, new Transformer<Classroom, ClassListAdapter_new2.ClassroomWrapper>() {
                @Override
                public ClassListAdapter_new2.ClassroomWrapper transform(final Classroom source) {
                    return new ClassListAdapter_new2.ClassroomWrapper(source, 2);
                }
            });

            // A mapped list that came back null is replaced by an empty list, so the adapter never
            // receives null.
            adapter.setClasses(myManagedClassroom == null ? Collections.emptyList() : myManagedClassroom, myJoinedClassrooms == null ? Collections.emptyList() : myJoinedClassrooms);
            // For teachers the blank view shows only when both lists are empty. For others it
            // depends on the second list alone, so a non-teacher with entries only in the first
            // list still sees it.
            if (Myself.get().isTeacher()) {
                if ((myJoinedClassroomsCP == null || myJoinedClassroomsCP.isEmpty())
                        && (myManagedClassroomCP == null || myManagedClassroomCP.isEmpty())) {
                    blankView.setVisibility(View.VISIBLE);
                } else {
                    blankView.setVisibility(View.GONE);
                }
            } else {
                if (myJoinedClassroomsCP == null || myJoinedClassroomsCP.isEmpty()) {
                    blankView.setVisibility(View.VISIBLE);
                } else {
                    blankView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Skips posting when the list is null or empty. The posted count comes from the facade, not
     * from the size of this list.
     */
    private void postUpdateDots(final List<Classroom> needCheckList) {
        if (needCheckList == null || needCheckList.isEmpty()) {
            return;
        }
        int allWantJoin = ClassroomFacade.getInstance().countPendingMembers();

        // Posted on the same subject this fragment subscribes to in onCreate, with tab argument 1.
        RxBusUtils.postEvent("PUBLISH_FRAGEMNT_TO_UPDATE_DOTS", MainFragment.TabBadge.of(1, allWantJoin));
    }

    /**
     * Does nothing until initViews has assigned refreshLayout; otherwise it starts the layout's
     * refresh, which ends in the refresh listener.
     */
    public void refresh() {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onRefresh(final RefreshLayout refreshlayout) {
        ((ClassroomDetailPresenter) presenter).getDisposables();
    }

    /**
     * Finds the first row whose classroom id matches and swaps in the updated classroom. The
     * position adds the header count, so data index 2 with one header is refreshed at position 3.
     */
    @Override
    public void onRemindSent(final Classroom classroom) {
        int dataCount = adapter.getData().size();
        for (int i = 0; i < dataCount; i++) {
            ClassListAdapter_new2.ClassroomWrapper itemData = (ClassListAdapter_new2.ClassroomWrapper) adapter.getItem(i);
            if (itemData != null && itemData.getClassroom() != null && StringUtils.equalsNullSafe(classroom.getId(), itemData.getClassroom().getId())) {
                itemData.setClassroom(classroom);
                adapter.notifyItemChanged(adapter.getHeaderLayoutCount() + i);
                break;
            }
        }

    }

    /**
     * Reloads both lists from scratch, including a new counter.
     */
    @Override
    public void onRefresh() {
        loadClassrooms();
    }

    @Override
    public void onStateFetched() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void refreshList() {
        StatService.onEvent(hostActivity2, "join_class_success", getResources().getString(R.string.join_class_success));
        ToastUtils.show(R.string.join_class_success);
    }

    @Override
    public void onDisplayNameChecked(final String classroomId, final String RealName, final ExistDisplayNameResponse response) {
        // If the name already exists, the server's description is shown when present and the
        // join-info screen opens. Otherwise the presenter joins with the name given.
        if (response.isExist()) {
            if (!TextUtils.isEmpty(response.getDesc())) {
                ToastUtils.show(response.getDesc());
            }
            SetJoinInfoActivity.start(getActivity(), classroomId, false);
        } else {
            ((ClassroomDetailPresenter) presenter).joinClassroom(classroomId, RealName);
        }
    }

    @Override
    public void onStatusUpdated(final boolean potential, final String simpleName) {
        // potential selects the success or the failure toast.
        ToastUtils.show(potential ? R.string.common_cancel_success : R.string.common_cancel_failure);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code both join paths use. Only result code 3000 from that screen
        // shows the tip dialog.
        if (requestCode == 1000 && resultCode == 3000) {
            showClassJsonTips();
        }
    }

    private void showClassJsonTips() {
        FragmentActivity actvity;
        // Skipped while the fragment has no activity. The dialog is not cancelable, so only its
        // confirm button closes it.
        if ((actvity = getActivity()) != null) {
            ((CommonDialog.Builder) ((CommonDialog.Builder) CommonDialogService.getInstance().createDialog(actvity).setTitle(R.string.dialog_prompt))
                    .setMessage(R.string.class_json_dialog_content)
                    .addButton(R.string.dialog_confirm, CommonDialog::dismiss, null)
                    .setCancelable(false))
                    .show(getChildFragmentManager(), "tipsDialog");
        }

    }

    /**
     * Null events are ignored, and only a badge for tab index 5 changes the adapter's unread
     * count.
     */
    private void updateDotsFromEvent(MainFragment.TabBadge tabBadge) {
        if (tabBadge == null) {
            return;
        }
        if (tabBadge.getTabIndex() == 5) {
            adapter.setCreatedUnreadCount(tabBadge.getCount());
        }
    }
}
