/*
 * Handles a choice from the image popup menu. The delete item removes the image behind the anchor
 * view through the presenter.
 */
package com.tordabex.products.edit.presta;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.Magento.MobileAssistant.R;

class ImageMenuItemClickListener implements PopupMenu.OnMenuItemClickListener{
    final ImageMenuClickListener listener;
    final View anchor;

    ImageMenuItemClickListener(ImageMenuClickListener listener, View anchor) {
        this.listener = listener;
        this.anchor = anchor;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the delete id has an action. Any other item does nothing, yet still returns true,
        // which marks the click as consumed.
        switch (item.getItemId()) {
            case R.id.delete:{
                // The view itself, not an index, is what the presenter receives to identify the
                // image.
                listener.fragment.prestaPresenter.removeImage(anchor);
                break;
            }
        }
        return true;
    }
}
