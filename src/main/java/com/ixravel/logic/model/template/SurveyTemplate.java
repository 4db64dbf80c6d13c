/*
 * Holds a ready-made survey: its title, subtitle, text and tag, pictures and extra data, the
 * questions as SurveyReply objects, and a delivery status string. Values are stored and returned
 * as given, with no checks.
 */
package com.ixravel.logic.model.template;

import com.ixravel.logic.model.Image;
import java.util.List;
import com.ixravel.logic.model.Extras;
import com.ixravel.logic.model.survey.SurveyReply;
import java.util.List;
import java.io.Serializable;

/**
 * A ready-made survey with its questions.
 */
public class SurveyTemplate implements Serializable {

    /**
     * Text fields start as empty strings. Images, extras, surveyQuestions and deliveryStatus stay
     * null until they are set.
     */
    private String title = "";
    private String subTitle = "";
    private String content = "";
    private String tag = "";
    private List<Image> images;
    private Extras extras;
    /**
     * The questions are kept as SurveyReply objects, the same type SurveyV2 uses for its replies.
     */
    private List<SurveyReply> surveyQuestions;
    /**
     * The delivery status is a free string, and this class does not restrict which values it
     * takes.
     */
    private String deliveryStatus;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public Extras getExtras() {
        return extras;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }

    public List<SurveyReply> getSurveyQuestions() {
        return surveyQuestions;
    }

    public void setSurveyQuestions(List<SurveyReply> surveyQuestions) {
        this.surveyQuestions = surveyQuestions;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }
}
