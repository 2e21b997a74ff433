/*
 * Runs the app settings screen. Below Android O it manages the push checkboxes and ringtone
 * summaries itself; from O on, a preference opens the system notification settings instead. It
 * listens for shared-preference changes only between onResume and onStop, and a language change
 * sets langChanged so widgets refresh when the screen stops. As the log switcher's report listener
 * it sends the log file through a chooser started with request code 1, and the result of that send
 * brings up a prompt to delete the logs.
 */
package com.tordabex.preferences;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.app_widget.widget.WidgetUpdateTask;
import com.google.android.gms.analytics.HitBuilders;

import timber.log.Timber;

import java.io.File;

public class AppSettings extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, LogSwitcherPreference.SendReportListener {
	/**
	 * The host activity, captured in onCreate. The widget, ringtone and dialog code all use it.
	 */
	Context context;
	/**
	 * Set on any language change and read in onStop. Nothing resets it, so every later stop of
	 * this instance refreshes widgets again.
	 */
	boolean langChanged = false;
	private static final String LANG_KEY = "Lang";
	private static final String WEEK_STARTS_KEY = "WeekStarts";

	private static final String PUSH_ENABLE = "push_enable";
	private static final String PUSH_VIBRO = "push_vibro";
	private static final String PUSH_LIGHT = "push_light";
	private static final String PUSH_SOUND = "push_sound";
	public static final String PUSH_SOUND_NEW_ORDER = "push_sound_new_order";
	public static final String PUSH_SOUND_ORDER_STATUS = "push_sound_order_status_changed";
	public static final String PUSH_SOUND_NEW_CUSTOMER = "push_sound_new_customer";
	/**
	 * Each key is expected to name a RingtonePreference in the settings XML, because the loops
	 * below cast findPreference results to that type.
	 */
	public static String[] pushSoundKeys = new String[] { PUSH_SOUND_NEW_ORDER, PUSH_SOUND_ORDER_STATUS,
			PUSH_SOUND_NEW_CUSTOMER };

	/**
	 * These four are assigned only below Android O and stay null on O and later, so
	 * updatePushPrefs may only run on the older path.
	 */
	CheckBoxPreference pushEnable;
	CheckBoxPreference pushVibro;
	CheckBoxPreference pushLight;
	CheckBoxPreference pushSound;

	private LogSwitcherPreference logSwitcher;

	/**
	 * Acts only for LANG_KEY; any other key does nothing. It resolves the widget provider class by
	 * name from the package string resource. If the class is not found it logs and returns;
	 * otherwise it runs a WidgetUpdateTask over every widget id of that provider, and there may be
	 * none.
	 */
	private void updateWidget(String preferenceKey) {
		if (preferenceKey.equals(LANG_KEY)) {
			AppWidgetManager _AppWidgetManager = AppWidgetManager.getInstance(context);

			String providerName = getResources().getString(R.string.application_package)
					+ ".app_widget.MobileAssistantWidget";
			ComponentName thisWidget = null;
			try {
				thisWidget = new ComponentName(context, Class.forName(providerName));
			} catch (ClassNotFoundException e) {
				Timber.e(e);
			}
			if (thisWidget == null)
				return;

			int[] allWidgetIds = _AppWidgetManager.getAppWidgetIds(thisWidget);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, allWidgetIds);
			WidgetUpdateTask widgetUpdateTask = new WidgetUpdateTask(context, allWidgetIds, intent);
			widgetUpdateTask.execute();
		}
	}

	/**
	 * The vibration, light and sound checkboxes and each ringtone preference are enabled or
	 * disabled together with the master push checkbox.
	 */
	private void updatePushPrefs() {
		boolean enabled = pushEnable.isChecked();
		pushVibro.setEnabled(enabled);
		pushLight.setEnabled(enabled);
		pushSound.setEnabled(enabled);
		for (String key : pushSoundKeys) {
			RingtonePreference ringtonePreference = (RingtonePreference) findPreference(key);
			ringtonePreference.setEnabled(enabled);
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the log send from onReportRequested. The delete prompt follows
        // whatever the resultCode, including when the user backs out of the chooser.
        if (requestCode == 1) {
            confirmDeleteLogs();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this.getActivity();

		// Analytics errors are logged and otherwise ignored.
		try {
			MainApp.getInstance().getTracker().setScreenName("App Settings Screen");
			MainApp.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
			Timber.e(e);
		}

		addPreferencesFromResource(R.xml.pref_app_settings);

		// On O and later this preference opens the system notification settings for this package,
		// and the in-app push controls are not wired up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			findPreference("open_app_notification_settings").setOnPreferenceClickListener(preference -> {
				final Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
				intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
				startActivity(intent);

				return true;
			});
		} else {
			// Below O the summaries are filled first, then the checkbox fields are looked up
			// before updatePushPrefs reads them.
			for (String key : pushSoundKeys) {
				updateRingtoneSummary(key);
			}

			pushEnable = (CheckBoxPreference) findPreference(PUSH_ENABLE);
			pushVibro = (CheckBoxPreference) findPreference(PUSH_VIBRO);
			pushLight = (CheckBoxPreference) findPreference(PUSH_LIGHT);
			pushSound = (CheckBoxPreference) findPreference(PUSH_SOUND);
			updatePushPrefs();
		}

		ListPreference langPref = (ListPreference) findPreference(LANG_KEY);
		Preference langPreference = findPreference(LANG_KEY);
		// The summary shows the human-readable entry for the stored value. getEntry returns null
		// when the value matches no entry.
		langPreference.setSummary(langPref.getEntry());

		ListPreference weekStartsPref = (ListPreference) findPreference(WEEK_STARTS_KEY);
		Preference weekStartsPreference = findPreference(WEEK_STARTS_KEY);
		weekStartsPreference.setSummary(weekStartsPref.getEntry());

		logSwitcher = (LogSwitcherPreference) findPreference("switch_log");
		// This fragment becomes the target of the switcher's report requests.
		logSwitcher.setSendReportListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listen for preference changes
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// Widgets are refreshed on every resume, not only after a language change.
		updateWidget(LANG_KEY);
		// Re-reading summaries here picks up ringtone values stored while the screen was in the
		// background.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			for (String key : pushSoundKeys) {
				updateRingtoneSummary(key);
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals(LANG_KEY)) {
			// The toast is shown only while the fragment is attached, so getResources and the
			// context are usable.
			if (isAdded() && !isDetached() && !isRemoving()) {
				Toast.makeText(context, getResources().getString(R.string.pref_lang_summary), Toast.LENGTH_LONG).show();
			}
			langChanged = true;

			ListPreference langPref = (ListPreference) findPreference(LANG_KEY);
			Preference langPreference = findPreference(LANG_KEY);
			langPreference.setSummary(langPref.getEntry());
		}

		if (key.equals(WEEK_STARTS_KEY)) {
			ListPreference weekStartsPref = (ListPreference) findPreference(WEEK_STARTS_KEY);
			Preference weekStartsPreference = findPreference(WEEK_STARTS_KEY);
			weekStartsPreference.setSummary(weekStartsPref.getEntry());
		}
		// Below O, every change re-reads all three ringtone summaries, whatever key changed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			if (key.equals(PUSH_ENABLE)) {
				updatePushPrefs();
			}

			for (String soundKey : pushSoundKeys) {
				updateRingtoneSummary(soundKey);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregister the listener
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		// Widgets were already refreshed on resume; this catches language changes made while the
		// screen was open.
		if (langChanged) {
			updateWidget(LANG_KEY);
		}
	}

	/**
	 * Reads the stored URI for the key, falling back to the default-sound string resource. If
	 * RingtoneManager returns no ringtone for that URI, the current summary is left unchanged.
	 */
	private void updateRingtoneSummary(String key) {
		RingtonePreference ringtonePreference = (RingtonePreference) findPreference(key);
		String uriString = getPreferenceManager().getSharedPreferences().getString(ringtonePreference.getKey(),
				getResources().getString(R.string.str_default_sound));
		Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(uriString));
		if (ringtone != null) {
			ringtonePreference.setSummary(ringtone.getTitle(context));
		}
	}

    @Override
    public void onReportRequested() {
        // Builds a plain-text share with a fixed recipient and subject, an empty body and the log
        // file attached.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"mobile@vendor.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Logs report");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        File logFile = new File(context.getFilesDir(), "com.Magento.MobileAssistant.Logs.html");
        // The authority is the fixed package name plus ".fileprovider". FileProvider must be
        // declared with that authority and must cover the files directory, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, String.format("%s.fileprovider", "com.Magento.MobileAssistant"), logFile);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Request code 1 is matched in onActivityResult to show the delete prompt.
        startActivityForResult(intent, 1);
    }

    private void confirmDeleteLogs() {
        // Yes clears the logs through the switcher. No and cancel only close the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.title_delete_log_file)
                .setMessage(R.string.msg_log_delete_dialog)
                .setPositiveButton(R.string.str_yes, (dialog, which) -> logSwitcher.resetLogs())
                .setNegativeButton(R.string.str_no, (dialog, which) -> dialog.dismiss())
                .setOnCancelListener(DialogInterface::cancel)
                .create().show();
    }
}
