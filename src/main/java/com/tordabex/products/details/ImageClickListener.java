/*
 * Click handler for one pager image that asks the adapter's view to open a full-size preview at
 * the position fixed when the listener was built.
 */
package com.tordabex.products.details;

import android.view.View;

import com.tordabex.infocard.IndexedClickListener;

class ImageClickListener extends IndexedClickListener {
    final ImagePagerAdapter adapter;

    ImageClickListener(ImagePagerAdapter adapter, int position) {
        super(position);
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        adapter.view.showImagePreview(index);
    }
}
