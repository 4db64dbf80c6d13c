/*
 * Gives a singleton entry point for live class requests and for three in-process event streams.
 * Each request method builds an anonymous ServerHttpPacket whose path is keyed by the live id,
 * sends it and maps the reply; most write calls map to a BooleanResponse through fromCodeApi. The
 * Relay fields let one part of the app push forbidden-word, close and discussion state that other
 * parts observe. Emitting into them makes no network call.
 */
package com.ixravel.logic.facade;

import com.ixravel.CommonUtils;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.http.packet.live.LiveDetailPacket;
import com.ixravel.logic.http.packet.parser.LiveClassDetailsParser;
import com.ixravel.logic.http.packet.parser.ListParser;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.LiveDiscussionStateResponse;
import com.ixravel.logic.model.liveclass.ForbiddenState;
import com.ixravel.logic.model.liveclass.LiveAllForbiddenWords;
import com.ixravel.logic.model.liveclass.LiveClassAudience;
import com.ixravel.logic.model.liveclass.LiveClassDetails;
import com.ixravel.logic.model.liveclass.LiveCloseState;
import com.ixravel.logic.model.liveclass.LiveForbiddenWords;
import com.ixravel.logic.model.liveclass.LiveRecoding;
import com.ixravel.logic.model.liveclass.LiveStatus;
import com.ixravel.logic.model.liveclass.LiveStatusList;
import com.ixravel.logic.model.liveclass.LiveUser;
import com.ixravel.logic.model.liveclass.RunningStatus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveClassFacade {
    /**
     * Each relay pairs an observer side, fed by the emit and mark methods, with an observable side
     * that the observe methods return.
     */
    private final com.ixravel.core.observable.Relay<ForbiddenState> forbiddenStateSubject = new com.ixravel.core.observable.Relay<>();
    private final com.ixravel.core.observable.Relay<LiveCloseState> liveCloseStateSubject = new com.ixravel.core.observable.Relay<>();
    /**
     * In this class only markDiscussionActive writes to this relay, and it only ever writes true.
     */
    private com.ixravel.core.observable.Relay<Boolean> discussionStateSubject = new com.ixravel.core.observable.Relay<>();

    public static LiveClassFacade getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns the relay's observable passed through observeOn, as the other two observe methods
     * do.
     */
    public Observable<ForbiddenState> observeForbiddenState() {
        return forbiddenStateSubject.getObservable().observeOn();
    }

    public Observable<LiveCloseState> observeLiveCloseState() {
        return liveCloseStateSubject.getObservable().observeOn();
    }

    /**
     * ForbiddenState takes the word first and the flag second, the reverse of this method's
     * parameter order.
     */
    public void emitForbiddenState(boolean forbidden, String defaultForbiddenWord) {
        forbiddenStateSubject.getObserver().onNext(new ForbiddenState(defaultForbiddenWord, forbidden));
    }

    /**
     * LiveCloseState likewise takes the id first and the flag second.
     */
    public void emitLiveCloseState(boolean isClosed, String liveId) {
        liveCloseStateSubject.getObserver().onNext(new LiveCloseState(liveId, isClosed));
    }


    public Observable<Boolean> observeDiscussionState() {
        return discussionStateSubject.getObservable().observeOn();
    }

    /**
     * 观察到互动被再次打开
     */
    public void markDiscussionActive() {
        discussionStateSubject.getObserver().onNext(true);
    }

    public Observable<LiveClassDetails> getLiveClassDetails(final String liveId) {
        // Parses the data object of LiveDetailPacket's reply into LiveClassDetails.
        return new LiveDetailPacket(liveId).send().map(data -> LiveClassDetailsParser.parseLiveClassDetails(data.getDataJsonObject()));
    }

    /**
     * classId is sent as the classroomId query parameter. The anchor and the audience come from
     * separate fields of the data object, "anchor" and "list", and are set on a new
     * LiveClassAudience.
     */
    public Observable<LiveClassAudience> getLiveAudiences(final String liveId, final String classId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "live/get-audiences/" + liveId + "?classroomId=" + classId;
            }
        }.send().map(data -> {
            JSONObject jsonObject = data.getDataJsonObject();
            JSONArray jsonArray = SafeJson.optJsonArray(jsonObject, "list");
            List<LiveUser> userList = ListParser.parseList(jsonArray, LiveUser::parse);

            LiveClassAudience audience = new LiveClassAudience();
            audience.setAnchor(LiveUser.parse(SafeJson.optJsonObject(jsonObject, "anchor")));
            audience.setList(userList);

            return audience;
        });
    }

    /**
     * A null running status means the body carries only the status code.
     */
    public Observable<BooleanResponse> updateLiveStatus(final String liveId, final LiveStatus status) {
        return updateLiveStatusWithRunning(liveId, status, null);
    }

    /**
     * Posts the status code, plus the running status value only when one is given. A JSONException
     * while building the body is logged and the partly built object is still sent.
     */
    public Observable<BooleanResponse> updateLiveStatusWithRunning(final String liveId, final LiveStatus status, final RunningStatus runningStatus) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject object = new JSONObject();
                try {
                    object.put("status", status.getCode());
                    if (runningStatus != null)
                        object.put("runningStatus", runningStatus.getValue());
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return object;
            }

            @Override
            public String getPath() {
                return "live/update/" + liveId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(data -> BooleanResponse.fromCodeApi(data.getJsonObject()));
    }

    /**
     * The flag goes in the body as closeDiscussion; the reply does not feed
     * discussionStateSubject, which only markDiscussionActive updates.
     */
    public Observable<BooleanResponse> updateDiscussionState(final String liveId, final boolean closeDiscussion) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject object = new JSONObject();
                try {
                    object.put("closeDiscussion", closeDiscussion);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return object;
            }

            @Override
            public String getPath() {
                return "live/update-discussion/" + liveId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(data -> BooleanResponse.fromCodeApi(data.getJsonObject()));
    }

    /**
     * Explicit GET; the reply's data object becomes a LiveDiscussionStateResponse.
     */
    public Observable<LiveDiscussionStateResponse> getDiscussionStatus(final String liveId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "live/discussion-status/" + liveId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.GET;
            }
        }.send().map(data -> new LiveDiscussionStateResponse(data.getDataJsonObject()));
    }


    /**
     * Parses the data object into a LiveRecoding; stopRecording takes a value of this type and
     * hands it to its packet constructor.
     */
    public Observable<LiveRecoding> startRecording(final String liveId) {
        return new ServerHttpPacket<HttpResponseData>() {

            @Override
            public String getPath() {
                return "live/start-record/" + liveId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(data -> LiveRecoding.parse(data.getDataJsonObject()));
    }

    public Observable<BooleanResponse> stopRecording(final String liveId, final LiveRecoding recoding) {
        return new ServerHttpPacket<HttpResponseData>(recoding) {
            @Override
            public String getPath() {
                return "live/stop-record/" + liveId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(data -> BooleanResponse.fromCodeApi(data.getJsonObject()));
    }

    /**
     * Shares its path with updateForbiddenWords. This read leaves getMethod at the packet's
     * default, while the update posts the LiveAllForbiddenWords given to its constructor.
     */
    public Observable<LiveForbiddenWords> getForbiddenWords(final String liveId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "live/forbidden-words/" + liveId;
            }
        }.send().map(data -> LiveForbiddenWords.parse(data.getDataJsonObject()));
    }

    public Observable<BooleanResponse> updateForbiddenWords(final String liveId, final LiveAllForbiddenWords request) {
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "live/forbidden-words/" + liveId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(data -> BooleanResponse.fromCodeApi(data.getJsonObject()));
    }

    /**
     * Raise, revoke and put-down hands are three POSTs with no body params that differ only in
     * their path.
     */
    public Observable<BooleanResponse> raiseHand(final String liveId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "live/hands-up/" + liveId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(data -> BooleanResponse.fromCodeApi(data.getJsonObject()));
    }

    public Observable<BooleanResponse> revokeHandsUp(final String liveId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "live/revoke-hands-up/" + liveId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(data -> BooleanResponse.fromCodeApi(data.getJsonObject()));
    }

    public Observable<BooleanResponse> putDownHands(final String liveId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "live/put-down-hands/" + liveId;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(data -> BooleanResponse.fromCodeApi(data.getJsonObject()));
    }

    /**
     * classroomId is sent as the "type" query parameter and userId as "uid"; the token string is
     * read from the reply's data object.
     */
    public Observable<String> getAgoraToken(final String liveId, final String classroomId, final String userId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "live/agora-token/" + liveId + "?type=" + classroomId + "&uid=" + userId;
            }
        }.send().map(data -> SafeJson.optStringOrEmpty(data.getDataJsonObject(), "token"));
    }

    public Observable<LiveStatusList> getHandsUpAndWhitelist(String liveId) {
        // Fails at call time on a null liveId, before any packet is built.
        CommonUtils.requireNonNull(liveId);
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "live/handsup-and-whitelist/" + liveId;
            }
        }.send().map(data -> LiveStatusList.parse(data.getDataJsonObject()));
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static final class InstanceHolder {
        public static final LiveClassFacade instance = new LiveClassFacade();
    }
}
