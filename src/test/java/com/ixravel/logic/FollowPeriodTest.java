package com.ixravel.logic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixravel.logic.http.response.Period;

import org.json.JSONObject;
import org.junit.Test;

/** Weekly news is shown only for times in a followed period; an open period has no end. */
public class FollowPeriodTest {

    @Test
    public void periodHoldsItsSpanAndOpenPeriodsHaveNoEnd() throws Exception {
        Period closed = Period.parser(new JSONObject("{\"startTime\":100,\"endTime\":200}"));
        assertTrue(closed.contains(150));
        assertFalse(closed.contains(99));
        assertFalse(closed.contains(201));
        Period open = Period.parser(new JSONObject("{\"startTime\":100}"));
        assertTrue(open.contains(5000));
        assertFalse(open.contains(50));
    }
}
