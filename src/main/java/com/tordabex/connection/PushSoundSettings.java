/*
 * Preference screen for push notification options, loaded from the push_sound_settings XML. On
 * create it applies the app language, reports a screen view to Analytics and fills each ringtone
 * summary from AppSettings.pushSoundKeys. It enables the vibrate, light, sound and ringtone
 * entries only while push_enable is checked. A shared-preference listener, attached from onResume
 * to onStop, refreshes those summaries and states. finish hands the push_enable state back to the
 * caller as the enable_push extra.
 */
package com.tordabex.connection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.preferences.AppCompatPreferenceActivity;
import com.tordabex.preferences.AppSettings;
import com.google.android.gms.analytics.HitBuilders;

import timber.log.Timber;

public class PushSoundSettings extends AppCompatPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    SharedPreferences preferences;
    CheckBoxPreference pushEnable;
    CheckBoxPreference pushVibro;
    CheckBoxPreference pushLight;
    CheckBoxPreference pushSound;

    /**
     * Two panes are used only when the masked screen size bucket is XLARGE or above, so a
     * large-size device still gets a single pane.
     */
    private static boolean isMultiPane(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public boolean onIsMultiPane() {
        return isMultiPane(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.tordabex.util.AppHelper.getInstance().applyLanguage();
        // Analytics failures are logged and ignored, so they cannot stop the screen from opening.
        try {
            MainApp.getInstance().getTracker().setScreenName("Push Sound Screen");
            MainApp.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            Timber.e(e);
        }

        ActionBar supportActionBar = getSupportActionBar2();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getResources().getString(R.string.str_push_sound_settings));

        // The XML must be loaded before any findPreference call below, and preferences must be
        // assigned before updateRingtoneSummary reads from it.
        addPreferencesFromResource(R.xml.push_sound_settings);
        preferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        for (String key : AppSettings.pushSoundKeys) {
            updateRingtoneSummary(key);
        }

        pushEnable = (CheckBoxPreference) findPreference("push_enable");
        pushVibro = (CheckBoxPreference) findPreference("push_vibro");
        pushLight = (CheckBoxPreference) findPreference("push_light");
        pushSound = (CheckBoxPreference) findPreference("push_sound");

        updatePushPrefs();
    }

    private void updateRingtoneSummary(String key) {
        // Each key in pushSoundKeys must name a RingtonePreference in the XML; otherwise the cast
        // or the getKey call below throws.
        RingtonePreference ringtonePreference = (RingtonePreference) findPreference(key);
        String defaultSound = getResources().getString(R.string.str_default_sound);
        // With no stored value, the default-sound string is parsed as the URI. If RingtoneManager
        // returns no ringtone for it, the summary from the XML stays unchanged.
        String rngUri = preferences.getString(
                ringtonePreference.getKey(), defaultSound);

        Ringtone ringtone = RingtoneManager.getRingtone(this,
                Uri.parse(rngUri));
        if (ringtone != null)
            ringtonePreference.setSummary(ringtone.getTitle(this));
    }

    private void updatePushPrefs() {
        // Uses the checkbox's current state, so this may run only after the four
        // CheckBoxPreference fields are assigned.
        boolean pushEnabled = pushEnable.isChecked();
        pushVibro.setEnabled(pushEnabled);
        pushLight.setEnabled(pushEnabled);
        pushSound.setEnabled(pushEnabled);
        for (String key : AppSettings.pushSoundKeys) {
            RingtonePreference ringtonePreference = (RingtonePreference) findPreference(key);
            ringtonePreference.setEnabled(pushEnabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // onBackPressed ends in finish, so leaving through Up also returns the enable_push
            // result.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener stays attached from here until onStop, so only changes made while it is
        // attached refresh the summaries and enabled states.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                   String key) {
        // Every ringtone summary is refreshed on any key change, because the changed key is not
        // checked against pushSoundKeys.
        for (String k : AppSettings.pushSoundKeys) {
            updateRingtoneSummary(k);
        }

        // Only a change to push_enable needs the enabled states recalculated.
        if (key.equals("push_enable")) {
            updatePushPrefs();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void finish() {
        // The result is set before super.finish so the caller always receives enable_push with
        // RESULT_OK, however the screen is closed.
        Intent result = new Intent();
        result.putExtra("enable_push", pushEnable.isChecked());
        setResult(RESULT_OK, result);
        super.finish();
    }
}
