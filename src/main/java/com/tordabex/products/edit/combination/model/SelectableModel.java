/*
 * Gives subclasses a selected flag, false by default, kept in memory only.
 */
package com.tordabex.products.edit.combination.model;

public abstract class SelectableModel {
    private boolean selected = false;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
