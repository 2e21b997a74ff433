/*
 * Walks the settings screens of PreferencesActivity under Robolectric. Headers are found by title
 * resource, and openHeader handles both a header that starts a new activity and one shown in
 * place. The first test changes the language and the week start, opens the system notification
 * settings, and turns on file logging, then sends and deletes the log. The second checks the about
 * page, the feature request form and the feedback mail. These screens use the framework Fragment
 * and AlertDialog, not the support-library ones.
 */
package com.tordabex.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.FileLoggingTree;
import com.tordabex.MainApp;
import com.tordabex.TestSupport;
import com.tordabex.util.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import timber.log.Timber;

/** The settings screens, opened from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from a clean install, so stored preferences and log files from another
        // test do not carry over.
        TestSupport.cleanInstall();
    }

    @Test
    public void languageWeekStartNotificationsAndTheLogFile() throws Exception {
        Activity main = TestSupport.startApp();
        main.findViewById(R.id.preference_menu_item).performClick();
        // follow returns the settings activity that the drawer's settings item started.
        PreferencesActivity settings = (PreferencesActivity) TestSupport.follow(main);
        AppSettings appSettings = (AppSettings) openHeader(settings, R.string.pref_app_settings);

        // Language: German is stored, shown as the summary and applied to the app's resources.
        ListPreference language = (ListPreference) appSettings.findPreference("Lang");
        language.setValue("de");
        TestSupport.idle();
        // The summary shows the entry label for "de", and a toast asks for the language change to
        // be noticed.
        assertEquals("Deutsch", language.getSummary().toString());
        assertEquals(settings.getString(R.string.pref_lang_summary), ShadowToast.getTextOfLatestToast());
        // The stored language is applied here by calling applyLanguage, after which the app's
        // resources report the German locale.
        AppHelper.getInstance().applyLanguage();
        assertEquals("de", MainApp.getInstance().getResources().getConfiguration().locale.getLanguage());

        // First day of week: Monday makes "this week" start on a Monday.
        ListPreference weekStarts = (ListPreference) appSettings.findPreference("WeekStarts");
        weekStarts.setValue("2");
        TestSupport.idle();
        // The summary is the entry at index 2, the same index as the stored value in this list.
        assertEquals(weekStarts.getEntries()[2], weekStarts.getSummary());
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Calendar from = Calendar.getInstance();
        // date_from comes back as a string in the given format, so it is parsed with that same
        // format before its weekday is checked.
        from.setTime(format.parse(AppHelper.getInstance().getDateRange("this_week", format).get("date_from")));
        assertEquals(Calendar.MONDAY, from.get(Calendar.DAY_OF_WEEK));

        // Push options (Android O and later): the system's notification settings for the app.
        ListView rows = appSettings.getView().findViewById(android.R.id.list);
        // The click must start the system's app notification settings with this package named, so
        // the right app's page opens.
        appSettings.findPreference("open_app_notification_settings").performClick(appSettings.getPreferenceScreen());
        Intent system = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());
        assertEquals(settings.getPackageName(), system.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // File logging on: log lines go to the log file; sending it mails the file, then offers to delete it.
        View logRow = layOut(rows).findViewById(R.id.logRecordPreferenceItem);
        // Sending stays disabled while no log file has been written.
        assertFalse(logRow.findViewById(R.id.sendLogReport).isEnabled());
        logRow.performClick();
        assertEquals(settings.getString(R.string.enable_log), ((TextView) logRow.findViewById(R.id.switchLogText)).getText());
        // With logging on, this line must reach the log file, which then exists.
        Timber.i("order list opened");
        File log = new File(settings.getFilesDir(), "com.Magento.MobileAssistant.Logs.html");
        assertTrue(log.exists());
        ((BaseAdapter) rows.getAdapter()).notifyDataSetChanged();
        logRow = layOut(rows).findViewById(R.id.logRecordPreferenceItem);
        assertTrue(logRow.findViewById(R.id.sendLogReport).isEnabled());
        logRow.findViewById(R.id.sendLogReport).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("order list opened"));
        // The file is attached through the app's FileProvider authority, not as a raw file path.
        assertEquals("com.Magento.MobileAssistant.fileprovider", attached.getAuthority());
        assertTrue(attached.getPath().endsWith(log.getName()));
        // Simulates the return from the mail app. Confirming the dialog that follows deletes the
        // file and removes the FileLoggingTree from Timber.
        appSettings.onActivityResult(1, Activity.RESULT_OK, null);
        TestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(log.exists());
        for (Timber.Tree tree : Timber.forest()) {
            assertFalse(tree instanceof FileLoggingTree);
        }
    }

    @Test
    public void aboutFeatureRequestAndFeedback() throws Exception {
        // A separate settings activity built directly, without the main screen, is enough for
        // these pages.
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

        View about = openHeader(settings, R.string.pref_about).getView();
        // The version line is the label followed by " 1.0".
        assertEquals(settings.getString(R.string.about_version) + " 1.0",
                ((TextView) about.findViewById(R.id.aboutVersion)).getText().toString());
        about.findViewById(R.id.btn_facebook).performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The social button starts a VIEW intent, and only its host is checked.
        assertEquals("www.facebook.com", page.getData().getHost());

        // The feature request form loads in the screen; its loading dialog closes when the page is there.
        WebView form = openHeader(settings, R.string.pref_feature_request).getView().findViewById(R.id.webview);
        assertEquals(FeatureRequestFragment.FEATURE_REQUEST_URL, shadowOf(form).getLastLoadedUrl());
        // The loading dialog opens with the form. Calling onPageFinished through the WebView's
        // client by hand closes it.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(form).getWebViewClient().onPageFinished(form, FeatureRequestFragment.FEATURE_REQUEST_URL);
        assertFalse(loading.isShowing());

        // Feedback: a mail to the contact address, through the chooser; the feedback screen closes.
        settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        PreferenceActivity.Header feedback = header(settings, R.string.str_feedback);
        settings.onHeaderClick(feedback, 0);
        // The feedback screen starts a chooser at once, wraps a SEND mail in it, and finishes
        // itself.
        Activity feedbackScreen = TestSupport.start(shadowOf(settings).getNextStartedActivity());
        Intent chooser = shadowOf(feedbackScreen).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The first recipient must be the contact address.
        assertEquals("contact@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(feedbackScreen.isFinishing());
    }

    private static PreferenceActivity.Header header(PreferenceActivity settings, int titleRes) {
        ListView headers = settings.getListView();
        for (int i = 0; i < headers.getAdapter().getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) headers.getAdapter().getItem(i);
            if (header.titleRes == titleRes) {
                return header;
            }
        }
        throw new AssertionError("no header " + settings.getString(titleRes));
    }

    /**
     * A header either starts a new activity or shows its fragment in the same activity. A null
     * next intent means the page was shown in place.
     */
    private static Fragment openHeader(PreferenceActivity settings, int titleRes) throws Exception {
        settings.onHeaderClick(header(settings, titleRes), 0);
        TestSupport.idle();
        Intent next = shadowOf(settings).getNextStartedActivity();
        Activity shown = next == null ? settings : TestSupport.start(next);
        // Returns the first visible fragment with a view, which is the page just opened.
        for (Fragment fragment : shown.getFragmentManager().getFragments()) {
            if (fragment.getView() != null && fragment.isVisible()) {
                return fragment;
            }
        }
        throw new AssertionError("nothing shown for " + settings.getString(titleRes));
    }

    /**
     * Measures and lays out the list at a fixed 1080 by 4000 size, so its rows are created and can
     * be found by id.
     */
    private static ListView layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }
}
