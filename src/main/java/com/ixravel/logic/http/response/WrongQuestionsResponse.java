/*
 * Models wrong-question results as three nested levels. Each ResultWrongQuestionView holds a
 * count, a sender and a list of TalImgView; each TalImgView holds an image URL and a list of
 * WrongQuestionDetail; and each detail holds image ids, sizes and box coordinates. The two inner
 * levels are built by their parents' constructors from JSON arrays, so constructing one
 * ResultWrongQuestionView parses the whole subtree. The outer list is set only through setList,
 * since the response has no parse method of its own.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.model.oralcalculation.SenderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错题
 */
public class WrongQuestionsResponse extends HttpResponseData {

    /**
     * Stays null until setList is called.
     */
    private List<ResultWrongQuestionView> list;

    public List<ResultWrongQuestionView> getList() {
        return list;
    }

    public void setList(List<ResultWrongQuestionView> list) {
        this.list = list;
    }

    public static class ResultWrongQuestionView {
        private int wrongQuestionsNum;
        private SenderView sender;
        private List<TalImgView> talImgs;

        /**
         * Builds the sender and images from the given object. The talImgs list is created before
         * the loop, so it holds a list even when reading stops early.
         */
        public ResultWrongQuestionView(JSONObject jsonObject) {
            // 0 is the fallback passed to optInt for the count.
            wrongQuestionsNum = SafeJson.optInt(jsonObject, "wrongQuestionsNuma", 0);
            sender = SenderView.parse(SafeJson.optJsonObject(jsonObject, "sender"));
            talImgs = new ArrayList<TalImgView>();
            JSONArray jsonArray = SafeJson.optJsonArray(jsonObject, "talImgs");
            // getJSONObject throws JSONException when an element is not an object. Because the
            // catch sits outside the loop, that element ends parsing: earlier images stay, later
            // ones are dropped, and only a stack trace is printed. Example: [obj, 5, obj] keeps
            // one image.
            try{
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    talImgs.add(new TalImgView(json));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        public SenderView getSender() {
            return sender;
        }

        public void setSender(SenderView sender) {
            this.sender = sender;
        }

        public int getWrongQuestionsNum() {
            return wrongQuestionsNum;
        }

        public void setWrongQuestionsNum(int wrongQuestionsNum) {
            this.wrongQuestionsNum = wrongQuestionsNum;
        }

        public List<TalImgView> getTalImgs() {
            return talImgs;
        }

        public void setTalImgs(List<TalImgView> talImgs) {
            this.talImgs = talImgs;
        }
    }

    public static class TalImgView {

        private String imgUrl;
        private List<WrongQuestionDetail> wrongList;

        public TalImgView(JSONObject jsonObject) {
            // The image URL falls back to null, so callers must check it before use.
            imgUrl = SafeJson.optString(jsonObject, "imgUrl", null);
            wrongList = new ArrayList<WrongQuestionDetail>();
            JSONArray jsonArray = SafeJson.optJsonArray(jsonObject, "wrongList");
            // Follows the same early-stop rule as talImgs: a non-object element ends the loop and
            // keeps only the details before it.
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    wrongList.add(new WrongQuestionDetail(json));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public List<WrongQuestionDetail> getWrongList() {
            return wrongList;
        }

        public void setWrongList(List<WrongQuestionDetail> wrongList) {
            this.wrongList = wrongList;
        }
    }

    public static class WrongQuestionDetail {
        private String imgId;
        private String imgUrl;
        private String wrongId;
        private int imgW;
        private int imgH;
        private int leftX;
        private int topY;
        private int questionHeight;
        private int questionWidth;
        private int timestamp;

        /**
         * Each field is read on its own, with strings falling back to null and numbers to 0. No
         * check ties leftX, topY, questionWidth or questionHeight to imgW and imgH, and timestamp
         * is read into an int through optInt.
         */
        public WrongQuestionDetail(JSONObject jsonObject) {
            imgId = SafeJson.optString(jsonObject, "imgId", null);
            imgUrl = SafeJson.optString(jsonObject, "imgUrl", null);
            wrongId = SafeJson.optString(jsonObject, "wrongId", null);
            imgW = SafeJson.optInt(jsonObject, "imgW", 0);
            imgH = SafeJson.optInt(jsonObject, "imgH", 0);
            leftX = SafeJson.optInt(jsonObject, "leftX", 0);
            topY = SafeJson.optInt(jsonObject, "topY", 0);
            questionHeight = SafeJson.optInt(jsonObject, "questionHeight", 0);
            questionWidth = SafeJson.optInt(jsonObject, "questionWidth", 0);
            timestamp = SafeJson.optInt(jsonObject, "timestamp", 0);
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

        public int getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(int timestamp) {
            this.timestamp = timestamp;
        }

        public String getImgId() {
            return imgId;
        }

        public void setImgId(String imgId) {
            this.imgId = imgId;
        }
    }
}
