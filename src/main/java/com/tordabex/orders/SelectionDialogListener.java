/*
 * On a dialog button click, takes the checked row of the dialog's list, stores its ContentValues
 * as the screen's selected status and triggers the status change.
 */
package com.tordabex.orders;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.List;

class SelectionDialogListener implements DialogInterface.OnClickListener {
    final OrderStatusChanger screen;
    final List rows;

    SelectionDialogListener(OrderStatusChanger screen, List rows) {
        this.screen = screen;
        this.rows = rows;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
        // ListView reports -1 when no row is checked, so the click then does nothing.
        if (pos < 0) {
            return; // nothing selected
        }
        this.screen.selectedStatus = ((ContentValues) this.rows.get(pos));
        this.screen.changeStatusWithoutNotify();
    }
}
