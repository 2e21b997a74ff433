/*
 * Settings screen for the app lock PIN, built on lollipin's PinCompatActivity and the shared
 * LockManager. The list shows one option, enable, when no passcode is set, or change and remove
 * when one is. Taps go to a PinOptionClickListener, and results come back to onActivityResult
 * under request codes 1122, 2233 and 3344, which enable the lock, confirm a change, or disable it
 * and clear the passcode; enable and remove then rebuild the list, and each confirms with a toast.
 */
package com.tordabex.preferences;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.util.AppHelper;
import com.github.omadahealth.lollipin.lib.PinCompatActivity;
import com.github.omadahealth.lollipin.lib.managers.LockManager;
import com.google.android.gms.analytics.HitBuilders;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

public class PinConfigActivity extends PinCompatActivity {
    /**
     * Set true in onResume and false in onPause, so it tells whether the screen is in the
     * foreground.
     */
    boolean resumed = false;
    ListView listView;
    /**
     * Set in onCreate and used by the PinOptionsAdapter constructor, so adapters can only be built
     * once onCreate has run.
     */
    Context context;
    LockManager pinManager;

    private void populateList(int requestCode) {
        List<String> optionsList = new ArrayList<>();
        Timber.i("isPasscodeSet: " + pinManager.getAppLock().isPasscodeSet());
        // Request code 3344 forces the single enable option whatever isPasscodeSet reports, so
        // right after a removal the list always offers only enabling; otherwise it follows the
        // stored passcode.
        if (!pinManager.getAppLock().isPasscodeSet() || requestCode == 3344) {
            optionsList.add(getResources().getString(R.string.enable_pincode));
        } else {
            optionsList.add(getResources().getString(R.string.change_pincode));
            optionsList.add(getResources().getString(R.string.remove_pincode));
        }
        PinOptionsAdapter adapter = new PinOptionsAdapter(R.layout.preference_item, optionsList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled PIN screen leaves the lock and the list as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1122:
                    pinManager.getAppLock().enable();
                    // Rebuilding after enabling turns the single enable row into change and remove
                    // once the passcode reads as set.
                    populateList(requestCode);
                    showToast(R.string.pincode_enabled);
                    break;
                case 2233:
                    // Changing keeps the same options, so the list is not rebuilt.
                    showToast(R.string.pincode_changed);
                    break;
                case 3344:
                    pinManager.getAppLock().disable();
                    pinManager.getAppLock().setPasscode(null);
                    populateList(requestCode);
                    showToast(R.string.pincode_removed);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        AppHelper.getInstance().applyLanguage();
        try {
            MainApp.getInstance().getTracker().setScreenName("PinConfigActivity Screen");
            MainApp.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ex) {
            Timber.e(ex);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.lock_app_by_pin));
        }
        setContentView(R.layout.pref_pincode_config);

        pinManager = LockManager.getInstance();
        pinManager.getAppLock().setLogoId(R.drawable.lock_icon);

        listView = (ListView) findViewById(android.R.id.list);

        // 0 matches no request code, so the first list follows the current passcode state.
        populateList(0);

        listView.setOnItemClickListener(new PinOptionClickListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up closes the screen; the item still goes on to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * Rows come from preference_item; lists here hold one or two items, so only positions 0 and 1
     * need an icon.
     */
    public class PinOptionsAdapter extends ArrayAdapter<String> {
        List<String> items;
        int layoutResId;

        public PinOptionsAdapter(int resource, List<String> items) {
            super(context, resource, items);
            this.layoutResId = resource;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(this.getContext());
                // Inflating with a null parent drops the root's layout params from the XML.
                row = inflater.inflate(this.layoutResId, null);
            }
            String item = items.get(position);
            if (item != null) {
                TextView title = (TextView) row.findViewById(android.support.v4.R.id.title);
                title.setText(item);
                // Row 0 reads the live passcode state, getting the add icon when none is set and
                // the edit icon when one is; row 1 always gets the cancel icon.
                if (position == 0 && !pinManager.getAppLock().isPasscodeSet()) {
                    ImageView imageView = (ImageView) row.findViewById(android.support.v4.R.id.icon);
                    imageView.setImageResource(R.drawable.ic_action_lock_add);
                } else if (position == 0 && pinManager.getAppLock().isPasscodeSet()) {
                    ImageView imageView = (ImageView) row.findViewById(android.support.v4.R.id.icon);
                    imageView.setImageResource(R.drawable.ic_action_lock_edit);
                } else if (position == 1) {
                    ImageView imageView = (ImageView) row.findViewById(android.support.v4.R.id.icon);
                    imageView.setImageResource(R.drawable.ic_action_lock_cancel);
                }
            }
            return row;
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }
    }

    public void showToast(int resourceId) {
        Toast.makeText(this, resourceId, Toast.LENGTH_SHORT).show();

    }
}
