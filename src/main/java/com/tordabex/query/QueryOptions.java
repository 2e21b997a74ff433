package com.tordabex.query;

/**
 * Plain holder of query settings; null marks title, url, iconUrl, imageUrl and key as unset, while
 * the other text fields default to empty.
 */
public class QueryOptions {
    public String title = null;
    public String subtitle = "";
    public String description = "";
    public String url = null;
    public String iconUrl = null;
    public String imageUrl = null;

    public String hint = "";
    public String label = "";
    public String tag = "";
    public String category = "";

    public String key = null;
    public String value = "";

    public int page = 1;

    /**
     * -1 means no sort option or selection has been made yet.
     */
    public int sortIndex = -1;
    public int selectedIndex = -1;
}
