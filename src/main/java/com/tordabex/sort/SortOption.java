/*
 * Serializable sort choice holding a display label, the key it sorts by and a direction flag.
 * ascending starts false and resetAscending puts it back, which SortableAdapter does for every
 * option except the clicked one.
 */
package com.tordabex.sort;

import java.io.Serializable;

public class SortOption implements Serializable {
    String label;
    String key;

    boolean ascending = false;

    public SortOption(String label, String key) {
        this.label = label;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public boolean isAscending() {
        return ascending;
    }

    public String getLabel() {
        return label;
    }

    public void resetAscending() {
        ascending = false;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
