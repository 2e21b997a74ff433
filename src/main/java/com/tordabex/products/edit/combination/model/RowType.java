/*
 * Row kinds: GROUP for attribute groups, ITEM for attribute values.
 */
package com.tordabex.products.edit.combination.model;

public enum RowType {
    GROUP,
    ITEM
}
