/*
 * Holds one status for a choice list. The code and name are set when it is made, and setSelected
 * flips the flag as the user picks.
 */
package com.tordabex.orders;

/**
 * An order status in a multi-choice list: its code, its name and whether it is chosen.
 */
public class StatusModel {
    String code;
    private final String name;
    private boolean selected;

    public StatusModel(String code, String name, boolean selected) {
        this.code = code;
        this.name = name;
        this.selected = selected;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
