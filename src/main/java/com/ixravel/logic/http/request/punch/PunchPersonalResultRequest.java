/*
 * Carries a timestamp, a token and a card punch id as a request object built on AbstractRequest.
 * It can be built in two ways: the no-argument constructor followed by the setters, or the
 * three-argument constructor that fills every field at once.
 */
package com.ixravel.logic.http.request.punch;

import com.ixravel.logic.http.request.AbstractRequest;

public class PunchPersonalResultRequest extends AbstractRequest {

    private long timestamp;

    private String token;
    private String cardPunchId;

    public PunchPersonalResultRequest() {
    }

    public PunchPersonalResultRequest(long timestamp, String token, String cardPunchId) {

        this.timestamp = timestamp;
        this.token = token;
        this.cardPunchId = cardPunchId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCardPunchId() {
        return cardPunchId;
    }

    public void setCardPunchId(String cardPunchId) {
        this.cardPunchId = cardPunchId;
    }

    @Override
    public String toString() {
        // Every value is wrapped in single quotes, even the numeric timestamp, so a timestamp of 5
        // prints as timestamp='5'. The token is printed in full.
        return "PunchPersonalResultRequest{" +
                "timestamp='" + timestamp + '\'' +
                ", token='" + token + '\'' +
                ", cardPunchId='" + cardPunchId + '\'' +
                '}';
    }
}
