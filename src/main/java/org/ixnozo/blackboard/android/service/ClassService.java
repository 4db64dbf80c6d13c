package org.ixnozo.blackboard.android.service;

import java.util.List;

import org.ixnozo.blackboard.android.model.Classroom;
import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.protocol.model.ClassroomView;
import org.ixnozo.blackboard.protocol.model.UserView;
import org.ixnozo.blackboard.protocol.request.BatchAuditQuitClassroomRequest;
import org.ixnozo.blackboard.protocol.request.CheckChildNameRequest;
import org.ixnozo.blackboard.protocol.request.CreateClassroomAddMembersRequest;
import org.ixnozo.blackboard.protocol.request.CreateClassroomRequest;
import org.ixnozo.blackboard.protocol.request.JoinClassroomRequest;
import org.ixnozo.blackboard.protocol.request.QuitClassroomRequest;
import org.ixnozo.blackboard.protocol.request.SetClassroomDisplayNameRequest;
import org.ixnozo.blackboard.protocol.request.TransferMemberRequest;
import org.ixnozo.blackboard.protocol.request.UpdateClassroomRequest;
import org.ixnozo.blackboard.protocol.response.CheckChildNameResponse;
import org.ixnozo.blackboard.protocol.response.ClassroomAndChildResponse;

/**
 * Service of classes: the user's classes, joining and leaving them, their members and applicants.
 * Registered in MainApplication.
 */
public interface ClassService {

    /** Every class of the user (created and joined). */
    List<ClassroomView> getClassrooms();

    /** A page (from 0) of the classes the user created. */
    List<Classroom> getCreatedClassrooms(int page);

    /** A page (from 0) of the classes the user joined. */
    List<Classroom> getJoinedClassrooms(int page);

    ClassroomView createClassroom(CreateClassroomRequest request);

    ClassroomView createClassroom(CreateClassroomAddMembersRequest request);

    ClassroomView getClassroom(String classroomId);

    void updateClassroom(UpdateClassroomRequest request);

    void dissolveClassroom(String classroomId);

    /** The class with that number. */
    ClassroomView findClassroom(String number);

    /** The class with that number, with the names of the user's children it knows. */
    ClassroomAndChildResponse findClassroomAndChildren(String number);

    /** The names of the user's children known from the classes found so far. */
    List<String> getChildNames();

    CheckChildNameResponse checkChildName(CheckChildNameRequest request);

    void joinClassroom(JoinClassroomRequest request);

    void quitClassroom(QuitClassroomRequest request);

    void setDisplayName(SetClassroomDisplayNameRequest request);

    /** The account's card (name, role, avatar) in the class. */
    UserView getMemberCard(String classroomId, String accountId);

    List<User> getMembers(String classroomId);

    /** Takes the member out of the class. */
    void removeMember(String classroomId, String userId);

    List<UserView> getJoinApplicants(String classroomId);

    List<UserView> getQuitApplicants(String classroomId);

    void auditJoin(String classroomId, List<String> userIds, boolean agree);

    void auditQuit(BatchAuditQuitClassroomRequest request);

    /** Withdraws the user's application to the class. */
    void removeApplication(String classroomId);

    void inviteMembers(String classroomId, List<String> userIds);

    void transferMembers(TransferMemberRequest request);
}
