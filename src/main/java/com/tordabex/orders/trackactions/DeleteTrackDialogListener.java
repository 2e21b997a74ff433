/*
 * Runs when the positive button of the delete confirmation is pressed. It builds a
 * set_order_action request with action del_track, the order id and the tracking number, and hands
 * it to the parent fragment's runAction.
 */
package com.tordabex.orders.trackactions;

import android.content.DialogInterface;

import com.tordabex.connection.QueryParams;
import com.tordabex.orders.detail.OrderDetailsFragment;

class DeleteTrackDialogListener implements DialogInterface.OnClickListener {
    final TrackMenuItemListener menuListener;
    final String trackingNumber;

    DeleteTrackDialogListener(TrackMenuItemListener menuListener, String trackingNumber) {
        this.menuListener = menuListener;
        this.trackingNumber = trackingNumber;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        QueryParams params = new QueryParams();
        params.put("call_function", "set_order_action");
        params.put("order_id", menuListener.fragment.order.getId_order());
        params.put("tracking_number", trackingNumber);
        // The parent fragment is then cast to OrderDetailsFragment, so this works only when the
        // tracking fragment is hosted there; any other parent throws ClassCastException.
        params.put("action", "del_track");
        ((OrderDetailsFragment) menuListener.fragment.getParentFragment()).runAction(params);
    }
}
