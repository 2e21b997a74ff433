/*
 * Value holder with three final fields set by one constructor; getName and getTitle both return
 * the title, so callers can ask for either.
 */
package com.tordabex.connection;

/**
 * A stored store connection as the connection lists show it: id, title and URL.
 */
public class ConnectionEntry {
    private final int id;
    private final String title;
    private final String url;

    public ConnectionEntry(int id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
