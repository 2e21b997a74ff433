/*
 * Callback that reports a click on a list item, with the clicked view and its position.
 */
package com.tordabex.products.edit.callbacks;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
