/*
 * Pairs an id with display text. Equality compares ids only, so a probe built from just an id
 * finds the matching entry in a list. toString returns the text, which is what list adapters
 * display.
 */
package com.tordabex.products.edit.model;

public class ValueText {
    String mId;
    String mText = "";

    public ValueText(String id, String text) {
        this.mId = id;
        this.mText = text;
    }

    public ValueText(String id) {
        this.mId = id;
    }

    @Override
    public boolean equals(Object o) {
        return this.mId.equals(((ValueText) o).getId());
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public String getId() {
        return mId;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    @Override
    public String toString() {
        return mText;
    }
}
