/*
 * Adds no behaviour to AppCompatEditText; its single two-argument constructor is the one layout
 * inflation calls.
 */
package com.tordabex.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/** The edit field of the combination form (fragment_edit_product_combination). */
public class ClearableEditText extends AppCompatEditText {

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
