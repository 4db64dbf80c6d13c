/*
 * Parses a paged list of message ids from the data object of a JSON response, and does so during
 * construction. The constructor passes the raw JSON to the superclass and then builds a DataBean,
 * which reads the cursor, the next-page flag and one BlackMessagesBean per array entry.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.response.HttpResponseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlackMessageResponse extends HttpResponseData {

    /**
     * data : {"cursor":0,"haveNextPage:true","blackMessages:[{"messageId":"599f39d5b4bee400018abb4a"}]}
     */

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public BlackMessageResponse(JsonString jsonString) {
        super(jsonString);
        // Parses the data object at once, so getData returns a filled DataBean with no separate
        // parse step.
        this.data = new DataBean(SafeJson.optJsonObject(jsonString.toJsonObject(), "data"));
    }

    public static class DataBean {
        /**
         * cursor : 0
         * haveNextPage:true
         * blackMessages : [{"messageId":"599f39d5b4bee400018abb4a"}]
         */

        private int cursor;
        private boolean haveNextPage;
        private List<BlackMessagesBean> blackMessages;

        DataBean(JSONObject jsonObject) {
            // A missing cursor gives the default of 0 passed here.
            this.cursor = SafeJson.optInt(jsonObject, "cursor", 0);
            this.haveNextPage = SafeJson.optBoolean(jsonObject, "haveNextPage");
            // blackMessages stays null when the key is missing or the array is empty, because the
            // list is created only inside the loop. Callers must check for null before iterating.
            if (SafeJson.hasKey(jsonObject, "blackMessages")) {
                JSONArray userArray = SafeJson.optJsonArray(jsonObject, "blackMessages");
                int i = 0, size = userArray.length();
                while (i < size) {
                    if (blackMessages == null) {
                        // Created on the first element, with the array length as its capacity, so
                        // an array of 3 entries gets a list sized for 3.
                        blackMessages = new ArrayList<>(size);
                    }
                    blackMessages.add(new BlackMessagesBean(SafeJson.optJsonObject(userArray, i)));
                    i++;
                }
            }
        }

        public int getCursor() {
            return cursor;
        }

        public void setCursor(int cursor) {
            this.cursor = cursor;
        }

        public boolean isHaveNextPage() {
            return haveNextPage;
        }

        public void setHaveNextPage(boolean haveNextPage) {
            this.haveNextPage = haveNextPage;
        }

        public List<BlackMessagesBean> getBlackMessages() {
            return blackMessages;
        }

        public void setBlackMessages(List<BlackMessagesBean> blackMessages) {
            this.blackMessages = blackMessages;
        }

        public static class BlackMessagesBean {
            /**
             * messageId : 599f39d5b4bee400018abb4a
             */

            private String messageId;

            /**
             * Each entry keeps only its messageId; any other keys in the element are ignored.
             */
            BlackMessagesBean(JSONObject jsonObject) {
                this.messageId = SafeJson.optStringOrEmpty(jsonObject, "messageId");
            }

            public String getMessageId() {
                return messageId;
            }

            public void setMessageId(String messageId) {
                this.messageId = messageId;
            }
        }
    }
}
