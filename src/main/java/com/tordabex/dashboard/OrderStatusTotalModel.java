/*
 * Holds one order status row with its code, count, name and total; name and total pass through
 * ResponseParser.cleanText on every read, while code and count are returned as stored.
 */
package com.tordabex.dashboard;

import com.tordabex.util.ResponseParser;

public class OrderStatusTotalModel {

    public String code,
                  count,
                  name,
                  total;

    public String getCode() {
        return code;
    }

    public String getCount() {
        return count;
    }

    public String getName() {
        return ResponseParser.cleanText(name);
    }

    public String getTotal() {
        return ResponseParser.cleanText(total);
    }
}
