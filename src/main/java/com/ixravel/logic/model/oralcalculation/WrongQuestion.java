/*
 * Holds one wrongly answered question found in a checked image, built from a JSON object by parse.
 * parse copies each key into the matching field, falling back to empty strings or a zero argument,
 * then derives a cropped image URL from the image URL and the question's box given by leftX, topY,
 * questionWidth and questionHeight. The rest are plain accessors, so the cropped URL is fixed at
 * parse time and is not recomputed when the image URL or box setters are called later. DeleteRange
 * lists the labels of a deletion scope.
 */
package com.ixravel.logic.model.oralcalculation;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.UrlAdapter;

import java.io.Serializable;

import org.json.JSONObject;

public class WrongQuestion implements Serializable {

    private String checkId;
    private String imgId;
    private String imgUrl;
    private int imgW;
    private int imgH;
    private String wrongId;
    /**
     * leftX and topY place the question's box inside the image, and questionWidth and
     * questionHeight size it; parse passes all four to the crop call.
     */
    private int leftX;
    private int topY;
    private int questionHeight;
    private int questionWidth;
    private long timestamp;
    private String rightAnswer;
    private String questionContext;

    // 基于参数裁剪后的图片地址
    private String cropOssImgUrl;


    /**
     * Every key is optional: strings go through optStringOrEmpty and numbers get a fallback
     * argument of 0, so a JSON object holding only imgUrl yields a box of 0, 0, 0, 0. The crop URL
     * must be computed last because it reads the fields set just above; moving it earlier would
     * pass the unset values instead.
     */
    public static WrongQuestion parse(JSONObject json) {
        WrongQuestion question = new WrongQuestion();
        question.setCheckId(SafeJson.optStringOrEmpty(json, "checkId"));
        question.setImgId(SafeJson.optStringOrEmpty(json, "imgId"));
        question.setImgUrl(SafeJson.optStringOrEmpty(json, "imgUrl"));
        question.setImgW(SafeJson.optInt(json, "imgW", 0));
        question.setImgH(SafeJson.optInt(json, "imgH", 0));
        question.setWrongId(SafeJson.optStringOrEmpty(json, "wrongId"));
        question.setLeftX(SafeJson.optInt(json, "leftX", 0));
        question.setTopY(SafeJson.optInt(json, "topY", 0));
        question.setQuestionHeight(SafeJson.optInt(json, "questionHeight", 0));
        question.setQuestionWidth(SafeJson.optInt(json, "questionWidth", 0));
        question.setTimestamp(SafeJson.optLong(json, "timestamp", 0L));
        question.setRightAnswer(SafeJson.optStringOrEmpty(json, "rightAnswer"));
        question.setQuestionContext(SafeJson.optStringOrEmpty(json, "questionContext"));

        question.setCropOssImgUrl(UrlAdapter.cropImage(question.imgUrl, question.getLeftX(), question.getTopY(), question.getQuestionWidth(), question.getQuestionHeight()));
        return question;
    }


    public String getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public String getQuestionContext() {
        return questionContext;
    }

    public void setQuestionContext(String questionContext) {
        this.questionContext = questionContext;
    }

    public String getCheckId() {
        return checkId;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getImgW() {
        return imgW;
    }

    public void setImgW(int imgW) {
        this.imgW = imgW;
    }

    public int getImgH() {
        return imgH;
    }

    public void setImgH(int imgH) {
        this.imgH = imgH;
    }

    public String getWrongId() {
        return wrongId;
    }

    public void setWrongId(String wrongId) {
        this.wrongId = wrongId;
    }

    public int getLeftX() {
        return leftX;
    }

    public void setLeftX(int leftX) {
        this.leftX = leftX;
    }

    public int getTopY() {
        return topY;
    }

    public void setTopY(int topY) {
        this.topY = topY;
    }

    public int getQuestionHeight() {
        return questionHeight;
    }

    public void setQuestionHeight(int questionHeight) {
        this.questionHeight = questionHeight;
    }

    public int getQuestionWidth() {
        return questionWidth;
    }

    public void setQuestionWidth(int questionWidth) {
        this.questionWidth = questionWidth;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getCropOssImgUrl() {
        return cropOssImgUrl;
    }

    public void setCropOssImgUrl(String cropOssImgUrl) {
        this.cropOssImgUrl = cropOssImgUrl;
    }


    /**
     * Each constant carries a capitalized label in range, for example WEEKLY holds "Weekly".
     */
    public enum DeleteRange {
        SEVERAL("Several"),
        WEEKLY("Weekly"),
        MONTHLY("Monthly"),
        ALL("All");

        public final String range;

        DeleteRange(String range) {
            this.range = range;
        }
    }
}
