/*
 * Fetches a page of favourite messages and, before handing the result on, refreshes receipt data
 * for any message whose receipt has expired. fetchFavourites parses the first response and, when
 * there are expired ids, issues a GetMessagesReceiptStatisticsPacket for them. It copies the
 * returned receipts onto the messages, saves them through MessageFacade, and only then emits the
 * response and completes.
 */
package com.ixravel.logic.http.packet.messsagepanel;

import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.observable.Action;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.facade.MessageFacade;
import com.ixravel.logic.http.FavoriteDataResponse;
import com.ixravel.logic.http.packet.parser.FavoriteDataResponseParser;
import com.ixravel.logic.model.Message;

import java.util.ArrayList;
import java.util.List;

public class FavouriteMessagesPacket extends ServerHttpPacket<HttpResponseData> {
  private long timestamp;
  private int size;

  /**
   * timestamp and size are sent as query parameters; the constructor is protected, so instances
   * come from this package or from subclasses.
   */
  protected FavouriteMessagesPacket(long timestamp, int size) {
    this.timestamp = timestamp;
    this.size = size;
  }

  @Override public HttpRequestClient.Method getMethod() {
    return HttpRequestClient.Method.GET;
  }

  @Override public String getPath() {
    return "favourite/message/" + getToken2() + "?timestamp=" + timestamp + "&size=" + size;
  }

  public Observable<FavoriteDataResponse> fetchFavourites() {
    return Observable.create((e, s) -> {
      Action subscription = send().subscribe(new ValueListener<HttpResponseData>() {
        @Override public void onValue(HttpResponseData responseData) {
          handleResponse(responseData);
        }
        public void handleResponse(HttpResponseData responseData) {
          final FavoriteDataResponse dataResponse =
            FavoriteDataResponseParser.parseFavoriteData(responseData.getJsonObject());
          // Ids of messages whose receipts need refreshing; when this stays empty, the second
          // request is skipped and the parsed page is emitted at once.
          List<String> receiptExpiredMessageIds = new ArrayList<>();
          for (Message message : dataResponse.getMessages()) {
            if (message.isReceiptExpired()) {
              receiptExpiredMessageIds.add(message.getId());
            }
          }
          if (!receiptExpiredMessageIds.isEmpty()) {
            new GetMessagesReceiptStatisticsPacket(receiptExpiredMessageIds)
              .send()
              .subscribe(new ValueListener.ValueListenerBase<GetMessagesReceiptStatisticsPacket.ResponseData>() {
                // A value completes the stream; if the statistics request fails, the error is
                // passed on to the subscriber.
                @Override public void onValue(GetMessagesReceiptStatisticsPacket.ResponseData responseData) {
                  handleResponse(responseData);
                }
                @Override public void onError(Throwable throwable) {
                  e.onError(throwable);
                }
                public void handleResponse(GetMessagesReceiptStatisticsPacket.ResponseData responseData) {
                  for (Message message : dataResponse.getMessages()) {
                    // Only messages covered by the statistics get a new receipt; the others keep
                    // the parsed one, and every message on the page is still passed to
                    // saveReceipts.
                    if (responseData.getReceipt(message.getId()) != null) {
                      message.setReceipt(responseData.getReceipt(message.getId()));
                    }
                  }
                  MessageFacade.getInstance().saveReceipts(dataResponse.getMessages());
                  e.onNext(dataResponse);
                  e.onComplete();
                }
              });
          } else {
            e.onNext(dataResponse);
            e.onComplete();
          }
        }
        @Override public void onError(Throwable throwable) {
          e.onError(throwable);
        }
        // Left empty because the value handler completes the stream itself, possibly only after
        // the statistics request returns.
        @Override public void onComplete() {

        }
      });
      // Cancelling runs the action of the favourites request subscription.
      s.setCancellation(SubscriptionCancelAction.of(subscription));
    });
  }
}
