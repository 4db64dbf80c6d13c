package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.survey.ImageOption;
import com.ixravel.logic.model.survey.ImageReply;
import com.ixravel.logic.model.survey.QuestionType;
import com.ixravel.logic.model.survey.SurveyOptionsV2;
import com.ixravel.logic.model.survey.SurveyReply;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SurveyReplyParser {
    public static SurveyReply parse(JSONObject packet) {
        SurveyReply reply = new SurveyReply();

        reply.setQid(SafeJson.optStringOrEmpty(packet, "qid"));
        reply.setContent(SafeJson.optStringOrEmpty(packet, "content"));
        reply.setImages(ImageParser.parseImages(SafeJson.optJsonArray(packet, "images")));
        reply.setAttachments(ListParser.parseList(SafeJson.optJsonArray(packet, "attachments"), MessageAttachmentParser::parseAttachment));

        // Audio, video and extras are set only when their key is present. The blank option, image
        // option and image reply objects are passed to their parsers whether or not their key
        // exists.
        if (SafeJson.hasKey(packet, "audio"))
            reply.setAudio(AudioParser.parseAudio(SafeJson.optJsonObject(packet, "audio")));
        if (SafeJson.hasKey(packet, "video")) {
            reply.setVideo(VideoParser.parseVideo(SafeJson.optJsonObject(packet, "video")));
        }
        if (SafeJson.hasKey(packet, "extras")) {
            reply.setExtras(ExtrasParser.parseExtras(SafeJson.optJsonObject(packet, "extras")));
        }

        // The type string is mapped through QuestionType.from, and maxOptionalNum uses the zero
        // reader.
        reply.setType(QuestionType.from(SafeJson.optStringOrEmpty(packet, "type")));
        reply.setMustAnswer(SafeJson.optBoolean(packet, "mustAnswer"));
        reply.setMaxOptionalNum(SafeJson.optIntOrZero(packet, "maxOptionalNum"));
        reply.setBlank(SafeJson.optStringOrEmpty(packet, "blank"));
        reply.setBlankOption(BlankOptionParser.parseBlankOption(SafeJson.optJsonObject(packet, "blankOption")));
        reply.setImageOption(ImageOption.parse(SafeJson.optJsonObject(packet, "imageOption")));
        reply.setImageReply(new ImageReply(SafeJson.optJsonObject(packet, "imageReply")));

        List<SurveyOptionsV2> surveyOptions = ListParser.parseList(SafeJson.optJsonArray(packet, "options"), SurveyOptionsV2Parser::parse);
        // Every option gets the same total. For example, options with 2 and 3 voters both get 5.
        for (SurveyOptionsV2 option : surveyOptions) {
            int totalNumber = countVoters(surveyOptions);
            option.setTotalSelectCount(totalNumber);
        }

        reply.setOptions(surveyOptions);

        return reply;
    }

    /**
     * Concatenates every option's voter list and returns the combined size. A voter listed under
     * two options counts twice, and an empty option list gives 0.
     */
    private static int countVoters(List<SurveyOptionsV2> surveyOptions) {
        List<Object> voters = new ArrayList<>();

        for (SurveyOptionsV2 options : surveyOptions) {
            List<?> v = options.getVoters();
            voters.addAll(v);
        }

        return voters.size();
    }

}
