/*
 * Implements the notifier management API as REST calls against the configured base URL. Account,
 * device, topic and setting operations run synchronously and return the server's answer.
 * broadcast, multicast and peer all go through publish, which encodes the target with a prefix
 * ('*' for broadcast, '~group' for multicast, '@ids' for peer) and posts on a thread pool. One
 * REST template is created lazily, and its error handler turns transport exceptions into
 * WelvevioNotifierException and server errors into a thrown Failure. setConfiguration must be
 * called before the first request, because both the template and every URL read from it.
 */
package welvevio.notifier.sdk.java.support;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import welvevio.http.HttpErrorHandler;
import welvevio.http.HttpRequest;
import welvevio.http.HttpResponse;
import welvevio.lang.helper.Strings;
import welvevio.marshaller.WelvevioMarshaller;
import welvevio.net.Uri;
import welvevio.notifier.protocol.exception.Failure;
import welvevio.notifier.protocol.model.Device;
import welvevio.notifier.protocol.model.Protocol;
import welvevio.notifier.protocol.packet.payload.Payload;
import welvevio.notifier.protocol.rest.request.BindingRequest;
import welvevio.notifier.protocol.rest.request.ConnectRequest;
import welvevio.notifier.protocol.rest.request.DisconnectRequest;
import welvevio.notifier.protocol.rest.request.RegisterRequest;
import welvevio.notifier.protocol.rest.request.SubscribeRequest;
import welvevio.notifier.protocol.rest.request.TopicAddRequest;
import welvevio.notifier.protocol.rest.response.RegisterResponse;
import welvevio.notifier.protocol.rest.response.TopicAddResponse;
import welvevio.notifier.sdk.java.Connectivity;
import welvevio.notifier.sdk.java.HostAndPort;
import welvevio.notifier.sdk.java.NotifierConfiguration;
import welvevio.notifier.sdk.java.WelvevioNotifierManager;
import welvevio.notifier.sdk.java.UserSetting;
import welvevio.notifier.sdk.java.exception.WelvevioNotifierException;
import welvevio.rest.WelvevioRestTemplate;
import welvevio.rest.protocol.response.BooleanResponse;
import welvevio.rest.spi.okhttp.OkHttpRestTemplate;

/**
 * 域内通知
 */
public class RealmNotifierManager implements WelvevioNotifierManager {

    private NotifierConfiguration configuration;

    private WelvevioRestTemplate restTemplate;

    /**
     * A cached pool lets publish return at once while the post runs on a reused or newly created
     * thread.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();

    Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Used only to decode server error bodies into Failure.
     */
    WelvevioMarshaller marshaller = WelvevioMarshaller.JSON;

    @Override
    public HostAndPort authenticate(Protocol protocol) {
        // The protocol constant's name is lowercased into the path; for example, a constant named
        // TCP would request /authenticate/tcp.
        return getRestTemplate().get(getUrl("/authenticate/" + protocol.name().toLowerCase()), HostAndPort.class);
    }

    @Override
    public boolean binding(String userId, Device device) {
        BindingRequest bindingRequest = new BindingRequest();
        bindingRequest.setUserId(userId);
        bindingRequest.setDevice(device);
        // This returns the server's success flag. HTTP failures are thrown by the handler set up
        // in getRestTemplate rather than coming back as false.
        return getRestTemplate().post(getUrl("/binding"), bindingRequest, BooleanResponse.class).isSuccessful();
    }

    @Override
    public void broadcast(String from, Payload payload) {
        // Returns before the post completes, because publish only queues the request.
        this.publish(from, "*", payload);
    }

    @Override
    public void broadcast(Payload payload) {
        // A null sender becomes an empty sender query value in publish.
        broadcast(null, payload);
    }

    @Override
    public Connectivity connect(Protocol protocol, String userId, Device device) {
        ConnectRequest connectRequest = new ConnectRequest();
        // The user id is sent in the username field.
        connectRequest.setUsername(userId);
        connectRequest.setDevice(device);
        return getRestTemplate().post(getUrl("/connect/" + protocol.name().toLowerCase()), connectRequest, Connectivity.class);
    }

    @Override
    public String createTopic(TopicAddRequest topicAddRequest) {
        // Validated locally first, so an invalid request is rejected before any HTTP call is made.
        topicAddRequest.validate();
        return getRestTemplate().post(getUrl("/topic/create"), topicAddRequest, TopicAddResponse.class).getTopicId();
    }

    @Override
    public boolean disconnect(String token, Device device) {
        DisconnectRequest disconnectRequest = new DisconnectRequest();
        disconnectRequest.setToken(token);
        disconnectRequest.setDevice(device);
        return getRestTemplate().post(getUrl("/disconnect"), disconnectRequest, BooleanResponse.class).isSuccessful();
    }

    /**
     * Synchronized so that concurrent callers, including publish tasks on the pool threads, share
     * a single template that is created only once.
     */
    public synchronized WelvevioRestTemplate getRestTemplate() {
        if (restTemplate == null) {
            restTemplate = new OkHttpRestTemplate();
            restTemplate.setHttpErrorHandler(new HttpErrorHandler() {
                @Override
                public void exceptionCaught(HttpRequest request, HttpResponse response, Throwable exception) {
                    // Transport errors are rethrown as the SDK's unchecked exception, with the
                    // original as the cause.
                    throw new WelvevioNotifierException(exception.getMessage(), exception);
                }

                @Override
                public void onServerError(HttpRequest request, HttpResponse response) {
                    // The body is read once here, logged, and then parsed as a Failure and thrown.
                    // The method declares no checked exceptions, so Failure must be unchecked.
                    String responseBody = response.body().string();
                    logger.error("Http服务发生错误:{}", responseBody);
                    throw marshaller.unmarshall(responseBody, Failure.class);
                }
            });
            // Headers are copied from the configuration only when the template is created, and a
            // null configuration fails here on first use.
            restTemplate.setDefaultHeaders(configuration.getRequestHeader());
        }
        return restTemplate;
    }

    protected String getUrl(String path) {
        // Plain concatenation, and every path passed in starts with '/'; for example, base "B"
        // plus "/binding" gives "B/binding".
        return configuration.getBaseUrl() + path;
    }

    @Override
    public UserSetting getUserSetting(String userId) {
        return getRestTemplate().get(getUrl("/user/setting/" + userId), UserSetting.class);
    }

    @Override
    public void multicast(String from, String group, Payload payload) {
        // For example, group g1 publishes to /publish/~g1.
        this.publish(from, "~" + group, payload);
    }

    @Override
    public void multicast(String group, Payload payload) {
        multicast(null, group, payload);
    }

    @Override
    public void peer(Iterable<String> targets, Payload payload) {
        peer(null, targets, payload);
    }

    @Override
    public void peer(String from, Iterable<String> targets, Payload payload) {
        // All targets are joined with commas into one request; for example, a and b become @a,b.
        this.publish(from, "@" + Strings.join(targets, ","), payload);
    }

    @Override
    public void peer(String from, String userId, Payload payload) {
        this.publish(from, "@" + userId, payload);
    }

    @Override
    public void peer(String userId, Payload payload) {
        peer(null, userId, payload);
    }

    protected void publish(final String from, final String to, final Payload payload) {
        // {target} is replaced with the prefixed recipient, and the sender is trimmed by
        // trimToEmpty and added as the sender query parameter. The URI is built on the caller's
        // thread, so an unset configuration fails here and not on the pool.
        final String uri = Uri.create(getUrl("/publish/{target}")).replace("target", to).query("sender", Strings.trimToEmpty(from)).toString();

        // The returned Future is dropped, so neither the Boolean result nor a rethrown exception
        // reaches the caller; the log line is the only sign of a failed send.
        executorService.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    // The output of the payload's marshall() is the request body, and the template
                    // is fetched on the pool thread.
                    return getRestTemplate().post(uri, payload.marshall(), BooleanResponse.class).isSuccessful();
                } catch (RuntimeException e) {
                    logger.error("消息发送失败:" + uri, e);
                    // The exception is rethrown after logging, but it only ends up inside the
                    // dropped Future.
                    throw e;
                }
            }
        });

    }

    @Override
    public String register(String userId) {
        RegisterRequest registerRequest = new RegisterRequest(userId);
        return getRestTemplate().post(getUrl("/register"), registerRequest, RegisterResponse.class).getUserId();
    }

    @Override
    public boolean removeTopic(String topicId) {
        // A DELETE with no body; the topic id goes into the path as given.
        return getRestTemplate().delete(getUrl("/topic/remove/" + topicId), null, BooleanResponse.class).isSuccessful();
    }

    @Override
    public boolean removeUser(String userId) {
        return getRestTemplate().delete(getUrl("/user/remove/" + userId), null, BooleanResponse.class).isSuccessful();
    }

    /**
     * Later changes to the configuration affect URLs but not the default headers of a template
     * that already exists.
     */
    public void setConfiguration(NotifierConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * An injected template is used as it is; the error handler and default headers from
     * getRestTemplate are not applied to it.
     */
    public void setRestTemplate(WelvevioRestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    @Override
    public UserSetting setting(String userId, UserSetting userSetting) {
        return getRestTemplate().post(getUrl("/user/setting/" + userId), userSetting, UserSetting.class);
    }

    @Override
    public boolean subscribe(String topicId, Set<String> subscribers) {
        SubscribeRequest subscribeRequest = new SubscribeRequest();
        subscribeRequest.setTopicId(topicId);
        subscribeRequest.setSubscribers(subscribers);
        return getRestTemplate().post(getUrl("/topic/subscribe"), subscribeRequest, BooleanResponse.class).isSuccessful();
    }

    @Override
    public boolean unsubscribe(String topicId, Set<String> subscribers) {
        // Same request shape as subscribe; only the path is different.
        SubscribeRequest subscribeRequest = new SubscribeRequest();
        subscribeRequest.setTopicId(topicId);
        subscribeRequest.setSubscribers(subscribers);
        return getRestTemplate().post(getUrl("/topic/unsubscribe"), subscribeRequest, BooleanResponse.class).isSuccessful();
    }

}
