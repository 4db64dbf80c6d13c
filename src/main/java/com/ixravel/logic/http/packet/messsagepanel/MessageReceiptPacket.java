/*
 * Sends a POST that records the current user's receipt attitude for one message, and then, if the
 * server reports success, applies that attitude to the locally cached copy of the message. The
 * constructor captures the message id and attitude, getPath and getParams build the request from
 * them, and afterParse handles the parsed response. On success, afterParse rebuilds the cached row
 * and publishes the changed message to the message subject's observer.
 */
package com.ixravel.logic.http.packet.messsagepanel;

import com.ixravel.commons.Logger2;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.MessageCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.MessageFacade;
import com.ixravel.logic.http.packet.parser.classroom.MessageCacheMapper;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.ReceiptAttitude;
import com.ixravel.logic.present.MessageFilter;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiptPacket extends ServerHttpPacket<HttpResponseData> {
    private String messageId;
    private ReceiptAttitude receiptAttitude;

    public MessageReceiptPacket(String messageId, ReceiptAttitude receiptAttitude) {
        this.messageId = messageId;
        this.receiptAttitude = receiptAttitude;
    }

    @Override
    public String getPath() {
        // The token is read from Myself at the moment the path is built, so the request is tied to
        // whoever is signed in then.
        return "message/receipt/v2/".concat(Myself.get().getToken());
    }

    @Override
    protected JSONObject getParams() {
        JSONObject res = new JSONObject();
        try {
            res.put("messageId", messageId);
            // The attitude is sent as its enum constant name; a null attitude throws
            // NullPointerException here, which the JSONException catch does not handle.
            res.put("attitude", receiptAttitude.name());
        } catch (JSONException e) {
            Logger2.logStackTrace(e);
        }
        return res;
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        return HttpRequestClient.Method.POST;
    }

    @Override
    public void afterParse(HttpResponseData responseData) {
        BooleanResponse response = BooleanResponse.getSuccessful(responseData.getDataJsonObject());
        // If the server reports failure, the cache is left untouched and no change is published.
        if (!response.isSuccessful()) {
            return;
        }
        MessageCacheTable messageCacheTable = CacheManager.getInstance().getMessageById(messageId);
        // A message that is not in the local cache is skipped: there is nothing to update or
        // notify.
        if (messageCacheTable == null) {
            return;
        }
        Message message = Message.from(messageCacheTable);
        Message.Receipt receipt = message.getReceipt();
        // A message without a receipt gets a new one so that the attitude has somewhere to be
        // stored.
        if (receipt == null) {
            receipt = new Message.Receipt();
        }
        receipt.setAttitude(receiptAttitude);
        message.setReceipt(receipt);
        // The model is mapped back into a cache row so that the saved row carries the new receipt.
        messageCacheTable = MessageCacheMapper.fromMessage(message);
        CacheManager.getInstance().saveMessage(messageCacheTable);
        // notify change
        MessageFacade.getInstance().getMessageSubject().getObserver()
                .onNext(MessageFilter.ofMessages(Collections.singletonList(message)));
    }

}
