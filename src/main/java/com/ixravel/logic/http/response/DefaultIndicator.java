/*
 * Holds four on/off signals (activity, punch card, homework, topic) and builds them from a JSON
 * object in one static parse call.
 */
package com.ixravel.logic.http.response;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 各种消息开关状态
 */
public class DefaultIndicator implements Serializable {

    /**
     * All four flags start false on a new instance until parse or a setter changes them.
     */
    private boolean activity;   //活动信号
    private boolean punchcard;  //打卡信号
    private boolean homework;   //作业信号
    private boolean topic;      //话题信号


    /**
     * Reads the upper-case keys ACTIVITY, HOMEWORK, PUNCHCARD and TOPIC, while the fields and
     * accessors use lower-case names; each key feeds exactly one setter, so the order of the calls
     * does not matter.
     */
    public static DefaultIndicator parse(JSONObject json) {
        DefaultIndicator indicator = new DefaultIndicator();

        indicator.setActivity(SafeJson.optBoolean(json, "ACTIVITY"));
        indicator.setHomework(SafeJson.optBoolean(json, "HOMEWORK"));
        indicator.setPunchcard(SafeJson.optBoolean(json, "PUNCHCARD"));
        indicator.setTopic(SafeJson.optBoolean(json, "TOPIC"));

        return indicator;
    }

    public boolean isActivity() {
        return activity;
    }

    public void setActivity(boolean activity) {
        this.activity = activity;
    }

    public boolean isHomework() {
        return homework;
    }

    public void setHomework(boolean homework) {
        this.homework = homework;
    }

    public boolean isPunchcard() {
        return punchcard;
    }

    public void setPunchcard(boolean punchcard) {
        this.punchcard = punchcard;
    }

    public boolean isTopic() {
        return topic;
    }

    public void setTopic(boolean topic) {
        this.topic = topic;
    }
}
