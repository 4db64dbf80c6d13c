/*
 * Reports client traffic to the server and records when an automatic report succeeds. addTraffic
 * builds and sends a POST packet inside an Observable.create callback, maps the reply to a
 * BooleanResponse, and forwards either that value or the error to the outer subscriber. For the
 * AUTO type a successful reply also stores the current time through setPreference10.
 */
package com.ixravel.logic.facade;

import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.http.request.traffic.AddTrafficRequest;
import com.ixravel.logic.http.response.BooleanResponse;

public class TrafficFacade {

    public Observable<BooleanResponse> addTraffic(AddTrafficRequest request, AddTrafficRequest.Type type) {
        return Observable.create((subscriber, queue) -> {
            new ServerHttpPacket<HttpResponseData>(request) {

                @Override
                public String getPath() {
                    // The token is carried in the path after clienttraffic/add/.
                    return "clienttraffic/add/" + getToken2();
                }

                @Override
                public HttpRequestClient.Method getMethod() {
                    return HttpRequestClient.Method.POST;
                }
            }.send().map(response -> {
                return BooleanResponse.fromCodeApi(response.getJsonObject());
            }).subscribe(new ValueListener.ValueListenerBase() {
                @Override
                public void onValue(Object value) {
                    onTrafficAdded((BooleanResponse)value);
                }

                @Override
                public void onError(Throwable error) {
                    subscriber.onError(error);
                }

                public void onTrafficAdded(BooleanResponse response) {
                    // onNext runs before the preference write, so a subscriber reacting to the
                    // value can still read the previous timestamp.
                    subscriber.onNext(response);

                    // The time is stored only when the reply succeeds and the type is AUTO; any
                    // other type leaves it untouched. It is saved as the decimal string of
                    // System.currentTimeMillis().
                    if (response.isSuccessful() && type == AddTrafficRequest.Type.AUTO) {
                        CacheManager.getInstance().setPreference10(String.valueOf(System.currentTimeMillis()));
                    }
                }
            });
        });
    }

    /*** Singleton Objects ***/

    private static final class InstanceHolder {
        public static final TrafficFacade INSTANCE = new TrafficFacade();
    }

    public static TrafficFacade getInstance() {
        return InstanceHolder.INSTANCE;
    }

}
