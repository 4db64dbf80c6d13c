/*
 * Presenter for finding and joining a classroom. It searches by keyword, checks whether the
 * signed-in user's display name is already taken in the chosen classroom, and then sends the join
 * request. Results go to the view only if one is present, and none of the listeners here are kept
 * as disposables. Only the search reports errors, passing the server error code on to the view.
 */
package org.ixnozo.blackboard.android.features.classroom.addressbook;

import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.packet.HttpRequestPacketException;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.http.request.classroom.JoinClassroomRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.ExistDisplayNameResponse;
import com.ixravel.logic.model.Classroom;

import java.util.List;

import org.ixnozo.blackboard.android.mvp.BasePresenter;
import org.ixnozo.blackboard.android.utils.LogUtils;

public class JoinClassroomPresenter extends BasePresenter<JoinClassroomPresenter.View> {

    public JoinClassroomPresenter(View view) {
        super(view);
    }

    public void searchClassrooms(final String keyword) {
        // Uses a full ValueListener rather than Base, so errors and completion are handled here as
        // well.
        ClassroomFacade.getInstance().searchClassrooms(keyword).addListener(new ValueListener() {

            @Override
            public void onValue(Object value) {
                // Unchecked cast: the value is taken to be a List of Classroom.
                onClassroomsFound((List<Classroom>) value);
            }

            public void onClassroomsFound(List<Classroom> classrooms) {
                if (getView().isPresent()) {
                    getView().get().onClassroomsFound(classrooms);
                }
            }

            @Override
            public void onError(Throwable t) {
                // The error is cast to HttpRequestPacketException to read its error code. The view
                // is told before the debug log is written.
                HttpRequestPacketException e = (HttpRequestPacketException) t;
                if (getView().isPresent()) {
                    getView().get().onSearchError(e.getErrorCode());
                }

                LogUtils.debug(e.toString());
            }

            // Completion needs no action, because results arrive through onValue.
            @Override
            public void onComplete() {
            }
        });
    }

    public void checkDisplayName(final String classroomId, final String displayName) {
        // Checks the name for the signed-in user, whose id is taken from Myself.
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
                // Only a successful join reaches the view; a failure gives no callback.
                if (getView().isPresent() && response.isSuccessful()) {
                    getView().get().onJoined();
                }
            }
        });
    }

    public interface View {

        void onDisplayNameChecked(String classroomId, String displayName, ExistDisplayNameResponse result);

        void onClassroomsFound(List<Classroom> classrooms);

        void onJoined();

        void onSearchError(int errorCode);
    }
}
