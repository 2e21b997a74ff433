/*
 * Handles item clicks in the popup menu of a product image; the delete item makes the fragment's
 * presenter remove the image tied to the tapped view.
 */
package com.tordabex.products.edit;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.Magento.MobileAssistant.R;

class DeleteImageMenuListener implements PopupMenu.OnMenuItemClickListener {

    final ImageClickListener parentListener;
    /**
     * Handed to removeImage as the image to remove.
     */
    final View anchorView;

    DeleteImageMenuListener(ImageClickListener parentListener, View anchorView) {
        this.parentListener = parentListener;
        this.anchorView = anchorView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                ((BaseProductEditPresenter) parentListener.fragment.presenter).removeImage(anchorView);
                break;
        }
        // Returns true for every item, so any click counts as handled, even one that is not
        // delete.
        return true;
    }
}
