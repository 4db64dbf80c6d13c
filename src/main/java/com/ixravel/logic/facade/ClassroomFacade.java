/*
 * Serves as the single entry point for classroom data: it reads classroom and user rows cached by
 * CacheManager, turns them into Classroom and RoomMember models, and sends HTTP requests built as
 * anonymous packet subclasses whose afterParse, map and value hooks write results back into that
 * cache. Each cache change it knows of is announced as a Delta carrying a room id and a
 * DeltaDataType through deltaSubject, which observers reach via observeDeltas. After a mutating
 * request, many methods call updateClassrooms and syncUsers, which sync changes incrementally from
 * timestamps kept in CacheManager and page through user updates. fetchUsersInClassroom shares a
 * queue, an in-flight list and a loaded set across calls to batch member lookups by 100 and skip
 * repeats; clearCaches resets all three.
 */
package com.ixravel.logic.facade;

import com.ixravel.CommonUtils;
import com.ixravel.teacherhelp.ClassBadgeImages;
import com.ixravel.commons.JsonConverter;
import com.ixravel.commons.JsonString;
import com.ixravel.commons.ListSorter;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.CancellableFuture;
import com.ixravel.core.network.HttpRequestClient.Method;
import com.ixravel.core.network.MessageContentUploader;
import com.ixravel.core.observable.Action;
import com.ixravel.core.observable.CancellationToken;
import com.ixravel.core.observable.Func1;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.ObservableFunction;
import com.ixravel.core.observable.Relay;
import com.ixravel.core.observable.Subscriber;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.packet.ServerConfigPacket;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.ClassroomCacheTable;
import com.ixravel.db.entity.MessageCacheTable;
import com.ixravel.db.entity.UserCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.Delta;
import com.ixravel.logic.entity.DeltaDataType;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.entity.UserType;
import com.ixravel.logic.exception.UploadException;
import com.ixravel.logic.http.packet.classroom.ClassroomListPacket;
import com.ixravel.logic.http.packet.classroom.ClassroomMembersPacket;
import com.ixravel.logic.http.packet.classroom.ClassroomsAllMembersPacket;
import com.ixravel.logic.http.packet.classroom.FetchAllClassroomsPacket;
import com.ixravel.logic.http.packet.classroom.OcrTransferPacket;
import com.ixravel.logic.http.packet.classroom.QuitClassroomPacket;
import com.ixravel.logic.http.packet.classroom.SingleClassroomPacket;
import com.ixravel.logic.http.packet.classroom.UpdateClassroomMembersPacket;
import com.ixravel.logic.http.packet.classroom.UpdateClassroomsPacket;
import com.ixravel.logic.http.packet.parser.ApplyMemberParser;
import com.ixravel.logic.http.packet.parser.AuditUserParser;
import com.ixravel.logic.http.packet.parser.ClassScheduleParser;
import com.ixravel.logic.http.packet.parser.ClassroomParser;
import com.ixravel.logic.http.packet.parser.ExistDisplayNameResponseParser;
import com.ixravel.logic.http.packet.parser.HistoryMessageParser;
import com.ixravel.logic.http.packet.parser.MemberBindResponseParser;
import com.ixravel.logic.http.packet.parser.classroom.ClassroomCacheMapper;
import com.ixravel.logic.http.packet.parser.classroom.MessageCacheMapper;
import com.ixravel.logic.http.packet.user.FetchAllUsersPacket;
import com.ixravel.logic.http.packet.user.UpdateUsersPacket;
import com.ixravel.logic.http.request.EmptyRequest;
import com.ixravel.logic.http.request.UsersInClassroomRequest;
import org.ixnozo.blackboard.protocol.request.BatchAuditJoinClassroomRequest;
import org.ixnozo.blackboard.protocol.request.BatchAuditQuitClassroomRequest;
import com.ixravel.logic.http.request.classroom.ClassScheduleRequest;
import com.ixravel.logic.http.request.classroom.CreateClassroomRequest;
import com.ixravel.logic.http.request.classroom.ImportContactsRequest;
import org.ixnozo.blackboard.android.model.InviteMembersRequest;
import com.ixravel.logic.http.request.classroom.JoinClassroomRequest;
import com.ixravel.logic.http.request.classroom.QuitClassroomRequest;
import com.ixravel.logic.http.request.classroom.RemoveMemberRequest;
import com.ixravel.logic.http.request.classroom.RemoveUnregisterUserRequest;
import org.ixnozo.blackboard.protocol.request.SetClassroomDisplayNameRequest;
import org.ixnozo.blackboard.protocol.request.TransferMemberRequest;
import com.ixravel.logic.http.request.classroom.UpdateClassInfoRequest;
import com.ixravel.logic.http.request.classroom.UpdateMemberSubjectRequest;
import com.ixravel.logic.http.request.user.UpdateProfileRequest;
import com.ixravel.logic.http.request.user.UpdateUserClassroomRoleRequest;
import com.ixravel.logic.http.response.ApplyMember;
import com.ixravel.logic.http.response.AuditUserResponse;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.ClassroomFreeAuditMembersResponse;
import com.ixravel.logic.http.response.ExistDisplayNameResponse;
import com.ixravel.logic.model.Applets;
import com.ixravel.logic.model.ClassScheduleResponse;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.ClassroomMembers;
import com.ixravel.logic.model.FormDataFile;
import com.ixravel.logic.model.HistoryMessage;
import com.ixravel.logic.model.MemberBindResponse;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.Relationship;
import com.ixravel.logic.model.RoomMember;
import com.ixravel.logic.model.UnregisterUser;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.classroom.ClassAddressBookResponse;
import com.ixravel.logic.model.classroom.MemberJoinClassResponse;
import com.ixravel.logic.model.classroom.Student;
import com.ixravel.logic.model.visit.VisitTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级相关门面：班级数据的拉取、缓存读写与变更通知
 */
public class ClassroomFacade {
    /**
     * Holder for the lazily created singleton; the JVM initializes this nested class once, on
     * first access through getInstance, so no explicit locking is needed to build INSTANCE.
     */
    private static final class ClassroomFacadeHolder {
        public static final ClassroomFacade INSTANCE = new ClassroomFacade();
    }

    /** Same as getInstance. */
    public static ClassroomFacade get() {
        return getInstance();
    }

    /**
     * Every caller shares this one instance, so the delta relays and the user-fetch queues below
     * are process-wide state.
     */
    public static ClassroomFacade getInstance() {
        return ClassroomFacadeHolder.INSTANCE;
    }

    /**
     * 观察班级数据变化
     *
     * @return Observable<Delta>
     */
    public Observable<Delta> observeDeltas() {
        // Emits one Delta per known change: a room id with UPDATE, DELETE or UPDATE_USER, or
        // Delta.empty after a full classroom fetch. Subscribers usually re-read the cache for the
        // given room rather than expecting data in the event.
        return deltaSubject.getObservable().observeOn();
    }

    /**
     * Source of every classroom change event; methods push into its observer right after they
     * upsert or delete cache rows, so a listener reading the cache sees the new state.
     */
    private final Relay<Delta> deltaSubject = new Relay<>();
    /**
     * Carries classroom ids handed in through publishClassroomId; kept apart from deltaSubject,
     * and no cache write goes with it.
     */
    private final Relay<String> classroomIdSubject = new Relay<>();
    // 键为 "班级id_用户id"
    private final Set<String> loadedUserIds = Collections.synchronizedSet(new HashSet<>());
    /**
     * Keys of users whose request is in flight, in the same classroomId_userId form as
     * loadedUserIds; a key is added just before sending and removed on success, and an error
     * clears the whole list.
     */
    private final List<String> pendingUserIds = new CopyOnWriteArrayList<>();
    /**
     * Ordered queue of keys still waiting to be fetched, guarded by synchronizing on the list
     * itself; every read or write of it in this class sits inside such a block.
     */
    private final List<String> pendingUserQueue = new ArrayList<>();
    /**
     * Most keys sent in one member request; takePendingUserIds cuts the queue to this many.
     */
    private final int batchSize = 100;

    /**
     * Emits each classroom id passed to publishClassroomId whose JSON holds a non-null
     * classroomId.
     */
    public Observable<String> observeClassroomIds() {
        return classroomIdSubject.getObservable().observeOn();
    }

    /**
     * 清理房间用户拉取状态
     */
    public void clearCaches() {
        // Resets all three fetch-tracking structures so later fetchUsersInClassroom calls request
        // every user again; the queue is cleared under its own lock to match the other accesses to
        // it.
        pendingUserIds.clear();
        loadedUserIds.clear();
        synchronized (pendingUserQueue) {
            pendingUserQueue.clear();
        }
    }


    /**
     * 判断用户是否为班级管理员
     *
     * @param classroomId 班级id
     * @param userId      用户id
     * @return 是否管理员
     */
    public boolean isAdminInClassroom(String classroomId, String userId) {
        // Asks the cache only for users with the ADMIN role in the room and scans them; an id not
        // in that list, or null, yields false.
        List<UserCacheTable> admins = CacheManager.getInstance().getUsersByRole(classroomId, java.util.Collections.singletonList(UserType.ADMIN));
        for (UserCacheTable u : admins) {
            if (StringUtils.equals(u.getUserId(), userId)) return true;
        }
        return false;
    }


    /**
     * 计算当前用户作为班级创建者，所有待处理的申请数量之和。
     * <p>包括：申请加入、上传课表、申请退班、申请自由听课。</p>
     *
     * @return 总待审批申请数量
     */
    public int countPendingMembers() {
        // Runs entirely on cached data and makes no network call.
        int total = 0;
        List<ClassroomCacheTable> tables = CacheManager.getInstance().getSortedClassrooms();
        for (ClassroomCacheTable t : tables) {
            // Only classrooms whose creator id equals the current user's id are counted, even if
            // the user manages others in another role.
            if (StringUtils.equals(t.getCreateUserId(), Myself.get().getUserId())) {
                // The raw cached JSON is parsed again for each classroom, so the four pending
                // lists reflect whatever was last written into raw, including edits from
                // getAuditMembers and reviewSchedule.
                JSONObject raw = SafeJson.parseObject(t.getRaw());
                Classroom classroom = ClassroomParser.parseClassroom(raw);
                // Sizes of the four lists are summed as they stand; a member in two lists counts
                // twice. Example: 2 join requests, 1 schedule upload, 0 leave requests and 3
                // free-audit requests give 6 for that classroom.
                total += classroom.getWantJoinMembers().size();
                total += classroom.getUploadClassTableMembers().size();
                total += classroom.getApplyLeaveMembers().size();
                total += classroom.getFreeAuditMembers().size();
            }
        }
        return total;
    }

    /**
     * 获取历史消息
     *
     * @param classroomId 班级id
     * @param timestamp   时间戳
     * @param historySize 历史消息大小
     * @return 消息列表
     */
    public Observable<HistoryMessage> fetchHistoryMessages(final String classroomId, final long timestamp, final int historySize) {
        // The packet is sent immediately; its parse and afterParse hooks route the reply into
        // handleHistory, so unread bookkeeping and message caching happen before the returned
        // Observable emits to callers.
        return new ServerHttpPacket() {

            @Override
            public HttpResponseData parseResponse(JsonString jsonString) {
                return parseHistory(jsonString);
            }

            @Override
            public void afterParse(HttpResponseData data) {
                handleHistory((HistoryMessage)data);
            }

            @Override
            public String getPath() {
                // The token from getToken2 is part of the path, so this request is tied to the
                // signed-in user.
                return "portal/classroom/messages/" + getToken2();
            }

            @Override
            protected JSONObject getParams() {
                JSONObject object = new JSONObject();
                // A JSONException from put is only logged, so on failure the request goes out with
                // whatever keys were set before it.
                try {
                    object.put("classroomId", classroomId);
                    object.put("size", historySize);
                    object.put("timestamp", timestamp);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return object;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            protected boolean isCacheEnabled() {
                return true;
            }

            public HistoryMessage parseHistory(JsonString json) {
                // The messages sit under the top-level data object; parsing continues with what
                // SafeJson.optJsonObject returns when data is absent.
                JSONObject object = json.toJsonObject();
                JSONObject data = SafeJson.optJsonObject(object, "data");
                return HistoryMessageParser.parseHistoryMessage(data);
            }

            public void handleHistory(HistoryMessage historyMessage) {
                // Runs the base afterParse first so the packet's own post-processing completes
                // before the extra handling below.
                super.afterParse(historyMessage);
                // Unread processing sees the full list, including applet messages that the next
                // call removes.
                UnreadManager.getInstance().processHistoryMessages(historyMessage.getMessages());
                // Mutates the message list in place, so the cache write and dispatch below only
                // see messages meant for the classroom view.
                removeHiddenApplets(historyMessage.getMessages());
                // Replies served from the packet cache are not written back, which avoids storing
                // the same rows again; fresh replies are mapped one to one into MessageCacheTable
                // rows.
                if (!historyMessage.isFromCache()) {
                    List<MessageCacheTable> messageCacheTableList = new ArrayList<>();
                    for (Message message : historyMessage.getMessages()) {
                        messageCacheTableList.add(MessageCacheMapper.fromMessage(message));
                    }
                    CacheManager.getInstance().saveMessages(messageCacheTableList);
                }
                // A null or empty list stops here, after the cache write, so nothing is dispatched
                // for an empty page.
                if (historyMessage.getMessages() == null || historyMessage.getMessages().isEmpty())
                    return;
                // Caching, updating and dispatching run in this order on the same filtered list.
                UnreadManager.getInstance().cacheMessages(historyMessage.getMessages());
                UnreadManager.getInstance().updateMessages(historyMessage.getMessages());
                UnreadManager.getInstance().dispatchMessages(historyMessage.getMessages());
            }
        }.send();
    }

    /**
     * Removes, in place through the iterator, applet messages whose applets say not to show in the
     * classroom; the list must be mutable. Null or empty input returns at once, and messages of
     * other categories or with null applets are kept.
     */
    public void removeHiddenApplets(List<Message> messages) {
        if (messages == null || messages.isEmpty()) return;
        Iterator<Message> iterator = messages.iterator();
        while (iterator.hasNext()) {
            Message message = iterator.next();
            Applets applets = message.getApplets();
            if (message.getCategory() == Message.Category.APPLETS_MESSAGE
                    && applets != null && !applets.isShowInClassroom()) {
                iterator.remove();
            }
        }
    }


    /**
     * 获取与指定用户共享的班级列表
     *
     * @param userId 指定用户id
     * @return 班级列表
     */
    public List<Classroom> getClassroomsSharedWith(final String userId) {
        // 两个集合里都包含一个相同的roomId，则包含它
        List<UserCacheTable> users1 = CacheManager.getInstance().getUsersBySuffix(userId);
        // Both lists are cache rows of users matched by id suffix, one for the given user and one
        // for the current user; a room appears in both when the two share it.
        List<UserCacheTable> users2 = CacheManager.getInstance().getUsersBySuffix(Myself.get().getUserId());
        List<String> roomIds = new ArrayList<>();
        // Nested scan: for each row of the first list, the inner loop stops at the first matching
        // room, so each row adds its room at most once. The list is not de-duplicated, so a room
        // present in several rows of the first list is added more than once.
        for (UserCacheTable u1 : users1) {
            for (UserCacheTable u2 : users2) {
                if (StringUtils.equals(u1.getRoomId(), u2.getRoomId())) {
                    roomIds.add(u1.getRoomId());
                    break;
                }
            }
        }
        // Rooms with no cached classroom row are skipped, so the result can be shorter than
        // roomIds; each classroom is loaded with members.
        List<Classroom> result = new ArrayList<>(roomIds.size());
        for (String roomId : roomIds) {
            Classroom classroom = ClassroomFacade.getInstance().getClassroom(roomId, true);
            if (classroom != null) {
                result.add(classroom);
            }
        }
        return result;
    }

    /**
     * 根据班级ID获取班级缓存
     *
     * @param roomId      班级id
     * @param withMembers 是否加载班级成员
     * @return 班级缓存
     */
    public Classroom getClassroom(String roomId, boolean withMembers) {
        // Returns null when the room is not cached; otherwise builds the model from the row and,
        // when asked, fills members from the user cache in default sort order.
        ClassroomCacheTable classroomCacheTable = CacheManager.getInstance().getClassroom(roomId);
        if (classroomCacheTable != null) {
            Classroom classroom = Classroom.from(classroomCacheTable);
            if (withMembers) {
                classroom.setMembersWithDefaultSort(getRoomMembers(classroom.getId()));
            }
            return classroom;
        }
        return null;
    }

    /**
     * 获取缓存中的班级列表
     *
     * @param withMembers 是否请求班级成员数据
     * @return 班级列表
     */
    public List<Classroom> getAllClassrooms(boolean withMembers) {
        // Reads the rows CacheManager.getOwnedClassrooms returns; members, when wanted, are filled
        // per classroom from the user cache after all models are built.
        List<ClassroomCacheTable> classroomCacheTables = CacheManager.getInstance().getOwnedClassrooms();
        List<Classroom> classrooms = new ArrayList<>();
        for (ClassroomCacheTable classroomCacheTable : classroomCacheTables) {
            classrooms.add(Classroom.from(classroomCacheTable));
        }
        if (withMembers) {
            refreshMembers(classrooms);
        }
        return classrooms;
    }

    /**
     * 根据CacheTable获取班级
     *
     * @param withMembers 是否加载班级成员数据
     * @return 班级列表
     */
    public List<Classroom> getClassroomList(boolean withMembers) {
        // Same shape as getAllClassrooms but over CacheManager.getJoinedClassrooms; the list is
        // never null, possibly empty.
        List<ClassroomCacheTable> classroomCacheTables = CacheManager.getInstance().getJoinedClassrooms();
        List<Classroom> classrooms = new ArrayList<>();
        for (ClassroomCacheTable classroomCacheTable : classroomCacheTables) {
            classrooms.add(Classroom.from(classroomCacheTable));
        }
        if (withMembers) {
            refreshMembers(classrooms);
        }
        return classrooms;
    }

    /**
     * Checks the cached joined-classroom list without members and returns true at the first
     * classroom where the user's role is COMMON or SPEAKABLE; an empty cache gives false.
     */
    public boolean hasCommonOrSpeakableRole() {
        List<Classroom> classroomList = getInstance().getClassroomList(false);
        if (classroomList != null) {
            for (int i = 0; i < classroomList.size(); i++) {
                if (classroomList.get(i).getRole() == Classroom.Role.COMMON ||
                        classroomList.get(i).getRole() == Classroom.Role.SPEAKABLE) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 根据CacheTable获取班级
     *
     * @param withMembers 是否加载班级成员数据
     * @return 班级列表
     */
    public List<Classroom> getStoredClassrooms(boolean withMembers) {
        // Same as the other list getters, over CacheManager.getAdminClassrooms.
        List<ClassroomCacheTable> classroomCacheTables = CacheManager.getInstance().getAdminClassrooms();
        List<Classroom> classrooms = new ArrayList<>();
        for (ClassroomCacheTable classroomCacheTable : classroomCacheTables) {
            classrooms.add(Classroom.from(classroomCacheTable));
        }
        if (withMembers) {
            refreshMembers(classrooms);
        }
        return classrooms;
    }

    /**
     * 补充班级成员数据
     *
     * @param classrooms 待补充的班级列表
     */
    private void refreshMembers(List<Classroom> classrooms) {
        // Fills each classroom in place with cached members using the default sort; one cache
        // query per classroom.
        for (Classroom classroom : classrooms) {
            classroom.setMembersWithDefaultSort(getRoomMembers(classroom.getId()));
        }
    }

    /**
     * 获取未被忽略的班级
     *
     * @param withMembers 是否请求班级成员数据
     * @return 班级列表
     */
    public List<Classroom> getVisibleClassrooms(boolean withMembers) {
        // Walks the sorted cache rows and drops those whose join state maps to IGNORE, keeping the
        // cache order for the rest.
        List<ClassroomCacheTable> tables = CacheManager.getInstance().getSortedClassrooms();
        List<Classroom> classrooms = new ArrayList<>();
        for (ClassroomCacheTable table : tables) {
            Classroom.JoinState s = Classroom.JoinState.from(table.getJoinState());
            if (s != Classroom.JoinState.IGNORE) {
                classrooms.add(Classroom.from(table));
            }
        }
        if (withMembers) {
            refreshMembers(classrooms);
        }
        return classrooms;
    }

    /**
     * 获取班级内成员列表
     *
     * @param roomId 班级id
     * @return 成员列表
     */
    public List<RoomMember> getRoomMembers(String roomId) {
        // Wraps each cached user row of the room as a RoomMember tied to that room id; a room with
        // no rows gives an empty list.
        List<UserCacheTable> userCacheTables = CacheManager.getInstance().getUsersInRoom(roomId);
        List<RoomMember> users = new ArrayList<>();
        for (UserCacheTable table : userCacheTables) {
            users.add(RoomMember.from(table, roomId));
        }
        return users;
    }

    /**
     * 拉取用户的班级信息
     */
    public Observable<FetchAllClassroomsPacket.ResponseData> fetchAllClassrooms() {
        // After the base afterParse has handled the reply, a single Delta.empty is pushed instead
        // of one delta per room, telling observers to reload everything.
        return new FetchAllClassroomsPacket(EmptyRequest.instance) {
            @Override
            public void afterParse(ResponseData responseData) {
                super.afterParse(responseData);
                ClassroomFacade.this.deltaSubject.getObserver().onNext(Delta.empty);
            }
        }.send();
    }

    /**
     * @param classroomRole 用户角色
     * @param withMembers   是否请求成员数据
     * @return 请求到的列表
     */
    public List<Classroom> getClassroomsByRoles(List<Classroom.Role> classroomRole, boolean withMembers) {
        // Delegates with no user to exclude.
        return getClassroomsByRoles(classroomRole, withMembers, null);
    }


    /**
     * @param classroomRole 用户角色
     * @param withMembers   是否请求成员数据
     * @param userId        从成员中排除的用户id
     * @return 请求到的列表
     */
    public List<Classroom> getClassroomsByRoles(List<Classroom.Role> classroomRole, boolean withMembers, String userId) {
        // Members here come from ClassroomUserFacade with an empty role filter rather than from
        // getRoomMembers.
        List<ClassroomCacheTable> classroomCacheTables = CacheManager.getInstance().getClassroomsByRole(classroomRole);
        List<Classroom> classrooms = new ArrayList<>();
        for (ClassroomCacheTable classroomCacheTable : classroomCacheTables) {
            Classroom classroom = Classroom.from(classroomCacheTable);
            classrooms.add(classroom);
            if (withMembers) {
                List<RoomMember> authenticatedMembers = ClassroomUserFacade.getInstance().getRoomMembers(classroom.getId(), Collections.<UserType>emptyList());
                // When userId is given, that user is removed from the member list of each
                // classroom.
                if (StringUtils.isNotEmpty(userId)) {
                    for (User user : authenticatedMembers) {
                        if (StringUtils.equals(user.getId(), userId)) {
                            // The break right after remove ends the for-each loop, so the iterator
                            // never advances over the modified list and no
                            // ConcurrentModificationException is thrown.
                            authenticatedMembers.remove(user);
                            break;
                        }
                    }
                }
                classroom.setMembersWithDefaultSort(authenticatedMembers);
            }
        }
        // Sorts newest touch time first. Example: touch times of 300 and 120 make compare return
        // -1, so the 300 classroom comes first.
        ListSorter.sort(classrooms, new java.util.Comparator<Classroom>() {

            @Override
            public int compare(Classroom classroom1, Classroom classroom2) {
                int ret = 0;
                long t2, t1;
                // If either touch time is not a number, the error is logged and 0 is returned, so
                // that pair counts as equal.
                try {
                    t1 = Long.parseLong(classroom1.getTouchTime());
                    t2 = Long.parseLong(classroom2.getTouchTime());
                } catch (NumberFormatException e) {
                    Logger2.logStackTrace(e);
                    return ret;
                }

                if (t1 > t2) {
                    ret = -1;
                } else if (t1 < t2) {
                    ret = 1;
                }
                return ret;
            }

        });
        return classrooms;
    }

    /**
     * 根据roomId取出班级
     *
     * @param roomIds     roomIds
     * @param withMembers 成员是否带出
     */
    public List<Classroom> getClassroomsByIds(List<String> roomIds, boolean withMembers) {
        List<ClassroomCacheTable> classroomCacheTables = CacheManager.getInstance().getClassroomsOf(roomIds);
        List<Classroom> classrooms = new ArrayList<>();
        for (ClassroomCacheTable c : classroomCacheTables) {
            classrooms.add(Classroom.from(c));
        }
        if (withMembers) {
            refreshMembers(classrooms);
        }
        return classrooms;
    }

    /**
     * 查询有管理权限的班级
     *
     * @return 班级列表
     */
    public List<Classroom> getManagedClassrooms() {
        // Manager-type roles plus SPEAKABLE select the classrooms; the list is sorted by touch
        // time like getClassroomsByRoles.
        List<Classroom.Role> roles = Arrays.asList(Classroom.Role.MANAGER, Classroom.Role.ADMIN, Classroom.Role.SPEAKABLE);
        List<ClassroomCacheTable> classroomCacheTables = CacheManager.getInstance().getClassroomsByRole(roles);
        List<Classroom> classrooms = new ArrayList<>();
        for (ClassroomCacheTable classroomCacheTable : classroomCacheTables) {
            Classroom classroom = Classroom.from(classroomCacheTable);
            classrooms.add(classroom);
            List<RoomMember> authenticatedMembers = ClassroomUserFacade.getInstance().getRoomMembers(classroom.getId(), Collections.<UserType>emptyList());
            // The current user id is read inside the loop for each classroom.
            String userId = Myself.get().getUserId();
            if (StringUtils.isNotEmpty(userId)) {
                for (User user : authenticatedMembers) {
                    // The current user is dropped from the members unless their own classroom role
                    // is SPEAKABLE; break after remove ends the iteration before the list is
                    // walked again.
                    if (StringUtils.equals(user.getId(), userId) && user.getClassroomRole() != Classroom.Role.SPEAKABLE) {
                        authenticatedMembers.remove(user);
                        break;
                    }
                }
            }
            classroom.setMembersWithDefaultSort(authenticatedMembers);
        }
        ListSorter.sort(classrooms, new java.util.Comparator<Classroom>() {

            @Override
            public int compare(Classroom classroom1, Classroom classroom2) {
                int ret = 0;
                long t1, t2;
                try {
                    t1 = Long.parseLong(classroom1.getTouchTime());
                    t2 = Long.parseLong(classroom2.getTouchTime());
                } catch (NumberFormatException e) {
                    Logger2.logStackTrace(e);
                    return ret;
                }

                if (t1 > t2) {
                    ret = -1;
                } else if (t1 < t2) {
                    ret = 1;
                }
                return ret;
            }

        });
        return classrooms;
    }

    /**
     * 更新班级
     *
     * @return 请求包裹
     */
    public Observable<UpdateClassroomsPacket.ResponseData> updateClassrooms() {
        // Shorthand for fetchClassroomUpdates(false).
        return fetchClassroomUpdates(false);
    }

    /**
     * 更新班级
     *
     * @return 更新结果
     */
    public Observable<UpdateClassroomsPacket.ResponseData> fetchClassroomUpdates(final boolean checkMode) {
        // The sync timestamp is read when this method is called, not when the Observable is
        // subscribed; zero or negative means no baseline, and an empty Observable is returned with
        // no request made.
        final long timestamp = CacheManager.getInstance().getPreference2();
        if (timestamp <= 0) {
            return Observable.empty();
        }
        // The update request is only sent when the returned Observable is subscribed.
        return Observable.create(new ObservableFunction<UpdateClassroomsPacket.ResponseData>() {
            @Override
            public void onSubscribe(final Subscriber<UpdateClassroomsPacket.ResponseData> subscriber, CancellationToken token) {
                // checkMode is passed through to the packet unchanged.
                new UpdateClassroomsPacket(timestamp, checkMode).send().subscribe(new ValueListener.ValueListenerBase<UpdateClassroomsPacket.ResponseData>() {

                    @Override
                    public void onValue(UpdateClassroomsPacket.ResponseData responseData) {
                        onResponse(responseData);
                    }

                    @Override
                    public void onError(Throwable cause) {
                        subscriber.onError(cause);
                    }

                    public void onResponse(final UpdateClassroomsPacket.ResponseData responseData) {
                        // hasMore together with a last timestamp of -1 is the signal for a full
                        // reload instead of applying the incremental lists below.
                        if (responseData.hasMore() && responseData.getLastTimestamp() == -1) {
                            // 全量拉取班级
                            getInstance().fetchAllClassrooms().subscribe(new ValueListener.ValueListenerBase<FetchAllClassroomsPacket.ResponseData>() {

                                @Override
                                public void onValue(FetchAllClassroomsPacket.ResponseData responseData1) {
                                    onFetchAll(responseData1);
                                }

                                @Override
                                public void onError(Throwable cause) {
                                    subscriber.onError(cause);
                                }

                                public void onFetchAll(FetchAllClassroomsPacket.ResponseData response) {
                                    // After the full fetch, every classroom it returned gets an
                                    // UPDATE delta, in addition to the Delta.empty emitted by
                                    // fetchAllClassrooms itself; the subscriber still receives the
                                    // original incremental response, not the full one.
                                    for (ClassroomCacheTable classroomCacheTable : response.getClassrooms()) {
                                        deltaSubject.getObserver().onNext(new Delta(classroomCacheTable.getRoomId(), DeltaDataType.UPDATE));
                                    }
                                    subscriber.onNext(responseData);
                                }
                            });
                        } else {
                            // Incremental path: updated rooms produce UPDATE deltas first, then
                            // deleted rooms produce DELETE deltas, before the response is passed
                            // on.
                            for (ClassroomCacheTable classroomCacheTable : responseData.getUpdateClassrooms()) {
                                deltaSubject.getObserver().onNext(new Delta(classroomCacheTable.getRoomId(), DeltaDataType.UPDATE));
                            }
                            for (ClassroomCacheTable classroomCacheTable : responseData.getDeleteClassrooms()) {
                                deltaSubject.getObserver().onNext(new Delta(classroomCacheTable.getRoomId(), DeltaDataType.DELETE));
                            }
                            subscriber.onNext(responseData);
                        }
                    }
                });
            }
        });
    }

    /**
     * 拉取并保存班级成员数据
     */
    private Observable<UpdateClassroomMembersPacket.ResponseData> updateClassroomMembers(final String roomId) {
        // Private; callers go through updateClassroomMembersIfStale so the 24 hour rule applies.
        return new UpdateClassroomMembersPacket(roomId) {
            @Override
            public void afterParse(ResponseData responseData) {
                super.afterParse(responseData);
                // The fetch time is stored per room before the delta is pushed, so a listener that
                // checks staleness already sees the room as fresh.
                CacheManager.getInstance().saveClassroomTimestamp(roomId, System.currentTimeMillis());
                ClassroomFacade.this.deltaSubject.getObserver().onNext(new Delta(roomId, DeltaDataType.UPDATE));
            }

            @Override
            protected boolean isErrorReportSkipped() {
                return true;
            }
        }.send();
    }

    /**
     * 更新用户班级数据（如果距上次更新时长大于24小时）
     *
     * @param roomId 班级id
     */
    public Observable<UpdateClassroomMembersPacket.ResponseData> updateClassroomMembersIfStale(String roomId) {
        // A stored time of 0 means the room was never fetched, so the request always goes out.
        long ts = CacheManager.getInstance().getClassroomTimestamp(roomId);
        // 86400000 ms is 24 hours. Example: a fetch saved 10 hours ago returns an empty
        // Observable; one saved 25 hours ago triggers a new request.
        if (ts != 0 && System.currentTimeMillis() - ts <= 86400000L) {
            return Observable.empty();
        }
        return updateClassroomMembers(roomId);
    }

    /**
     * 创建班级
     *
     * @param request 创建班级请求
     * @return ClassRoom
     */
    public Observable<Classroom> createClassroom(final CreateClassroomRequest request) {
        // When the user has no school yet and the form names one, the profile is updated first;
        // the returned Observable of that call is not used here.
        if (StringUtils.isEmpty(Myself.get().getSchool()) && !StringUtils.isEmpty(request.getSchool())) {
            UpdateProfileRequest updateProfileRequest = new UpdateProfileRequest();
            updateProfileRequest.setSchool(request.getSchool());
            ClassroomUserFacade.getInstance().updateProfile(updateProfileRequest);
        }
        // A random badge is assigned when none was chosen; this mutates the caller's request
        // before it is sent.
        if (StringUtils.isEmpty(request.getBadgeId())) {
            String classBadgeUrl = ClassBadgeImages.getRandomBadgeUrl();
            request.setBadgeId(classBadgeUrl);
        }
        return new ServerConfigPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "classroom/create/" + getToken2();
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }


        }.send().map(new Func1<HttpResponseData, Classroom>() {
            @Override
            public Classroom call(HttpResponseData responseData) {
                // The same reply JSON is parsed twice, once into the returned model and once into
                // a cache row that is upserted.
                Classroom classroom = ClassroomParser.parseClassroom(responseData.getJsonObject());
                ClassroomCacheTable classroomCacheTable = ClassroomCacheMapper.toTable(responseData.getJsonObject());
                CacheManager.getInstance().upsertClassrooms(Collections.singletonList(classroomCacheTable));
                // Triggers incremental classroom and user syncs so the new room and its members
                // reach the cache.
                getInstance().updateClassrooms();
                getInstance().syncUsers();
                // The school is copied into the local profile only when still empty, mirroring the
                // profile update sent before the request.
                if (!StringUtils.isEmpty(request.getSchool()) && StringUtils.isEmpty(Myself.get().getSchool())) {
                    Myself.get().setSchool(request.getSchool());
                    Myself.get().save();
                }
                return classroom;
            }
        });
    }

    /**
     * 按班级标识发起请求
     *
     * @param classroomId 班级标识
     * @return 结果
     */
    public Observable<BooleanResponse> checkClassroomFlag(final String classroomId) {
        // Sends QuitClassroomPacket for the id and wraps the reply JSON as a BooleanResponse; no
        // cache change follows.
        return new QuitClassroomPacket(classroomId).send().map(data -> new BooleanResponse(data.getJson()));
    }

    /**
     * 查找班级
     *
     * @param code 查找码
     * @return 查找到的班级
     */
    public Observable<Classroom> lookupClassroom(final String code) {
        // The lookup code is placed directly in the path; the default method of ServerConfigPacket
        // is used and the result is parsed but not cached.
        return new ServerConfigPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "classroom/lookup/" + code;
            }
        }.send().map(new Func1<HttpResponseData, Classroom>() {
            @Override
            public Classroom call(HttpResponseData responseData) {
                return ClassroomParser.parseClassroom(responseData.getJsonObject());
            }
        });
    }

    /**
     * 申请加入班级
     *
     * @param request 申请表单
     * @return 是否成功
     */
    public Observable<BooleanResponse> joinClassroomWithChild(final JoinClassroomRequest request) {
        // The request form is the body; on success the classroom list is refreshed so the newly
        // applied room shows up.
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "classroom/join/with/child/" + getToken2();
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData data) {
                // afterParse is overridden without calling the base version, and the refresh is
                // skipped when the reply is not successful.
                if (new BooleanResponse(data.getJson()).isSuccessful()) {
                    ClassroomFacade.getInstance().updateClassrooms();
                }
            }
        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                return new BooleanResponse(responseData.getJson());
            }
        });
    }

    /**
     * 老师退出班级
     *
     * @param roomId 班级id
     * @return 是否成功
     */
    public Observable<BooleanResponse> quitClassroomAsTeacher(final String roomId) {
        // PUT with the token and room id in the path.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "teacher/quit/classroom/" + getToken2() + "/" + roomId;
            }

            @Override
            public Method getMethod() {
                return Method.PUT;
            }
        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                return new BooleanResponse(responseData.getJson());
            }
        }).addValueCallback(new ValueListener.ValueListenerBase<BooleanResponse>() {
            @Override
            public void onValue(BooleanResponse response) {
                // On success the syncs are triggered, the cached room row is deleted, and only
                // then is the DELETE delta pushed, so listeners reading the cache no longer find
                // the room.
                if (response.isSuccessful()) {
                    getInstance().updateClassrooms();
                    getInstance().syncUsers();
                    CacheManager.getInstance().deleteClassroom(roomId);
                    deltaSubject.getObserver().onNext(new Delta(roomId, DeltaDataType.DELETE));
                }
            }
        });
    }

    /**
     * 申请加入班级列表
     *
     * @param roomId 班级id
     * @return 申请成员列表
     */
    public Observable<AuditUserResponse> getAuditMembers(final String roomId) {
        // Fetches pending join and quit requests and, when they differ from what the cached raw
        // JSON lists, rewrites those fields and pushes an UPDATE delta.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "classroom/audit/members/" + getToken2() + "/" + roomId;
            }
        }.send().map(new Func1<HttpResponseData, AuditUserResponse>() {
            @Override
            public AuditUserResponse call(HttpResponseData responseData) {
                return AuditUserParser.parseAuditUser(responseData.getJsonObject());
            }
        }).addValueCallback(new ValueListener.ValueListenerBase<AuditUserResponse>() {
            @Override
            public void onValue(AuditUserResponse auditUserResponse) {
                // Join and quit applicants are merged into the same two lists: display names in
                // wantJoin and name plus timestamp entries in apply.
                List<ApplyMember> apply = new ArrayList<>();
                List<String> wantJoin = new ArrayList<>();
                for (User applyMember : auditUserResponse.getApplyJoin()) {
                    wantJoin.add(applyMember.getDisplayName());
                    ApplyMember applyMember1 = new ApplyMember();
                    applyMember1.setName(applyMember.getDisplayName());
                    applyMember1.setTimestamp(applyMember.getTimestamp());
                    apply.add(applyMember1);
                }
                for (User user : auditUserResponse.getApplyQuit()) {
                    wantJoin.add(user.getDisplayName());
                    ApplyMember applyMember = new ApplyMember();
                    applyMember.setName(user.getDisplayName());
                    applyMember.setTimestamp(user.getTimestamp());
                    apply.add(applyMember);
                }

                // Reads the cached row for the room and its raw JSON to compare against the fresh
                // lists.
                ClassroomCacheTable classroomCacheTable = CacheManager.getInstance().getClassroom(roomId);
                JSONObject raw = SafeJson.parseObject(classroomCacheTable.getRaw());
                JSONArray wantJoinMembers = SafeJson.optJsonArray(raw, "wantJoinMembers");
                // The array length is taken from SafeJson.optJsonArray, so the cached list is
                // rebuilt as strings in order.
                List<String> wantJoinTemp = new ArrayList<>(wantJoinMembers.length());
                for (int i = 0; i < wantJoinMembers.length(); i++) {
                    Object object = wantJoinMembers.opt(i);
                    // Cached entries are compared as their string form, while the fresh list
                    // holds display names. Whether these can match depends on the cached format.
                    wantJoinTemp.add(String.valueOf(object));
                }

                // Cached apply entries are parsed back into ApplyMember objects so they can be
                // compared with the fresh ones.
                List<ApplyMember> applyTemp = new ArrayList<>();
                JSONArray applyMembers = SafeJson.optJsonArray(raw, "applyMembers");
                for (int i = 0; i < applyMembers.length(); i++) {
                    applyTemp.add(ApplyMemberParser.parse(SafeJson.optJsonObject(applyMembers, i)));
                }

                // Two-way containsAll tests equality as sets, ignoring order and count;
                // ApplyMember comparison relies on its equals. Example: fresh names [A, B] and
                // cached [B, A] match, so nothing is written and no delta is sent.
                if ((wantJoin.containsAll(wantJoinTemp) && wantJoinTemp.containsAll(wantJoin))
                        && (apply.containsAll(applyTemp) && applyTemp.containsAll(apply))) {
                    return;
                }
                try {
                    // On difference both fields are replaced with the fresh lists; a JSONException
                    // is only logged and the row is still saved.
                    raw.put("wantJoinMembers", JsonConverter.toJsonArray(wantJoin));
                    raw.put("applyMembers", JsonConverter.toJsonArray(apply));
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                classroomCacheTable.setRaw(raw.toString());
                CacheManager.getInstance().upsertClassrooms(Collections.singletonList(classroomCacheTable));
                deltaSubject.getObserver().onNext(new Delta(roomId, DeltaDataType.UPDATE));
            }
        });
    }

    /**
     * 批量审核用户申请加入
     *
     * @param request 批量审核请求
     * @return 是否成功
     */
    public Observable<BooleanResponse> batchAuditJoinClassroom(final BatchAuditJoinClassroomRequest request) {
        // The request body carries the batch decision; on success classrooms and users are
        // resynced.
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "classroom/batch/audit/" + getToken2();
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData data) {
                if (new BooleanResponse(data.getJson()).isSuccessful()) {
                    getInstance().updateClassrooms();
                    getInstance().syncUsers();
                }
            }
        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                return new BooleanResponse(responseData.getJson());
            }
        });
    }

    /**
     * 移除班级成员
     *
     * @param request 移除成员请求表单
     * @return 是否成功
     */
    public Observable<BooleanResponse> removeMember(RemoveMemberRequest request) {
        // The request form is the body of the POST.
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "classroom/member/remove/" + getToken2();
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData data) {
                // Both syncs run after any parsed reply, success or not.
                getInstance().updateClassrooms();
                getInstance().syncUsers();
            }
        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                return new BooleanResponse(responseData.getJson());
            }

        }).addValueCallback(new ValueListener.ValueListenerBase<BooleanResponse>() {
            @Override
            public void onValue(BooleanResponse booleanResponse) {
                // The member's cache row is deleted only on success, after the value is mapped.
                if (booleanResponse.isSuccessful()) {
                    CacheManager.getInstance().deleteUser(request.getClassroomId(), request.getMemberId());
                }
            }
        });
    }

    /**
     * 更新成员学科
     *
     * @param request 更新学科请求表单
     * @return 是否成功
     */
    public Observable<BooleanResponse> updateMemberSubject(final UpdateMemberSubjectRequest request) {
        // Any parsed reply triggers both syncs, regardless of the result.
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "user/subject/update/" + getToken2();
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData data) {
                getInstance().updateClassrooms();
                getInstance().syncUsers();
            }
        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                return new BooleanResponse(responseData.getJson());
            }
        });
    }

    /**
     * 搜索班级
     *
     * @param keyword 搜索关键词
     * @return 班级列表
     */
    public Observable<List<Classroom>> searchClassrooms(String keyword) {
        // The keyword is appended to the path as given.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "classroom/search/by/" + getToken2() + "/" + keyword;
            }
        }.send().map(new Func1<HttpResponseData, List<Classroom>>() {
            @Override
            public List<Classroom> call(HttpResponseData responseData) {
                List<Classroom> classrooms = new ArrayList<>();
                // Each array element is parsed into a Classroom; results are returned but not
                // cached.
                JSONArray array = responseData.getJsonArray();
                for (int i = 0; i < array.length(); i++) {
                    classrooms.add(ClassroomParser.parseClassroom(SafeJson.optJsonObject(array, i)));
                }
                return classrooms;
            }
        });
    }

    /**
     * 检验昵称是否已存在
     *
     * @param roomId   班级id
     * @param userId   用户id
     * @param userName 用户姓名
     * @return 是否有重复
     */
    public Observable<ExistDisplayNameResponse> checkDisplayNameExists(final String roomId,
                                                                       final String userId, final String userName) {
        // POST with the room in the path and the name in the body.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "exist/displayname/in/classroom/" + getToken2() + "/" + roomId;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("realname", userName);
                    // userId is sent only when non-empty.
                    if (!StringUtils.isEmpty(userId)) {
                        jsonObject.put("userId", userId);
                    }
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return jsonObject;
            }
        }.send().map(new Func1<HttpResponseData, ExistDisplayNameResponse>() {
            @Override
            public ExistDisplayNameResponse call(HttpResponseData httpResponseData) {
                return ExistDisplayNameResponseParser.parse(httpResponseData.getJsonObject());
            }
        });
    }

    /**
     * 修改成员在班级内的显示姓名
     *
     * @param request 设置班级端姓名请求表单
     * @return 是否成功
     */
    public Observable<BooleanResponse> setClassroomDisplayName(final SetClassroomDisplayNameRequest request) {
        // Only the user sync runs on success, since a display name lives in the user cache rather
        // than the classroom row.
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "classroom/member/displayname/" + getToken2();
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData data) {
                BooleanResponse response = new BooleanResponse(data.getJson());
                if (response.isSuccessful()) {
                    getInstance().syncUsers();
                }
            }
        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                return new BooleanResponse(responseData.getJson());
            }
        });
    }

    /**
     * 移除被拒绝加入的班级
     *
     * @param roomId 班级id
     * @return 是否成功
     */
    public Observable<BooleanResponse> removeRefusedUser(final String roomId) {
        // On success the room row is removed from the cache and a DELETE delta follows.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "classroom/refused/remove/" + getToken2() + "/" + roomId;
            }
        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                return new BooleanResponse(responseData.getJson());
            }
        }).addValueCallback(new ValueListener.ValueListenerBase<BooleanResponse>() {
            @Override
            public void onValue(BooleanResponse booleanResponse) {
                if (booleanResponse.isSuccessful()) {
                    CacheManager.getInstance().deleteClassroom(roomId);
                    deltaSubject.getObserver().onNext(new Delta(roomId, DeltaDataType.DELETE));
                }
            }
        });
    }

    /**
     * 发送申请信息提醒
     *
     * @param roomId 班级id
     * @return 是否成功
     */
    public Observable<BooleanResponse> remindTeacherForApply(final String roomId) {
        // On success the current time is stored as the room's remind time through setRemindTime.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "remind/teacher/for/apply/" + getToken2() + "/" + roomId;
            }
        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                return new BooleanResponse(responseData.getJson());
            }
        }).addValueCallback(new ValueListener.ValueListenerBase<BooleanResponse>() {
            @Override
            public void onValue(BooleanResponse booleanResponse) {
                if (booleanResponse.isSuccessful()) {
                    getInstance().setRemindTime(roomId, System.currentTimeMillis());
                }
            }
        });
    }

    /**
     * 班级信息同步
     *
     * @param request 班级信息更新请求表单
     * @return 是否同步成功
     */
    public Observable<BooleanResponse> updateClassInfo(final UpdateClassInfoRequest request) {
        // On success only the classroom sync runs; the school is copied into the local profile
        // when the request has one and the profile is empty.
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "classroom/info/update/" + getToken2();
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData data) {
                if (new BooleanResponse(data.getJson()).isSuccessful()) {
                    getInstance().updateClassrooms();
                    if (!StringUtils.isEmpty(((UpdateClassInfoRequest) request).getSchool()) && StringUtils.isEmpty(Myself.get().getSchool())) {
                        Myself.get().setSchool(((UpdateClassInfoRequest) request).getSchool());
                        Myself.get().save();
                    }
                }
            }
        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                return new BooleanResponse(responseData.getJson());
            }
        });
    }

    /**
     * 生成班级邀请Token
     *
     * @param roomId 班级ID
     * @return 邀请Token
     */
    public Observable<String> createInviteToken(final String roomId) {
        // POST with the user token and room id in the path; the reply carries the token.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "users/" + getToken2() + "/classrooms/" + roomId + "/invite_token";
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }
        }.send().map(new Func1<HttpResponseData, String>() {
            @Override
            public String call(HttpResponseData responseData) {
                // A missing token field yields an empty string, which is still stored and
                // returned.
                String token = SafeJson.optStringOrEmpty(responseData.getJsonObject(), "token");
                ClassroomCacheTable classroomCacheTable = CacheManager.getInstance().getClassroom(roomId);
                if (classroomCacheTable != null) {
                    Classroom classroom = Classroom.from(classroomCacheTable);
                    classroom.setClassShareToken(token);
                    // The cached raw JSON is replaced by the serialized Classroom bean with the
                    // token set; rooms not in the cache only return the token.
                    classroomCacheTable.setRaw(JsonConverter.toJsonFromBean(classroom).toString());
                    CacheManager.getInstance().upsertClassrooms(Collections.singletonList(classroomCacheTable));
                }

                return token;
            }
        });
    }

    /**
     * 教师修改成员角色
     *
     * @param request 修改角色请求表
     * @return 是否成功
     */
    public Observable<BooleanResponse> updateUserClassroomRole(final UpdateUserClassroomRoleRequest request) {
        // On success the user's cached row in that classroom is patched locally before syncing.
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "classroom/teacher/setting/" + getToken2();
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData data) {
                BooleanResponse booleanResponse = new BooleanResponse(data.getJson());
                if (booleanResponse.isSuccessful()) {
                    // The third argument false is passed to CacheManager as given; a null row
                    // skips all local updates and the syncs below.
                    UserCacheTable userCacheTable = CacheManager.getInstance().getUserCacheWithFallback(((UpdateUserClassroomRoleRequest) request).getClassroomId(), ((UpdateUserClassroomRoleRequest) request).getUserId(), false);
                    if (userCacheTable != null) {
                        // The role column changes only when the request sets a role; a null role
                        // leaves role and speakableInClassroom untouched.
                        if (((UpdateUserClassroomRoleRequest) request).getRole() != null) {
                            userCacheTable.setClassroomRole(((UpdateUserClassroomRoleRequest) request).getRole().name());
                        }
                        JSONObject raw = SafeJson.parseObject(userCacheTable.getRaw());
                        try {
                            if (!StringUtils.isEmpty(((UpdateUserClassroomRoleRequest) request).getSubject())) {
                                raw.put("subject", ((UpdateUserClassroomRoleRequest) request).getSubject());
                            }
                            if (((UpdateUserClassroomRoleRequest) request).getRole() != null) {
                                // speakableInClassroom mirrors the new role: true only for
                                // SPEAKABLE.
                                raw.put("speakableInClassroom", ((UpdateUserClassroomRoleRequest) request).getRole() == Classroom.Role.SPEAKABLE);
                            }
                        } catch (JSONException e) {
                            Logger2.logStackTrace(e);
                        }
                        userCacheTable.setRaw(raw.toString());
                        CacheManager.getInstance().saveUser(userCacheTable);
                        // The updated row is saved before the syncs, then the UPDATE delta for the
                        // classroom is pushed only after the user sync emits.
                        ClassroomFacade.this.fetchClassroomUpdates(false);
                        ClassroomFacade.this.syncUsers().subscribe(new ValueListener.ValueListenerBase<Boolean>() {
                            @Override
                            public void onValue(Boolean aBoolean) {
                                onSynced(aBoolean);
                            }

                            public void onSynced(Boolean success) {
                                ClassroomFacade.this.deltaSubject.getObserver().onNext(new Delta(((UpdateUserClassroomRoleRequest) request).getClassroomId(), DeltaDataType.UPDATE));
                            }
                        });
                    }

                }
            }

        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                return new BooleanResponse(responseData.getJson());
            }
        });
    }

    /**
     * 转交班主任权限
     *
     * @param request 移交班主任权限请求表单
     * @return 是否成功
     */
    public Observable<BooleanResponse> transferMember(final TransferMemberRequest request) {
        // The request form is the body; no cache or delta update follows.
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "classroom/transfer/" + getToken2();
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }
        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                return new BooleanResponse(responseData.getJson());
            }
        });
    }

    /**
     * 批量审批用户申请退出
     *
     * @param request 批量审批用户申请退出请求表
     * @return 是否成功
     */
    public Observable<BooleanResponse> batchQuitClassroom(final BatchAuditQuitClassroomRequest request) {
        // On success classrooms and users are resynced so the departed members disappear from the
        // cache.
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "classroom/batch/quit/" + getToken2();
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData data) {
                if (new BooleanResponse(data.getJson()).isSuccessful()) {
                    getInstance().updateClassrooms();
                    getInstance().syncUsers();
                }
            }

        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                return new BooleanResponse(responseData.getJson());
            }
        });
    }

    /**
     * 用户退出班级
     *
     * @param request 用户退出班级请求表
     * @return 是否成功
     */
    public Observable<BooleanResponse> quitClassroom(QuitClassroomRequest request) {
        // Sets the uid on the caller's request to the current user before sending.
        request.setUid(Myself.get().getUserId());
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData data) {
                // The classroom sync runs after any parsed reply.
                getInstance().updateClassrooms();
            }

            @Override
            public String getPath() {
                return "classroom/out";
            }
        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {

            @Override
            public BooleanResponse call(HttpResponseData o) {
                // Success is read through BooleanResponse.fromCodeApi on the reply object.
                return BooleanResponse.fromCodeApi(o.getJsonObject());
            }
        });
    }

    /**
     * 邀请用户
     *
     * @param roomId  班级标识
     * @param request 邀请用户请求表
     * @return 是否成功
     */
    public Observable<BooleanResponse> inviteMembers(final String roomId, final InviteMembersRequest request) {
        // Both syncs run after any parsed reply so invited members reach the cache.
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "classroom/add/members/" + getToken2() + "/" + roomId;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData data) {
                getInstance().updateClassrooms();
                getInstance().syncUsers();
            }
        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                return new BooleanResponse(responseData.getJson());
            }
        });
    }

    /**
     * 识别ocr
     *
     * @param image 图片字节数组
     * @return 识别结果
     */
    public Observable<OcrTransferPacket.ResponseData> uploadOcrImage(byte[] image) {
        // The bytes are uploaded under the fixed name image.png with the IMAGE file type.
        FormDataFile fileData = new FormDataFile("image.png", FormDataFile.FileType.IMAGE);
        return new OcrTransferPacket(image, fileData).send();
    }

    /**
     * 移除班级
     *
     * @param classroomIds 班级id列表
     */
    public void removeClassrooms(List<String> classroomIds) {
        // Delegates to CacheManager.touchClassrooms with the id list; no delta is pushed here.
        CacheManager.getInstance().touchClassrooms(classroomIds);
    }

    /**
     * 设置提醒申请班级时间
     *
     * @param roomId 班级id
     * @param time   时间戳
     */
    private void setRemindTime(String roomId, long time) {
        // Does nothing when the room is not cached; otherwise stores the time on the row and
        // upserts it.
        ClassroomCacheTable classroomCacheTable = CacheManager.getInstance().getClassroom(roomId);
        if (classroomCacheTable != null) {
            classroomCacheTable.setRemindTime(time);
            CacheManager.getInstance().upsertClassrooms(Collections.singletonList(classroomCacheTable));
        }
    }

    /**
     * 导入班级通讯录
     */
    public Observable<BooleanResponse> importContacts(final ImportContactsRequest request) {
        // The request form is the body; nothing is cached.
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "classroom/import/contacts/" + getToken2();
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                return new BooleanResponse(responseData.getJson());
            }
        });
    }

    /**
     * 获取未注册的成员
     *
     * @param roomId 班级id
     * @return 成员
     */
    public Observable<List<UnregisterUser>> getUnregisterUsers(final String roomId) {
        // The user token and room id form the path.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "classroom/unregister/user/" + getToken2() + "/" + roomId;
            }

        }.send().map(new Func1<HttpResponseData, List<UnregisterUser>>() {
            @Override
            public List<UnregisterUser> call(HttpResponseData responseData) {
                // Users are read from the result array inside the data object.
                JSONArray jsonArray = SafeJson.optJsonArray(responseData.getDataJsonObject(), "result");
                return UnregisterUser.fromJSONArray(jsonArray);
            }
        });
    }

    /**
     * 移除未注册成员
     *
     * @param classroomId 班级id
     * @param id          用户id
     * @return 是否成功
     */
    public Observable<BooleanResponse> removeUnregisterUser(final String classroomId, final String id) {
        // DELETE that still carries a body built from the classroom and user id.
        return new ServerHttpPacket<HttpResponseData>(new RemoveUnregisterUserRequest(classroomId, id)) {
            @Override
            public String getPath() {
                return "classroom/remove/unregister/user/" + getToken2();
            }

            @Override
            public Method getMethod() {
                return Method.DELETE;
            }
        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                return new BooleanResponse(responseData.getJson());
            }
        });
    }

    /**
     * 家访表详情
     *
     * @param roomId 班级id
     * @return 表单数据
     */
    public Observable<VisitTable> exportVisitTable(final String roomId) {
        // Overrides the URL to point at the visit export endpoint under the server's base address,
        // with the room id and token as query parameters.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected String getUrl() {
                return getServerConfig().getBaseAddress()
                        + "/api/visit/parent/visit/export?roomId=" + roomId + "&teacherToken=" + getToken2();
            }

            @Override
            public String getPath() {
                // Empty because getUrl above supplies the whole address.
                return "";
            }
        }.send().map(new Func1<HttpResponseData, VisitTable>() {
            @Override
            public VisitTable call(HttpResponseData responseData) {
                return VisitTable.from(responseData.getDataJsonObject());
            }
        });
    }

    /**
     * ocr导入excel识别
     */
    public Observable<OcrTransferPacket.ResponseData> uploadExcel(byte[] bytes) {
        // Reuses the OCR upload packet with an excel file name and type and only a different path.
        FormDataFile fileData = new FormDataFile("excel.xls", FormDataFile.FileType.EXCEL);
        return new OcrTransferPacket(bytes, fileData) {
            @Override
            public String getPath() {
                return "excel/list/transfer/";
            }
        }.send();
    }

    /**
     * Zero or negative user sync timestamp returns an empty Observable with no request.
     */
    public Observable<Boolean> syncUsers() {
        if (CacheManager.getInstance().getPreference1() <= 0) {
            return Observable.empty();
        }

        // A new Relay per call gathers the result of the page chain, which starts before the
        // Observable is returned.
        final Relay<Boolean> subject = new Relay<>();
        // At most 10 pages are requested per sync.
        syncUserPages(10, subject.getObserver());
        return subject.getObservable();
    }

    /**
     * 分页拉取用户数据，最多拉取指定页数
     */
    private void syncUserPages(final int allowablePageSize, final Subscriber<Boolean> subscriber) {

        // When the page budget reaches 0, the method returns without emitting, so the relay gets
        // neither a value nor completion.
        if (allowablePageSize > 0) {
            // The stored timestamp is read again before every page rather than taken from the
            // previous reply.
            final long timestamp = CacheManager.getInstance().getPreference1();
            if (timestamp <= 0) {
                return;
            }
            new UpdateUsersPacket(timestamp).send().subscribe(new ValueListener.ValueListenerBase<UpdateUsersPacket.ResponseData>() {
                @Override
                public void onValue(UpdateUsersPacket.ResponseData o) {
                    onPage(o);
                }

                @Override
                public void onError(Throwable cause) {
                    subscriber.onError(cause);
                }

                public void onPage(UpdateUsersPacket.ResponseData page) {
                    // Each room whose members changed on this page gets an UPDATE_USER delta,
                    // before deciding whether to continue.
                    if (!page.getChangedRoomIds().isEmpty()) {
                        // 班级成员变动了，发送信号
                        for (String id : page.getChangedRoomIds()) {
                            ClassroomFacade.this.deltaSubject.getObserver().onNext(new Delta(id, DeltaDataType.UPDATE_USER));
                        }
                    }
                    // A last timestamp of -1 switches to a full user fetch, whose Observable is
                    // not awaited; true and completion are sent right away.
                    if (page.getLastTimestamp() == -1) {
                        // 全量拉取用户
                        ClassroomFacade.this.fetchAllUsers();
                        subscriber.onNext(true);
                        subscriber.onComplete();
                    } else {
                        // More pages recurse with one less page. Example: starting at 10 with
                        // hasMore on every reply, pages 1 to 10 are requested and the eleventh
                        // call, at 0, returns without emitting.
                        if (page.hasMore()) {
                            // 拉取下一页
                            syncUserPages(allowablePageSize - 1, subscriber);
                        } else {
                            // 结束
                            subscriber.onNext(true);
                            subscriber.onComplete();
                        }
                    }
                }
            });

        }
    }

    /**
     * 同步班级与用户数据
     */
    public Observable<Boolean> syncClassroomsAndJoinStates() {
        // Runs the classroom sync, then the user sync, and forwards the user sync result; each
        // step's error becomes a false value instead of an error.
        return Observable.create(new ObservableFunction<Boolean>() {
            @Override
            public void onSubscribe(final Subscriber<Boolean> subscriber, CancellationToken token) {
                // If the classroom step emits no value, as when its timestamp is unset, the user
                // sync is never started and this Observable emits nothing.
                getInstance().fetchClassroomUpdates(false).subscribe(new ValueListener.ValueListenerBase<UpdateClassroomsPacket.ResponseData>() {
                    @Override
                    public void onValue(UpdateClassroomsPacket.ResponseData o) {
                        onClassrooms(o);
                    }

                    public void onClassrooms(UpdateClassroomsPacket.ResponseData data) {
                        ClassroomFacade.getInstance().syncUsers().subscribe(new ValueListener.ValueListenerBase<Boolean>() {
                            @Override
                            public void onValue(Boolean aBoolean) {
                                onSynced(aBoolean);
                            }

                            public void onSynced(Boolean synced) {
                                subscriber.onNext(synced);
                            }

                            @Override
                            public void onError(Throwable cause) {
                                // A user sync error is reported as false, not passed on as an
                                // error.
                                subscriber.onNext(false);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable cause) {
                        subscriber.onNext(false);
                    }
                });
            }
        });
    }

    /**
     * 获取用户
     *
     * @param userIds 用户id
     * @return 班级成员列表
     */
    public Observable<List<User>> fetchUsers(List<String> userIds) {
        // The lookup goes out with no classroom id, only the user ids.
        UsersInClassroomRequest ids = new UsersInClassroomRequest(null, userIds);
        return new ClassroomMembersPacket(ids).send().map(new Func1<ClassroomMembersPacket.ResponseData, List<User>>() {

            @Override
            public List<User> call(ClassroomMembersPacket.ResponseData responseData) {
                return responseData.getUsers();
            }
        });
    }

    /**
     * 拉取用户信息，去重
     *
     * @param request 请求包裹
     */
    public Observable<List<User>> fetchUsersInClassroom(final UsersInClassroomRequest request) {
        // Keys have the form classroomId_userId so the same user in two classrooms is tracked
        // separately.
        List<String> userKeys = toUserKeys(request.getClassroomId(), request.getUserIds());
        synchronized (pendingUserQueue) {
            // Appends each key once; a key already queued from an earlier call keeps its place.
            for (String userId : userKeys) {
                if (!pendingUserQueue.contains(userId)) {
                    pendingUserQueue.add(userId);
                }
            }
        }
        // Takes at most batchSize keys from the front of the queue, which can include keys queued
        // by earlier calls.
        List<String> userIds = takePendingUserIds();
        // Keys already loaded or in flight are dropped so no user is requested twice.
        userIds.removeAll(loadedUserIds);
        userIds.removeAll(pendingUserIds);
        // Keeps only keys of this classroom and turns them back into bare user ids, replacing the
        // caller's list on the request.
        request.setUserIds(filterUserIdsForClassroom(request.getClassroomId(), userIds));
        // Nothing new to fetch returns an empty Observable and sends no request.
        if (request.getUserIds().isEmpty()) {
            return Observable.empty();
        }
        // The batch is marked in flight before sending so concurrent calls skip it.
        pendingUserIds.addAll(toUserKeys(request.getClassroomId(), request.getUserIds()));
        // The keys of this batch are kept for the callbacks, which move them from in flight to
        // loaded.
        final List<String> userIdList = toUserKeys(request.getClassroomId(), request.getUserIds());
        return new ClassroomMembersPacket(request).send().map(new Func1<ClassroomMembersPacket.ResponseData, List<User>>() {
            @Override
            public List<User> call(ClassroomMembersPacket.ResponseData classroomMembersResponse) {
                return classroomMembersResponse.getUsers();
            }
        }).addValueCallback(new ValueListener.ValueListenerBase<List<User>>() {
            @Override
            public void onValue(List<User> members) {

                // Success marks the batch loaded, clears it from in flight, then refreshes the
                // user cache through ClassroomUserFacade.
                loadedUserIds.addAll(userIdList);
                pendingUserIds.removeAll(userIdList);
                ClassroomUserFacade.getInstance().refreshUsers(members);
                List<String> userIds = Collections.emptyList();
                synchronized (pendingUserQueue) {
                    // When more than batchSize keys are queued, this batch is removed and the next
                    // batch is taken; otherwise the whole queue is cleared. Example: with 250
                    // queued keys the first request covers the first 100; on success those are
                    // removed and the next 100 are taken.
                    if (pendingUserQueue.size() > batchSize) {
                        pendingUserQueue.removeAll(userIdList);
                        userIds = takePendingUserIds();
                    } else {
                        pendingUserQueue.clear();
                    }

                    synchronized (pendingUserQueue) {
                        if (pendingUserQueue.size() > batchSize) {
                            pendingUserQueue.removeAll(userIdList);
                            userIds = takePendingUserIds();
                        } else {
                            pendingUserQueue.clear();
                        }
                    }
                    // The next batch is filtered to this classroom and fetched by a recursive
                    // call; keys for other classrooms are not requested here.
                    if (!userIds.isEmpty()) {
                        userIds = filterUserIdsForClassroom(request.getClassroomId(), userIds);
                        fetchUsersInClassroom(new UsersInClassroomRequest(request.getClassroomId(), userIds));
                    }
                }
            }
        }).addErrorCallback(new com.ixravel.commons.Callback<Throwable>() {
            @Override
            public void execute(Throwable throwable) {
                // Any error drops the in-flight list and the whole queue, so those users are asked
                // for again on a later call; loadedUserIds is kept.
                pendingUserIds.clear();
                synchronized (pendingUserQueue) {
                    pendingUserQueue.clear();
                }
            }
        });
    }

    private List<String> takePendingUserIds() {
        synchronized (pendingUserQueue) {
            // Returns a copy, so later changes to the queue do not affect the batch. Example: 130
            // queued keys give the first 100; 40 give all 40.
            return pendingUserQueue.size() > batchSize ? new ArrayList<>(pendingUserQueue.subList(0, batchSize)) : new ArrayList<>(pendingUserQueue);
        }
    }

    /**
     * Builds one key per id in the same order; null ids are handled by toUserKey.
     */
    private List<String> toUserKeys(String classroomId, List<String> userIds) {
        List<String> list = new ArrayList<>(userIds.size());
        for (String id : userIds) {
            list.add(toUserKey(classroomId, id));
        }
        return list;
    }

    /**
     * Empty classroom or user ids become c and u so every key has two parts. Example: a null
     * classroom and user 42 give c_42.
     */
    private String toUserKey(String classroomId, String userId) {
        if (StringUtils.isEmpty(classroomId)) {
            classroomId = "c";
        }
        if (StringUtils.isEmpty(userId)) {
            userId = "u";
        }
        return classroomId + "_" + userId;
    }

    /**
     * Applies the same c fallback as toUserKey so keys built without a classroom still match.
     */
    private List<String> filterUserIdsForClassroom(String classroomId, List<String> taken) {
        if (StringUtils.isEmpty(classroomId)) {
            classroomId = "c";
        }
        if (taken.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> userIds = new ArrayList<>();
        for (String s : taken) {
            // Keys are split on every underscore and only the first two segments are read, so the
            // round trip from toUserKey holds only for ids without underscores.
            String[] split = s.split("_");
            if (StringUtils.equalsNullSafe(split[0], classroomId)) {
                userIds.add(split[1]);
            }
        }
        return userIds;
    }

    /**
     * 获取班级成员
     *
     * @param conversationId 会话id
     * @param filter         过滤条件
     * @return 班级成员列表
     */
    public Observable<List<ClassroomMembers>> fetchAllClassroomMembers(String conversationId, List<String> filter) {
        // Passes the conversation id and filter to ClassroomsAllMembersPacket and returns its
        // member groups, with no caching here.
        ClassroomsAllMembersPacket packet = new ClassroomsAllMembersPacket(conversationId, filter);
        return packet.send().map(new Func1<ClassroomsAllMembersPacket.ResponseData, List<ClassroomMembers>>() {

            @Override
            public List<ClassroomMembers> call(ClassroomsAllMembersPacket.ResponseData responseData) {
                return responseData.getClassroomMembers();
            }
        });
    }


    /**
     * 拉取所有用户
     */
    public Observable<FetchAllUsersPacket.ResponseData> fetchAllUsers() {
        // Sends the full user fetch; the returned Observable is not subscribed when syncUserPages
        // calls this.
        return new FetchAllUsersPacket().send();
    }

    /**
     * 撤销入班申请
     *
     * @param roomId 班级id
     */
    public Observable<BooleanResponse> cancelApply(final String roomId) {
        // DELETE with token and room id in the path.
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "classroom/applied/" + getToken2() + "/" + roomId;
            }

            @Override
            public Method getMethod() {
                return Method.DELETE;
            }

            @Override
            public void afterParse(HttpResponseData data) {
                // On success the room row is deleted and the DELETE delta sent before the
                // classroom sync is started.
                if (new BooleanResponse(data.getJson()).isSuccessful()) {
                    // 清除教室数据
                    CacheManager.getInstance().deleteClassroom(roomId);
                    deltaSubject.getObserver().onNext(new Delta(roomId, DeltaDataType.DELETE));
                    getInstance().updateClassrooms();
                }
            }
        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                return new BooleanResponse(responseData.getJson());
            }
        });
    }

    /**
     * 检查班级是否锁定
     *
     * @param roomId 班级id
     * @return 是否锁定
     */
    public Observable<Boolean> isClassroomLocked(final String roomId) {
        // The path holds only the room id, with no token.
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "classroom/isLocked/" + roomId;
            }
        }.send().map(new Func1<HttpResponseData, Boolean>() {
            @Override
            public Boolean call(HttpResponseData responseData) {
                JSONObject object = responseData.getJsonObject();
                // Reads the locking flag from the reply object.
                return SafeJson.optBoolean(object, "locking");
            }
        });
    }

    /**
     * 解析邀请码
     *
     * @param text 文本
     */
    public String extractInviteCode(String text) {
        // Text holding the add-class page path yields its code query parameter; any other text
        // yields null. The text must not be null.
        if (text.contains("/h5/#/add-class")) {
            return CommonUtils.getQueryParam(text, "code");
        }
        return null;
    }

    /**
     * A room missing from the cache counts as not joined.
     */
    public boolean isJoinedClassroom(String classroomId) {
        Classroom classroom = getClassroom(classroomId, false);
        if (classroom != null) {
            return isJoined(classroom);
        }
        return false;
    }

    /**
     * QUITING and DISAGREE still count as joined, along with JOINED; any other state gives false.
     */
    public boolean isJoined(Classroom classroom) {
        Classroom.JoinState joinState = classroom.getJoinState();
        return joinState == Classroom.JoinState.JOINED
                || joinState == Classroom.JoinState.QUITING
                || joinState == Classroom.JoinState.DISAGREE;
    }

    /**
     * Posts the room id, mobile list and class type; success is read with fromCodeApi.
     */
    public Observable<Boolean> sendDingNotification(final String roomId, final String classType,
                                                    final List<String> mobiles) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "classroom/unregister/ding/" + getToken2();
            }

            @Override
            protected JSONObject getParams() {
                JSONObject object = new JSONObject();
                try {
                    object.put("classroomId", roomId);
                    object.put("mobiles", JsonConverter.toJsonArray(mobiles));
                    object.put("type", classType);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return object;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }
        }.send().map(new Func1<HttpResponseData, Boolean>() {
            @Override
            public Boolean call(HttpResponseData responseData) {
                return BooleanResponse.fromCodeApi(responseData.getJsonObject()).isSuccessful();
            }
        });
    }

    /**
     * POST with the room id in the body.
     */
    public Observable<Boolean> remindTable(final String roomId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "classroom/remind/table/" + getToken2();
            }

            @Override
            protected JSONObject getParams() {
                JSONObject object = new JSONObject();
                try {
                    object.put("classroomId", roomId);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return object;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData data) {
                // The UPDATE delta is pushed after the base afterParse, whatever the result code.
                super.afterParse(data);
                deltaSubject.getObserver().onNext(new Delta(roomId, DeltaDataType.UPDATE));
            }
        }.send().map(new Func1<HttpResponseData, Boolean>() {
            @Override
            public Boolean call(HttpResponseData responseData) {
                return BooleanResponse.fromCodeApi(responseData.getJsonObject()).isSuccessful();
            }
        });
    }

    /**
     * Uploads the schedule content first, then posts the schedule; cancelling the token cancels
     * whichever step is running.
     */
    public Observable<ClassScheduleResponse> uploadClassSchedule(final ClassScheduleRequest request) {
        return Observable.create(new ObservableFunction<ClassScheduleResponse>() {
            @Override
            public void onSubscribe(final Subscriber<ClassScheduleResponse> subscriber, final CancellationToken token) {
                // The upload reports only a boolean; the request object is used for both steps.
                CancellableFuture future = new MessageContentUploader().upload(request, result -> {
                    // A result arriving after cancellation is ignored, so no follow-up request
                    // starts.
                    if (token.isCancelled()) {
                        return;
                    }
                    if (result) {
                        Action action = uploadScheduleTable(request)
                                .subscribe(new ValueListener.ValueListenerBase<ClassScheduleResponse>() {
                                    @Override
                                    public void onValue(ClassScheduleResponse o) {
                                        onResponse(o);
                                    }

                                    public void onResponse(ClassScheduleResponse response) {
                                        subscriber.onNext(response);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        subscriber.onError(e);
                                    }
                                });
                        // The follow-up subscription is registered so cancelling also stops the
                        // schedule request.
                        token.addCancelAction(action::cancel);
                    } else {
                        // A failed upload ends the stream with UploadException.custom, and the
                        // schedule request is not sent.
                        subscriber.onError(UploadException.custom);
                    }
                });
                // Registered first, so cancellation before the upload result arrives stops the
                // upload itself.
                token.addCancelAction(future::cancel);
            }
        });
    }

    /**
     * 上传课表到服务器
     */
    private Observable<ClassScheduleResponse> uploadScheduleTable(final ClassScheduleRequest request) {
        // Private step of uploadClassSchedule; it parses the schedule state from the data object.
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "classroom/upload/table/" + getToken2();
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }
        }.send().map(new Func1<HttpResponseData, ClassScheduleResponse>() {
            @Override
            public ClassScheduleResponse call(HttpResponseData responseData) {
                return ClassScheduleParser.parseClassSchedule(responseData.getDataJsonObject());
            }
        });
    }

    /**
     * 老师审核课表
     *
     * @param roomId      班级ID
     * @param reviewState 审核结果
     * @return 课表状态
     */
    public Observable<ClassScheduleResponse> reviewSchedule(final String roomId, final boolean reviewState) {
        // POST with the room id and review result in the body; the reply is parsed as the schedule
        // state.
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "classroom/review/table/" + getToken2();
            }

            @Override
            protected JSONObject getParams() {
                JSONObject object = new JSONObject();
                try {
                    object.put("classroomId", roomId);
                    object.put("reviewState", reviewState);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return object;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData data) {
                super.afterParse(data);
                // After any parsed reply, the cached room's uploadClassTableMembers field is set
                // to an empty list and the row saved, then an UPDATE delta is pushed.
                ClassroomCacheTable table = CacheManager.getInstance().getClassroom(roomId);
                if (table != null) {
                    JSONObject classroom = SafeJson.parseObject(table.getRaw());
                    try {
                        // A JSONException here is only printed and the row is still written back.
                        classroom.put("uploadClassTableMembers", new ArrayList<String>());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    table.setRaw(classroom.toString());
                    CacheManager.getInstance().upsertClassrooms(Collections.singletonList(table));
                    deltaSubject.getObserver().onNext(new Delta(roomId, DeltaDataType.UPDATE));
                }
            }
        }.send().map(new Func1<HttpResponseData, ClassScheduleResponse>() {
            @Override
            public ClassScheduleResponse call(HttpResponseData responseData) {
                return ClassScheduleParser.parseClassSchedule(responseData.getDataJsonObject());
            }
        });
    }

    /**
     * GET; the haveRemind flag of the data object becomes the boolean result.
     */
    public Observable<BooleanResponse> hasRemindTable(final String classroomId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "classroom/have/remind/table/" + getToken2() + "/" + classroomId;
            }

            @Override
            public Method getMethod() {
                return Method.GET;
            }
        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                JSONObject object = responseData.getDataJsonObject();
                return new BooleanResponse(SafeJson.optBoolean(object, "haveRemind"));
            }
        });
    }

    /**
     * GET with token and room id; the data object is parsed into the schedule state.
     */
    public Observable<ClassScheduleResponse> getScheduleState(final String classroomId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "classroom/table/state/" + getToken2() + "/" + classroomId;
            }

            @Override
            public Method getMethod() {
                return Method.GET;
            }
        }.send().map(new Func1<HttpResponseData, ClassScheduleResponse>() {
            @Override
            public ClassScheduleResponse call(HttpResponseData responseData) {
                return ClassScheduleParser.parseClassSchedule(responseData.getDataJsonObject());
            }
        });

    }

    /**
     * DELETE with only the room id in the path; success is read with fromCodeApi.
     */
    public Observable<BooleanResponse> deleteScheduleTable(final String classroomId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "classroom/delete/table/" + classroomId;
            }

            @Override
            public Method getMethod() {
                return Method.DELETE;
            }
        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                return BooleanResponse.fromCodeApi(responseData.getJsonObject());
            }
        });
    }

    /**
     * 获取班级
     *
     * @param classroomId 班级Id
     * @return 班级
     */
    public Observable<Classroom> fetchClassroom(String classroomId) {
        // Fetches one classroom from the server without touching the cache.
        return new SingleClassroomPacket(classroomId).send().map(new Func1<SingleClassroomPacket.ResponseData, Classroom>() {
            @Override
            public Classroom call(SingleClassroomPacket.ResponseData response) {
                return response.getClassroom();
            }
        });
    }

    /**
     * 获取班级
     *
     * @param ids 班级Id
     * @return 班级
     */
    public Observable<List<Classroom>> fetchClassrooms(List<String> ids) {
        // Fetches the listed classrooms in one request without caching them.
        return new ClassroomListPacket(ids).send().map(new Func1<ClassroomListPacket.ResponseData, List<Classroom>>() {

            @Override
            public List<Classroom> call(ClassroomListPacket.ResponseData responseData) {
                return responseData.getClassrooms();
            }
        });
    }

    /**
     * 检查班级是否可操作：需为本人管理、未绑定云班，当前时间已过当年9月1日，
     * 且班级创建于当年7月1日之前
     * classroomId 班级ID
     * return 是否可操作
     */
    public Observable<BooleanResponse> checkDeleteEligibility(final String classroomId) {
        // Each branch emits exactly one BooleanResponse and then completes; errors are reported as
        // false, never as errors.
        return Observable.create(new ObservableFunction<BooleanResponse>() {

            @Override
            public void onSubscribe(final Subscriber<BooleanResponse> subscriber, CancellationToken token) {
                // An uncached room is not eligible.
                ClassroomCacheTable classroomCacheTable = CacheManager.getInstance().getClassroom(classroomId);
                if (classroomCacheTable == null) {
                    subscriber.onNext(new BooleanResponse(false));
                    subscriber.onComplete();
                    return;
                }
                Classroom classroom = Classroom.from(classroomCacheTable);
                // Rooms bound to the cloud are never eligible.
                if (classroom.isBindCloud()) {
                    subscriber.onNext(new BooleanResponse(false));
                    subscriber.onComplete();
                    return;
                }
                // Only the classroom's manager can be eligible; the manager id must not be null
                // here.
                if (!classroom.getManagerId().equals(Myself.get().getUserId())) {
                    subscriber.onNext(new BooleanResponse(false));
                    subscriber.onComplete();
                    return;
                }
                long createTime = classroom.getCreateTime();
                // A cached create time lets the window check run without a request.
                if (createTime > 0) { // 班级创建时间存在，直接判断，不需要请求服务端
                    subscriber.onNext(new BooleanResponse(isWithinEditWindow(classroomId, createTime)));
                    subscriber.onComplete();
                    return; // 如果同步判断完成，直接返回，避免执行后面的代码
                }
                // Without a create time the classroom is fetched, and the cloud and manager checks
                // are repeated on the fresh data.
                fetchClassroom(classroomId).subscribe(new ValueListener.ValueListenerBase<Classroom>() {
                    @Override
                    public void onValue(Classroom o) {
                        onClassroom(o);
                    }

                    public void onClassroom(Classroom classroom) {
                        // These checks use the fetched classroom, since the server copy may differ
                        // from the cached one.
                        if (classroom.isBindCloud()) {
                            subscriber.onNext(new BooleanResponse(false));
                            subscriber.onComplete();
                            return;
                        }
                        if (!classroom.getManagerId().equals(Myself.get().getUserId())) {
                            subscriber.onNext(new BooleanResponse(false));
                            subscriber.onComplete();
                            return;
                        }
                        //判断是否在时间窗口内并记录时间
                        subscriber.onNext(new BooleanResponse(isWithinEditWindow(classroom.getId(), classroom.getCreateTime())));
                        subscriber.onComplete();
                    }

                    @Override
                    public void onError(Throwable cause) {
                        // A fetch error becomes false.
                        subscriber.onNext(new BooleanResponse(false));
                        subscriber.onComplete();
                    }
                });
            }
        }, true);
    }

    /**
     * True only between September 1 and the end of December of the current year, for a classroom
     * created before July 1 of that year, when no use was recorded in that window; returning true
     * records the current time.
     */
    private boolean isWithinEditWindow(String classroomId, long createTime) {
        if (createTime <= 0) {
            return false;
        }
        long current = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        // The calendar starts at the current time; only month, day, hour and minute are set, so
        // seconds and milliseconds keep their current values.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.MONTH, Calendar.SEPTEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        long start = calendar.getTimeInMillis();
        // Example: a call in May returns false here regardless of the create time.
        if (current < start) { // 当前时间还没到九月
            return false;
        }
        // Only the month changes, so this is July 1 at 00:00 of the current year.
        calendar.set(Calendar.MONTH, Calendar.JULY);
        if (createTime > calendar.getTimeInMillis()) { // 班级创建于当年7月1日之后
            return false;
        }
        // The last recorded use for the room decides whether the window was already used this
        // year.
        long lastEdit = CacheManager.getInstance().getClassroomUpgrade(classroomId);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        long end = calendar.getTimeInMillis();
        // A recorded time between September 1 and December 31 at 23:59 of this year blocks a
        // second use.
        if (lastEdit >= start && lastEdit < end) {
            return false;
        }
        // Recording the time means a second call in the same window returns false. Example: a
        // first call in October for a classroom created in March returns true, and the next call
        // that October returns false.
        CacheManager.getInstance().saveClassroomUpgrade(classroomId, current);
        return true;
    }

    /**
     * 班级激活接口
     *
     * @param code 班级码
     * @return 激活结果
     */
    public Observable<BooleanResponse> activateClassroom(final String code) {
        // The token is sent in the body, and requiresToken returns false for this packet.
        return new ServerConfigPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "classroom/activation/" + getToken2();
            }

            @Override
            protected JSONObject getParams() {
                JSONObject object = new JSONObject();
                try {
                    // The token also appears in the path and body even though the packet says none
                    // is required.
                    object.put("token", getToken2());
                    object.put("classroomId", code);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return object;
            }

            @Override
            public boolean requiresToken() {
                return false;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                // The reply JSON is turned into an object and read with fromCodeApi.
                return BooleanResponse.fromCodeApi(responseData.getJson().toJsonObject());
            }
        });
    }

    /**
     * 删除班级
     *
     * @param classroomId 班级id
     * @param code        校验码
     * @return 请求包裹
     */
    public Observable<BooleanResponse> removeClassroomWithCode(final String classroomId, final String code) {
        // DELETE carrying token, classroom id and code in the body; the cache is not changed here.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "classroom/remove/" + getToken2() + "/" + classroomId;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject object = new JSONObject();
                try {
                    object.put("token", getToken2());
                    object.put("classroomId", classroomId);
                    object.put("code", code);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return object;
            }

            @Override
            public Method getMethod() {
                return Method.DELETE;
            }
        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                return new BooleanResponse(responseData.getJson());
            }
        });
    }

    /**
     * 获取绑定云班的孩子
     *
     * @param classroomId 班级id
     * @return 孩子列表
     */
    public Observable<List<MemberBindResponse>> getBindCloudChildren(final String classroomId) {
        // GET with only the classroom id in the path.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "classroom/bind/cloud/children/" + classroomId;
            }

            @Override
            public Method getMethod() {
                return Method.GET;
            }
        }.send().map(new Func1<HttpResponseData, List<MemberBindResponse>>() {
            @Override
            public List<MemberBindResponse> call(HttpResponseData responseData) {
                JSONObject raw = responseData.getDataJsonObject();
                // A missing bindChildrenInfo key gives an empty list; otherwise each element is
                // parsed in order.
                if (SafeJson.hasKey(raw, "bindChildrenInfo")) {
                    List<MemberBindResponse> temp = new ArrayList<>();
                    JSONArray array = SafeJson.optJsonArray(raw, "bindChildrenInfo");
                    for (int i = 0; i < array.length(); i++) {
                        MemberBindResponse memberBindResponse = MemberBindResponseParser.parseMemberBindResponse(SafeJson.optJsonObject(array, i));
                        temp.add(memberBindResponse);
                    }
                    return temp;
                }
                return new ArrayList<>();
            }
        });
    }

    /**
     * 检查班级是否有未读请假
     *
     * @param roomId 班级ID
     * @return 是否有未读请假
     */
    public Observable<BooleanResponse> hasUnreadLeave(final String roomId) {
        // GET; the hasUnread flag of the data object becomes the result.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "leave/have/unread/" + roomId;
            }

            @Override
            public Method getMethod() {
                return Method.GET;
            }
        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                JSONObject object = responseData.getDataJsonObject();
                boolean hasUnread = SafeJson.optBoolean(object, "hasUnread");
                return new BooleanResponse(hasUnread);
            }
        });
    }

    /**
     * Publishes only when the key exists and holds a non-null string; other input is ignored.
     */
    public void publishClassroomId(JSONObject jsonObject) {
        if (jsonObject.has("classroomId")) {
            String classroomId = SafeJson.optStringOrNull(jsonObject, "classroomId");
            if (classroomId != null) {
                classroomIdSubject.getObserver().onNext(classroomId);
            }
        }
    }

    /**
     * 获取自由听课成员
     *
     * @param classroomId 班级ID
     * @return 听课成员
     */
    public Observable<ClassroomFreeAuditMembersResponse> fetchFreeAuditMembers(String classroomId) {
        // This path starts with a slash, unlike the others in this class.
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "/classroom/free/audit/members/" + classroomId;
            }

            @Override
            public Method getMethod() {
                return Method.GET;
            }
        }.send().map(new Func1<HttpResponseData, ClassroomFreeAuditMembersResponse>() {
            @Override
            public ClassroomFreeAuditMembersResponse call(HttpResponseData responseData) {
                return ClassroomFreeAuditMembersResponse.parse(responseData.getDataJsonObject());
            }
        }).addValueCallback(new ValueListener.ValueListenerBase<ClassroomFreeAuditMembersResponse>() {
            @Override
            public void onValue(ClassroomFreeAuditMembersResponse classroomFreeAuditMembersResponse) {
                // Each value triggers a combined classroom and user sync; its Observable is not
                // subscribed here.
                syncClassroomsAndJoinStates();
            }
        });
    }


    /**
     * 获取通讯录，原始响应会写入缓存
     *
     * @param classroomId 班级ID
     * @return 通讯录
     */
    public Observable<ClassAddressBookResponse> fetchAddressBook(final String classroomId) {
        // The token and classroom id are query parameters in the path.
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "classroom/communication/books?uid=" + getToken2() + "&cid=" + classroomId;
            }

            @Override
            protected HttpResponseData parseData(String response) throws JSONException {
                // The raw response text is stored before parsing, so the cache holds the whole
                // reply envelope that getCachedAddressBook later reads.
                CacheManager.getInstance().setPreference600(response);
                return super.parseData(response);
            }
        }.send().map(new Func1<HttpResponseData, ClassAddressBookResponse>() {
            @Override
            public ClassAddressBookResponse call(HttpResponseData responseData) {
                return ClassAddressBookResponse.parse(responseData.getDataJsonObject());
            }
        });
    }

    /**
     * Returns null when nothing is stored; otherwise parses the data object of the stored reply
     * from fetchAddressBook.
     */
    public ClassAddressBookResponse getCachedAddressBook() {
        String addressBook = CacheManager.getInstance().getPreference600();
        if (StringUtils.isNotEmpty(addressBook)) {
            JSONObject object = SafeJson.optJsonObject(new JsonString(addressBook).toJsonObject(), "data");
            return ClassAddressBookResponse.parse(object);
        }

        return null;
    }

    /**
     * 学生退班
     *
     * @param cid      班级id
     * @param mid      成员id
     * @param leaveMsg 退班说明
     * @return 结果
     */
    public Observable<BooleanResponse> leaveClassroomAsStudent(final String cid, final String mid, final String leaveMsg) {
        // POST with role STUDENT; msg is sent only when non-empty.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject object = new JSONObject();
                try {
                    object.put("uid", getToken2());
                    object.put("cid", cid);
                    object.put("mid", mid);
                    object.put("role", "STUDENT");
                    if (leaveMsg != null && !leaveMsg.isEmpty()) object.put("msg", leaveMsg);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return object;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData data) {
                // Both syncs run after any parsed reply.
                getInstance().updateClassrooms();
                getInstance().syncUsers();
            }

            @Override
            public String getPath() {
                return "classroom/leave";
            }
        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                return BooleanResponse.fromCodeApi(responseData.getJsonObject());
            }
        });
    }

    /**
     * 家长退班
     *
     * @param cid      班级id
     * @param mid      成员id
     * @param leaveMsg 退班说明
     * @return 结果
     */
    public Observable<BooleanResponse> leaveClassroomAsParent(final String cid, final String mid, final String leaveMsg) {
        // Same call as leaveClassroomAsStudent but with role PARENT, and msg is always present, as
        // an empty string when none is given.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject object = new JSONObject();
                try {
                    object.put("uid", getToken2());
                    object.put("cid", cid);
                    object.put("mid", mid);
                    object.put("role", "PARENT");
                    if (leaveMsg != null && !leaveMsg.isEmpty()) object.put("msg", leaveMsg);
                    else object.put("msg", "");
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return object;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public void afterParse(HttpResponseData data) {
                getInstance().updateClassrooms();
                getInstance().syncUsers();
            }

            @Override
            public String getPath() {
                return "classroom/leave";
            }
        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                // On success the member's cache row is removed inside the mapping step, before the
                // value reaches callers.
                BooleanResponse booleanResponse = BooleanResponse.fromCodeApi(responseData.getJsonObject());
                if (booleanResponse.isSuccessful()) {
                    CacheManager.getInstance().deleteUser(cid, mid);
                }
                return booleanResponse;
            }
        });
    }

    /**
     * 更新学生
     *
     * @param cid         班级id
     * @param sid         学生成员id
     * @param classNumber 班级学号
     * @param alias       别名
     * @return 结果
     */
    public Observable<BooleanResponse> updateStudent(final String cid, final String sid, final String classNumber, final String alias) {
        // POST; uid, cid and sid are always sent.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject object = new JSONObject();
                try {
                    object.put("uid", getToken2());
                    object.put("cid", cid);
                    object.put("sid", sid);
                    // A null class number or alias leaves that field out; an empty string is still
                    // sent.
                    if (classNumber != null) object.put("classNumber", classNumber);
                    if (alias != null) object.put("alias", alias);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return object;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public String getPath() {
                return "classroom/student/update";
            }
        }.send().map(new Func1<HttpResponseData, BooleanResponse>() {
            @Override
            public BooleanResponse call(HttpResponseData responseData) {
                return BooleanResponse.fromCodeApi(responseData.getJsonObject());
            }
        });
    }


    /**
     * 搜索班级学生
     *
     * @param cid   班级id
     * @param query 搜索关键词
     * @return 学生列表
     */
    public Observable<List<Student>> searchStudents(final String cid, final String query) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                // The query is appended as given to the URL with token and classroom id.
                return "classroom/student/search?uid=" + getToken2() + "&cid=" + cid + "&name=" + query;
            }
        }.send().map(new Func1<HttpResponseData, List<Student>>() {
            @Override
            public List<Student> call(HttpResponseData responseData) {
                List<Student> list = new ArrayList<Student>();
                JSONArray array = responseData.getDataJsonArray();
                for (int i = 0; i < array.length(); i++) {
                    Student student = Student.parse(SafeJson.optJsonObject(array, i));
                    list.add(student);
                }
                return list;
            }
        });
    }

    /**
     * 申请加入班级
     *
     * @param cid          班级id
     * @param name         学生姓名
     * @param classNumber  班级学号
     * @param relationship 与学生的关系
     * @param checkMobile  校验用手机号
     * @return 是否加入班级
     */
    public Observable<MemberJoinClassResponse> applyJoinClassroom(final String cid, final String name,
                                                                  final String classNumber, final Relationship relationship,
                                                                  final String checkMobile) {
        // POST to apply for a place in the classroom; the reply is parsed from its data object.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject object = new JSONObject();
                try {
                    object.put("uid", getToken2());
                    object.put("cid", cid);
                    object.put("name", name);
                    // relationship must not be null; class_number and check_mobile are sent only
                    // when non-empty.
                    object.put("relation", relationship.getValue());
                    if (StringUtils.isNotEmpty(classNumber)) object.put("class_number", classNumber);
                    if (StringUtils.isNotEmpty(checkMobile)) object.put("check_mobile", checkMobile);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return object;
            }

            @Override
            public Method getMethod() {
                return Method.POST;
            }

            @Override
            public String getPath() {
                return "classroom/apply/join";
            }
        }.send().map(new Func1<HttpResponseData, MemberJoinClassResponse>() {
            @Override
            public MemberJoinClassResponse call(HttpResponseData responseData) {
                MemberJoinClassResponse memberJoinClassResponse = MemberJoinClassResponse.parse(responseData.getDataJsonObject());
                // The classroom sync runs only when the reply does not mark the application as a
                // repeat.
                if (!memberJoinClassResponse.isRepeat()) {
                    getInstance().updateClassrooms();
                }
                return memberJoinClassResponse;
            }
        });
    }

}
