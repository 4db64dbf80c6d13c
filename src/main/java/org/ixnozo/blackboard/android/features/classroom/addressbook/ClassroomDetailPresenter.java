/*
 * Presenter for a classroom's detail screen and the user's join state. It handles joining,
 * display-name checks, cancelling an application, reminding the teacher, syncing classrooms and
 * checking a classroom flag. Facade deltas, and syncs that report a change, both feed one subject
 * that is debounced into a single onRefresh call. Most results reach the view only when one is
 * present. The flag check is the exception: it is published through the LiveData returned by
 * unregisterEvents, so observers receive it whether or not the view is attached.
 */
package org.ixnozo.blackboard.android.features.classroom.addressbook;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.entity.Delta;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.http.request.classroom.JoinClassroomRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.ExistDisplayNameResponse;
import com.ixravel.logic.model.Classroom;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import org.ixnozo.blackboard.android.mvp.BasePresenter;

public class ClassroomDetailPresenter extends BasePresenter<ClassroomDetailPresenter.View> {

    private final PublishSubject<Boolean> changes = PublishSubject.create();
    /**
     * Holds the latest flag-check response. It stays empty until deleteClassroom gets an answer.
     */
    private MutableLiveData<BooleanResponse> result = new MutableLiveData<>();

    public ClassroomDetailPresenter(View view) {
        super(view);

        addDisposable(ClassroomFacade.getInstance().observeDeltas().addListener(new ValueListener.Base() {
            @Override
            public void onValue(Object value) {
                onDelta((Delta) value);
            }

            public void onDelta(Delta delta) {
                changes.onNext(true);
            }
        }));

        // debounce waits for 1000 ms with no new signal. Signals at 0, 300 and 900 ms give one
        // refresh at 1900 ms, and a stream whose gaps stay under a second keeps postponing the
        // refresh.
        addDisposable(changes.debounce(1000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(v -> disposeAll()));
    }

    public void quitClassroom(String classroomId) {
        // Fires the request with no listener, so the view gets no callback for it.
        ClassroomFacade.getInstance().removeRefusedUser(classroomId);
    }

    private void disposeAll() {
        if (getView().isPresent()) {
            getView().get().onRefresh();
        }
    }

    public void deleteClassroom(String classroomId) {
        ClassroomFacade.getInstance().checkClassroomFlag(classroomId).addListener(new ValueListener.Base() {
            @Override
            public void onValue(Object value) {
                onResponse((BooleanResponse) value);
            }

            public void onResponse(BooleanResponse response) {
                // setValue keeps only the newest response for observers, and MutableLiveData
                // requires this call to run on the main thread.
                result.setValue(response);
            }
        });
    }

    public void markRemindTime(final Classroom classroom) {
        ClassroomFacade.getInstance().remindTeacherForApply(classroom.getId()).addListener(
                new ValueListener.Base() {
                    @Override
                    public void onValue(Object value) {
                        onResponse((BooleanResponse) value);
                    }

                    public void onResponse(BooleanResponse response) {
                        if (response.isSuccessful()) {
                            // The passed classroom is stamped in place with the current time
                            // before the view sees it, so any caller holding the same object sees
                            // the new remind time. A failed response changes nothing and tells the
                            // view nothing.
                            classroom.setRemindTime(System.currentTimeMillis());
                            if (getView().isPresent()) {
                                getView().get().onRemindSent(classroom);
                            }
                        }
                    }
                }
        );
    }

    public void getDisposables() {
        // The sync listener is kept through addDisposable, unlike the one-shot requests in this
        // class.
        addDisposable(ClassroomFacade.getInstance().syncClassroomsAndJoinStates().addListener(new ValueListener.Base() {
            @Override
            public void onValue(Object value) {
                onChanged((Boolean) value);
            }

            public void onChanged(Boolean changed) {
                if (getView().isPresent()) {
                    // A sync that reports a change also feeds the debounced refresh, while
                    // onStateFetched is called on every answer. With no view present, neither
                    // happens.
                    if (changed) {
                        changes.onNext(true);
                    }
                    getView().get().onStateFetched();
                }
            }
        }));
    }

    public void joinClassroom(String classroomId, String displayName) {
        JoinClassroomRequest request = new JoinClassroomRequest();
        request.setClassroomId(classroomId);
        request.setDisplayName(displayName);

        ClassroomFacade.getInstance().joinClassroomWithChild(request).addListener(new ValueListener.Base() {

            @Override
            public void onValue(Object value) {
                onResponse((BooleanResponse) value);
            }

            public void onResponse(BooleanResponse response) {
                // A failed join gives the view no callback at all.
                if (getView().isPresent() && response.isSuccessful()) {
                    getView().get().refreshList();
                }
            }
        });
    }

    public void checkDisplayName(final String classroomId, final String displayName) {
        ClassroomFacade.getInstance().checkDisplayNameExists(classroomId, Myself.get().getUserId(), displayName).addListener(new ValueListener.Base() {

            @Override
            public void onValue(Object value) {
                onResponse((ExistDisplayNameResponse) value);
            }

            public void onResponse(final ExistDisplayNameResponse response) {
                if (getView().isPresent()) {
                    getView().get().onDisplayNameChecked(classroomId, displayName, response);
                }
            }
        });
    }

    public void updateStatus(String classroomId) {
        ClassroomFacade.getInstance().cancelApply(classroomId).addListener(new ValueListener.Base() {
            @Override
            public void onValue(Object value) {
                onResponse((BooleanResponse) value);
            }

            public void onResponse(BooleanResponse response) {
                if (getView().isPresent()) {
                    // The classroomId is passed back along with the outcome of the cancel.
                    getView().get().onStatusUpdated(response.isSuccessful(), classroomId);
                }
            }
        });
    }

    /**
     * Returns the same LiveData that deleteClassroom writes to. A newly attached active observer
     * receives the last stored flag response.
     */
    public LiveData<BooleanResponse> unregisterEvents() {
        return result;
    }

    public interface View {
        void onRemindSent(Classroom classroom);

        void onDisplayNameChecked(String classroomId, String displayName, ExistDisplayNameResponse result);

        void onStatusUpdated(boolean isSuccessful, String classroomId);

        void onRefresh();

        void onStateFetched();

        void refreshList();

        /**
         * View with six callbacks that each do nothing, usable wherever a presenter needs a view
         * that ignores every result.
         */
        class EmptyView implements View {

            @Override
            public void onRemindSent(Classroom classroom) {

            }

            @Override
            public void onDisplayNameChecked(String classroomId, String displayName, ExistDisplayNameResponse result) {

            }

            @Override
            public void onStatusUpdated(boolean isSuccessful, String classroomId) {

            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onStateFetched() {

            }

            @Override
            public void refreshList() {

            }
        }
    }
}
