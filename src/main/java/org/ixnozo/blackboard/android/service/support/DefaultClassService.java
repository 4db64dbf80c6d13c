/*
 * Talks to the server's classroom endpoints through the injected REST template. Each method builds
 * a path under URL and calls validate() first where it takes a request object. It then either
 * returns the decoded body or drops the BooleanResponse. Array answers pass through list, which
 * DefaultMessageService also uses. findClassroomAndChildren records child names in childNames, and
 * getChildNames hands out snapshots of them. Both lock on that list, so they may run on different
 * threads. restTemplate is filled by injection and must be set before any method runs.
 */
package org.ixnozo.blackboard.android.service.support;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.ixnozo.blackboard.android.model.Classroom;
import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.android.service.ClassService;
import org.ixnozo.blackboard.protocol.model.ClassroomView;
import org.ixnozo.blackboard.protocol.model.UserView;
import org.ixnozo.blackboard.protocol.request.BatchAuditJoinClassroomRequest;
import org.ixnozo.blackboard.protocol.request.BatchAuditQuitClassroomRequest;
import org.ixnozo.blackboard.protocol.request.CheckChildNameRequest;
import org.ixnozo.blackboard.protocol.request.CreateClassroomAddMembersRequest;
import org.ixnozo.blackboard.protocol.request.CreateClassroomRequest;
import org.ixnozo.blackboard.protocol.request.JoinClassroomRequest;
import org.ixnozo.blackboard.protocol.request.QuitClassroomRequest;
import org.ixnozo.blackboard.protocol.request.RemoveMemberRequest;
import org.ixnozo.blackboard.protocol.request.SetClassroomDisplayNameRequest;
import org.ixnozo.blackboard.protocol.request.TransferMemberRequest;
import org.ixnozo.blackboard.protocol.request.UpdateClassroomRequest;
import org.ixnozo.blackboard.protocol.response.CheckChildNameResponse;
import org.ixnozo.blackboard.protocol.response.ClassroomAndChildResponse;

import welvevio.android.injection.Autowired;
import welvevio.rest.WelvevioRestTemplate;
import welvevio.rest.protocol.response.BooleanResponse;

/**
 * The ClassService that MainApplication registers as a singleton: the classes over the REST template.
 */
public class DefaultClassService implements ClassService {

    /**
     * URL ends in a slash, so each path is appended without one. For example, getClassroom("42")
     * requests API_URL + "classroom/42".
     */
    static final String URL = DefaultAccountService.API_URL + "classroom/";

    @Autowired
    protected WelvevioRestTemplate restTemplate;

    /**
     * Names gathered from every findClassroomAndChildren call, in first-seen order and without
     * duplicates. Nothing in this class removes entries, so the list only grows for the life of
     * the service.
     */
    private final List<String> childNames = new ArrayList<String>();

    /**
     * A null array gives the shared immutable empty list, so callers cannot add to that result. A
     * non-null array gives a fresh ArrayList that the caller may change freely.
     */
    static <T> List<T> list(T[] items) {
        return items == null ? Collections.<T>emptyList() : new ArrayList<T>(Arrays.asList(items));
    }

    @Override
    public List<ClassroomView> getClassrooms() {
        return list(restTemplate.get(URL, ClassroomView[].class));
    }

    @Override
    public List<Classroom> getCreatedClassrooms(int page) {
        // The page number goes into the query as it stands; page 2 asks for
        // classroom/created?page=2. Joined classrooms below use the same paging.
        return list(restTemplate.get(URL + "created?page=" + page, Classroom[].class));
    }

    @Override
    public List<Classroom> getJoinedClassrooms(int page) {
        return list(restTemplate.get(URL + "joined?page=" + page, Classroom[].class));
    }

    @Override
    public ClassroomView createClassroom(CreateClassroomRequest request) {
        request.validate();
        return restTemplate.post(URL, request, ClassroomView.class);
    }

    @Override
    public ClassroomView createClassroom(CreateClassroomAddMembersRequest request) {
        request.validate();
        return restTemplate.post(URL + "members", request, ClassroomView.class);
    }

    @Override
    public ClassroomView getClassroom(String classroomId) {
        // The classroom id is used raw as a path segment, with no encoding. The same holds for
        // every other id-built path in this class.
        return restTemplate.get(URL + classroomId, ClassroomView.class);
    }

    @Override
    public void updateClassroom(UpdateClassroomRequest request) {
        request.validate();
        // The decoded BooleanResponse is discarded, so the method reports nothing about the
        // outcome beyond what the template itself does.
        restTemplate.put(URL + request.getClassroomId(), request, BooleanResponse.class);
    }

    @Override
    public void dissolveClassroom(String classroomId) {
        restTemplate.delete(URL + classroomId, BooleanResponse.class);
    }

    @Override
    public ClassroomView findClassroom(String number) {
        // The classroom number is appended to the query string as it stands, with no encoding.
        return restTemplate.get(URL + "find?number=" + number, ClassroomView.class);
    }

    @Override
    public ClassroomAndChildResponse findClassroomAndChildren(String number) {
        ClassroomAndChildResponse response = restTemplate.get(URL + "find/children?number=" + number,
                ClassroomAndChildResponse.class);
        // A null response, or one without children, records nothing. The response is still
        // returned as is, possibly null.
        if (response != null && response.getChildren() != null) {
            synchronized (childNames) {
                for (String name : response.getChildren()) {
                    // The contains check keeps the list free of duplicates. Lookups returning [A,
                    // B] and then [B, C] leave [A, B, C].
                    if (!childNames.contains(name)) {
                        childNames.add(name);
                    }
                }
            }
        }
        return response;
    }

    @Override
    public List<String> getChildNames() {
        synchronized (childNames) {
            // The copy is taken under the lock. The caller can then iterate without holding the
            // lock, and later additions do not show up in its list.
            return new ArrayList<String>(childNames);
        }
    }

    @Override
    public CheckChildNameResponse checkChildName(CheckChildNameRequest request) {
        request.validate();
        return restTemplate.post(URL + request.getClassroomId() + "/child", request, CheckChildNameResponse.class);
    }

    @Override
    public void joinClassroom(JoinClassroomRequest request) {
        request.validate();
        restTemplate.post(URL + request.getClassroomId() + "/join", request, BooleanResponse.class);
    }

    @Override
    public void quitClassroom(QuitClassroomRequest request) {
        request.validate();
        restTemplate.post(URL + request.getClassroomId() + "/quit", request, BooleanResponse.class);
    }

    @Override
    public void setDisplayName(SetClassroomDisplayNameRequest request) {
        request.validate();
        restTemplate.put(URL + request.getClassroomId() + "/displayname", request, BooleanResponse.class);
    }

    @Override
    public UserView getMemberCard(String classroomId, String accountId) {
        return restTemplate.get(URL + classroomId + "/members/" + accountId, UserView.class);
    }

    @Override
    public List<User> getMembers(String classroomId) {
        return list(restTemplate.get(URL + classroomId + "/members", User[].class));
    }

    @Override
    public void removeMember(String classroomId, String userId) {
        // The request is built here from the two ids, so validate() checks caller-supplied ids
        // before anything is sent.
        RemoveMemberRequest request = new RemoveMemberRequest();
        request.setClassroomId(classroomId);
        request.setMemberId(userId);
        request.validate();
        restTemplate.post(URL + classroomId + "/members/remove", request, BooleanResponse.class);
    }

    @Override
    public List<UserView> getJoinApplicants(String classroomId) {
        return list(restTemplate.get(URL + classroomId + "/applicants/join", UserView[].class));
    }

    @Override
    public List<UserView> getQuitApplicants(String classroomId) {
        return list(restTemplate.get(URL + classroomId + "/applicants/quit", UserView[].class));
    }

    @Override
    public void auditJoin(String classroomId, List<String> userIds, boolean agree) {
        // One request carries all userIds with the same agree decision, so the whole batch is
        // approved or refused together.
        BatchAuditJoinClassroomRequest request = new BatchAuditJoinClassroomRequest(classroomId, userIds, agree);
        request.validate();
        restTemplate.post(URL + classroomId + "/audit/join", request, BooleanResponse.class);
    }

    @Override
    public void auditQuit(BatchAuditQuitClassroomRequest request) {
        request.validate();
        restTemplate.post(URL + request.getClassroomId() + "/audit/quit", request, BooleanResponse.class);
    }

    @Override
    public void removeApplication(String classroomId) {
        restTemplate.delete(URL + classroomId + "/application", BooleanResponse.class);
    }

    @Override
    public void inviteMembers(String classroomId, List<String> userIds) {
        // The id list itself is the body. No request object is built and no validate() call is
        // made.
        restTemplate.post(URL + classroomId + "/invite", userIds, BooleanResponse.class);
    }

    @Override
    public void transferMembers(TransferMemberRequest request) {
        request.validate();
        // The path takes its classroom from request.getClassroom(), while the other request-based
        // methods here use getClassroomId().
        restTemplate.post(URL + request.getClassroom() + "/transfer", request, BooleanResponse.class);
    }
}
