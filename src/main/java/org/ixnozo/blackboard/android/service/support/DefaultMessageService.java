/*
 * Sends message and topic calls over the REST template. publish uploads each image through
 * fileService first and attaches the returned ids to a JSON request. publishOpinion instead puts
 * files into a single multipart request built by multipart and decoded by messages, and
 * SlipServiceBeanFactory reuses both helpers. history caches each loaded topic's messages in
 * local, keyed by topic id, and the getLocal* reads return copies of that cache. Both dependencies
 * come through the constructor, as MessageServiceBeanFactory supplies them.
 */
package org.ixnozo.blackboard.android.service.support;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixnozo.blackboard.android.model.MessageReceipt;
import org.ixnozo.blackboard.android.service.FileService;
import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.protocol.model.HistoryView;
import org.ixnozo.blackboard.protocol.model.Image;
import org.ixnozo.blackboard.protocol.model.MessageView;
import org.ixnozo.blackboard.protocol.model.SurveyView;
import org.ixnozo.blackboard.protocol.model.TopicView;
import org.ixnozo.blackboard.protocol.model.UserView;
import org.ixnozo.blackboard.protocol.request.BatchNoticeVoiceOrMessageRequest;
import org.ixnozo.blackboard.protocol.request.HistoryRequest;
import org.ixnozo.blackboard.protocol.request.PublishMessageRequest;
import org.ixnozo.blackboard.protocol.request.PublishOpinionRequest;
import org.ixnozo.blackboard.protocol.request.UpdateTopicRequest;
import org.ixnozo.blackboard.protocol.request.VoteSurveyRequest;

import welvevio.http.HttpMultipartRequest;
import welvevio.http.WelvevioHttpTemplate;
import welvevio.marshaller.json.JacksonJsonMarshaller;
import welvevio.rest.WelvevioRestTemplate;
import welvevio.rest.protocol.response.BooleanResponse;

/**
 * The MessageService over the REST template; the history loaded last is kept in memory for the getLocal* reads.
 */
public class DefaultMessageService implements MessageService {

    /**
     * Message calls use the message/ root and topic calls the topic/ root.
     */
    static final String URL = DefaultAccountService.API_URL + "message/";
    static final String TOPIC_URL = DefaultAccountService.API_URL + "topic/";

    private final WelvevioRestTemplate restTemplate;
    private final FileService fileService;
    /**
     * Holds the last loaded history per topic id. HashMap allows a null key, which is the entry
     * getLocalMessages reads.
     */
    private final Map<String, List<MessageView>> local = new HashMap<String, List<MessageView>>();

    public DefaultMessageService(WelvevioRestTemplate restTemplate, FileService fileService) {
        this.restTemplate = restTemplate;
        this.fileService = fileService;
    }

    /** A multipart POST: the request as JSON in part "request", then each image in "images". */
    static HttpMultipartRequest multipart(WelvevioRestTemplate restTemplate, String url, Object request,
            List<File> images) {
        // The cast requires the template to be a WelvevioHttpTemplate. The request object is
        // stringified to JSON by the Jackson marshaller into the "request" part.
        HttpMultipartRequest multipart = ((WelvevioHttpTemplate) restTemplate).post(url).multipart()
                .part("request", JacksonJsonMarshaller.getInstance().stringify(request));
        // Null images add no parts. Every image part is labelled image/jpeg, whatever the file
        // holds.
        if (images != null) {
            for (File image : images) {
                multipart.part("images", "image/jpeg", image);
            }
        }
        return multipart;
    }

    static List<MessageView> messages(HttpMultipartRequest request) {
        // The steps run in order: execute, ensureSuccessful, decode the body as an array, then
        // list. A null array therefore comes back as an empty list.
        return DefaultClassService.list(request.execute().ensureSuccessful().body().json(MessageView[].class));
    }

    @Override
    public HistoryView history(HistoryRequest request) {
        request.validate();
        HistoryView history = restTemplate.post(URL + "history", request, HistoryView.class);
        // A null history leaves the cache as it was.
        if (history != null) {
            synchronized (local) {
                // The message list is copied, so later changes to the returned HistoryView do not
                // reach the cache. Each load replaces the topic's entry rather than merging into
                // it.
                local.put(request.getTopicId(), new ArrayList<MessageView>(history.getMessages()));
            }
        }
        return history;
    }

    @Override
    public List<MessageView> getLocalHistory(String topicId) {
        synchronized (local) {
            List<MessageView> messages = local.get(topicId);
            // An unknown topic yields a new empty list. A known topic yields a fresh copy on every
            // call, so callers may modify what they get.
            return messages == null ? new ArrayList<MessageView>() : new ArrayList<MessageView>(messages);
        }
    }

    @Override
    public List<MessageView> getLocalMessages() {
        // Reads the entry stored under the null key, which is the history whose request carried no
        // topic id.
        return getLocalHistory(null);
    }

    @Override
    public void publish(PublishMessageRequest request, List<File> images) {
        // images must not be null here, unlike in multipart. An empty list publishes without
        // images.
        for (File image : images) {
            String id = fileService.uploadImage(image);
            // The uploaded file's id fills both fields of the Image.
            request.getImages().add(new Image(id, id));
        }
        // Validation runs after the images are attached, so it sees the final image list.
        request.validate();
        restTemplate.post(URL, request, BooleanResponse.class);
    }

    @Override
    public List<MessageView> publishOpinion(String topicId, String replyToId, PublishOpinionRequest request,
            List<File> images, File audio) {
        request.validate();
        HttpMultipartRequest multipart = multipart(restTemplate, TOPIC_URL + topicId + "/opinion", request, images);
        // replyTo and audio parts are added only when given. Audio is labelled audio/amr.
        if (replyToId != null) {
            multipart.part("replyTo", replyToId);
        }
        if (audio != null) {
            multipart.part("audio", "audio/amr", audio);
        }
        return messages(multipart);
    }

    @Override
    public TopicView getTopic(String topicId) {
        return restTemplate.get(TOPIC_URL + topicId, TopicView.class);
    }

    @Override
    public void updateTopic(UpdateTopicRequest request) {
        request.validate();
        restTemplate.put(TOPIC_URL + request.getTopicId(), request, BooleanResponse.class);
    }

    @Override
    public void removeTopic(String topicId) {
        restTemplate.delete(TOPIC_URL + topicId, BooleanResponse.class);
    }

    @Override
    public void deleteMessage(String messageId) {
        restTemplate.delete(URL + messageId, BooleanResponse.class);
    }

    @Override
    public MessageReceipt getReceipt(String messageId) {
        return restTemplate.get(URL + messageId + "/receipt", MessageReceipt.class);
    }

    @Override
    public void noticeVoiceOrMessage(BatchNoticeVoiceOrMessageRequest request) {
        request.validate();
        restTemplate.post(URL + "notice", request, BooleanResponse.class);
    }

    @Override
    public SurveyView getSurvey(String surveyId) {
        return restTemplate.get(URL + "survey/" + surveyId, SurveyView.class);
    }

    @Override
    public void voteSurvey(VoteSurveyRequest request) {
        request.validate();
        restTemplate.post(URL + "survey/vote", request, BooleanResponse.class);
    }

    @Override
    public List<UserView> getSurveyMembers(String surveyId) {
        return DefaultClassService.list(restTemplate.get(URL + "survey/" + surveyId + "/members", UserView[].class));
    }

    @Override
    public List<UserView> getTopicMembers(String topicId) {
        return DefaultClassService.list(restTemplate.get(TOPIC_URL + topicId + "/members", UserView[].class));
    }
}
