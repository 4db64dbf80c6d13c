/*
 * Carries a survey's display state: its subject, media, voting rules, voter lists and two keyed
 * sets of choices. Choices enter through addOption or addSurveyOptions, which upper-case the key
 * and wrap the value in the nested Option or SurveyOptions holder. Both maps start as TreeMaps, so
 * iteration runs in ascending key order. Each nested holder keeps a ratio and its own voter list,
 * while voted and unvoted hold the survey-wide split. The other members are plain accessors with
 * no checks.
 */
package org.ixnozo.blackboard.protocol.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SurveyView extends ViewObject {

    private String subject;

    private String id;

    private List<Image> images;

    private boolean open;

    private boolean multiChoose;

    /**
     * Only set and read here; nothing ties it to multiChoose or to the number of options.
     */
    private int maxOptionalNum;

    private int votersNumber;

    private boolean anonymous;

    private Audio audio;

    /**
     * Sorted by the comparator below, so after addOption("b", ...) and addOption("a", ...)
     * iteration yields A then B; a null key makes compareTo throw NullPointerException.
     */
    private Map<String, Option> options = new TreeMap<String , Option>(new Comparator<String>() {

        @Override
        public int compare(String o1, String o2) {
            // Natural, case-sensitive String order; keys added through addOption are already
            // upper-case, so case cannot split them.
            return o1.compareTo(o2);
        }

    });

    /**
     * Same ordering as options, filled by addSurveyOptions with entries that also carry an image.
     */
    private Map<String, SurveyOptions> surveyOptions = new TreeMap<String, SurveyOptions>(new Comparator<String>() {

        @Override
        public int compare(String o1, String o2) {
            return o1.compareTo(o2);
        }

    });

    private List<UserView> voted = new ArrayList<UserView>();

    private List<UserView> unvoted = new ArrayList<UserView>();

    /**
     * Upper-cases the key before storing, so "a" and "A" map to one entry and the later call
     * replaces the earlier Option, its voters and ratio included; a null key throws
     * NullPointerException.
     */
    public void addOption(String key, String value){
        this.options.put(key.toUpperCase(), new Option(value));
    }

    /**
     * Copies only value and image from the given SurveyOption into a fresh SurveyOptions, so its
     * ratio starts at 0 and its voter list empty; the key is upper-cased as in addOption.
     */
    public void addSurveyOptions(String key, SurveyOption option){
        this.surveyOptions.put(key.toUpperCase(), new SurveyOptions(option.getValue(), option.getImage()));
    }

    public Audio getAudio(){
        return (audio);
    }

    public String getId(){
        return (id);
    }

    public List<Image> getImages(){
        return (images);
    }

    public int getMaxOptionalNum(){
        return (maxOptionalNum);
    }

    /**
     * Looks the key up as given, without upper-casing, so a key stored by addOption must be passed
     * in upper case: after addOption("a", ...), getOption("a") returns null and getOption("A")
     * finds the entry.
     */
    public Option getOption(String key){
        return (options.get(key));
    }

    /**
     * Returns the live map, so changes made through it alter this view.
     */
    public Map<String, Option> getOptions(){
        return (options);
    }

    public String getSubject(){
        return (subject);
    }

    public Map<String, SurveyOptions> getSurveyOptions() {
        return surveyOptions;
    }

    public SurveyOptions getSurveyOptions(String key){
        return (this.surveyOptions.get(key));
    }

    public List<UserView> getUnvoted(){
        return (unvoted);
    }

    public List<UserView> getVoted(){
        return (voted);
    }

    public int getVotersNumber(){
        return (votersNumber);
    }

    public boolean isAnonymous(){
        return (anonymous);
    }
    
    public boolean isMultiChoose(){
        return (multiChoose);
    }

    public boolean isOpen(){
        return (open);
    }
    
    public void setAnonymous(boolean anonymous){
        this.anonymous = anonymous;
    }

    public void setAudio(Audio audio){
        this.audio = audio;
    }

    public void setId(String id){
        this.id = id;
    }

    public void setImages(List<Image> images){
        this.images = images;
    }

    public void setMaxOptionalNum(int maxOptionalNum){
        this.maxOptionalNum = maxOptionalNum;
    }

    public void setMultiChoose(boolean multiChoose){
        this.multiChoose = multiChoose;
    }

    public void setOpen(boolean open){
        this.open = open;
    }

    /**
     * Replaces the sorted map outright; iteration order and key case then follow whatever map is
     * passed.
     */
    public void setOptions(Map<String, Option> options){
        this.options = options;
    }

    public void setSubject(String subject){
        this.subject = subject;
    }

    public void setSurveyOptions(Map<String, SurveyOptions> surveyOptions) {
        this.surveyOptions = surveyOptions;
    }

    public void setUnvoted(List<UserView> unvoted){
        this.unvoted = unvoted;
    }

    public void setVoted(List<UserView> voted){
        this.voted = voted;
    }

    public void setVotersNumber(int votersNumber){
        this.votersNumber = votersNumber;
    }

    /**
     * Holds one text choice with its ratio and voters; voters starts as an empty list, so
     * getVoters returns a list unless setVoters is given null.
     */
    public static class Option implements Serializable {

        private String value;

        private int ratio;

        private List<UserView> voters = new ArrayList<UserView>();

        public Option(){}

        public Option(String value){
            this.value = value;
        }

        public int getRatio(){
            return (ratio);
        }

        public String getValue(){
            return (value);
        }

        public List<UserView> getVoters(){
            return (voters);
        }

        public void setRatio(int ratio){
            this.ratio = ratio;
        }

        public void setValue(String value){
            this.value = value;
        }

        public void setVoters(List<UserView> voters){
            this.voters = voters;
        }

    }

    /**
     * Like Option but also carries an image; the no-arg constructor leaves value and image null.
     */
    public static class SurveyOptions implements Serializable {

        private String value;

        private Image image;

        private int ratio;

        private List<UserView> voters = new ArrayList<UserView>();

        public SurveyOptions() {
        }

        public SurveyOptions(String value, Image image) {
            this.value = value;
            this.image = image;
        }

        public Image getImage() {
            return (image);
        }

        public int getRatio() {
            return (ratio);
        }

        public String getValue() {
            return (value);
        }

        public List<UserView> getVoters() {
            return (voters);
        }

        public void setImage(Image image) {
            this.image = image;
        }

        public void setRatio(int ratio) {
            this.ratio = ratio;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setVoters(List<UserView> voters) {
            this.voters = voters;
        }
    }
}
