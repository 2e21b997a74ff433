/*
 * Toggles the fragment's info-card container: a visible container is collapsed, and any other
 * visibility (invisible or gone) leads to expanding it, which also swaps the arrow icon.
 */
package com.tordabex.products.details;

import android.view.View;

class ExpandCollapseListener implements View.OnClickListener {
    final ProductDetailsFragment fragment;

    ExpandCollapseListener(ProductDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.infoContainer.getVisibility() == View.VISIBLE) {
            fragment.collapseDescription();
        } else {
            fragment.expandDescription();
        }
    }
}
