/*
 * Holds a live class's full details as a mutable bean, with fields written through setters.
 * Strings start as "", numbers at 0 and booleans false, while lists and media objects are null
 * until set. over() is the one derived value: it compares the numeric status with the code of
 * LiveStatus.AFTER.
 */
package com.ixravel.logic.model.liveclass;

import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.Video;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.MessageAttachment;
import java.util.List;
import java.io.Serializable;

/**
 * A live class: schedule, state, content, the classes it is for, whiteboard room and recordings.
 */
public class LiveClassDetails implements Serializable {

    private String title = "";
    private String content = "";
    private String id = "";
    private String senderId = "";
    /**
     * classroomId and classroomList are set separately, and nothing here keeps them consistent, so
     * a caller changing one must update the other itself.
     */
    private String classroomId = "";
    private String teacherName = "";
    private List<String> classroomList;
    private String backUrl = "";
    /**
     * Numeric code compared against LiveStatus codes by over(); it is 0 before setStatus is
     * called.
     */
    private int status;
    /**
     * Separate from the numeric status and not read by over(), so setting it does not change
     * whether the class counts as ended.
     */
    private String runningStatus = "";
    private String subject = "";
    private String type = "";
    private String schoolName = "";
    /**
     * startTime and endTime are stored as given, with no check between them here.
     */
    private long startTime;
    private long endTime;
    private long createTime;
    private long updateTime;
    private boolean closeDiscussion;
    private boolean audienceExceeded;
    /**
     * images, video, audio, attachements, extras, whiteBoard and backVideos all start null, so
     * readers must null-check them before use.
     */
    private List<Image> images;
    private Video video;
    private Audio audio;
    private List<MessageAttachment> attachements;
    private Extras extras;
    /**
     * Unlike the string ids, it is an int and starts at 0.
     */
    private int uId;
    private WhiteBoard whiteBoard;
    /**
     * Each entry is a BackVideo, whose duration is in milliseconds and whose recordTime is when
     * recording began.
     */
    private List<BackVideo> backVideos;
    private String liveHouseName = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public List<String> getClassroomList() {
        return classroomList;
    }

    public void setClassroomList(List<String> classroomList) {
        this.classroomList = classroomList;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Whether the live class has ended. */
    public boolean over() {
        // Exact match only: a status equal to LiveStatus.AFTER.getCode() gives true and any other
        // value gives false, including the default 0 unless AFTER's code is itself 0.
        return status == LiveStatus.AFTER.getCode();
    }

    public void setRunningStatus(String runningStatus) {
        this.runningStatus = runningStatus;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isCloseDiscussion() {
        return closeDiscussion;
    }

    public void setCloseDiscussion(boolean closeDiscussion) {
        this.closeDiscussion = closeDiscussion;
    }

    public boolean isAudienceExceeded() {
        return audienceExceeded;
    }

    public void setAudienceExceeded(boolean audienceExceeded) {
        this.audienceExceeded = audienceExceeded;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    /**
     * The getter and setter keep the "attachements" spelling of the field, so renaming them
     * changes the public method names callers use.
     */
    public List<MessageAttachment> getAttachements() {
        return attachements;
    }

    public void setAttachements(List<MessageAttachment> attachements) {
        this.attachements = attachements;
    }

    public Extras getExtras() {
        return extras;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }

    /**
     * The lower-case u after get and set follows the field name uId, so callers use getuId and
     * setuId.
     */
    public int getuId() {
        return uId;
    }

    public void setuId(int uId) {
        this.uId = uId;
    }

    public WhiteBoard getWhiteBoard() {
        return whiteBoard;
    }

    /**
     * Stores the reference as given with no copy, so later changes to the passed WhiteBoard show
     * up here.
     */
    public void setWhiteBoard(WhiteBoard whiteBoard) {
        this.whiteBoard = whiteBoard;
    }

    public List<BackVideo> getBackVideos() {
        return backVideos;
    }

    public void setBackVideos(List<BackVideo> backVideos) {
        this.backVideos = backVideos;
    }

    public String getLiveHouseName() {
        return liveHouseName;
    }

    public void setLiveHouseName(String liveHouseName) {
        this.liveHouseName = liveHouseName;
    }
}
