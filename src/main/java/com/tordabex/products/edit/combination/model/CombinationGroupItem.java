/*
 * Wraps an attribute group as a GROUP row of the mixed list, along with its value rows, a selected
 * flag, a position and the ids chosen in it. The values and selectedIds lists are created on first
 * access, so callers can add to them without null checks. Position stays 0 until it is set.
 */
package com.tordabex.products.edit.combination.model;

import java.util.ArrayList;
import java.util.List;

public class CombinationGroupItem extends ListItem {

    private AttributeGroup group;
    private boolean selected;
    private List<AttributeValueItem> values;
    private int position = 0;
    private List<Integer> selectedIds;

    public CombinationGroupItem(boolean selected, AttributeGroup value) {
        this.selected = selected;
        this.group = value;
    }

    @Override
    public RowType getType() {
        return RowType.GROUP;
    }

    public AttributeGroup getGroup() {
        return group;
    }

    public List<AttributeValueItem> getValues() {
        if (values == null)
            values = new ArrayList<>();
        return values;
    }

    public int getPosition() {
        return position;
    }

    public List<Integer> getSelectedIds() {
        if (selectedIds == null)
            selectedIds = new ArrayList<>();
        return selectedIds;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
