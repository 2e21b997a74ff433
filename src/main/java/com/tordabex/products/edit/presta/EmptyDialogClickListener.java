/*
 * Dialog button listener that keeps a fragment reference but does nothing when clicked; the stored
 * fragment is never read.
 */
package com.tordabex.products.edit.presta;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final SpecificPriceDialogFragment fragment;

    EmptyDialogClickListener(SpecificPriceDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
