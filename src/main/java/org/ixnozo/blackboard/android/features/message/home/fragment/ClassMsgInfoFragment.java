/*
 * Shows the message history of a single classroom and lets the user open the release-message
 * dialog from the hint view. onCreate resolves the classroom from the "classroomId" argument,
 * copies its role into userRole and gives its id to the HistoryMessageListPresenter built by
 * createPresenter. It then subscribes to bus events that replace or redraw adapter rows. loadList
 * asks that presenter for history, and the role and the "extra_key" flag decide the empty-state
 * text and whether the empty layout shows.
 */
package org.ixnozo.blackboard.android.features.message.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.common.module.rx.RxBusUtils;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.liveclass.LivePermission;
import com.ixravel.core.observable.ValueListener;

import java.util.Collections;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.home.presenter.HistoryMessageListPresenter;
import org.ixnozo.blackboard.android.observer.LoadingDialogCallback;
import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.ui.dialog.ReleaseMessageDialog;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class ClassMsgInfoFragment extends BaseMsgInfoFragment {

    /**
     * Stays null when the arguments have no id or the lookup returns no classroom; hideEmptyLayout
     * treats null as not speakable.
     */
    private Classroom classroom;
    /**
     * Copied from the "extra_key" argument; when true, hideEmptyLayout always keeps the empty
     * layout visible.
     */
    private boolean extraFlag;

    /**
     * Builds the presenter through updateHintVisibility; onCreate and loadList cast presenter to
     * HistoryMessageListPresenter, so the two must stay in step.
     */
    @Override
    protected BasePresenter createPresenter() {
        return updateHintVisibility();
    }

    /**
     * A null classroomId is rejected by ContentUtils.requireNonNull before anything is stored, so
     * a created fragment always carries an id argument.
     */
    public static ClassMsgInfoFragment newInstance(String classroomId, boolean extraFlag) {

        final Bundle args = new Bundle();
        args.putString("classroomId", (String) ContentUtils.requireNonNull(classroomId, "classroomId"));
        args.putBoolean("extra_key", extraFlag);

        final ClassMsgInfoFragment fragment = new ClassMsgInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            if (!TextUtils.isEmpty(args.getString("classroomId"))) {
                // The id is wrapped in a one-element list and passed to the lookup with true; only
                // the first returned classroom is kept.
                final List<Classroom> classrooms = ClassroomFacade.getInstance().getClassroomsByIds(Collections.singletonList(args.getString("classroomId")), true);
                if (!classrooms.isEmpty()) {
                    classroom = classrooms.get(0);
                }
            }
            // With no classroom, userRole keeps its inherited value and the presenter never
            // receives a classroom id.
            if (classroom != null) {
                userRole = classroom.getRole();
                ((HistoryMessageListPresenter) presenter).setClassroomId(classroom.getId());
            }
            extraFlag = args.getBoolean("extra_key");
        }

        // Replaces the adapter row whose id matches the pushed message; a message that is not
        // listed gives index -1 and is ignored.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "MESSAGE_UPDATE", Message.class).subscribe(message -> {
            int index = ContentUtils.findIndex(getAdapter().getData(), t -> t.getId().equals(message.getId()));
            if (index != -1) {
                (getAdapter()).setData(index, message);
            }
        }));
        // The pushed position goes straight to notifyItemChanged with no header offset added.
        addDisposable(RxBusUtils.getOrCreateSubject(this, "MESSAGE_REFRESH_ITEM_POSITION", Integer.class).subscribe(integer -> {
            getAdapter().notifyItemChanged(integer);
        }));

    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Routes clicks on the hint text to onChalkClick.
        hintText.setOnClickListener(new ClassMsgInfoClickListener(this));
    }

    /**
     * Disables the view for a short time and logs a stat event. If the fragment is still added, it
     * fetches live permission behind a loading dialog and then opens the release dialog, using
     * isAuth on success and false on error.
     */
    final void onChalkClick(View v) {
        ContentUtils.disableViewTemporarily(v);

        StatService.onEvent(getContext(), "main_msg_chalk", getString(R.string.bai_du_main_msg_chalk));
        if (!isFragmentAdded()) {
            return;
        }

        // Ask for live permission first, then open the release dialog either way
        addDisposable(ClassroomUserFacade.getInstance().fetchLivePermission()
                .with(new LoadingDialogCallback())
                .subscribe(new ValueListener() {
                    @Override
                    public void onValue(Object value) {
                        onPermission((LivePermission) value);
                    }

                    public void onPermission(LivePermission livePermission) {
                        showReleaseDialog(classroom, livePermission.isAuth());
                    }

                    @Override
                    public void onError(Throwable e) {
                        showReleaseDialog(classroom, false);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));

    }

    private void showReleaseDialog(Classroom classroom, boolean isAuth) {
        // The dialog is always opened with Role.COMMON and -1, whatever userRole is; only the
        // classroom id and the auth flag vary.
        ReleaseMessageDialog.newInstance(Classroom.Role.COMMON, classroom.getId(), isAuth, -1).showDialog(getChildFragmentManager());
    }


    @Override
    protected void showEmptyText() {
        // Managers, admins and speakable users get a title, content text and image; any other
        // role, including a null one, gets only the content text and the image.
        if (Classroom.Role.MANAGER.equals(userRole) || Classroom.Role.ADMIN.equals(userRole) || Classroom.Role.SPEAKABLE.equals(userRole)) {
            emptyView.setTitleText(R.string.empty_msg_teacher_title)
                    .setContentText(R.string.empty_msg_teacher_content)
                    .setImageResource(R.drawable.img_100px_information);
        } else {
            emptyView.setContentText(R.string.list_empty_prompt_teacher_not_message)
                    .setImageResource(R.drawable.img_100px_information);
        }
    }

    /**
     * fromCache is ignored here; history is loaded with tryRead and the constant 18.
     */
    @Override
    void loadList(boolean tryRead, boolean fromCache) {
        ((HistoryMessageListPresenter) presenter).loadHistory(tryRead, 18);
    }

    /**
     * Returns a new presenter on each call, so it should only be reached through createPresenter.
     */
    protected HistoryMessageListPresenter updateHintVisibility() {
        return new HistoryMessageListPresenter(this);
    }

    @Override
    public void hideEmptyLayout() {
        // The empty layout is hidden only when extraFlag is off and the user may not speak in this
        // classroom; a classroom the lookup did not find counts as not speakable.
        if (!extraFlag && (classroom == null || !classroom.getSpeakableInClassroom())) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1002 finishes the host activity; every other result is dropped, and
        // super is not called.
        if (resultCode == 1002) {
            getActivity().finish();
        }
    }
}
