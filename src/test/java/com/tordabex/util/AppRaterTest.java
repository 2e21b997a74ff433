/*
 * Tests the rate-us prompt through real app starts under Robolectric. Each test seeds the
 * app_rater preferences with a launch count and a first-launch time, starts the main screen, finds
 * the prompt among the dialogs shown, and presses one of its buttons. The expected outcomes are
 * these: the prompt appears once enough launches and days have passed, rating opens the store and
 * ends further prompts, and Later sets the count back to zero.
 */
package com.tordabex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Intent;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.OnePaneActivity;
import com.tordabex.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rate-the-app prompt on the main screen's start. */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
    /**
     * One day in milliseconds (86,400,000), so it can be subtracted from System.currentTimeMillis
     * to back-date the first launch.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private SharedPreferences prefs() {
        // The tests seed and read this file directly, so these key names must stay in step with
        // the rater's.
        return MainApp.getInstance().getSharedPreferences("app_rater", Context.MODE_PRIVATE);
    }

    /**
     * JUnit 4 builds a fresh instance for each test, so every test's first start goes through
     * startApp and its later starts relaunch from the launcher intent.
     */
    private boolean installed;

    /** Starts the app from its launcher; after the first start the splash goes straight to the main screen. */
    private OnePaneActivity startMainScreen() throws Exception {
        // Clears the dialogs left from earlier starts, so ratePrompt only sees what this start
        // shows.
        ShadowAlertDialog.reset();
        if (!installed) {
            installed = true;
            return (OnePaneActivity) TestSupport.startApp();
        }
        Intent launch = MainApp.getInstance().getPackageManager().getLaunchIntentForPackage(MainApp.getInstance().getPackageName());
        Activity splash = TestSupport.start(launch);
        // Waits until the splash has queued its next activity, which follow then opens.
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return (OnePaneActivity) TestSupport.follow(splash);
    }

    /** The prompt among the dialogs the start shows (the no-connections dialog is one too). */
    private AlertDialog ratePrompt(OnePaneActivity main) {
        for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
            // Matches on the title text; String.valueOf turns a null title into "null", so
            // untitled dialogs never match.
            if (d instanceof AlertDialog && d.isShowing()
                    && main.getString(R.string.rate_us).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.cleanInstall();
    }

    @Test
    public void promptShowsOnTwentiethLaunchAfterFiveDaysAndRateOpensStoreOnce() throws Exception {
        // There are 19 recorded launches and a first launch six days back, so this start is
        // expected to show the prompt.
        prefs().edit().putLong("launch_count", 19).putLong("date_first_launch", System.currentTimeMillis() - 6 * DAY).apply();
        OnePaneActivity main = startMainScreen();
        AlertDialog prompt = ratePrompt(main);
        assertTrue(prompt != null);

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued work, so the click's store intent is recorded before it is read.
        TestSupport.idle();
        Intent store = shadowOf(MainApp.getInstance()).getNextStartedActivity();
        assertEquals("market://details?id=com.Magento.MobileAssistant", store.getDataString());
        assertNull("not asked again after rating", ratePrompt(startMainScreen()));
    }

    @Test
    public void laterStartsTheCountAgainAndTooEarlyIsNotAsked() throws Exception {
        // The count is well past 19, but the first launch is only a day ago, so the count alone
        // must not bring up the prompt.
        prefs().edit().putLong("launch_count", 30).putLong("date_first_launch", System.currentTimeMillis() - DAY).apply();
        assertNull("five days not yet passed", ratePrompt(startMainScreen()));

        prefs().edit().putLong("date_first_launch", System.currentTimeMillis() - 6 * DAY).apply();
        OnePaneActivity main = startMainScreen();
        // The neutral button is Later.
        ratePrompt(main).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        // The -1 default tells a missing key apart from a count that was reset to 0.
        assertEquals(0, prefs().getLong("launch_count", -1));
        assertNull(ratePrompt(startMainScreen()));
    }
}
