/*
 * Handles the popup menu for one track row, fixed to the row position given at construction.
 * Delete asks for confirmation and passes the tracking number to DeleteTrackDialogListener. Edit
 * shows the scan-result dialog at once if the carrier check was saved today for the current
 * connection, and otherwise first runs the fragment's CarriersLoadTask. Track opens the tracking
 * dialog for the row. Every path returns true, so the click counts as handled.
 */
package com.tordabex.orders.trackactions;

import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.util.AppHelper;

class TrackMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final TrackingFragment fragment;
    final int position;

    TrackMenuItemListener(TrackingFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.del_track_number) {
            final String trackingNumber = fragment.getTrackingNumber(position);
            // A row with no tracking number gets a toast and no dialog.
            if (trackingNumber == null) {
                fragment.showToast(fragment.resources.getString(R.string.msg_no_tracking_data));
                return true;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
            builder.setTitle(fragment.resources.getString(R.string.str_confirmation));
            builder.setMessage(fragment.resources.getString(R.string.del_track_confirmation));
            builder.setPositiveButton(fragment.resources.getString(R.string.positive_button), new DeleteTrackDialogListener(this, trackingNumber));
            builder.setCancelable(true);
            builder.show();
        } else if (item.getItemId() == R.id.edit_track_number) {
            final String trackingNumber = fragment.getTrackingNumber(position);
            if (trackingNumber == null) {
                fragment.showToast(fragment.resources.getString(R.string.msg_no_tracking_data));
                return true;
            }
            // The key is "last_store_carrier_check_" plus the connection id, for example
            // "last_store_carrier_check_7"; a check saved today skips reloading the carriers.
            if (AppHelper.getInstance().isDateSavedToday("last_store_carrier_check_" + MainApp.getInstance().getCurrentConnection().connectionId)) {
                fragment.showScanResultDialog(trackingNumber);
            } else {
                // The fragment.new form is needed because CarriersLoadTask is an inner class tied
                // to this fragment instance.
                fragment.new CarriersLoadTask(trackingNumber).execute();
            }
        } else if (item.getItemId() == R.id.track_this_number) {
            // No tracking-number lookup happens here; the row position is passed on unchanged.
            fragment.showTrackingDialog(position);
        }
        return true;
    }
}
