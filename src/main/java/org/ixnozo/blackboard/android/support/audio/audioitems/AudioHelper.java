package org.ixnozo.blackboard.android.support.audio.audioitems;

import android.content.Context;
import android.text.TextUtils;

import com.ixravel.commons.AppConfig;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.coremedia.core.AndroidUtilities;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.http.response.HomeworkComment;
import com.ixravel.logic.http.response.MessageContent;
import com.ixravel.logic.model.Activities;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.Comments;
import com.ixravel.logic.model.Homework;
import com.ixravel.logic.model.HomeworkCommentCell;
import com.ixravel.logic.model.HomeworkResult;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.PunchCard;
import com.ixravel.logic.model.Survey;
import com.ixravel.logic.model.Topic;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.growth.GrowthRecord;
import com.ixravel.logic.model.growth.GrowthRecordAudio;
import com.ixravel.logic.model.growth.GrowthRecordComment;
import com.ixravel.logic.model.homework.ExtraMessage;
import com.ixravel.logic.model.media.FileDescriber;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;
import com.ixravel.logic.model.punch.CommentData;
import com.ixravel.logic.model.punch.PunchResult;
import com.ixravel.logic.model.punch.PunchResultComment;
import com.ixravel.logic.model.survey.Question;
import com.ixravel.logic.model.survey.SurveyReply;
import com.ixravel.logic.model.survey.SurveySubject;
import com.ixravel.logic.model.topic.TopicMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.callback.ItemCallback;
import org.ixnozo.blackboard.android.model.IConstant;
import org.ixnozo.blackboard.android.support.attachment.AttachmentHelper;
import org.ixnozo.blackboard.android.support.audio.AudioNameRegistry;
import org.ixnozo.blackboard.android.support.audio.module.AudioTrackInfo;
import org.ixnozo.blackboard.android.utils.Md5Utils;
import org.ixnozo.blackboard.android.utils.StringHelper;
import org.ixnozo.blackboard.android.utils.ContentUtils;

/**
 * Callers get back a PlaylistData holding the track list and a start index. Where no track matches
 * the chosen item, setIndex is never called, so the index stays at whatever PlaylistData starts
 * with.
 */
public class AudioHelper {

    /**
     * Expands an audio reference into a downloadable URL: references StringHelper.isHttpUrl
     * accepts are returned unchanged, and any other value is prefixed with the download base, so
     * "abc" becomes URL_DOWN_FILE + "abc". Null or empty input throws IllegalArgumentException,
     * and both getAudioCachePath and toFileUrl inherit this check.
     */
    private static String toDownloadUrl(String audio) {
        if (TextUtils.isEmpty(audio)) throw new IllegalArgumentException("audio is null");
        // Anything not recognised as an HTTP URL counts as a server-relative reference, including
        // a value that looks like a local path.
        return !StringHelper.isHttpUrl(audio)
                ? IConstant.POST_CONN.URL_DOWN_FILE + audio
                : audio;
    }

    public static String getAudioCachePath(String audio) throws NullPointerException {
        String path = AndroidUtilities.getAudioCacheDir().getAbsolutePath();
        // The MD5 is taken of the expanded URL, not of the raw input, so a bare id and the full
        // URL it expands to map to the same cache file.
        String name = ContentUtils.md5(toDownloadUrl(audio));
        File cache = new File(path, name);
        return cache.getAbsolutePath();
    }

    /**
     * Returns true for any value StringHelper.isHttpUrl accepts, without contacting the remote
     * side. Any other value is treated as a local path and counts only if that file exists; File
     * resolves a relative path against the process working directory.
     */
    public static boolean isLocalFileOrUrl(String audio) {
        return !StringHelper.isHttpUrl(audio) ? new File(audio).exists() : true;
    }

    /**
     * Treats a source with no slash as a bare name and prefixes it with the configured source URL
     * root, so "song.mp3" becomes root + "song.mp3". A result that is still not an HTTP URL is
     * turned into an absolute path when that file exists; otherwise it is returned as built. A
     * null source throws NullPointerException at contains.
     */
    public static String resolveSourceUrl(String source) {
        if (!source.contains("/")) source = AppConfig.instance.serverConfig().getSourceUrlRoot() + source;
        if (!StringHelper.isHttpUrl(source)) {
            File f = new File(source);
            if (f.exists()) {
                source = f.getAbsolutePath();
            }
        }
        return source;
    }
    public static String toFileUrl(String audio) {
        if (TextUtils.isEmpty(audio)) throw new IllegalArgumentException("path is null");
        // A leading slash marks an absolute local path, and such paths never fall back to a
        // download URL.
        if (audio.startsWith("/")) {
            return new File(audio).exists() ? "file://" + audio : null;
        } else {
            String url = null;
            try {
                url = getAudioCachePath(audio);
                // A cache file whose path AudioNameRegistry reports as registered is passed over
                // in favour of the download URL, even though the file exists.
                url = new File(url).exists() && !AudioNameRegistry.isRegistered(url)
                        ? "file://" + url : toDownloadUrl(audio);
            } catch (Exception e) {
                Logger2.logStackTrace(e);
            }
            return url;
        }
    }

    /**
     * Derives a key from the context's simple class name and the message id joined by a semicolon,
     * then hashed with Md5Utils. For a context of class PlayerActivity and id "42", the hashed
     * input is "PlayerActivity;42", so two instances of the same class share the key for the same
     * message. A null context or an empty id throws IllegalArgumentException.
     */
    public static String buildCacheKey(Context context, String msgId) {
        if (context == null || TextUtils.isEmpty(msgId)) throw new IllegalArgumentException("object=null " +
                " or msgId is null");
        String cacheKey = context.getClass().getSimpleName() + ";" + msgId;
        cacheKey = Md5Utils.md5(cacheKey);
        return cacheKey;
    }

    /**
     * Playlist for a single topic: the topic's own audio first, then each comment's audio in
     * comment order. The start index is set to 0 only when the topic has audio; when only comments
     * carry audio, the index is left unset. A missing sender or author gives an empty title.
     */
    public static PlaylistData buildTopicAudioList(TopicMessage topic) {
        List<AudioTrackInfo> items = new ArrayList<>();
        PlaylistData list = new PlaylistData();

        Audio audio = topic.getAudio();
        if (audio != null) {
            list.setIndex(0);
            User sender = topic.getSender();
            AudioTrackInfo item = createAudioItem(audio.getId()
                    , sender == null ? "" : sender.getDisplayName()
                    , topic.getCreateTime()
                    , audio.getDuration()
                    , audio.getSize()
                    , audio.getName()
                    , audio.getFileExtension());
            items.add(item);
        }
        Comments comments = topic.getComments();
        if (comments != null) {
            List<Comment> commentList = comments.getItems();
            if (commentList != null && !commentList.isEmpty()) {
                // Comments without audio add no track, so track positions and comment positions
                // can differ.
                for (Comment comment : commentList) {
                    Audio audio1 = comment.getAudio();
                    if (audio1 != null) {
                        User sender1 = comment.getAuthor();
                        AudioTrackInfo item = createAudioItem(audio1.getId()
                                , sender1 == null ? "" : sender1.getDisplayName()
                                , comment.getCreateTime()
                                , audio1.getDuration()
                                , audio1.getSize()
                                , audio1.getName()
                                , audio1.getFileExtension());
                        items.add(item);
                    }
                }
            }
        }
        list.setItems(items);
        return list;
    }

    /**
     * Same track order as buildTopicAudioList, but the start index points at the given comment's
     * track. n counts the tracks added so far, so a match takes the size of items before it is
     * appended. Example: topic audio, then comments A without audio, B and C with audio, and
     * target C gives index 2.
     */
    public static PlaylistData buildTopicCommentAudioList(TopicMessage topic, Comment comment) {
        List<AudioTrackInfo> items = new ArrayList<>();
        PlaylistData list = new PlaylistData();

        int n = 0;
        Audio audio = topic.getAudio();
        if (audio != null) {
            ++n;
            User sender = topic.getSender();
            AudioTrackInfo item = createAudioItem(audio.getId()
                    , sender == null ? "" : sender.getDisplayName()
                    , topic.getCreateTime()
                    , audio.getDuration()
                    , audio.getSize()
                    , audio.getName()
                    , audio.getFileExtension());
            items.add(item);
        }
        Comments comments = topic.getComments();
        if (comments != null) {
            List<Comment> commentList = comments.getItems();
            if (commentList != null && !commentList.isEmpty()) {
                for (Comment comment1 : commentList) {
                    Audio audio1 = comment1.getAudio();
                    if (audio1 != null) {
                        // Only comments with audio reach this check, so a target comment without
                        // audio never gets an index. equals is called on the listed comment's id,
                        // so that id must be non-null, and the target comment itself must be
                        // non-null.
                        if (comment1.getId().equals(comment.getId())) {
                            list.setIndex(n);
                        }
                        User sender1 = comment1.getAuthor();
                        AudioTrackInfo item = createAudioItem(audio1.getId()
                                , sender1 == null ? "" : sender1.getDisplayName()
                                , comment1.getCreateTime()
                                , audio1.getDuration()
                                , audio1.getSize()
                                , audio1.getName()
                                , audio1.getFileExtension());
                        items.add(item);
                        // n is only advanced for comments that produced a track, which keeps it
                        // equal to items.size().
                        ++n;
                    }
                }
            }
        }
        list.setItems(items);
        return list;
    }

    /**
     * Builds a flat playlist across messages: for each message with a sender, its own audio and
     * then each of its audio attachments in order. Messages without a sender are skipped entirely.
     * The start index is found afterwards by comparing each track's artist field, which holds the
     * audio or attachment id, with the chosen message's audio id.
     */
    public static PlaylistData buildMessageAudioList(List<Message> messageList, Message message) {
        List<AudioTrackInfo> items = new ArrayList<>();
        PlaylistData list = new PlaylistData();

        for (int i = 0; i < messageList.size(); i ++) {
            Message msg = messageList.get(i);
            // The presence of a sender alone decides whether a message contributes; the sender's
            // display name becomes the title of the message-audio track.
            if (msg.getSender() != null) {
                // add audio by message.
                Audio audio = msg.getMessageAudio();
                if (audio != null) {
                    // newAudioItem leaves mediaId unset, so message-audio tracks carry no name.
                    // setUrl then stores the file extension in the url field, the same field
                    // createAudioItem fills.
                    AudioTrackInfo item = newAudioItem(audio.getId()
                            , msg.getSender().getDisplayName()
                            , msg.getCreateTime()
                            , audio.getDuration()
                            , audio.getSize());
                    item.setUrl(audio.getFileExtension());
                    items.add(item);
                }
                // add attachment by message.
                List<MessageAttachment> attachments = msg.getMessageAttachment();
                if (attachments != null && !attachments.isEmpty()) {
                    for (MessageAttachment attachment : attachments) {
                        // An attachment counts as audio by the type AttachmentHelper reports for
                        // its id, not by its MIME type; the MIME type is instead stored in the url
                        // field. Duration is passed as 0, and the long size is cast to int, which
                        // wraps for sizes above Integer.MAX_VALUE.
                        boolean isAudio = AttachmentHelper.getAttachmentBundle(attachment.getId()).getType().equals("ATTACHMENT_AUDIO");
                        if (isAudio) {
                            // The file name without its extension serves as both the title and the
                            // media name.
                            String title = AttachmentHelper.stripExtension(attachment.getName());
                            AudioTrackInfo item = createAudioItem(attachment.getId()
                                    , title
                                    , msg.getCreateTime()
                                    , 0
                                    , (int) attachment.getSize()
                                    , title
                                    , attachment.getMimeType());
                            items.add(item);
                        }
                    }
                }
            }
        }
        // When the chosen message has no audio, the comparison runs against an empty id.
        String artist = message.getMessageAudio() != null ? message.getMessageAudio().getId() : "";
        // The loop does not stop at a match, so when several tracks match, the last one, as
        // located by indexOf, sets the index.
        for (AudioTrackInfo trackInfo : items) {
            if (StringUtils.equalsNullSafe(trackInfo.getArtist(), artist)) {
                list.setIndex(items.indexOf(trackInfo));
            }
        }
        list.setItems(items);
        return list;
    }

    /**
     * Same as buildMessageAudioList, but for ExtraMessage, reading getAudio and getAttachments.
     * The same artist-id comparison picks the start index, and messages without a sender are
     * skipped.
     */
    public static PlaylistData buildExtraMessageAudioList(List<ExtraMessage> messageList, ExtraMessage message) {
        List<AudioTrackInfo> items = new ArrayList<>();
        PlaylistData list = new PlaylistData();

        for (int i = 0; i < messageList.size(); i ++) {
            ExtraMessage msg = messageList.get(i);
            if (msg.getSender() != null) {
                // add audio by message.
                Audio audio = msg.getAudio();
                if (audio != null) {
                    AudioTrackInfo item = newAudioItem(audio.getId()
                            , msg.getSender().getDisplayName()
                            , msg.getCreateTime()
                            , audio.getDuration()
                            , audio.getSize());
                    item.setUrl(audio.getFileExtension());
                    items.add(item);
                }
                // add attachment by message.
                List<MessageAttachment> attachments = msg.getAttachments();
                if (attachments != null && !attachments.isEmpty()) {
                    for (MessageAttachment attachment : attachments) {
                        boolean isAudio = AttachmentHelper.getAttachmentBundle(attachment.getId()).getType().equals("ATTACHMENT_AUDIO");
                        if (isAudio) {
                            String title = AttachmentHelper.stripExtension(attachment.getName());
                            AudioTrackInfo item = createAudioItem(attachment.getId()
                                    , title
                                    , msg.getCreateTime()
                                    , 0
                                    , (int) attachment.getSize()
                                    , title
                                    , attachment.getMimeType());
                            items.add(item);
                        }
                    }
                }
            }
        }
        // Empty-id fallback when the chosen message has no audio, as in buildMessageAudioList.
        String artist = message.getAudio() != null ? message.getAudio().getId() : "";
        for (AudioTrackInfo trackInfo : items) {
            if (StringUtils.equalsNullSafe(trackInfo.getArtist(), artist)) {
                list.setIndex(items.indexOf(trackInfo));
            }
        }
        list.setItems(items);
        return list;
    }

    /**
     * Playlist across extra messages that starts at a given attachment. A message counts when it
     * has a non-empty sender id, even if the sender object is absent, in which case the title is
     * empty. Unlike buildExtraMessageAudioList, message audio goes through createAudioItem here
     * and so carries the audio name.
     */
    public static PlaylistData buildExtraMessageAttachmentAudioList(List<ExtraMessage> messageList, MessageAttachment attachment) {
        List<AudioTrackInfo> items = new ArrayList<>();
        PlaylistData list = new PlaylistData();

        int n = 0;
        for (int i = 0; i < messageList.size(); i ++) {
            ExtraMessage msg = messageList.get(i);
            // Here the sender id string decides inclusion, not the sender object.
            if (!StringUtils.isEmpty(msg.getSenderId())) {
                // add audio by message.
                Audio audio = msg.getAudio();
                if (audio != null) {
                    AudioTrackInfo item = createAudioItem(audio.getId()
                            , msg.getSender() == null ? "" : msg.getSender().getDisplayName()
                            , msg.getCreateTime()
                            , audio.getDuration()
                            , audio.getSize()
                            , audio.getName()
                            , audio.getFileExtension());
                    items.add(item);
                    // n advances for every track, message audio included, so it always equals the
                    // position the next track will take.
                    ++n;
                }
                // add attachment by message.
                List<MessageAttachment> attachList = msg.getAttachments();
                if (attachList != null) {
                    for (MessageAttachment attach : attachList) {
                        boolean isAudio = AttachmentHelper.getAttachmentBundle(attach.getId()).getType().equals("ATTACHMENT_AUDIO");
                        if (isAudio) {
                            String title = AttachmentHelper.stripExtension(attach.getName());
                            AudioTrackInfo item = createAudioItem(attach.getId()
                                    , title
                                    , msg.getCreateTime()
                                    , 0
                                    , (int) attach.getSize()
                                    , title
                                    , attach.getMimeType());
                            items.add(item);
                            // A match needs both the id and the name to be equal, compared
                            // ignoring case and null-safely, and the target attachment must be
                            // non-null. Example: message 1 has audio and one audio attachment X,
                            // message 2 has one audio attachment Y; target Y lands at index 2.
                            if (StringUtils.equalsIgnoreCaseNullSafe(attachment.getId(), attach.getId())
                                    && StringUtils.equalsIgnoreCaseNullSafe(attachment.getName(), attach.getName())) {
                                list.setIndex(n);
                            }
                            ++n;
                        }
                    }
                }
            }
        }
        list.setItems(items);
        return list;
    }

    /**
     * Same pattern as buildExtraMessageAttachmentAudioList, applied to homework results and keyed
     * by the sender id string. The result's audio track is titled with the sender's display name,
     * while attachment tracks use the file name without extension. Tracks are timed with the
     * result's update time.
     */
    public static PlaylistData buildHomeworkResultAttachmentAudioList(List<HomeworkResult> resultList, MessageAttachment attachment) {
        List<AudioTrackInfo> items = new ArrayList<>();
        PlaylistData list = new PlaylistData();

        int n = 0;
        for (int i = 0; i < resultList.size(); i ++) {
            HomeworkResult result = resultList.get(i);
            if (!StringUtils.isEmpty(result.getSender())) {
                // One ClassroomUserFacade lookup per result, by sender id and classroom id; a null
                // result leaves the name empty.
                User sender = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(result.getSender(), result.getClassroomId());
                String senderName = sender != null ? sender.getDisplayName() : "";
                // add audio by message.
                Audio audio = result.getAudio();
                if (audio != null) {
                    AudioTrackInfo item = createAudioItem(audio.getId()
                            , senderName
                            , result.getUpdateTime()
                            , audio.getDuration()
                            , audio.getSize()
                            , audio.getName()
                            , audio.getFileExtension());
                    items.add(item);
                    ++n;
                }
                // add attachment by message.
                List<MessageAttachment> attachList = result.getAttachments();
                if (attachList != null) {
                    for (MessageAttachment attach : attachList) {
                        boolean isAudio = AttachmentHelper.getAttachmentBundle(attach.getId()).getType().equals("ATTACHMENT_AUDIO");
                        if (isAudio) {
                            String title = AttachmentHelper.stripExtension(attach.getName());
                            AudioTrackInfo item = createAudioItem(attach.getId()
                                    , title
                                    , result.getUpdateTime()
                                    , 0
                                    , (int) attach.getSize()
                                    , title
                                    , attach.getMimeType());
                            items.add(item);
                            if (StringUtils.equalsIgnoreCaseNullSafe(attachment.getId(), attach.getId()) &&
                                    StringUtils.equalsIgnoreCaseNullSafe(attachment.getName(), attach.getName())) {
                                list.setIndex(n);
                            }
                            ++n;
                        }
                    }
                }
            }
        }
        list.setItems(items);
        return list;
    }

    /**
     * Playlist of audio across a mixed message feed, starting at a given attachment. For each
     * message with a sender, the category picks which embedded model supplies the audio and
     * attachments: notice, topic, survey, activity, punch card or homework. Other categories add
     * nothing. Within one message the model's own audio always comes before its audio attachments,
     * and n counts every added track so a matched attachment gets its playlist position.
     */
    public static PlaylistData buildMessageAttachmentAudioList(List<Message> messageList, MessageAttachment attachment) {
        List<AudioTrackInfo> items = new ArrayList<>();
        PlaylistData list = new PlaylistData();

        int n = 0;
        for (int i = 0; i < messageList.size(); i ++) {
            Message msg = messageList.get(i);
            if (msg.getSender() != null) {
                // The branches form a chain, so each message is handled by the first test it
                // passes. isPunchCard is only consulted when the category is none of notice,
                // topic, survey or activity, and the homework category is checked only after that.
                if (msg.getCategory() == Message.Category.NOTICE_MESSAGE) {
                    // add audio by message.
                    if (msg.getMessageAudio() != null) {
                        Audio audio = msg.getMessageAudio();
                        AudioTrackInfo item = newAudioItem(audio.getId()
                                , msg.getSender().getDisplayName()
                                , msg.getCreateTime()
                                , audio.getDuration()
                                , audio.getSize());
                        item.setUrl(audio.getFileExtension());
                        items.add(item);
                        ++n;
                    }
                    // add attachment by message.
                    if (msg.getNotice() != null && msg.getNotice().getAttachments() != null) {
                        for (MessageAttachment attachment1 : msg.getNotice().getAttachments()) {
                            boolean isAudio = AttachmentHelper.getAttachmentBundle(attachment1.getId()).getType().equals("ATTACHMENT_AUDIO");
                            if (isAudio) {
                                String title = AttachmentHelper.stripExtension(attachment1.getName());
                                AudioTrackInfo item = createAudioItem(attachment1.getId()
                                        , title
                                        , msg.getCreateTime()
                                        , 0
                                        , (int) attachment1.getSize()
                                        , title
                                        , attachment1.getMimeType());
                                items.add(item);
                                // Same id-and-name match as in the other branches. If the target
                                // attachment appears in several messages, the last occurrence sets
                                // the index.
                                if (StringUtils.equalsIgnoreCaseNullSafe(attachment.getId(), attachment1.getId()) &&
                                        StringUtils.equalsIgnoreCaseNullSafe(attachment.getName(), attachment1.getName())) {
                                    list.setIndex(n);
                                }
                                ++n;
                            }
                        }
                    }
                } else if (msg.getCategory() == Message.Category.TOPIC_MESSAGE) {
                    Topic topic = msg.getTopic();
                    if (topic != null) {
                        // add audio by message.
                        if (topic.getAudio() != null) {
                            // msg.getTopic() returns the same topic checked above, so the null
                            // checks on topic and its audio cover this read.
                            Audio audio = msg.getTopic().getAudio();
                            AudioTrackInfo item = newAudioItem(audio.getId()
                                    , msg.getSender().getDisplayName()
                                    , msg.getCreateTime()
                                    , audio.getDuration()
                                    , audio.getSize());
                            item.setUrl(audio.getFileExtension());
                            items.add(item);
                            ++n;
                        }
                        // add attachment by message.
                        List<MessageAttachment> attachments1 = topic.getAttachments();
                        if (attachments1 != null) {
                            for (MessageAttachment attachment1 : attachments1) {
                                boolean isAudio = AttachmentHelper.getAttachmentBundle(attachment1.getId()).getType().equals("ATTACHMENT_AUDIO");
                                if (isAudio) {
                                    String title = AttachmentHelper.stripExtension(attachment1.getName());
                                    AudioTrackInfo item = createAudioItem(attachment1.getId()
                                            , title
                                            , msg.getCreateTime()
                                            , 0
                                            , (int) attachment1.getSize()
                                            , title
                                            , attachment1.getMimeType());
                                    items.add(item);
                                    if (StringUtils.equalsIgnoreCaseNullSafe(attachment.getId(), attachment1.getId()) &&
                                            StringUtils.equalsIgnoreCaseNullSafe(attachment.getName(), attachment1.getName())) {
                                        list.setIndex(n);
                                    }
                                    ++n;
                                }
                            }
                        }
                    }
                } else if (msg.getCategory() == Message.Category.SURVEY_MESSAGE) {
                    // add audio by message.
                    if (msg.getSurvey() != null && msg.getSurvey().getAudio() != null) {
                        Audio audio = msg.getSurvey().getAudio();
                        // Survey audio is titled with the message sender's name and timed by the
                        // message's create time.
                        AudioTrackInfo item = createAudioItem(audio.getId()
                                , msg.getSender().getDisplayName()
                                , msg.getCreateTime()
                                , audio.getDuration()
                                , audio.getSize()
                                , audio.getName()
                                , audio.getFileExtension());
                        items.add(item);
                        ++n;
                    }
                    // add attachment by message.
                    Survey survey = msg.getSurvey();
                    if (survey != null) {
                        List<MessageAttachment> attachments1 = survey.getAttachments();
                        if (attachments1 != null) {
                            for (MessageAttachment attachment1 : attachments1) {
                                boolean isAudio = AttachmentHelper.getAttachmentBundle(attachment1.getId()).getType().equals("ATTACHMENT_AUDIO");
                                if (isAudio) {
                                    String title = AttachmentHelper.stripExtension(attachment1.getName());
                                    AudioTrackInfo item = createAudioItem(attachment1.getId()
                                            , title
                                            , msg.getCreateTime()
                                            , 0
                                            , (int) attachment1.getSize()
                                            , title
                                            , attachment1.getMimeType());
                                    items.add(item);
                                    if (StringUtils.equalsIgnoreCaseNullSafe(attachment.getId(), attachment1.getId()) &&
                                            StringUtils.equalsIgnoreCaseNullSafe(attachment.getName(), attachment1.getName())) {
                                        list.setIndex(n);
                                    }
                                    ++n;
                                }
                            }
                        }
                    }
                } else if (msg.getCategory() == Message.Category.ACTIVITY) {
                    // add audio by message.
                    Activities activity = msg.getActivity();
                    // A null activity skips both its audio and its attachments.
                    if (activity != null) {
                        if (activity.getAudio() != null) {
                            Audio audio = msg.getActivity().getAudio();
                            AudioTrackInfo item = createAudioItem(audio.getId()
                                    , msg.getSender().getDisplayName()
                                    , msg.getCreateTime()
                                    , audio.getDuration()
                                    , audio.getSize()
                                    , audio.getName()
                                    , audio.getFileExtension());
                            items.add(item);
                            ++n;
                        }
                        // add attachment by message.
                        List<MessageAttachment> attachments1 = activity.getAttachments();
                        if (attachments1 != null) {
                            for (MessageAttachment attachment1 : attachments1) {
                                boolean isAudio = AttachmentHelper.getAttachmentBundle(attachment1.getId()).getType().equals("ATTACHMENT_AUDIO");
                                if (isAudio) {
                                    String title = AttachmentHelper.stripExtension(attachment1.getName());
                                    AudioTrackInfo item = createAudioItem(attachment1.getId()
                                            , title
                                            , msg.getCreateTime()
                                            , 0
                                            , (int) attachment1.getSize()
                                            , title
                                            , attachment1.getMimeType());
                                    items.add(item);
                                    if (StringUtils.equalsIgnoreCaseNullSafe(attachment.getId(), attachment1.getId()) &&
                                            StringUtils.equalsIgnoreCaseNullSafe(attachment.getName(), attachment1.getName())) {
                                        list.setIndex(n);
                                    }
                                    ++n;
                                }
                            }
                        }
                    }
                } else if (msg.isPunchCard()) {
                    // add audio by message.
                    if (msg.getPunchcard() != null && msg.getPunchcard().getAudio() != null) {
                        // This branch is reached through isPunchCard rather than a category
                        // comparison, so it can take in messages of any category not matched by
                        // the earlier tests.
                        Audio audio = msg.getPunchcard().getAudio();
                        AudioTrackInfo item = createAudioItem(audio.getId()
                                , msg.getSender().getDisplayName()
                                , msg.getCreateTime()
                                , audio.getDuration()
                                , audio.getSize()
                                , audio.getName()
                                , audio.getFileExtension());
                        items.add(item);
                        ++n;
                    }
                    // add attachment by message.
                    PunchCard card = msg.getPunchcard();
                    if (card != null) {
                        List<MessageAttachment> attachments = card.getAttachments();
                        if (attachments != null) {
                            for (MessageAttachment attachment1 : attachments) {
                                boolean isAudio = AttachmentHelper.getAttachmentBundle(attachment1.getId()).getType().equals("ATTACHMENT_AUDIO");
                                if (isAudio) {
                                    String title = AttachmentHelper.stripExtension(attachment1.getName());
                                    AudioTrackInfo item = createAudioItem(attachment1.getId()
                                            , title
                                            , msg.getCreateTime()
                                            , 0
                                            , (int) attachment1.getSize()
                                            , title
                                            , attachment1.getMimeType());
                                    items.add(item);
                                    if (StringUtils.equalsIgnoreCaseNullSafe(attachment.getId(), attachment1.getId()) &&
                                            StringUtils.equalsIgnoreCaseNullSafe(attachment.getName(), attachment1.getName())) {
                                        list.setIndex(n);
                                    }
                                    ++n;
                                }
                            }
                        }
                    }
                } else if (msg.getCategory() == Message.Category.HOMEWORK_MESSAGE) {
                    // A null homework view contributes no tracks for that message.
                    Homework homeworkView = msg.getHomeworkView();
                    if (homeworkView != null) {
                        // add audio by message.
                        Audio audio = homeworkView.getAudio();
                        if (audio != null) {
                            AudioTrackInfo item = createAudioItem(audio.getId()
                                    , msg.getSender().getDisplayName()
                                    , msg.getCreateTime()
                                    , audio.getDuration()
                                    , audio.getSize()
                                    , audio.getName()
                                    , audio.getFileExtension());
                            items.add(item);
                            ++n;
                        }
                        // add attachment by message.
                        List<MessageAttachment> attachments1 = homeworkView.getAttachments();
                        if (attachments1 != null) {
                            for (MessageAttachment attachment1 : attachments1) {
                                boolean isAudio = AttachmentHelper.getAttachmentBundle(attachment1.getId()).getType().equals("ATTACHMENT_AUDIO");
                                if (isAudio) {
                                    String title = AttachmentHelper.stripExtension(attachment1.getName());
                                    AudioTrackInfo item = createAudioItem(attachment1.getId()
                                            , title
                                            , msg.getCreateTime()
                                            , 0
                                            , (int) attachment1.getSize()
                                            , title
                                            , attachment1.getMimeType());
                                    items.add(item);
                                    if (StringUtils.equalsIgnoreCaseNullSafe(attachment.getId(), attachment1.getId()) &&
                                            StringUtils.equalsIgnoreCaseNullSafe(attachment.getName(), attachment1.getName())) {
                                        list.setIndex(n);
                                    }
                                    ++n;
                                }
                            }
                        }
                    }
                }
            }
        }
        list.setItems(items);
        return list;
    }

    /**
     * Unlike the build methods, returns nothing and hands the playlist to the callback. It passes
     * ContentUtils.collectMatchedItems the message list, the chosen message, the id and audio
     * accessors of MessageContent, a factory that turns a message and its audio into a track, and
     * a receiver for a matched index and a track list. Whether and when the receiver runs is
     * decided inside collectMatchedItems.
     */
    public static void loadPrivateChatAudios(List<PrivateChatMessage> messageList, PrivateChatMessage message, ItemCallback<PlaylistData> callback) {
        ContentUtils.collectMatchedItems(
                messageList,
                message,
                MessageContent::getId,
                MessageContent::getAudio,
                (msg, audio) -> {
                    // A missing sender gives an empty title, as in the other builders.
                    User sender = msg.getSender();
                    return createAudioItem(audio.getId()
                            , sender == null ? "" : sender.getDisplayName()
                            , msg.getCreateTime()
                            , audio.getDuration()
                            , audio.getSize()
                            , audio.getName()
                            , audio.getFileExtension());
                },
                (matchedIndex, matchedItems) -> {
                    // With a null callback the collected tracks are dropped.
                    if (callback != null) {
                        PlaylistData list = new PlaylistData();
                        list.setIndex(matchedIndex);
                        list.setItems(matchedItems);
                        callback.accept(list);
                    }
                }
        );
    }

    /**
     * Playlist across a list of topics: each topic's own audio followed by its comments' audio,
     * topic by topic. The start index is the chosen topic's own audio track; a chosen topic
     * without audio leaves it unset, even if its comments have audio. Example: topic T1 with audio
     * and two comment audios, followed by the chosen topic T2 with audio, gives index 3.
     */
    public static PlaylistData buildTopicListAudioList(List<TopicMessage> topicList, TopicMessage message) {
        List<AudioTrackInfo> items = new ArrayList<>();
        PlaylistData list = new PlaylistData();

        int n = 0;
        for (int i = 0; i < topicList.size(); ++i) {
            TopicMessage msg = topicList.get(i);
            Audio audio = msg.getAudio();
            if (audio != null) {
                // equals is called on the listed topic's id, so every listed topic that has audio
                // needs a non-null id.
                if (msg.getId().equals(message.getId())) {
                    list.setIndex(n);
                }
                User sender = msg.getSender();
                AudioTrackInfo item = createAudioItem(audio.getId()
                        , sender == null ? "" : sender.getDisplayName()
                        , msg.getCreateTime()
                        , audio.getDuration()
                        , audio.getSize()
                        , audio.getName()
                        , audio.getFileExtension());
                items.add(item);
                ++n;
            }
            // Comment tracks still advance n, so later topic positions stay aligned with items.
            Comments comments = msg.getComments();
            if (comments != null) {
                List<Comment> commentList = comments.getItems();
                if (commentList != null && !commentList.isEmpty()) {
                    for (Comment comment1 : commentList) {
                        Audio audio1 = comment1.getAudio();
                        if (audio1 != null) {
                            User sender1 = comment1.getAuthor();
                            AudioTrackInfo item = createAudioItem(audio1.getId()
                                    , sender1 == null ? "" : sender1.getDisplayName()
                                    , comment1.getCreateTime()
                                    , audio1.getDuration()
                                    , audio1.getSize()
                                    , audio1.getName()
                                    , audio1.getFileExtension());
                            items.add(item);
                            ++n;
                        }
                    }
                }
            }
        }
        list.setItems(items);
        return list;
    }

    /**
     * Same order as buildTopicListAudioList, but the start index marks the given comment's audio
     * track, and topic audio is never selected here.
     */
    public static PlaylistData buildTopicListCommentAudioList(List<TopicMessage> topicList, Comment comment) {
        List<AudioTrackInfo> items = new ArrayList<>();
        PlaylistData list = new PlaylistData();

        int n = 0;
        for (int i = 0; i < topicList.size(); ++i) {
            TopicMessage msg = topicList.get(i);
            Audio audio = msg.getAudio();
            if (audio != null) {
                User sender = msg.getSender();
                AudioTrackInfo item = createAudioItem(audio.getId()
                        , sender == null ? "" : sender.getDisplayName()
                        , msg.getCreateTime()
                        , audio.getDuration()
                        , audio.getSize()
                        , audio.getName()
                        , audio.getFileExtension());
                items.add(item);
                ++n;
            }
            Comments comments = msg.getComments();
            if (comments != null) {
                List<Comment> commentList = comments.getItems();
                if (commentList != null && !commentList.isEmpty()) {
                    for (Comment comment1 : commentList) {
                        Audio audio1 = comment1.getAudio();
                        if (audio1 != null) {
                            // Comments are matched by id across all topics; if the same id appears
                            // under two topics, the later one sets the index.
                            if (comment1.getId().equals(comment.getId())) {
                                list.setIndex(n);
                            }
                            User sender1 = comment1.getAuthor();
                            AudioTrackInfo item = createAudioItem(audio1.getId()
                                    , sender1 == null ? "" : sender1.getDisplayName()
                                    , comment1.getCreateTime()
                                    , audio1.getDuration()
                                    , audio1.getSize()
                                    , audio1.getName()
                                    , audio1.getFileExtension());
                            items.add(item);
                            ++n;
                        }
                    }
                }
            }
        }
        list.setItems(items);
        return list;
    }

    /**
     * Playlist of the audio files in a file listing. Folders, and entries whose file type is not
     * exactly "AUDIO", are skipped. Tracks are filled by setters instead of createAudioItem:
     * artist holds the file URL, mediaId the name, url the extension and durationMillis the file
     * size.
     */
    public static PlaylistData buildFileAudioList(List<FileDescriber> fileList, FileDescriber describer) {
        List<AudioTrackInfo> items = new ArrayList<>();
        PlaylistData list = new PlaylistData();

        int n = 0;
        for (int i = 0; i < fileList.size(); i ++) {
            FileDescriber fileDescriber = fileList.get(i);
            if (!fileDescriber.isFolder() && fileDescriber.getFileType().equals("AUDIO")) {
                // The chosen describer must be non-null. Only ids are compared, and the index
                // equals the count of audio files listed before it.
                if (describer.getId().equals(fileDescriber.getId())) {
                    list.setIndex(n);
                }
                AudioTrackInfo item = new AudioTrackInfo();
                item.setArtist(fileDescriber.getUrl());
                item.setMediaId(fileDescriber.getName());
                item.setUrl(fileDescriber.getFileExtension());
                item.setDurationMillis((long) fileDescriber.getSize());
                items.add(item);
                ++n;
            }
        }
        list.setItems(items);
        return list;
    }

    /**
     * Playlist across growth records: each record's own audio, then its comments' audio. Record
     * audio is keyed by its audio URL, titled with the creator's real name and given an empty
     * media name. Comment audio uses the usual audio id, display name and audio name. The start
     * index marks the chosen record's own audio, so a chosen record without audio leaves it unset.
     */
    public static PlaylistData buildGrowthRecordAudioList(List<GrowthRecord> recordList, GrowthRecord record) {
        List<AudioTrackInfo> items = new ArrayList<>();
        PlaylistData list = new PlaylistData();

        int n = 0;
        for (int i = 0; i < recordList.size(); ++i) {
            GrowthRecord msg = recordList.get(i);
            GrowthRecordAudio growthRecordAudio = msg.getGrowthRecordAudio();
            if (growthRecordAudio != null) {
                // The chosen record's id is the receiver of equals, so it must be non-null, while
                // a listed record with a null id simply does not match.
                if (record.getRecordId().equals(msg.getRecordId())) {
                    list.setIndex(n);
                }
                User sender = msg.getCreatorInfo();
                AudioTrackInfo item = createAudioItem(growthRecordAudio.getAudioUrl()
                        , sender != null ? sender.getRealname() : ""
                        , msg.getCreateTime()
                        , growthRecordAudio.getDuration()
                        , growthRecordAudio.getSize()
                        , ""
                        , growthRecordAudio.getFileExtension());
                items.add(item);
                ++n;
            }
            // The comment list is read even for records without audio, and each comment track
            // advances n.
            List<GrowthRecordComment> commentList = msg.getCommentList();
            if (commentList != null && !commentList.isEmpty()) {
                for (GrowthRecordComment recordComment : commentList) {
                    Audio audio = recordComment.getAudio();
                    if (audio != null) {
                        User sender1 = recordComment.getSender();
                        AudioTrackInfo item = createAudioItem(audio.getId()
                                , sender1 == null ? "" : sender1.getDisplayName()
                                , recordComment.getCreateTime()
                                , audio.getDuration()
                                , audio.getSize()
                                , audio.getName()
                                , audio.getFileExtension());
                        items.add(item);
                        ++n;
                    }
                }
            }
        }
        list.setItems(items);
        return list;
    }

    /**
     * Playlist of reply audio within a survey, starting at the chosen reply. Sender and time come
     * from the message and are shared by every track; a null message gives an empty title and time
     * 0.
     */
    public static PlaylistData buildSurveyReplyAudioList(List<SurveySubject> subjectList, SurveySubject subject, Message message) {
        List<AudioTrackInfo> items = new ArrayList<>();
        PlaylistData list = new PlaylistData();

        User sender = null;
        long createTime = 0;
        if (message != null) {
            sender = message.getSender();
            createTime = message.getCreateTime();
        }
        SurveyReply reply = subject instanceof SurveyReply ? (SurveyReply) subject : null;

        if (reply != null) {
            int n = 0;
            for (int i = 0; i < subjectList.size(); ++i) {
                SurveySubject s = subjectList.get(i);
                // Subjects that are not replies, and replies without audio, are skipped and do not
                // count toward n.
                SurveyReply r = s instanceof SurveyReply ? (SurveyReply) s : null;
                if (r != null) {
                    // The audio is read from the reply's public field.
                    Audio audio = r.audio;
                    if (audio != null) {
                        if (r.getQid().equals(reply.getQid())) {
                            list.setIndex(n);
                        }
                        AudioTrackInfo item = createAudioItem(audio.getId()
                                , sender == null ? "" : sender.getDisplayName()
                                , createTime
                                , audio.getDuration()
                                , audio.getSize()
                                , audio.getName()
                                , audio.getFileExtension());
                        items.add(item);
                        ++n;
                    }
                }
            }
            // Only runs inside the reply branch, so when the chosen subject is not a SurveyReply,
            // the returned playlist has neither items nor index set by this method.
            list.setItems(items);
        }
        return list;
    }

    /**
     * Counterpart of buildSurveyReplyAudioList for question audio: only Question subjects with
     * audio become tracks, in list order, all titled with the message sender and timed by the
     * message. The chosen question must be non-null. Items are always set, possibly to an empty
     * list.
     */
    public static PlaylistData buildSurveyQuestionAudioList(List<SurveySubject> subjectList, Question question, Message message) {
        List<AudioTrackInfo> items = new ArrayList<>();
        PlaylistData list = new PlaylistData();

        User sender = null;
        long createTime = 0;
        if (message != null) {
            sender = message.getSender();
            createTime = message.getCreateTime();
        }

        // n counts question tracks only, so the index skips non-question subjects and questions
        // without audio.
        int n = 0;
        for (int i = 0; i < subjectList.size(); ++i) {
            SurveySubject s = subjectList.get(i);
            Question q = s instanceof Question ? (Question) s : null;
            if (q != null) {
                Audio audio = q.audio;
                if (audio != null) {
                    if (q.getId() == (question.getId())) {
                        list.setIndex(n);
                    }
                    AudioTrackInfo item = createAudioItem(audio.getId()
                            , sender == null ? "" : sender.getDisplayName()
                            , createTime
                            , audio.getDuration()
                            , audio.getSize()
                            , audio.getName()
                            , audio.getFileExtension());
                    items.add(item);
                    ++n;
                }
            }
        }
        list.setItems(items);
        return list;
    }

    /**
     * Playlist across punch results: each result's audio, then the audio of its comments, result
     * by result. The start index marks the chosen result's own audio. Comment tracks take their
     * sender from the CommentData wrapper and their time from the inner comment's timestamp.
     */
    public static PlaylistData buildPunchResultAudioList(List<PunchResult> resultList, PunchResult result) {
        List<AudioTrackInfo> items = new ArrayList<>();
        PlaylistData list = new PlaylistData();

        int n = 0;
        for (int ii = 0; ii < resultList.size(); ++ii) {
            PunchResult r = resultList.get(ii);
            Audio audio = r.getAudio();
            if (audio != null) {
                if (r.getId().equals(result.getId())) {
                    list.setIndex(n);
                }
                User sender = r.getSender();
                AudioTrackInfo item = createAudioItem(audio.getId()
                        , sender == null ? "" : sender.getDisplayName()
                        , r.getCreateTime()
                        , audio.getDuration()
                        , audio.getSize()
                        , audio.getName()
                        , audio.getFileExtension());
                items.add(item);
                ++n;
            }
            // Wrappers without an inner comment and comments without audio are skipped without
            // advancing n.
            List<CommentData> commentList = r.getCommentList();
            if (commentList != null && !commentList.isEmpty()) {
                for (CommentData commentData : commentList) {
                    PunchResultComment comment = commentData.getComment();
                    if (comment != null) {
                        Audio audio1 = comment.getAudio();
                        if (audio1 != null) {
                            User sender1 = commentData.getSender();
                            AudioTrackInfo item = createAudioItem(audio1.getId()
                                    , sender1 == null ? "" : sender1.getDisplayName()
                                    , comment.getTimestamp()
                                    , audio1.getDuration()
                                    , audio1.getSize()
                                    , audio1.getName()
                                    , audio1.getFileExtension());
                            items.add(item);
                            ++n;
                        }
                    }
                }
            }
        }
        list.setItems(items);
        return list;
    }

    /**
     * Same order as buildPunchResultAudioList, with the start index on the chosen comment's track.
     * The match compares the ids of the inner comments, so a chosen CommentData with no inner
     * comment never matches and the index stays unset.
     */
    public static PlaylistData buildPunchCommentAudioList(List<PunchResult> resultList, CommentData comment) {
        List<AudioTrackInfo> items = new ArrayList<>();
        PlaylistData list = new PlaylistData();

        int n = 0;
        for (int ii = 0; ii < resultList.size(); ++ii) {
            PunchResult r = resultList.get(ii);
            Audio audio = r.getAudio();
            if (audio != null) {
                User sender = r.getSender();
                AudioTrackInfo item = createAudioItem(audio.getId()
                        , sender == null ? "" : sender.getDisplayName()
                        , r.getCreateTime()
                        , audio.getDuration()
                        , audio.getSize()
                        , audio.getName()
                        , audio.getFileExtension());
                items.add(item);
                ++n;
            }
            List<CommentData> commentList = r.getCommentList();
            if (commentList != null && !commentList.isEmpty()) {
                for (CommentData commentData : commentList) {
                    PunchResultComment comment2 = commentData.getComment();
                    if (comment2 != null) {
                        Audio audio1 = comment2.getAudio();
                        if (audio1 != null) {
                            // The listed comment's id is the receiver of equals, so it must be
                            // non-null whenever the chosen comment has an inner comment.
                            PunchResultComment comment1 = comment.getComment();
                            if (comment1 != null && comment2.getId().equals(comment1.getId())) {
                                list.setIndex(n);
                            }
                            User sender1 = commentData.getSender();
                            AudioTrackInfo item = createAudioItem(audio1.getId()
                                    , sender1 == null ? "" : sender1.getDisplayName()
                                    , comment2.getTimestamp()
                                    , audio1.getDuration()
                                    , audio1.getSize()
                                    , audio1.getName()
                                    , audio1.getFileExtension());
                            items.add(item);
                            ++n;
                        }
                    }
                }
            }
        }
        list.setItems(items);
        return list;
    }

    /**
     * Playlist across homework results: each result's audio, then its comments' audio. Sender
     * names are not taken from the models; they are fetched through ClassroomUserFacade by sender
     * id and the result's classroom id, for the result and for each comment. Result tracks use the
     * update time, and comment tracks use the comment cell's timestamp.
     */
    public static PlaylistData buildHomeworkResultAudioList(List<HomeworkResult> resultList, HomeworkResult result) {
        List<AudioTrackInfo> items = new ArrayList<>();
        PlaylistData list = new PlaylistData();

        int n = 0;
        for (int ii = 0; ii < resultList.size(); ++ii) {
            HomeworkResult r = resultList.get(ii);
            Audio audio = r.getAudio();
            if (audio != null) {
                if (r.getId().equals(result.getId())) {
                    list.setIndex(n);
                }
                // The result's sender lookup is skipped when the sender id is null, which gives an
                // empty title.
                User sender = r.getSender() == null ? null
                        : ClassroomUserFacade.getInstance().getUserByIdAndClassroom(r.getSender(), r.getClassroomId());
                AudioTrackInfo item = createAudioItem(audio.getId()
                        , sender == null ? "" : sender.getDisplayName()
                        , r.getUpdateTime()
                        , audio.getDuration()
                        , audio.getSize()
                        , audio.getName()
                        , audio.getFileExtension());
                items.add(item);
                ++n;
            }
            List<HomeworkComment> commentList = r.getCommentList();
            if (commentList != null && !commentList.isEmpty()) {
                for (HomeworkComment commentData : commentList) {
                    HomeworkCommentCell comment = commentData.getComment();
                    if (comment != null) {
                        Audio audio1 = comment.getAudio();
                        if (audio1 != null) {
                            // Comment authors are looked up with the enclosing result's classroom
                            // id.
                            User sender = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(commentData.getSender(), r.getClassroomId());
                            AudioTrackInfo item = createAudioItem(audio1.getId()
                                    , sender == null ? "" : sender.getDisplayName()
                                    , comment.getTimestamp()
                                    , audio1.getDuration()
                                    , audio1.getSize()
                                    , audio1.getName()
                                    , audio1.getFileExtension());
                            items.add(item);
                            ++n;
                        }
                    }
                }
            }
        }
        list.setItems(items);
        return list;
    }

    /**
     * Same order as buildHomeworkResultAudioList, with the start index on the chosen comment's
     * track. Matching compares comment-cell ids, so a chosen comment without a cell never matches.
     */
    public static PlaylistData buildHomeworkCommentAudioList(List<HomeworkResult> resultList, HomeworkComment comment) {
        List<AudioTrackInfo> items = new ArrayList<>();
        PlaylistData list = new PlaylistData();

        int n = 0;
        for (int ii = 0; ii < resultList.size(); ++ii) {
            HomeworkResult r = resultList.get(ii);
            Audio audio = r.getAudio();
            if (audio != null) {
                // Each result with audio costs one user lookup and each audio comment another, so
                // long lists mean many facade calls.
                User sender = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(r.getSender(), r.getClassroomId());
                AudioTrackInfo item = createAudioItem(audio.getId()
                        , sender == null ? "" : sender.getDisplayName()
                        , r.getUpdateTime()
                        , audio.getDuration()
                        , audio.getSize()
                        , audio.getName()
                        , audio.getFileExtension());
                items.add(item);
                ++n;
            }
            List<HomeworkComment> commentList = r.getCommentList();
            if (commentList != null && !commentList.isEmpty()) {
                for (HomeworkComment commentData : commentList) {
                    HomeworkCommentCell commentCell = commentData.getComment();
                    if (commentCell != null) {
                        Audio audio1 = commentCell.getAudio();
                        if (audio1 != null) {
                            HomeworkCommentCell commentCell1 = comment.getComment();
                            if (commentCell1 != null && commentCell.getId().equals(commentCell1.getId())) {
                                list.setIndex(n);
                            }
                            User sender1 = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(commentData.getSender(), r.getClassroomId());
                            AudioTrackInfo item = createAudioItem(audio1.getId()
                                    , sender1 == null ? "" : sender1.getDisplayName()
                                    , commentCell.getTimestamp()
                                    , audio1.getDuration()
                                    , audio1.getSize()
                                    , audio1.getName()
                                    , audio1.getFileExtension());
                            items.add(item);
                            ++n;
                        }
                    }
                }
            }
        }
        list.setItems(items);
        return list;
    }

    /**
     * Growth-record counterpart of the comment builders: record audio keyed by URL and titled with
     * the creator's real name, then comment audio, with the start index on the comment whose
     * comment id equals the given Comment's id. The chosen comment is a general Comment rather
     * than a GrowthRecordComment, so only the ids link the two.
     */
    public static PlaylistData buildGrowthCommentAudioList(List<GrowthRecord> recordList, Comment comment) {
        List<AudioTrackInfo> items = new ArrayList<>();
        PlaylistData list = new PlaylistData();

        int n = 0;
        for (int ii = 0; ii < recordList.size(); ++ii) {
            GrowthRecord r = recordList.get(ii);
            // GrowthRecordAudio supplies an audio URL rather than an id, so the URL becomes the
            // track's artist.
            GrowthRecordAudio audio = r.getGrowthRecordAudio();
            if (audio != null) {
                User sender = r.getCreatorInfo();
                AudioTrackInfo item = createAudioItem(audio.getAudioUrl()
                        , sender != null ? sender.getRealname() : ""
                        , r.getCreateTime()
                        , audio.getDuration()
                        , audio.getSize()
                        , ""
                        , audio.getFileExtension());
                items.add(item);
                ++n;
            }
            List<GrowthRecordComment> commentList = r.getCommentList();
            if (commentList != null && !commentList.isEmpty()) {
                for (GrowthRecordComment commentData : commentList) {
                    Audio audio1 = commentData.getAudio();
                    if (audio1 != null) {
                        // The listed comment id is the receiver of equals, so listed growth
                        // comments with audio need non-null comment ids.
                        if (commentData.getCommentId().equals(comment.getId())) {
                            list.setIndex(n);
                        }
                        User sender2 = commentData.getSender();
                        AudioTrackInfo item = createAudioItem(audio1.getId()
                                , sender2 == null ? "" : sender2.getDisplayName()
                                , commentData.getCreateTime()
                                , audio1.getDuration()
                                , audio1.getSize()
                                , audio1.getName()
                                , audio1.getFileExtension());
                        items.add(item);
                        ++n;
                    }
                }
            }
        }
        list.setItems(items);
        return list;
    }

    /**
     * Shared base for every track created through the helpers. The fields are filled by position:
     * the id into artist, the title into title, the create time into durationMillis, the audio
     * duration into position and the size into progress. buildMessageAudioList and
     * buildExtraMessageAudioList read artist back to find the start track, so changing this
     * mapping changes which track they select.
     */
    private static AudioTrackInfo newAudioItem(String id, String title, long createTime, int duration, int size) {
        AudioTrackInfo item = new AudioTrackInfo();
        item.setArtist(id);
        item.setTitle(title);
        item.setDurationMillis(createTime);
        item.setPosition(duration);
        item.setProgress(size);
        return item;
    }

    /**
     * Adds to newAudioItem the media name in mediaId and the extension, or for attachments the
     * MIME type, in url. Growth-record builders pass an empty name, and attachment builders pass
     * the file name without its extension.
     */
    public static AudioTrackInfo createAudioItem(String id, String title, long createTime, int duration, int size, String name, String ext) {
        AudioTrackInfo item = newAudioItem(id, title, createTime, duration, size);
        item.setMediaId(name);
        item.setUrl(ext);
        return item;
    }
}
