/*
 * Base for list rows; getType tells group rows from value rows.
 */
package com.tordabex.products.edit.combination.model;

public abstract class ListItem {
    public abstract RowType getType();
}
