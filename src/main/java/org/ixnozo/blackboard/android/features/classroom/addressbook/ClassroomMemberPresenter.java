/*
 * Presenter for managing classroom members. It removes members, runs leaveClassroomAsParent,
 * updates a member's subject, and checks and sets display names, reporting each outcome to the
 * view when one is present. Classroom deltas are pushed into a subject and debounced, so a burst
 * of changes ends in one onRefresh call one second after the last delta. The debounce subscription
 * is created in the constructor and disposed in destroy.
 */
package org.ixnozo.blackboard.android.features.classroom.addressbook;

import com.ixravel.core.observable.ValueListener;
import com.ixravel.logic.entity.Delta;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.http.request.classroom.RemoveMemberRequest;
import org.ixnozo.blackboard.protocol.request.SetClassroomDisplayNameRequest;
import com.ixravel.logic.http.request.classroom.UpdateMemberSubjectRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.ExistDisplayNameResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import org.ixnozo.blackboard.android.mvp.BasePresenter;

public class ClassroomMemberPresenter extends BasePresenter<ClassroomMemberPresenter.View> {

    /**
     * One signal per delta; only the timing is used.
     */
    private final PublishSubject<Boolean> changes = PublishSubject.create();
    /**
     * Assigned in the constructor, so it is non-null by the time destroy runs.
     */
    private Disposable debounceSubscription;

    public ClassroomMemberPresenter(View view) {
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

        // Deltas at 0, 400 and 800 ms produce one refresh at 1800 ms, delivered on the main
        // thread.
        debounceSubscription = changes.debounce(1000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(v -> getDisposables());
    }

    private void getDisposables() {
        if (getView().isPresent()) {
            getView().get().onRefresh();
        }
    }

    /**
     * 移除成员
     */
    public void removeMember(String cid, String uid, String roleType) {

        // cid, uid and roleType go into the request exactly as given, with no checks here.
        RemoveMemberRequest request = new RemoveMemberRequest(cid, uid, roleType);
        ClassroomFacade.getInstance().removeMember(request).addListener(new ValueListener.Base() {
            @Override
            public void onValue(Object value) {
                onResponse((BooleanResponse) value);
            }

            public void onResponse(BooleanResponse response) {
                if (getView().isPresent()) {
                    getView().get().onMemberRemoved(response.isSuccessful());
                }
            }
        });
    }

    public void addMember(String cid, String uid, String roleType) {
        // The result is reported through onMemberRemoved, the same callback removeMember uses, so
        // the view receives success or failure the same way for both calls.
        ClassroomFacade.getInstance().leaveClassroomAsParent(cid, uid, roleType).addListener(new ValueListener.Base() {
            @Override
            public void onValue(Object value) {
                onResponse((BooleanResponse) value);
            }

            public void onResponse(BooleanResponse response) {
                if (getView().isPresent()) {
                    getView().get().onMemberRemoved(response.isSuccessful());
                }
            }
        });
    }

    /**
     * 更新成员科目。
     */
    public void updateMemberSubject(String cid, String uid, final String subject) {
        UpdateMemberSubjectRequest request = new UpdateMemberSubjectRequest(cid, uid, subject);
        ClassroomFacade.getInstance().updateMemberSubject(request).addListener(new ValueListener.Base() {
            @Override
            public void onValue(Object value) {
                onResponse((BooleanResponse) value);
            }

            public void onResponse(BooleanResponse response) {
                if (getView().isPresent()) {
                    // The subject captured from the call is handed back with the outcome, whether
                    // or not the update succeeded.
                    getView().get().onSubjectUpdated(subject, response.isSuccessful());
                }
            }
        });
    }

    /**
     * 检测成员名称是否存在
     */
    public void checkDisplayName(final String cid, final String uid, final String displayName) {
        // Unlike the join presenters, this check takes the user id from the caller, so a name can
        // be checked for any member.
        ClassroomFacade.getInstance().checkDisplayNameExists(cid, uid, displayName).addListener(new ValueListener.Base() {
            @Override
            public void onValue(Object value) {
                onResponse((ExistDisplayNameResponse) value);
            }

            public void onResponse(ExistDisplayNameResponse response) {
                if (getView().isPresent()) {
                    getView().get().onDisplayNameChecked(cid, displayName, response);
                }
            }
        });
    }

    /**
     * 更新成员名称
     */
    public void setDisplayName(String cid, final String displayName, String uid, boolean isOwner) {
        SetClassroomDisplayNameRequest request = new SetClassroomDisplayNameRequest();
        request.setClassroomId(cid);
        request.setUserId(uid);
        request.setDisplayName(displayName);
        // isOwner is sent with the request exactly as given.
        request.setOwner(isOwner);

        ClassroomFacade.getInstance().setClassroomDisplayName(request).addListener(new ValueListener.Base() {
            @Override
            public void onValue(Object value) {
                onResponse((BooleanResponse) value);
            }

            public void onResponse(BooleanResponse response) {
                if (getView().isPresent()) {
                    // displayName is echoed back to the view together with the success flag.
                    getView().get().onDisplayNameSet(response.isSuccessful(), displayName);
                }
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        // Runs after the base teardown, because this subscription was not added through
        // addDisposable.
        debounceSubscription.dispose();
    }

    public interface View {

        void onDisplayNameChecked(String cid, String displayName, ExistDisplayNameResponse response);

        void onSubjectUpdated(String subject, boolean isSuccessful);

        void onMemberRemoved(boolean isSuccessful);

        void onDisplayNameSet(boolean isSuccessful, String displayName);

        void onRefresh();
    }
}
