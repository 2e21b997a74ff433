/*
 * Handles the connection popup menu of TwoPaneActivity: edit or delete the current store
 * connection, or add a new one. Edit and add open ConnectionConfigActivity for a result, so the
 * outcome returns to the activity's onActivityResult with request code 2223 for edit and 2224 for
 * add.
 */
package com.tordabex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.Magento.MobileAssistant.R;
import com.tordabex.connection.ConnectionConfigActivity;
import com.tordabex.util.ConnectionErrorHandler;

class PopupMenuListener implements PopupMenu.OnMenuItemClickListener {
    final TwoPaneActivity activity;

    PopupMenuListener(TwoPaneActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit_current:
                // Without a current connection, edit and delete show error 1555561 through
                // ConnectionErrorHandler and take no other action.
                if (MainApp.getInstance().getCurrentConnection() == null) {
                    new ConnectionErrorHandler(activity.context, activity.activity)
                            .showError(1555561);
                } else {
                    Intent intent = new Intent(activity.context, ConnectionConfigActivity.class);
                    // The action marks this launch as an edit; add-new sends no action.
                    intent.setAction("edit_connection");
                    ActivityCompat.startActivityForResult(activity.activity, intent, 2223, null);
                }
                break;
            case R.id.delete_current:
                if (MainApp.getInstance().getCurrentConnection() == null) {
                    new ConnectionErrorHandler(activity.context, activity.activity)
                            .showError(1555561);
                } else {
                    // Deletion first goes through the activity's confirmation step.
                    activity.confirmDelete(true);
                }
                break;
            case R.id.add_new:
                Intent addNewIntent = new Intent(activity.context, ConnectionConfigActivity.class);
                ActivityCompat.startActivityForResult(activity.activity, addNewIntent, 2224, null);
                break;
        }
        // Every item, matched or not, is reported as handled.
        return true;
    }
}
