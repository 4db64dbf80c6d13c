package org.ixnozo.blackboard.android.service;

import java.io.File;
import java.util.List;

import org.ixnozo.blackboard.android.model.MessageReceipt;
import org.ixnozo.blackboard.protocol.model.HistoryView;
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

/**
 * Service of class messages, topics (chats) and surveys. Registered in MainApplication.
 */
public interface MessageService {

    /** Loads messages before the request's time; they are also kept on the device for getLocal*. */
    HistoryView history(HistoryRequest request);

    /** The topic's messages kept from the last history load. */
    List<MessageView> getLocalHistory(String topicId);

    /** The class messages kept from the last history load. */
    List<MessageView> getLocalMessages();

    /** Publishes the message; the images go up first and the message names them. */
    void publish(PublishMessageRequest request, List<File> images);

    /** Publishes an opinion in the topic, in reply to replyToId when not null; answers the topic's new messages. */
    List<MessageView> publishOpinion(String topicId, String replyToId, PublishOpinionRequest request, List<File> images,
            File audio);

    TopicView getTopic(String topicId);

    void updateTopic(UpdateTopicRequest request);

    void removeTopic(String topicId);

    void deleteMessage(String messageId);

    /** Who has read the message and who not. */
    MessageReceipt getReceipt(String messageId);

    /** Reminds the message's unread receivers by voice call and/or SMS. */
    void noticeVoiceOrMessage(BatchNoticeVoiceOrMessageRequest request);

    SurveyView getSurvey(String surveyId);

    void voteSurvey(VoteSurveyRequest request);

    List<UserView> getSurveyMembers(String surveyId);

    List<UserView> getTopicMembers(String topicId);
}
