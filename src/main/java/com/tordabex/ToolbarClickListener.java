/*
 * Dispatches toolbar clicks by view id to actions on the owning activity: connection management,
 * preferences, profile or sign-out. Add and edit open the connection configuration screen for a
 * result, under request codes 2222 and 2223. Delete goes through the activity's confirmation
 * instead. Edit and delete need a current connection; without one they show a connection error.
 */
package com.tordabex;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.Magento.MobileAssistant.R;
import com.tordabex.connection.ConnectionConfigActivity;
import com.tordabex.preferences.PreferencesActivity;
import com.tordabex.profile.ProfileActivity;
import com.tordabex.util.ConnectionErrorHandler;

class ToolbarClickListener implements View.OnClickListener {

    final ParentActivity activity;

    ToolbarClickListener(final ParentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View item) {
        switch (item.getId()) {
            case R.id.conn_item_add:
                Intent intent;
                intent = new Intent(activity.context, ConnectionConfigActivity.class);
                // The add screen is started with no action set, unlike edit, which marks its
                // intent with edit_connection.
                ActivityCompat.startActivityForResult(activity.activity, intent, 2222, null);
                break;
            case R.id.conn_item_edit:
                if (MainApp.getInstance().getCurrentConnection() == null) {
                    // Error code 1555561 goes to the error handler, and the break that follows
                    // keeps the editor from opening.
                    new ConnectionErrorHandler(activity.context, activity.activity).showError(1555561);
                    break;
                }
                Intent addIntent = new Intent(activity.context, ConnectionConfigActivity.class);
                addIntent.setAction("edit_connection");
                ActivityCompat.startActivityForResult(activity.activity, addIntent, 2223, null);
                break;
            case R.id.conn_item_del:
                if (MainApp.getInstance().getCurrentConnection() == null) {
                    // The same error and early break guard deletion, so confirmDelete is reached
                    // only while a current connection exists.
                    new ConnectionErrorHandler(activity.context, activity.activity).showError(1555561);
                    break;
                }
                activity.confirmDelete(false);
                break;
            case R.id.preference_menu_item:
                Intent preferencesIntent = new Intent();
                preferencesIntent.setClass(activity.context, PreferencesActivity.class);
                activity.startActivity(preferencesIntent);
                break;
            case R.id.sign_in_action_menu_item:
                activity.signOut();
                break;
            case R.id.profile_menu_item:
                Intent profileIntent = new Intent(activity.context, ProfileActivity.class);
                activity.startActivity(profileIntent);
                break;

            // Ids not handled above are ignored.
            default:
                break;
        }
    }
}
