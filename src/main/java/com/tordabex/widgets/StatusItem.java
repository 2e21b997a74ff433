/*
 * Holds the name and code of one spinner choice, both fixed at construction, plus a website that
 * stays null unless the three-argument constructor sets it.
 */
package com.tordabex.widgets;

/**
 * A spinner entry: the shown name and the code behind it (an order status, a currency, a store group with its
 * website, or a connection id). The spinner adapters show {@link #toString()}, the name.
 */
public class StatusItem {
    private final String name;
    private final String code;
    private String website;

    public StatusItem(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public StatusItem(String name, String code, String website) {
        this(name, code);
        this.website = website;
    }

    /** A connection entry: its id is kept as the code. */
    public StatusItem(int id, String name) {
        this(name, String.valueOf(id));
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /** The connection id of an entry made with {@link #StatusItem(int, String)}. */
    public String getId() {
        // Returns the same value as getCode(), so for a connection entry it is the id as decimal
        // text, e.g. 42 becomes "42".
        return code;
    }

    public String getWebsite() {
        return website;
    }

    @Override
    public String toString() {
        return name;
    }
}
