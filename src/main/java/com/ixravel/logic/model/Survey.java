/*
 * Bean for a vote inside a message, with no parsing of its own. Choices sit in two maps: options
 * maps to Option (text, ratio, voters), and surveyOptions maps to SurveyOptions, which adds a
 * picture. Only subject and id start non-null; every list, map, audio and extras stays null until
 * set.
 */
package com.ixravel.logic.model;

import java.util.List;
import java.util.Map;
import java.util.ArrayList;
import java.io.Serializable;

/**
 * A vote in a message: question, choices (options keyed by their letter), deadline, visibility, voters and media.
 */
public class Survey implements Serializable {

    private long expireTime;
    private String subject = "";
    /**
     * Stored apart from maxOptionalNum. Nothing here checks that the maximum fits the number of
     * choices or is above 1 when multiChoose is true.
     */
    private boolean multiChoose;
    private boolean anonymous;
    private boolean open;
    /**
     * 0 when never set.
     */
    private int maxOptionalNum;
    private List<Image> images;
    private Audio audio;
    /**
     * Set from outside; it is not derived from expireTime here, so the two can disagree.
     */
    private boolean available;
    private String id = "";
    /**
     * Stored as given, not counted from voted or from the voters of the choices.
     */
    private int votersNumber;
    private Map<String, Option> options;
    private Map<String, SurveyOptions> surveyOptions;
    /**
     * voted and unvoted are separate lists that nothing here keeps in step with each other or with
     * votersNumber.
     */
    private List<User> voted;
    private List<User> unvoted;
    private Extras extras;
    private List<MessageAttachment> attachments;

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean isMultiChoose() {
        return multiChoose;
    }

    public void setMultiChoose(boolean multiChoose) {
        this.multiChoose = multiChoose;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getMaxOptionalNum() {
        return maxOptionalNum;
    }

    public void setMaxOptionalNum(int maxOptionalNum) {
        this.maxOptionalNum = maxOptionalNum;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getVotersNumber() {
        return votersNumber;
    }

    public void setVotersNumber(int votersNumber) {
        this.votersNumber = votersNumber;
    }

    public Map<String, Option> getOptions() {
        return options;
    }

    public void setOptions(Map<String, Option> options) {
        this.options = options;
    }

    public Map<String, SurveyOptions> getSurveyOptions() {
        return surveyOptions;
    }

    public void setSurveyOptions(Map<String, SurveyOptions> surveyOptions) {
        this.surveyOptions = surveyOptions;
    }

    public List<User> getVoted() {
        return voted;
    }

    public void setVoted(List<User> voted) {
        this.voted = voted;
    }

    public List<User> getUnvoted() {
        return unvoted;
    }

    public void setUnvoted(List<User> unvoted) {
        this.unvoted = unvoted;
    }

    public Extras getExtras() {
        return extras;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }

    public List<MessageAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<MessageAttachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * Reads the same field as getSurveyOptions, so both return one map and a change through either
     * shows in the other.
     */
    public Map<String, SurveyOptions> getSurveyOptionsMap() {
        return surveyOptions;
    }

    /** A choice and who chose it. */
    public static class Option implements Serializable {

        private String value = "";
        /**
         * A whole number taken through setRatio and not computed here.
         */
        private int ratio;
        /**
         * Starts empty, so a choice no one picked gives an empty list, until setVoters replaces
         * it, possibly with null.
         */
        private List<User> voters = new ArrayList<>();

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getRatio() {
            return ratio;
        }

        public void setRatio(int ratio) {
            this.ratio = ratio;
        }

        public List<User> getVoters() {
            return voters;
        }

        public void setVoters(List<User> voters) {
            this.voters = voters;
        }
    }

    /** A choice with an optional picture, its share of the votes (percent) and its voters. */
    public static class SurveyOptions implements Serializable {

        private String value = "";
        /**
         * May stay null for a choice with no picture.
         */
        private Image image;
        /**
         * Like Option.ratio, a whole number set from outside rather than computed from voters.
         */
        private int ratio;
        /**
         * Starts as an empty list, but setVoters may replace it with null.
         */
        private List<User> voters = new ArrayList<>();

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public Image getImage() {
            return image;
        }

        public void setImage(Image image) {
            this.image = image;
        }

        public int getRatio() {
            return ratio;
        }

        public void setRatio(int ratio) {
            this.ratio = ratio;
        }

        public List<User> getVoters() {
            return voters;
        }

        public void setVoters(List<User> voters) {
            this.voters = voters;
        }
    }
}
