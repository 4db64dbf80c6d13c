/*
 * Builds a SlipService over the paperslip/ endpoints as an anonymous class that keeps the REST
 * template it was given. Text slips reuse DefaultMessageService's multipart builder and its
 * decoder. Audio slips build their own multipart request with receiver, duration and audio parts.
 * getWorkingHours returns the raw response body as text. Each getBean call creates a new instance.
 */
package org.ixnozo.blackboard.android.service.support;

import android.content.Context;

import java.io.File;
import java.util.List;

import org.ixnozo.blackboard.android.service.SlipService;
import org.ixnozo.blackboard.protocol.model.HistoryView;
import org.ixnozo.blackboard.protocol.model.MessageView;
import org.ixnozo.blackboard.protocol.request.HistoryRequest;
import org.ixnozo.blackboard.protocol.request.SendPaperSlipRequest;
import org.ixnozo.blackboard.protocol.request.SetFriendNameRequest;

import welvevio.android.injection.BeanFactory;
import welvevio.android.injection.Injections;
import welvevio.rest.WelvevioRestTemplate;
import welvevio.rest.protocol.response.BooleanResponse;

/**
 * Makes the SlipService bean for MainApplication's registry: the slips over the REST template.
 */
public class SlipServiceBeanFactory implements BeanFactory {

    static final String URL = DefaultAccountService.API_URL + "paperslip/";

    private final Context context;

    public SlipServiceBeanFactory(Context context) {
        this.context = context;
    }

    @Override
    public <T> T getBean(Class<T> type) {
        // The template is looked up once per getBean call, and that instance serves every later
        // call on the returned service.
        final WelvevioRestTemplate restTemplate = Injections.getBean(WelvevioRestTemplate.class);
        return type.cast(new SlipService() {
            @Override
            public HistoryView history(HistoryRequest request) {
                request.validate();
                return restTemplate.post(URL + "history", request, HistoryView.class);
            }

            @Override
            public List<MessageView> send(SendPaperSlipRequest request, List<File> images) {
                request.validate();
                // The request goes as a JSON "request" part, and each image as an image/jpeg
                // "images" part. The answer is decoded into a list, empty when the body decodes to
                // null.
                return DefaultMessageService.messages(DefaultMessageService.multipart(restTemplate, URL, request, images));
            }

            @Override
            public List<MessageView> sendAudio(String receiverId, File audio, int seconds) {
                // No request object is validated here. The duration is sent as a decimal string,
                // so 5 seconds becomes "5".
                return DefaultMessageService.messages(((welvevio.http.WelvevioHttpTemplate) restTemplate)
                        .post(URL + "audio").multipart().part("receiver", receiverId)
                        .part("duration", String.valueOf(seconds)).part("audio", "audio/amr", audio));
            }

            @Override
            public void setFriendName(SetFriendNameRequest request) {
                request.validate();
                restTemplate.post(URL + "friendname", request, BooleanResponse.class);
            }

            @Override
            public String getWorkingHours(String receiverId) {
                // A plain GET whose body is returned as unparsed text, and only after
                // ensureSuccessful passes.
                return ((welvevio.http.WelvevioHttpTemplate) restTemplate).get(URL + "workinghours/" + receiverId)
                        .execute().ensureSuccessful().body().string();
            }
        });
    }
}
