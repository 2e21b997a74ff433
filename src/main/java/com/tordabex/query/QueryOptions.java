package com.tordabex.query;

/**
 * A push event as the app passes it on; null marks type, orderId, customerId, storeUrl and
 * newStatus as unset, while the other text fields default to empty.
 */
public class QueryOptions {
    public String type = null;
    public String subtitle = "";
    public String description = "";
    public String orderId = null;
    public String customerId = null;
    public String storeUrl = null;

    public String email = "";
    public String total = "";
    public String customerName = "";
    public String category = "";

    public String newStatus = null;
    public String newStatusCode = "";

    public int page = 1;

    /**
     * -1 means the push carried no group or connection id.
     */
    public int groupId = -1;
    public int connectionId = -1;
}
