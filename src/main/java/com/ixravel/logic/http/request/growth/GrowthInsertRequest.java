/*
 * Payload for posting a growth record. It holds a GrowthRecordBean with text, recipients and
 * classrooms, optional audio, an image list and a video, plus an activity tag, ids, a record
 * category and a link. Media is exposed through MessageContentable: getAudio, getImages and
 * getVideo read the same fields as the explicit growthRecord accessors. Audio passed to setAudio
 * is copied into a GrowthRecordAudioBean, whose id and audioUrl are tied together.
 */
package com.ixravel.logic.http.request.growth;

import com.ixravel.core.network.MessageContentable;
import com.ixravel.logic.http.request.AbstractRequest;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.UserClassroomPair;
import com.ixravel.logic.model.Video;

import java.util.List;

/**
 * 发成长记录
 */
public class GrowthInsertRequest extends AbstractRequest implements MessageContentable {


    /**
     * A free-form mode string rather than an enum, so no fixed set of values is enforced here.
     */
    private String model;
    private GrowthRecordBean growthRecord;
    private GrowthRecordAudioBean growthRecordAudio;
    private List<Image> growthRecordImageList;
    private Video growthRecordVideo;
    private String tag; // 活动标签
    private String activityId;
    private String activityCreateBy; // 活动创建者id。
    private String recordCate; // 成长记录类型

    // 活动Link
    private Extras.ExtrasLink growthRecordLink;

    public String getRecordCate() {
        return recordCate;
    }

    public void setRecordCate(String recordCate) {
        this.recordCate = recordCate;
    }

    public String getActivityCreateBy() {
        return activityCreateBy;
    }

    public void setActivityCreateBy(String activityCreateBy) {
        this.activityCreateBy = activityCreateBy;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public GrowthRecordBean getGrowthRecord() {
        return growthRecord;
    }


    /**
     * Stores the bean by reference, so later changes to that bean show up in this request.
     */
    public void setGrowthRecord(GrowthRecordBean growthRecord) {
        this.growthRecord = growthRecord;
    }

    /**
     * Returns the bean built by setAudio or set directly; it is null until one of those runs.
     */
    public GrowthRecordAudioBean getGrowthRecordAudio() {
        return growthRecordAudio;
    }

    public void setGrowthRecordAudio(GrowthRecordAudioBean growthRecordAudio) {
        this.growthRecordAudio = growthRecordAudio;
    }

    public Video getGrowthRecordVideo() {
        return growthRecordVideo;
    }

    public void setGrowthRecordVideo(Video growthRecordVideo) {
        this.growthRecordVideo = growthRecordVideo;
    }


    /**
     * The record body keeps two classroom-id fields, classroomids and classroomIds. Each setter
     * writes both, so either getter returns the last value set under either name.
     */
    public static class GrowthRecordBean {
        private String content;
        private String userIds;
        private String classroomids;
        private String classroomIds;
        private String permissions;
        private String createBy;
        private List<UserClassroomPair> userList;

        public String getClassroomids() {
            return classroomids;
        }

        /**
         * For example, setClassroomids("a,b") makes both getClassroomids() and getClassroomIds()
         * return "a,b".
         */
        public void setClassroomids(String classroomids) {
            this.classroomids = classroomids;
            this.classroomIds = classroomids;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * The accessor pair is spelled Userids while the field is userIds.
         */
        public String getUserids() {
            return userIds;
        }

        public void setUserids(String userIds) {
            this.userIds = userIds;
        }

        public String getClassroomIds() {
            return classroomIds;
        }

        public void setClassroomIds(String classroomIds) {
            this.classroomIds = classroomIds;
            this.classroomids = classroomIds;
        }

        public String getPermissions() {
            return permissions;
        }

        public void setPermissions(String permissions) {
            this.permissions = permissions;
        }

        public String getCreateBy() {
            return createBy;
        }

        public void setCreateBy(String createBy) {
            this.createBy = createBy;
        }

        public List<UserClassroomPair> getUserList() {
            return userList;
        }

        public void setUserList(List<UserClassroomPair> userList) {
            this.userList = userList;
        }
    }

    /**
     * Audio subclass whose getId returns audioUrl instead of the inherited id. setId writes both,
     * but setAudioUrl writes only audioUrl. So after setId("x") and then setAudioUrl("y"), getId()
     * returns "y" while the superclass still holds "x".
     */
    public static class GrowthRecordAudioBean extends Audio {

        private String audioUrl;


        @Override
        public void setId(String id) {
            super.setId(id);
            this.audioUrl = id;
        }

        public String getAudioUrl() {
            return audioUrl;
        }

        public void setAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
        }

        @Override
        public String getId() {
            return audioUrl;
        }
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }


    public List<Image> getGrowthRecordImageList() {
        return growthRecordImageList;
    }

    public void setGrowthRecordImageList(List<Image> growthRecordImageList) {
        this.growthRecordImageList = growthRecordImageList;
    }

    /**
     * Reads the same field as getGrowthRecordVideo, so both routes see one value.
     */
    @Override
    public Video getVideo() {
        return growthRecordVideo;
    }

    @Override
    public List<Image> getImages() {
        return growthRecordImageList;
    }

    @Override
    public Audio getAudio() {
        return growthRecordAudio;
    }

    /**
     * Copies the id, duration, file extension and size into a new GrowthRecordAudioBean instead of
     * storing the given object, so the id lands in audioUrl through the overridden setId. A null
     * argument is ignored and leaves any earlier audio in place; setGrowthRecordAudio(null) is
     * what clears it.
     */
    public void setAudio(Audio audio) {
        if (audio != null) {
            GrowthRecordAudioBean audioBean = new GrowthRecordAudioBean();
            audioBean.setId(audio.getId());
            audioBean.setDuration(audio.getDuration());
            audioBean.setFileExtension(audio.getFileExtension());
            audioBean.setSize(audio.getSize());
            setGrowthRecordAudio(audioBean);
        }
    }

    /**
     * This request has no attachment field, so this always returns null.
     */
    @Override
    public List<MessageAttachment> getAttachments() {
        return null;
    }

    public Extras.ExtrasLink getGrowthRecordLink() {
        return growthRecordLink;
    }

    public void setGrowthRecordLink(Extras.ExtrasLink growthRecordLink) {
        this.growthRecordLink = growthRecordLink;
    }
}
