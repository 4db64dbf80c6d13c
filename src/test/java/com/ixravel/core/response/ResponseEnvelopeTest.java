package com.ixravel.core.response;

import static org.junit.Assert.assertEquals;

import com.ixravel.commons.JsonString;

import org.junit.Test;

/** A response's payload is read from its "data" envelope; a missing or broken body reads as empty. */
public class ResponseEnvelopeTest {

    @Test
    public void dataIsTakenFromTheEnvelope() {
        HttpResponseData response = new HttpResponseData(new JsonString("{\"code\":0,\"data\":{\"total\":3}}"));
        assertEquals(3, response.getDataJsonObject().optInt("total"));

        HttpResponseData list = new HttpResponseData(new JsonString("{\"data\":[1,2]}"));
        assertEquals(2, list.getDataJsonArray().length());

        assertEquals(0, new HttpResponseData(new JsonString("not json")).getDataJsonObject().length());
    }
}
