/*
 * A data holder with no setters, so every value is fixed at construction. The constructors chain,
 * each longer form calling the next shorter one, so every form sets title and value and leaves the
 * flags it does not take false and the type null.
 */
package com.tordabex;

/**
 * One title/value row of an info card. The optional type ("phone_item", "email_item", "status_item") makes the
 * row act on its value; the flags say whether the row is clickable, shows its icon and lets the value be selected.
 * The three-argument form marks a highlighted value (the dashboard's averages).
 */
public class InfoCard {
    private final String title;
    private final String value;
    /**
     * Stays null for the two- and three-argument forms.
     */
    private String type;
    private boolean clickable;
    private boolean iconVisible;
    private boolean selectable;
    /**
     * Only the three-argument constructor sets this, and the type-taking forms never do, so one
     * row cannot be both typed and highlighted.
     */
    private boolean highlighted;

    public InfoCard(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public InfoCard(String title, String value, boolean highlighted) {
        this(title, value);
        this.highlighted = highlighted;
    }

    public InfoCard(String title, String value, String type, boolean clickable) {
        this(title, value);
        this.type = type;
        this.clickable = clickable;
    }

    public InfoCard(String title, String value, String type, boolean clickable, boolean iconVisible) {
        this(title, value, type, clickable);
        this.iconVisible = iconVisible;
    }

    /**
     * Example: new InfoCard(t, v, "phone_item", true, true, false) runs the chain through the
     * five-, four- and two-argument forms, ending with clickable and icon on and selectable off.
     */
    public InfoCard(String title, String value, String type, boolean clickable, boolean iconVisible, boolean selectable) {
        this(title, value, type, clickable, iconVisible);
        this.selectable = selectable;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isIconVisible() {
        return iconVisible;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isHighlighted() {
        return highlighted;
    }
}
