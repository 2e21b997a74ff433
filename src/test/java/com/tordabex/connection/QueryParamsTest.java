/*
 * Checks how QueryParams stores and encodes connector call parameters.
 */
package com.tordabex.connection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The parameters of every connector call go through QueryParams. */
public class QueryParamsTest {

    @Test
    public void repeatedNameKeepsLastValueAndOnlyPipeAndSpaceAreEncoded() {
        QueryParams params = new QueryParams();
        params.put("call_function", "get_orders");
        // A second put for the same name replaces the first value.
        params.put("call_function", "get_orders_info");
        params.put("statuses", "pending|shipped now");
        params.put("search", null);

        assertEquals("get_orders_info", params.toEncodedMap().get("call_function"));
        // The pipe becomes %7C and the space %20.
        assertEquals("pending%7Cshipped%20now", params.toEncodedMap().get("statuses"));
        // A null value is encoded as an empty string.
        assertEquals("", params.toEncodedMap().get("search"));
        params.remove("statuses");
        params.remove("search");
        // toString shows only the remaining pair, as name=value.
        assertEquals("call_function=get_orders_info", params.toString());
    }
}
