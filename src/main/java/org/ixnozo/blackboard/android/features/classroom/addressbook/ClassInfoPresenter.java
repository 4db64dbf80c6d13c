/*
 * Presenter for a classroom's info screen. It sends class-info updates and teacher archive
 * requests and reports each outcome to the view. It also turns classroom deltas into refresh
 * calls: each delta from the facade is pushed into a subject, and a throttled subscription on that
 * subject calls onRefresh, so a burst of deltas causes at most one refresh per second. View
 * callbacks run only while getView() holds a view.
 */
package org.ixnozo.blackboard.android.features.classroom.addressbook;

import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.entity.Delta;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.http.request.classroom.UpdateClassInfoRequest;
import com.ixravel.logic.http.response.BooleanResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import org.ixnozo.blackboard.android.mvp.BasePresenter;

public class ClassInfoPresenter extends BasePresenter<ClassInfoPresenter.View> {
    /**
     * Carries one true per delta. The value is ignored; only the timing of the signals matters.
     */
    private final PublishSubject<Boolean> changes = PublishSubject.create();
    private Disposable subscription;

    public ClassInfoPresenter(View view) {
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

        // throttleFirst passes the first signal and then drops the rest for 1000 ms, on the main
        // thread. For example, deltas at 0, 300, 900 and 1200 ms give refreshes at 0 and 1200 ms.
        subscription = changes.throttleFirst(1000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(
                v -> unregisterEvents());
    }

    private void unregisterEvents() {
        if (getView().isPresent()) {
            getView().get().onRefresh();
        }
    }

    public void updateClassInfo(UpdateClassInfoRequest request) {
        ClassroomFacade.getInstance().updateClassInfo(request).addListener(new ValueListener.Base() {
            @Override
            public void onValue(Object value) {
                onResponse((BooleanResponse) value);
            }

            public void onResponse(BooleanResponse response) {
                if (getView().isPresent()) {
                    getView().get().onUpdated(response.isSuccessful());
                }
            }
        });
    }

    public void archiveClassroom(String classroomId) {
        // Archiving goes through quitClassroomAsTeacher, and the view only learns whether the
        // response was successful.
        ClassroomFacade.getInstance().quitClassroomAsTeacher(classroomId).addListener(new ValueListener.Base() {
            @Override
            public void onValue(Object value) {
                onResponse((BooleanResponse) value);
            }

            public void onResponse(BooleanResponse response) {
                if (getView().isPresent()) {
                    getView().get().onArchived(response.isSuccessful());
                }
            }
        });
    }

    /**
     * Makes no request; it reports a reminder change to the view straight away.
     */
    public void getDisposables() {
        if (getView().isPresent()) {
            getView().get().onReminderChanged(true);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // This subscription is kept apart from addDisposable, so it is disposed here after the
        // base teardown.
        if (subscription != null) {
            subscription.dispose();
        }
    }

    public interface View {
        void onUpdated(boolean updated);

        void onArchived(boolean done);

        void onRefresh();

        void onReminderChanged(boolean reminderChanged);
    }
}
