/*
 * Closes the preview dialog held by the given dialog listener when that dialog's close button is
 * tapped.
 */
package com.tordabex.products.details;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final PreviewDialogListener holder;

    DismissClickListener(PreviewDialogListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.dialog.dismiss();
    }
}
