/*
 * Coordinates a topic's message thread on the client. It sends HTTP packets for replies, comments,
 * likes, settings and read cursors, mirrors the results into the local reply cache through
 * CacheManager, and broadcasts changes through three relays that views reach via the observe
 * methods. The singleton keeps per-session state: the open topic id, the last sync timestamp and
 * an unread notice count. setCurrentTopicId and fetchTopicReplies fill that state, and reset
 * clears it after writing the count back to the topic's cached message. After each handshake it
 * asks the server for changes since the last sync. Push handlers cache socket payloads, publish
 * batches and adjust unread counts in MessageFacade.
 */
package com.ixravel.logic.facade;

import com.ixravel.commons.JsonConverter;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.CancellableFuture;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.network.MessageContentUploader;
import com.ixravel.core.observable.Action;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.Relay;
import com.ixravel.core.observable.ValueListener.ValueListenerBase;
import com.ixravel.core.packet.HttpRequestPacketException;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.MessageCacheTable;
import com.ixravel.db.entity.TopicReplyMessageCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.http.packet.messsagepanel.topic.FetchTopicTopicChangeMessages;
import com.ixravel.logic.http.packet.messsagepanel.topic.RequestTopicReplyPacket;
import com.ixravel.logic.http.packet.parser.ListParser;
import com.ixravel.logic.http.packet.parser.CommonTemplateParser;
import com.ixravel.logic.http.packet.parser.TopicMessageParser;
import com.ixravel.logic.http.packet.parser.TopicParser;
import com.ixravel.logic.http.packet.parser.classroom.MessageCacheMapper;
import com.ixravel.logic.http.packet.parser.classroom.TopicReplyMessageCacheMapper;
import com.ixravel.logic.http.packet.topic.TopicChoiceTemplatePacket;
import com.ixravel.logic.http.packet.topic.TopicListTemplatePacket;
import com.ixravel.logic.http.request.PublishCommentRequest;
import com.ixravel.logic.http.request.UsersInClassroomRequest;
import com.ixravel.logic.http.request.topic.DeleteTopicCommentRequest;
import com.ixravel.logic.http.request.topic.PublishOpinionRequest;
import com.ixravel.logic.http.request.topic.RemoveTopicMessageRequest;
import com.ixravel.logic.http.request.topic.UpdateReadTopicCursorRequest;
import com.ixravel.logic.http.request.topic.UpdateTopicFilterTeacher;
import com.ixravel.logic.http.request.topic.UpdateTopicSettingsRequest;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.MessageTemplateResponse;
import com.ixravel.logic.inner.InnerLogicManager;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.SocketMessageType;
import com.ixravel.logic.model.Topic;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.punch.CommentMsgListResponse;
import com.ixravel.logic.model.punch.CommentReplyMessage;
import com.ixravel.logic.model.template.CommonTemplate;
import com.ixravel.logic.model.topic.TopicMessage;
import com.ixravel.logic.model.topic.TopicMessageType;
import com.ixravel.logic.present.MessageFilter;
import com.ixravel.logic.present.TopicMessageBatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance, so every field below is shared between callers and network callbacks.
 */
public class TopicMessageManager {

  /**
   * The nested holder defers construction until getInstance first reads INSTANCE, and JVM class
   * initialization guarantees the constructor runs exactly once.
   */
  private static final class InstanceHolder {

    /**
     * 为了保证努力在使用的时候实例化
     */
    public static final TopicMessageManager INSTANCE = new TopicMessageManager();
  }

  public static TopicMessageManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Registers the handshake listener once, when the singleton is built. On each handshake it
   * resyncs the open topic. Nothing happens when no topic is set, or when lastSyncTimestamp is
   * still 0 because no first page has been loaded by fetchTopicReplies since the last reset.
   */
  private TopicMessageManager() {
    InnerLogicManager.getInstance().getHandshakeObservable().addValueCallback(value -> {
      if(StringUtils.isEmpty(currentTopicId)) {
        return;
      }
      final long lastTimestamp = lastSyncTimestamp;
      if(lastTimestamp <= 0) {
        return;
      }
      // Snapshot of the id, so the batch is tagged with the topic the request was made for even if
      // currentTopicId changes before the response arrives.
      final String topicId = currentTopicId;
      new FetchTopicTopicChangeMessages(topicId, lastTimestamp).send()
        .subscribe(new ValueListenerBase<FetchTopicTopicChangeMessages.ResponseData>() {
          @Override
          public void onValue(final FetchTopicTopicChangeMessages.ResponseData data) {
            // One batch carries both the changed messages and the deleted ids. The count delta is
            // 0 here, whereas storeMessage passes +1 or -1 for like, comment and unlike pushes.
            TopicMessageBatch messageBatch = TopicMessageBatch.ofMessages(topicId, data.getMessages(), 0);
            messageBatch.setIds(data.getDeleteIds());
            messageChangeNotifier.getObserver().onNext(messageBatch);
            // The sync point advances only for a positive server timestamp and only while the same
            // topic is still open; otherwise a late response could move the cursor of a topic
            // opened in the meantime.
            if(data.getLastTimestamp() > 0) {
              if(StringUtils.equals(data.getTopicId(), currentTopicId)) {
                lastSyncTimestamp = data.getLastTimestamp();
              }
            }
          }
        });
    });
  }

  /**
   * Should be set when a topic screen opens. The handshake resync, the push handlers and
   * fetchUnreadMessages compare against it to decide whether the topic is being viewed.
   */
  public void setCurrentTopicId(final String currentTopicId) {
    this.currentTopicId = currentTopicId;
  }

  /**
   * Order matters here. pushUnreadCount reads currentTopicId and unreadNoticeCount, so it must run
   * before they are cleared. If the topic has no cached message, it changes nothing.
   */
  public void reset() {
    pushUnreadCount(this.currentTopicId);
    this.currentTopicId = null;
    this.lastSyncTimestamp = 0L;
    this.unreadNoticeCount = 0;
  }

  /**
   * Emits batches of added, replaced or deleted messages for any topic; each batch carries its
   * topic id so subscribers can filter.
   */
  public Observable<TopicMessageBatch> observeMessageChanges() {
    return messageChangeNotifier.getObservable().observeOn();
  }

  public Observable<Topic> observeTopicChanges() {
    return topicChangeNotifier.getObservable().observeOn();
  }

  public Observable<TopicMessage> observeMessages() {
    return messageNotifier.getObservable().observeOn();
  }

  /**
   * Reads the cached replies that CacheManager selects for this topic, timestamp and size, and
   * converts each row back into a TopicMessage. An empty cache yields an empty list.
   */
  public List<TopicMessage> loadCachedReplies(final String topicId, final long timestamp, final int size) {
    final List<TopicReplyMessageCacheTable> cacheTables = CacheManager.getInstance().getTopicReplies(topicId, timestamp, size);
    final List<TopicMessage> messages = new ArrayList<>();
    for(TopicReplyMessageCacheTable cacheTable : cacheTables) {
      messages.add(TopicMessage.from(cacheTable));
    }
    return messages;
  }

  /**
   * Numbers only messages whose status is SERVER_RECEIVED, counting up from baseFloor + 1. Sending
   * or failed entries are skipped without using a number. Example: baseFloor 20 with statuses
   * RECEIVED, SENDING, RECEIVED gives floors 21, unchanged, 22. The list is changed in place and
   * returned.
   */
  public List<TopicMessage> assignFloors(final List<TopicMessage> messages, final int baseFloor) {
    int index = 0;
    for(final TopicMessage message : messages) {
      if(message.getStatus() == TopicMessage.Status.SERVER_RECEIVED) {
        message.setFloor(++index + baseFloor);
      }
    }
    return messages;
  }

  /**
   * Deletes the cache row first, then tells change listeners to drop that id. Both deleteComment
   * and handleDeletePush route through here.
   */
  public void deleteLocalMessage(final String topicId, final String messageId) {
    // 暂时不考虑异常情况，无论如何都直接删除本地数据
    CacheManager.getInstance().deleteTopicReplyById(messageId);
    messageChangeNotifier.getObserver().onNext(TopicMessageBatch.ofIds(topicId, Collections.singletonList(messageId)));
  }

  /**
   * 获取话题评论
   */
  public Observable<RequestTopicReplyPacket.ResponseData> fetchTopicReplies(final String topicId
    , final long pageToken
    , final int pageSize
    , final boolean lastTeacherOnly) {
    // 此处用当前时间作为最新的message的时候记录，客户端和服务器的时间可能存在差异
    final long currentTimestamp = System.currentTimeMillis();
    // The timestamp is captured before the request is sent. Only the first page (pageToken 0) sets
    // lastSyncTimestamp; later pages hold older history and leave the sync point alone.
    return new RequestTopicReplyPacket(topicId, pageToken, pageSize, lastTeacherOnly).send().addValueCallback(value -> {
      if(pageToken == 0) {
        lastSyncTimestamp = currentTimestamp;
      }
      // Every page, first or not, overwrites the unread notice count with the server's value. The
      // cast narrows the callback value to this packet's response type.
      unreadNoticeCount = ((RequestTopicReplyPacket.ResponseData) value).getNoticeMessageUnread();
    });
  }

  /**
   * 发布评论或回复
   */
  public Observable<TopicMessage> publishComment(final PublishCommentRequest publishCommentRequest) {
    // Only the message id, topic, audio, text and images are copied into the upload request handed
    // to MessageContentUploader.
    final PublishOpinionRequest publishOpinionRequest = new PublishOpinionRequest();
    publishOpinionRequest.setMessageId(publishCommentRequest.getMessageId());
    publishOpinionRequest.setTopicId(publishCommentRequest.getTopicId());
    publishOpinionRequest.setAudio(publishCommentRequest.getAudio());
    publishOpinionRequest.setContent(publishCommentRequest.getContent());
    publishOpinionRequest.setImages(publishCommentRequest.getImages());

    // Works in two stages: upload the content, then POST the comment. The emitter's cancellable is
    // first the upload future; once the upload callback posts the comment, it registers the HTTP
    // subscription as the cancellable instead.
    return Observable.create((subscriber, emitter) -> {
      final CancellableFuture future = new MessageContentUploader().upload(publishOpinionRequest, success -> {
        // If the subscriber disposed during the upload, the comment is never posted.
        if(emitter.isDisposed()) {
          return;
        }
        if(success) {
          final Action subscription = new ServerHttpPacket<HttpResponseData>(publishCommentRequest) {

            @Override
            public String getPath() {
              // The response is parsed from the top-level JSON object here, while
              // publishBatchComment reads its data object.
              return "topic/comment/" + getToken2() + "?message=true";
            }

            @Override
            public HttpRequestClient.Method getMethod() {
              return HttpRequestClient.Method.POST;
            }

            @Override
            public void afterParse(final HttpResponseData parseData) {
              // afterParse publishes the new message to change listeners. The map step below
              // parses the same JSON again, giving this call's subscriber a separate instance.
              final TopicMessage message = TopicMessageParser.parse(parseData.getJsonObject());
              messageChangeNotifier.getObserver().onNext(TopicMessageBatch.ofMessage(publishCommentRequest.getTopicId(), message));
            }
          }.send().map(data -> {
            return TopicMessageParser.parse(data.getJsonObject());
          }).subscribe(new ValueListenerBase<TopicMessage>() {
            @Override
            public void onValue(final TopicMessage message) {
              subscriber.onNext(message);
            }

            @Override
            public void onError(final Throwable e) {
              subscriber.onError(e);
            }

            @Override
            public void onComplete() {
              subscriber.onComplete();
            }
          });
          emitter.setCancellable(subscription::run);
        } else {
          // A failed upload is reported as HttpRequestPacketException with code -1, so callers
          // handle it like a request error. No POST is made.
          subscriber.onError(new HttpRequestPacketException(-1, "upload data error"));
        }
      });
      emitter.setCancellable(future::cancel);
    });
  }

  /**
   * Plain fetch with no relay emission.
   */
  public Observable<TopicMessage> fetchMessage(final String messageId, final String topicId) {
    return fetchMessageAndCache(messageId, topicId, false);
  }

  /**
   * When cacheMessage is true, the parsed message is also emitted on messageNotifier, which
   * observeMessages exposes. The flag controls only that emission; this method writes nothing to
   * CacheManager.
   */
  public Observable<TopicMessage> fetchMessageAndCache(final String messageId, final String topicId, final boolean cacheMessage) {
    return new ServerHttpPacket<HttpResponseData>() {

      @Override
      public String getPath() {
        return "topic/message/" + getToken2() + "/" + messageId + "?topicId=" + topicId;
      }

      @Override
      public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.GET;
      }
    }.send().map(data -> {
      TopicMessage message = TopicMessageParser.parse(data.getJsonObject());
      if(cacheMessage) {
        messageNotifier.getObserver().onNext(message);
      }
      return message;
    });
  }

  /**
   * Optimistic send. The message is stamped with an id, the current user as sender, the local
   * time, SENDING status and type MESSAGE. It is cached and broadcast at once, and only then are
   * its contents uploaded and the packed message published. The returned Action cancels the upload
   * and, if it has already started, the publish subscription.
   */
  public Action sendMessage(final TopicMessage topicMessage) {
    final PublishOpinionRequest publishOpinionRequest = new PublishOpinionRequest();
    // The request's message id is the talk id, not the local id. pendingSends is keyed by it, and
    // retractMessage looks it up by getTalkId.
    publishOpinionRequest.setMessageId(topicMessage.getTalkId());
    publishOpinionRequest.setTopicId(topicMessage.getTopicId());
    publishOpinionRequest.setAttachments(topicMessage.getAttachments());
    publishOpinionRequest.setAudio(topicMessage.getAudio());
    publishOpinionRequest.setContent(topicMessage.getContent());
    publishOpinionRequest.setTitle(topicMessage.getTitle());
    publishOpinionRequest.setImages(topicMessage.getImages());
    publishOpinionRequest.setVideo(topicMessage.getVideo());
    publishOpinionRequest.setExtras(topicMessage.getExtras());
    // An id already on the message is reused. Otherwise a random UUID becomes the local id, which
    // names the cache row that is later deleted and replaced.
    final String id = StringUtils.isEmpty(topicMessage.getId()) ? UUID.randomUUID().toString() : topicMessage.getId();
    topicMessage.setId(id);
    topicMessage.setSender(Myself.get().toUser());
    topicMessage.setCreateTime(System.currentTimeMillis());
    topicMessage.setStatus(TopicMessage.Status.SENDING);
    topicMessage.setMessageType(TopicMessageType.MESSAGE);
    final TopicReplyMessageCacheTable cacheTable = toCacheTable(topicMessage);
    CacheManager.getInstance().saveTopicReplies(Collections.singletonList(cacheTable));
    messageChangeNotifier.getObserver().onNext(TopicMessageBatch.ofMessage(publishOpinionRequest.getTopicId(), topicMessage));
    // A one-element array lets the upload callback store the later publish subscription where the
    // returned Action can reach it. It stays null until the upload succeeds.
    final Action[] cancelActions = new Action[1];
    final CancellableFuture future = new MessageContentUploader().upload(publishOpinionRequest, success -> {
      if(success) {
        cancelActions[0] = publishPackedTopicMessage(publishOpinionRequest).subscribe(new ValueListenerBase<TopicMessage>() {
          @Override
          public void onValue(final TopicMessage message) {
            // A null message means the response had no messageView (see
            // publishPackedTopicMessage), and it is handled the same as an error.
            if(message != null) {
              message.setTopicId(topicMessage.getTopicId());
              // The batch holds the local id to remove and the server message to add, so listeners
              // swap the optimistic entry for the real one in a single update.
              TopicMessageBatch messageBatch = new TopicMessageBatch(topicMessage.getTopicId());
              messageBatch.setIds(Collections.singletonList(topicMessage.getId()));
              messageBatch.setMessages(Collections.singletonList(message));
              messageChangeNotifier.getObserver().onNext(messageBatch);
              // Calls addUnreadCount with a null message id and a 0 delta, the same delta the push
              // handlers use for the open topic.
              MessageFacade.getInstance().addUnreadCount(publishOpinionRequest.getTopicId(), null, 0);
              // The row stored under the local id is deleted and replaced by a row built from the
              // server message, whose id may differ.
              CacheManager.getInstance().deleteTopicReply(id);
              CacheManager.getInstance().saveTopicReplies(Collections.singletonList(toCacheTable(message)));
              // The send time becomes this topic's read cursor. A later updateReadCursor whose
              // cursor is not newer than it is then skipped without a request.
              synchronized(readCursors) {
                readCursors.put(topicMessage.getTopicId(), topicMessage.getCreateTime());
              }
              if(StringUtils.isNotEmpty(topicMessage.getTalkId())) {
                MessageFacade.getInstance().markParticipate(topicMessage.getTalkId());
              }
            } else {
              markSendFailed(topicMessage, cacheTable);
            }
          }

          @Override
          public void onError(final Throwable e) {
            markSendFailed(topicMessage, cacheTable);
          }
        });
      } else {
        markSendFailed(topicMessage, cacheTable);
      }
    });
    // Cancels the publish subscription first, if the upload already finished, and then the upload
    // future.
    return () -> {
      if(cancelActions[0] != null) {
        cancelActions[0].run();
      }
      future.cancel();
    };
  }

  /**
   * Follows the same two-stage flow as publishComment. It posts to the batch endpoint with no
   * token in the path and parses the message from the response's data object rather than the top
   * level.
   */
  public Observable<TopicMessage> publishBatchComment(final PublishCommentRequest publishCommentRequest) {
    final PublishOpinionRequest publishOpinionRequest = new PublishOpinionRequest();
    publishOpinionRequest.setMessageId(publishCommentRequest.getMessageId());
    publishOpinionRequest.setTopicId(publishCommentRequest.getTopicId());
    publishOpinionRequest.setAudio(publishCommentRequest.getAudio());
    publishOpinionRequest.setContent(publishCommentRequest.getContent());
    publishOpinionRequest.setImages(publishCommentRequest.getImages());

    return Observable.create((subscriber, emitter) -> {
      final CancellableFuture future = new MessageContentUploader().upload(publishOpinionRequest, success -> {
        if(emitter.isDisposed()) {
          return;
        }
        if(success) {
          final Action subscription = new ServerHttpPacket<HttpResponseData>(publishCommentRequest) {

            @Override
            public HttpRequestClient.Method getMethod() {
              return HttpRequestClient.Method.POST;
            }

            @Override
            public void afterParse(final HttpResponseData parseData) {
              final TopicMessage message = TopicMessageParser.parse(parseData.getDataJsonObject());
              messageChangeNotifier.getObserver().onNext(TopicMessageBatch.ofMessage(publishCommentRequest.getTopicId(), message));
            }

            @Override
            public String getPath() {
              return "topic/batch/comment";
            }
          }.send().map(data -> {
            return TopicMessageParser.parse(data.getDataJsonObject());
          }).subscribe(new ValueListenerBase<TopicMessage>() {
            @Override
            public void onValue(final TopicMessage message) {
              subscriber.onNext(message);
            }

            @Override
            public void onError(final Throwable e) {
              subscriber.onError(e);
            }

            @Override
            public void onComplete() {
              subscriber.onComplete();
            }
          });
          emitter.setCancellable(subscription::run);
        } else {
          subscriber.onError(new HttpRequestPacketException(-1, "upload data error"));
        }
      });
      emitter.setCancellable(future::cancel);
    });
  }


  /**
   * Builds a reply-cache row with separate columns for id, topic, timestamp, status and type, plus
   * the whole message serialized to JSON in raw. Status is stored by enum ordinal, so reordering
   * TopicMessage.Status changes how existing rows are read back.
   */
  private TopicReplyMessageCacheTable toCacheTable(final TopicMessage topicMessage) {
    TopicReplyMessageCacheTable replyMessageCacheTable = new TopicReplyMessageCacheTable();
    replyMessageCacheTable.setContent(topicMessage.getContent());
    replyMessageCacheTable.setId(topicMessage.getId());
    replyMessageCacheTable.setTimestamp(topicMessage.getCreateTime());
    replyMessageCacheTable.setTopicId(topicMessage.getTopicId());
    replyMessageCacheTable.setStatus(topicMessage.getStatus().ordinal());
    replyMessageCacheTable.setRaw(JsonConverter.toJsonFromBean(topicMessage).toString());
    replyMessageCacheTable.setMessageType(topicMessage.getMessageType().getType());
    return replyMessageCacheTable;
  }

  /**
   * Both the cached row and the in-memory message are set to FAILED before the broadcast, so
   * listeners and a later cache load agree. retractMessage then treats such a message as
   * local-only.
   */
  private void markSendFailed(final TopicMessage topicMessage, final TopicReplyMessageCacheTable cacheTable) {
    cacheTable.setStatus(TopicMessage.Status.FAILED.ordinal());
    CacheManager.getInstance().saveTopicReplies(Collections.singleton(cacheTable));
    topicMessage.setStatus(TopicMessage.Status.FAILED);
    messageChangeNotifier.getObserver().onNext(TopicMessageBatch.ofMessage(topicMessage.getTopicId(), topicMessage));
  }

  /**
   * Stores the publish observable in pendingSends under the request's message id, which is the
   * talk id, so retractMessage can dispose a send still in flight. The entry is removed on either
   * success or error. The map yields null when messageView is absent.
   */
  private Observable<TopicMessage> publishPackedTopicMessage(PublishOpinionRequest publishRequest) {
    final Observable<TopicMessage> observable = new ServerHttpPacket<HttpResponseData>(publishRequest) {

      @Override
      public String getPath() {
        return "topic/publish/pack/" + getToken2();
      }

      @Override
      public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.POST;
      }
    }.send().map(data -> {
      JSONObject jsonObject = data.getJsonObject();
      if(SafeJson.hasKey(jsonObject, "messageView")) {
        return TopicMessageParser.parse(SafeJson.optJsonObject(jsonObject, "messageView"));
      }
      return null;
    }).addValueCallback(parsed -> {
      Observable<?> pendingTask = pendingSends.remove(publishRequest.getMessageId());
    }).addErrorCallback(error -> {
      Observable<?> pendingTask = pendingSends.remove(publishRequest.getMessageId());
    });
    pendingSends.put(publishRequest.getMessageId(), observable);
    return observable;
  }

  /**
   * Chooses a path by status. A SENDING message has its pending publish disposed and is set to
   * FAILED, then falls through to the next branch. A FAILED message exists only locally, so its
   * cache row is deleted and no request is sent. Any other status goes to the server retract
   * endpoint.
   */
  public Observable<BooleanResponse> retractMessage(final String topicId, final TopicMessage message) {
    if(message.getStatus().equals(TopicMessage.Status.SENDING)) {
      // Looked up by talk id because sendMessage put the talk id into the request's message id,
      // which keys pendingSends.
      if(pendingSends.containsKey(message.getTalkId())) {
        Observable<?> observable = pendingSends.get(message.getTalkId());
        observable.dispose();
        pendingSends.remove(message.getTalkId());
      }
      message.setStatus(TopicMessage.Status.FAILED);
    }
    if(message.getStatus().equals(TopicMessage.Status.FAILED)) {
      // The local delete result becomes the BooleanResponse. Listeners are told to drop the id
      // only when the row was actually removed.
      return Observable.<BooleanResponse>create((subscriber, emitter) -> {
        subscriber.onNext(new BooleanResponse(CacheManager.getInstance().deleteTopicReply(message.getId())));
      }, true).addValueCallback(response -> {
        if(response.isSuccessful()) {
          messageChangeNotifier.getObserver().onNext(TopicMessageBatch.ofIds(topicId, Collections.singletonList(message.getId())));
        }
      });
    }
    final RemoveTopicMessageRequest request = new RemoveTopicMessageRequest();
    request.setMessageIds(Collections.singletonList(message.getId()));
    request.setTopicId(topicId);
    return new ServerHttpPacket<HttpResponseData>(request) {
      @Override
      public String getPath() {
        return "message/pack/retract/" + getToken2();
      }

      @Override
      public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.DELETE;
      }

      @Override
      public void afterParse(final HttpResponseData data) {
        // The ids are read back from the request through a cast, and listeners are told to remove
        // them once the server has answered.
        messageChangeNotifier.getObserver().onNext(TopicMessageBatch.ofIds(topicId, ((RemoveTopicMessageRequest) request).getMessageIds()));
      }
    }.send().map(data -> {
      return new BooleanResponse(data.getJson());
    }).addValueCallback(response -> {
      if(response.isSuccessful()) {
        // On success, deleteTopicReplies drops the topic's whole cached reply list.
        CacheManager.getInstance().deleteTopicReplies(topicId);
      }
    });
  }

  /**
   * Posts the message and topic ids in a JSON body and returns the ids found under
   * data.commentIds. This method changes no cache and emits on no relay.
   */
  public Observable<List<String>> removeComment(final String messageId, final String classroomId, final String topicId) {
    return new ServerHttpPacket<HttpResponseData>() {
      @Override
      public String getPath() {
        return "topic/comment/remove/v2/" + getToken2() + "/" + classroomId;
      }

      @Override
      protected JSONObject getParams() {
        final JSONObject body = new JSONObject();
        try {
          body.put("messageId", messageId);
          body.put("topicId", topicId);
        } catch(JSONException e) {
          Logger2.logStackTrace(e);
        }
        return body;
      }

      @Override
      public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.POST;
      }
    }.send().map(data -> {
      return ListParser.parse(SafeJson.optJsonArray(SafeJson.optJsonObject(data.getJsonObject(), "data"), "commentIds"));
    });
  }

  /**
   * 上报最新读点
   */
  public Observable<BooleanResponse> updateReadCursor(final UpdateReadTopicCursorRequest request) {
    // Skips the request when the stored cursor for this topic is already at or past the requested
    // one. Example: with 1000 stored, a request of 900 or 1000 returns an empty observable with no
    // HTTP call, while 1001 is sent. The lock on readCursors covers only this check.
    synchronized(readCursors) {
      Long cursor = readCursors.get(request.getTopicId());
      if(cursor != null && cursor >= request.getCursor()) {
        return Observable.empty();
      }
    }
    return new ServerHttpPacket<HttpResponseData>(request) {
      @Override
      public String getPath() {
        return "topic/update/readcursor/" + getToken2();
      }

      @Override
      public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.POST;
      }

      // Opts this background request out of the packet's error reporting.
      @Override
      protected boolean isErrorReportSkipped() {
        return true;
      }
    }.send().map(data -> {
      return new BooleanResponse(data.getJson());
    }).addValueCallback(response -> {
      // The cursor is stored only after a successful response, so a failed update does not block a
      // later call with the same cursor.
      if(response.isSuccessful()) {
        synchronized(readCursors) {
          readCursors.put(request.getTopicId(), request.getCursor());
        }
      }
    });
  }

  /**
   * 删除话题消息
   */
  public Observable<BooleanResponse> deleteComment(final DeleteTopicCommentRequest request) {
    // On success, two callbacks run in the order they were added. First the single message is
    // removed from the cache and the relays, then every cached reply of the topic is cleared.
    return new ServerHttpPacket<HttpResponseData>(request) {
      @Override
      public String getPath() {
        return "remove/topic/message/" + getToken2();
      }

      @Override
      public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.POST;
      }
    }.send().map(data -> {
      return new BooleanResponse(data.getJson());
    }).addValueCallback(response -> {
      if(response.isSuccessful()) {
        deleteLocalMessage(request.getTopicId(), request.getMessageId());
      }
    }).addValueCallback(response -> {
      if(response.isSuccessful()) {
        CacheManager.getInstance().deleteTopicReplies(request.getTopicId());
      }
    });
  }

  /**
   * 清空话题消息
   */
  public Observable<BooleanResponse> clearMessages(final String topicId) {
    // Success is judged from the response code via fromCodeApi. Only the cache is cleared; no
    // batch is emitted.
    return new ServerHttpPacket<HttpResponseData>() {

      @Override
      public String getPath() {
        return "topic/empty/messages/" + getToken2() + "/" + topicId;
      }

      @Override
      public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.DELETE;
      }
    }.send().map(data -> {
      return BooleanResponse.fromCodeApi(data.getJsonObject());
    }).addValueCallback(response -> {
      if(response.isSuccessful()) {
        CacheManager.getInstance().deleteTopicReplies(topicId);
      }
    });
  }

  /**
   * 删除话题评论
   */
  public Observable<BooleanResponse> removeTopicComment(final DeleteTopicCommentRequest request) {
    // No change batch is emitted here, unlike deleteComment; only the topic's cached replies are
    // cleared.
    return new ServerHttpPacket<HttpResponseData>(request) {
      @Override
      public String getPath() {
        return "remove/topic/comment/" + getToken2();
      }

      @Override
      public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.POST;
      }
    }.send().map(data -> {
      return new BooleanResponse(data.getJson());
    }).addValueCallback(response -> {
      if(response.isSuccessful()) {
        CacheManager.getInstance().deleteTopicReplies(request.getTopicId());
      }
    });
  }

  /**
   * 获取未读的评论赞消息列表（该接口未分页）
   */
  public Observable<CommentMsgListResponse> fetchUnreadMessages(final String topicId) {
    // No getMethod override, so the packet's default method applies. afterParse zeroes the unread
    // notice count and clears MessageFacade's unread state only when this topic is the open one,
    // so fetching another topic's list leaves the counts alone.
    return new ServerHttpPacket<HttpResponseData>() {

      @Override
      public String getPath() {
        return "topic/views/unread/message/" + getToken2() + "/" + topicId;
      }

      @Override
      public void afterParse(final HttpResponseData parseData) {
        if(StringUtils.equals(topicId, currentTopicId)) {
          unreadNoticeCount = 0;
          MessageFacade.getInstance().clearUnread(topicId);
        }
      }
    }.send().map(data -> {
      // Senders and receivers are filled in before the response reaches subscribers.
      CommentMsgListResponse response = CommentMsgListResponse.parse(data.getDataJsonObject());
      resolveSenders(response.getClassroomId(), response.getList());
      return response;
    });
  }

  /**
   * Fills each sender and receiver from the classroom user lookup. When a user is missing, it sets
   * a placeholder User holding only the id and collects that id. Empty ids are skipped, and an id
   * missing in several replies is collected each time. A single UsersInClassroomRequest then asks
   * for all the collected ids.
   */
  private void resolveSenders(final String classroomId, final List<CommentReplyMessage> messageReplies) {
    final List<String> uncachedUserIds = new ArrayList<>();
    for(final CommentReplyMessage reply : messageReplies) {
      if(StringUtils.isNotEmpty(reply.getSenderId())) {
        User sender = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(reply.getSenderId(), classroomId);
        if(sender != null) {
          reply.setSender(sender);
        } else {
          User placeholder = new User();
          placeholder.setId(reply.getSenderId());
          reply.setSender(placeholder);
          uncachedUserIds.add(reply.getSenderId());
        }
      }
      if(StringUtils.isNotEmpty(reply.getReceiverId())) {
        User receiver = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(reply.getReceiverId(), classroomId);
        if(receiver != null) {
          reply.setReceiver(receiver);
        } else {
          User placeholder = new User();
          placeholder.setId(reply.getReceiverId());
          reply.setReceiver(placeholder);
          uncachedUserIds.add(reply.getReceiverId());
        }
      }
    }
    if(!uncachedUserIds.isEmpty()) {
      ClassroomFacade.getInstance().fetchUsersInClassroom(new UsersInClassroomRequest(classroomId, uncachedUserIds));
    }
  }

  /**
   * 已读评论列表
   */
  public Observable<CommentMsgListResponse> fetchReadMessages(final String topicId, final long timestamp) {
    // Pages backward by timestamp with a fixed page size of 10 in the query. Senders are resolved
    // the same way as in fetchUnreadMessages.
    return new ServerHttpPacket<HttpResponseData>() {

      @Override
      public String getPath() {
        return "topic/views/read/message/" + getToken2() + "/" + topicId + "?size=10&timestamp=" + timestamp;
      }
    }.send().map(data -> {
      CommentMsgListResponse response = CommentMsgListResponse.parse(data.getDataJsonObject());
      resolveSenders(response.getClassroomId(), response.getList());
      return response;
    });
  }

  /**
   * 点赞话题
   */
  public Observable<BooleanResponse> likeTopic(final String topicId, final String messageId) {
    // Sends a PUT with topicId in the body. On success, afterParse emits a
    // TopicMessageBatch.ofName batch for the message. Success is judged from the raw JSON here,
    // while unlikeTopic uses fromCodeApi.
    return new ServerHttpPacket<HttpResponseData>() {
      @Override
      public String getPath() {
        return "topic/like/" + getToken2() + "/" + messageId;
      }

      @Override
      protected JSONObject getParams() {
        final JSONObject body = new JSONObject();
        try {
          body.put("topicId", topicId);
        } catch(JSONException e) {
          Logger2.logStackTrace(e);
        }
        return body;
      }

      @Override
      public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.PUT;
      }

      @Override
      public void afterParse(final HttpResponseData parseData) {
        BooleanResponse response = new BooleanResponse(parseData.getJson());
        if(response.isSuccessful()) {
          messageChangeNotifier.getObserver().onNext(TopicMessageBatch.ofName(topicId, messageId));
        }
      }

    }.send().map(data -> {
      return new BooleanResponse(data.getJson());
    });
  }

  /**
   * 取消话题点赞
   */
  public Observable<BooleanResponse> unlikeTopic(final String topicId, final String messageId) {
    // Mirrors likeTopic, emitting TopicMessageBatch.ofLabel on success.
    return new ServerHttpPacket<HttpResponseData>() {
      @Override
      public String getPath() {
        return "topic/unlike/" + getToken2() + "/" + messageId;
      }

      @Override
      protected JSONObject getParams() {
        final JSONObject body = new JSONObject();
        try {
          body.put("topicId", topicId);
        } catch(JSONException e) {
          Logger2.logStackTrace(e);
        }
        return body;
      }

      @Override
      public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.PUT;
      }

      @Override
      public void afterParse(final HttpResponseData parseData) {
        final BooleanResponse response = BooleanResponse.fromCodeApi(parseData.getJsonObject());
        if(response.isSuccessful()) {
          messageChangeNotifier.getObserver().onNext(TopicMessageBatch.ofLabel(topicId, messageId));
        }
      }

    }.send().map(data -> {
      return BooleanResponse.fromCodeApi(data.getJsonObject());
    });
  }

  /**
   * On success, it refetches the topic by id. If the topic's conversation message is in the
   * message cache, the message is rebuilt with the new topic and do-not-disturb flag, saved, and
   * republished on MessageFacade's subject. Nothing is emitted on topicChangeNotifier here.
   */
  public Observable<BooleanResponse> updateTeacherFilter(final UpdateTopicFilterTeacher request) {
    return new ServerHttpPacket<HttpResponseData>(request) {
      @Override
      public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.POST;
      }

      @Override
      public void afterParse(final HttpResponseData parseData) {
        final BooleanResponse response = BooleanResponse.fromCodeApi(parseData.getJsonObject());
        if(response.isSuccessful()) {
          fetchTopic(((UpdateTopicFilterTeacher) request).getTopicId()).subscribe(new ValueListenerBase<Topic>() {
            @Override
            public void onValue(final Topic topic) {
              MessageCacheTable messageCacheTable = CacheManager.getInstance().getMessageById(((UpdateTopicFilterTeacher) request).getMessageId());
              if(messageCacheTable != null) {
                final Message message = Message.from(messageCacheTable);
                message.setTopic(topic);
                message.setDoNotDisturb(topic.isDoNotDisturb());
                final MessageCacheTable cacheMessage = MessageCacheMapper.fromMessage(message);
                CacheManager.getInstance().saveMessage(cacheMessage);
                MessageFacade.getInstance().getMessageSubject().getObserver().onNext(MessageFilter.ofMessages(Collections.singletonList(message)));
              }
            }
          });
        }
      }

      @Override
      public String getPath() {
        return "topic/setting/show/teacher";
      }
    }.send().map(data -> {
      return BooleanResponse.fromCodeApi(data.getJsonObject());
    });
  }

  /**
   * Uses the same refresh chain as updateTeacherFilter, but skips a null topic and first emits the
   * topic on topicChangeNotifier for observeTopicChanges subscribers.
   */
  public Observable<BooleanResponse> updateTopicSettings(final UpdateTopicSettingsRequest request) {
    return new ServerHttpPacket<HttpResponseData>(request) {
      @Override
      public String getPath() {
        return "v2/topic/setting/" + getToken2();
      }

      @Override
      public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.POST;
      }

      @Override
      public void afterParse(final HttpResponseData parseData) {
        final BooleanResponse booleanResponse = new BooleanResponse(parseData.getJson());
        if(booleanResponse.isSuccessful()) {
          fetchTopic(((UpdateTopicSettingsRequest) request).getTopicId()).subscribe(new ValueListenerBase<Topic>() {
            @Override
            public void onValue(final Topic topic) {
              if(topic != null) {
                topicChangeNotifier.getObserver().onNext(topic);
                MessageCacheTable messageCacheTable = CacheManager.getInstance().getMessageById(((UpdateTopicSettingsRequest) request).getMessageId());
                if(messageCacheTable != null) {
                  final Message message = Message.from(messageCacheTable);
                  message.setTopic(topic);
                  message.setDoNotDisturb(topic.isDoNotDisturb());
                  final MessageCacheTable cacheMessage = MessageCacheMapper.fromMessage(message);
                  CacheManager.getInstance().saveMessage(cacheMessage);
                  MessageFacade.getInstance().getMessageSubject().getObserver().onNext(MessageFilter.ofMessages(Collections.singletonList(message)));
                }
              }
            }
          });
        }
      }

    }.send().map(data -> {
      return new BooleanResponse(data.getJson());
    });
  }

  /**
   * Answered from the cached conversation message only. A topic with no cached message counts as
   * not do-not-disturb.
   */
  public boolean isDoNotDisturb(final String topicId) {
    final MessageCacheTable message = CacheManager.getInstance().getMessageByTopic(topicId);
    if(message == null) {
      return false;
    }
    return message.getDoNotDisturbing();
  }

  /**
   * The argument goes into the path and the token into the query. Callers in this class pass a
   * topic id.
   */
  public Observable<Topic> fetchTopic(final String messageToken) {
    return new ServerHttpPacket<HttpResponseData>() {

      @Override
      public String getPath() {
        return "topic/view/" + messageToken + "?token=" + getToken2();
      }

      @Override
      public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.GET;
      }
    }.send().map(data -> {
      return TopicParser.parse(data.getJsonObject());
    });
  }

  /**
   * Both template calls parse the response's data object.
   */
  public Observable<MessageTemplateResponse> fetchMessageTemplates() {
    return new TopicListTemplatePacket().send().map(data -> {
      return MessageTemplateResponse.parser(data.getDataJsonObject());
    });
  }

  public Observable<CommonTemplate> fetchCommonTemplate(final String templateId) {
    return new TopicChoiceTemplatePacket(templateId).send().map(data -> {
      return CommonTemplateParser.parseCommonTemplate(data.getDataJsonObject());
    });
  }

  /**
   * Returns null and changes nothing when topicId is missing or messageView is absent, and returns
   * null when the parsed message has no id. The unread delta is 0 for the open topic, which the
   * user is already viewing, and 1 for any other topic.
   */
  public TopicMessage handleNewMessagePush(final JSONObject messageData) {
    final String topicId = SafeJson.optStringOrEmpty(messageData, "topicId");
    if(StringUtils.isEmpty(topicId)) {
      return null;
    }
    if(SafeJson.hasKey(messageData, "messageView")) {
      JSONObject messageView = SafeJson.optJsonObject(messageData, "messageView");
      final TopicMessage message = storeMessage(topicId, messageView, SocketMessageType.TOPIC_MESSAGE);
      if(message == null) {
        return null;
      }
      String messageId = SafeJson.optStringOrEmpty(messageView, "id");
      if(StringUtils.equals(topicId, currentTopicId)) {
        MessageFacade.getInstance().addUnreadCount(topicId, messageId, 0);
      } else {
        MessageFacade.getInstance().addUnreadCount(topicId, messageId, 1);
      }
      return message;
    }
    return null;
  }

  /**
   * Parses the view twice: once into the model and once into a cache row. A message without an id
   * is dropped before anything is saved. The batch's count delta is +1 for TOPIC_COMMENT and
   * TOPIC_LIKE, -1 for TOPIC_UNLIKE, and 0 otherwise.
   */
  private TopicMessage storeMessage(final String topicId, final JSONObject messageView, SocketMessageType type) {
    final TopicMessage message = TopicMessageParser.parse(messageView);
    final TopicReplyMessageCacheTable cacheTable = TopicReplyMessageCacheMapper.fromJson(messageView, topicId);
    if(StringUtils.isEmpty(message.getId())) {
      return null;
    }
    CacheManager.getInstance().saveTopicReplies(Collections.singletonList(cacheTable));
    message.setTopicId(topicId);
    int sum = 0;
    if(type == SocketMessageType.TOPIC_COMMENT || type == SocketMessageType.TOPIC_LIKE) {
      sum = 1;
    } else if(type == SocketMessageType.TOPIC_UNLIKE) {
      sum = -1;
    }
    messageChangeNotifier.getObserver().onNext(TopicMessageBatch.ofMessages(topicId, Collections.singletonList(message), sum));
    return message;
  }

  /**
   * Unlike a new-message push, a like on the open topic also raises unreadNoticeCount, which reset
   * later writes into the cached message.
   */
  public TopicMessage handleLikePush(final JSONObject messageData) {
    final String topicId = SafeJson.optStringOrEmpty(messageData, "topicId");
    if(StringUtils.isEmpty(topicId)) {
      return null;
    }
    final JSONObject messageView = SafeJson.optJsonObject(messageData, "messageView");
    TopicMessage message = storeMessage(topicId, messageView, SocketMessageType.TOPIC_LIKE);
    if(message == null) {
      return null;
    }
    String messageId = SafeJson.optStringOrEmpty(messageView, "id");
    if(StringUtils.equals(topicId, currentTopicId)) {
      this.unreadNoticeCount++;
      MessageFacade.getInstance().addUnreadCount(topicId, messageId, 0);
    } else {
      MessageFacade.getInstance().addUnreadCount(topicId, messageId, 1);
    }
    return message;
  }

  /**
   * Counted the same way as handleLikePush: the open topic's notice count rises by one, and other
   * topics get a delta of 1.
   */
  public TopicMessage handleCommentPush(final JSONObject messageData) {
    final String topicId = SafeJson.optStringOrEmpty(messageData, "topicId");
    if(StringUtils.isEmpty(topicId)) {
      return null;
    }
    final JSONObject messageView = SafeJson.optJsonObject(messageData, "messageView");
    final TopicMessage message = storeMessage(topicId, messageView, SocketMessageType.TOPIC_COMMENT);
    if(message == null) {
      return null;
    }
    String messageId = SafeJson.optStringOrEmpty(messageView, "id");
    if(StringUtils.equals(topicId, currentTopicId)) {
      this.unreadNoticeCount++;
      MessageFacade.getInstance().addUnreadCount(topicId, messageId, 0);
    } else {
      MessageFacade.getInstance().addUnreadCount(topicId, messageId, 1);
    }
    return message;
  }

  /**
   * Reverses a like. For the open topic, the notice count drops by one and is clamped at 0, so 0
   * goes to -1 and back to 0. Other topics get a -1 delta. The counts change whatever storeMessage
   * returns.
   */
  public void handleUnlikePush(final JSONObject messageData) {
    final String topicId = SafeJson.optStringOrEmpty(messageData, "topicId");
    if(StringUtils.isEmpty(topicId)) {
      return;
    }
    final JSONObject messageView = SafeJson.optJsonObject(messageData, "messageView");
    storeMessage(topicId, messageView, SocketMessageType.TOPIC_UNLIKE);
    String messageId = SafeJson.optStringOrEmpty(messageView, "id");
    if(StringUtils.equals(topicId, currentTopicId)) {
      this.unreadNoticeCount--;
      if(unreadNoticeCount <= 0) {
        unreadNoticeCount = 0;
      }
      MessageFacade.getInstance().addUnreadCount(topicId, messageId, 0);
    } else {
      MessageFacade.getInstance().addUnreadCount(topicId, messageId, -1);
    }
  }

  /**
   * Both topicId and messageId must be non-empty; otherwise the push is ignored.
   */
  public void handleDeletePush(final JSONObject messageData) {
    final String topicId = SafeJson.optStringOrEmpty(messageData, "topicId");
    if(StringUtils.isEmpty(topicId)) {
      return;
    }
    final String messageId = SafeJson.optStringOrEmpty(messageData, "messageId");
    if(StringUtils.isEmpty(messageId)) {
      return;
    }
    deleteLocalMessage(topicId, messageId);
  }

  /**
   * Copies the in-memory notice count into the topic's cached conversation row, saves it, and
   * republishes the message on MessageFacade's subject.
   */
  private void pushUnreadCount(final String topicId) {
    CacheManager cacheManager = CacheManager.getInstance();
    final MessageCacheTable cacheTable = cacheManager.getMessageByTopic(topicId);
    if(cacheTable != null) {
      cacheTable.setUnreadCount(this.unreadNoticeCount);
      cacheManager.saveMessage(cacheTable);
      MessageFacade.getInstance().getMessageSubject().getObserver().onNext(MessageFilter.ofMessage(Message.from(cacheTable)));
    }
  }

  public String getCurrentTopicId() {
    return currentTopicId;
  }

  /**
   * Null means no topic is open; set by setCurrentTopicId and cleared by reset.
   */
  private String currentTopicId;
  /**
   * 0 turns off the handshake resync until fetchTopicReplies loads a first page.
   */
  private long lastSyncTimestamp;     // 最新评论或回复时间
  /**
   * Notice count for the open topic. It is set from each reply page, changed by push handlers,
   * zeroed by fetchUnreadMessages, and persisted by reset.
   */
  private int unreadNoticeCount;
  /**
   * Last read cursor per topic id, written after a successful update or a completed send. Every
   * access synchronizes on the map itself.
   */
  private final Map<String, Long> readCursors = new HashMap<>();
  /**
   * Publish observables still in flight, keyed by talk id, so retractMessage can dispose one for a
   * SENDING message.
   */
  private final Map<String, Observable<?>> pendingSends = new HashMap<>();
  /**
   * Source for observeMessageChanges; sends, deletes, resyncs, likes and pushes all emit here.
   */
  private Relay<TopicMessageBatch> messageChangeNotifier = new Relay<>();
  private Relay<Topic> topicChangeNotifier = new Relay<>();
  /**
   * Source for observeMessages; only fetchMessageAndCache emits here.
   */
  private Relay<TopicMessage> messageNotifier = new Relay<>();
}
