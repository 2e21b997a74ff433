/*
 * Handles toolbar menu clicks for TwoPaneActivity; the app settings item is the only one acted on,
 * and it opens PreferencesActivity.
 */
package com.tordabex;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.Magento.MobileAssistant.R;
import com.tordabex.preferences.PreferencesActivity;

class SettingsMenuListener implements Toolbar.OnMenuItemClickListener {
    final TwoPaneActivity activity;

    SettingsMenuListener(TwoPaneActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.app_settings:
                Intent intent = new Intent();
                intent.setClass(activity.context, PreferencesActivity.class);
                activity.startActivity(intent);
                break;
            // Returning false leaves other items unconsumed, so other handlers can process them.
            default:
                return false;
        }
        // The settings click is consumed.
        return true;
    }
}
