/*
 * Wraps an attribute value as an ITEM row of the mixed group/value list, together with a selected
 * flag that is set only in the constructor.
 */
package com.tordabex.products.edit.combination.model;

public class AttributeValueItem extends ListItem {

    private AttributeValue value;
    private boolean selected;

    public AttributeValueItem(boolean selected, AttributeValue value) {
        this.selected   = selected;
        this.value      = value;
    }

    @Override
    public RowType getType() {
        return RowType.ITEM;
    }

    public AttributeValue getValue() {
        return value;
    }
}
