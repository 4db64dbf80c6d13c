/*
 * Builds a LiveClassDetails from a class-detail JSON object. Most fields are set only when their
 * key is present, so absent keys leave what the new model already holds. Nested parts go to other
 * parsers: images to ImageParser, video, audio, attachments and extras to their own parsers, and
 * the white board and replay videos to parse methods on WhiteBoard and BackVideo. uid and
 * liveHouseName are set unconditionally, with SafeJson supplying the value when the key is
 * missing.
 */
package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.liveclass.BackVideo;
import com.ixravel.logic.model.liveclass.LiveClassDetails;
import com.ixravel.logic.model.liveclass.WhiteBoard;

import org.json.JSONObject;

/**
 * 功能描述: 课程详情 解析器
 */

public class LiveClassDetailsParser {

    public static LiveClassDetails parseLiveClassDetails(JSONObject obj) {

        LiveClassDetails courseDetails = new LiveClassDetails();

        // Each has() check skips the setter when the key is absent instead of writing the fallback
        // value into the model.
        if (obj.has("title"))
            courseDetails.setTitle(SafeJson.optString2(obj, "title", ""));

        if (obj.has("content"))
            courseDetails.setContent(SafeJson.optString2(obj, "content", ""));

        if (obj.has("content"))
            courseDetails.setContent(SafeJson.optString2(obj, "content", ""));

        if (obj.has("id"))
            courseDetails.setId(SafeJson.optString2(obj, "id", ""));

        if (obj.has("senderId"))
            courseDetails.setSenderId(SafeJson.optString2(obj, "senderId", ""));

        if (obj.has("classroomId"))
            courseDetails.setClassroomId(SafeJson.optString2(obj, "classroomId", ""));

        if (obj.has("teacherName"))
            courseDetails.setTeacherName(SafeJson.optString2(obj, "teacherName", ""));

        // classroomList goes through ListParser.toList with no per-element parser, unlike the
        // attachment and replay lists below, which name one.
        if (obj.has("classroomList"))
            courseDetails.setClassroomList(ListParser.toList(SafeJson.optJsonArray(obj, "classroomList")));

        if (obj.has("backUrl")) {
            courseDetails.setBackUrl(SafeJson.optString2(obj, "backUrl", ""));
        }

        if (obj.has("status"))
            courseDetails.setStatus(SafeJson.optInt2(obj, "status", 0));

        // runningStatus is kept as a string, separate from the int status above.
        if (obj.has("runningStatus"))
            courseDetails.setRunningStatus(SafeJson.optStringOrEmpty(obj, "runningStatus"));

        if (obj.has("subject"))
            courseDetails.setSubject(SafeJson.optString2(obj, "subject", ""));

        if (obj.has("type"))
            courseDetails.setType(SafeJson.optString2(obj, "type", ""));

        if (obj.has("schoolName"))
            courseDetails.setSchoolName(SafeJson.optString2(obj, "schoolName", ""));

        // The four time fields are longs, each with 0 passed as the fallback to optLong2.
        if (obj.has("startTime"))
            courseDetails.setStartTime(SafeJson.optLong2(obj, "startTime", 0L));
        if (obj.has("endTime"))
            courseDetails.setEndTime(SafeJson.optLong2(obj, "endTime", 0L));

        if (obj.has("createTime"))
            courseDetails.setCreateTime(SafeJson.optLong2(obj, "createTime", 0L));

        if (obj.has("updateTime"))
            courseDetails.setUpdateTime(SafeJson.optLong2(obj, "updateTime", 0L));

        if (obj.has("closeDiscussion")) {
            courseDetails.setCloseDiscussion(SafeJson.optBoolean(obj, "closeDiscussion"));
        }
        if (obj.has("audienceExceeded")) {
            courseDetails.setAudienceExceeded(SafeJson.optBoolean(obj, "audienceExceeded"));
        }
        if (obj.has("images")) {
            courseDetails.setImages(ImageParser.parseImages(SafeJson.optJsonArray(obj, "images")));
        }
        if (obj.has("video")) {
            courseDetails.setVideo(VideoParser.parseVideo(SafeJson.optJsonObject(obj, "video")));
        }
        if (obj.has("audio")) {
            courseDetails.setAudio(AudioParser.parseAudio(SafeJson.optJsonObject(obj, "audio")));
        }

        // The key is read as attachements; each element is turned into an attachment by
        // MessageAttachmentParser.parseAttachment through ListParser.parseList.
        if (obj.has("attachements"))
            courseDetails.setAttachements(ListParser.parseList(SafeJson.optJsonArray(obj, "attachements"), MessageAttachmentParser::parseAttachment));

        if (obj.has("extras"))
            courseDetails.setExtras(ExtrasParser.parseExtras(SafeJson.optJsonObject(obj, "extras")));


        // Unlike most fields, uid has no presence check and is stored through setuId from
        // optIntOrZero.
        courseDetails.setuId(SafeJson.optIntOrZero(obj, "uid"));

        // whiteBoard and backVideo are guarded with SafeJson.hasKey rather than has(); each replay
        // element is built by BackVideo.parse.
        if (SafeJson.hasKey(obj, "whiteBoard")) {//白板
            WhiteBoard whiteBoard = WhiteBoard.parse(SafeJson.optJsonObject(obj, "whiteBoard"));
            courseDetails.setWhiteBoard(whiteBoard);
        }

        if (SafeJson.hasKey(obj, "backVideo")) {//回放
            courseDetails.setBackVideos(ListParser.parseList(SafeJson.optJsonArray(obj, "backVideo"), BackVideo::parse));
        }

        //直播间名称
        courseDetails.setLiveHouseName(SafeJson.optStringOrEmpty(obj, "liveHouseName"));

        return courseDetails;
    }
}
