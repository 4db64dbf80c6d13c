/*
 * Checks ListParser's three array readers on small literal arrays: a generic one that maps each
 * object through a lambda, one for strings and one for integer ids. It also checks that null
 * arrays give empty lists.
 */
package com.ixravel.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.ListParser;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Arrays;

/** How response packets turn JSON arrays into lists: items in order, a missing array gives none. */
public class ListParserTest {

    @Test
    public void parsesArraysInOrderAndMissingOnesAsEmpty() throws Exception {
        JSONArray objects = new JSONArray("[{\"id\":\"a\"},{\"id\":\"b\"}]");
        // The mapper receives each element as an object and reads its id field, and the order a, b
        // is kept.
        assertEquals(Arrays.asList("a", "b"), ListParser.parseList(objects, o -> SafeJson.optStringOrEmpty(o, "id")));
        assertEquals(Arrays.asList("x", "y"), ListParser.parseStringList(new JSONArray("[\"x\",\"y\"]")));
        assertEquals(Arrays.asList(3, 5), ListParser.parseIdList(new JSONArray("[3,5]")));
        // A null array gives an empty list instead of throwing, both here and for the generic
        // reader below.
        assertTrue(ListParser.parseStringList(null).isEmpty());
        assertTrue(ListParser.parseList(null, o -> o).isEmpty());
    }
}
