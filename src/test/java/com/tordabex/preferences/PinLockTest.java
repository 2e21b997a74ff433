/*
 * Exercises the app PIN lock through its real screens under Robolectric. A settings header opens
 * PinConfigActivity, whose rows start CustomPinActivity for a result, and the helpers here check
 * each started intent and hand the result back by hand. The lock prompt is tested by stopping the
 * main screen, waiting, resuming it, and looking for a started lock screen. LockManager is a
 * singleton whose passcode survives between tests, so one test sets it directly and tearDown
 * clears it.
 */
package com.tordabex.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.github.omadahealth.lollipin.lib.managers.LockManager;
import com.tordabex.MainActivity;
import com.tordabex.MainApp;
import com.tordabex.OnePaneActivity;
import com.tordabex.TestSupport;
import com.tordabex.database.StoreDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The PIN lock, set from the settings, asked after the app was in the background. */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.cleanInstall();
    }

    /** The lock manager outlives the app between tests (one process here): no PIN is left for the next test. */
    @After
    public void tearDown() {
        LockManager.getInstance().getAppLock().setPasscode(null);
    }

    @Test
    public void pinIsSetAskedAfterBackgroundChangedAndRemoved() throws Exception {
        // The main screen is needed first because both the settings entry and the background check
        // are driven from it.
        ActivityController<OnePaneActivity> main = startMainScreen();
        main.get().findViewById(R.id.preference_menu_item).performClick();
        // follow starts whatever activity the settings click launched and returns it.
        PreferencesActivity settings = (PreferencesActivity) TestSupport.follow(main.get());
        PinConfigActivity pinConfig = (PinConfigActivity) openPinHeader(settings);
        // Without a PIN only one option row exists, the one that sets a PIN.
        assertEquals(1, rows(pinConfig).getCount());

        // Set: a new PIN, typed twice.
        CustomPinActivity pad = choose(pinConfig, 0, 1122);
        type(pad, "1234");
        // After the first entry the pad's step text switches to the confirm prompt, which shows
        // that the pad wants the PIN typed a second time.
        assertEquals(pad.getString(R.string.stubs_pin_confirm), step(pad));
        type(pad, "1234");
        returnResult(pinConfig, pad, 1122);
        assertEquals(pinConfig.getString(R.string.pincode_enabled), ShadowToast.getTextOfLatestToast());
        // With a PIN set there are two rows: row 0 changes the PIN and row 1 removes it, as used
        // below.
        assertEquals(2, rows(pinConfig).getCount());

        // Back in the app after more than half a second in the background: the lock screen asks for the PIN.
        CustomPinActivity lock = backgroundAndReturn(main);
        type(lock, "9999");
        // A wrong PIN leaves the lock screen open and shows the wrong-PIN step text.
        assertEquals(lock.getString(R.string.stubs_pin_wrong), step(lock));
        type(lock, "1234");
        assertTrue(lock.isFinishing());

        // Change: the current PIN, then the new one twice.
        pad = choose(pinConfig, 0, 2233);
        type(pad, "1234");
        type(pad, "5678");
        type(pad, "5678");
        returnResult(pinConfig, pad, 2233);
        assertEquals(pinConfig.getString(R.string.pincode_changed), ShadowToast.getTextOfLatestToast());
        lock = backgroundAndReturn(main);
        type(lock, "1234");
        // The old PIN no longer opens the lock, so the screen is not finishing until the new PIN
        // is typed.
        assertFalse(lock.isFinishing());
        type(lock, "5678");
        assertTrue(lock.isFinishing());

        // Remove: the current PIN; afterwards the app opens without the lock screen.
        pad = choose(pinConfig, 1, 3344);
        type(pad, "5678");
        returnResult(pinConfig, pad, 3344);
        assertEquals(pinConfig.getString(R.string.pincode_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(pinConfig).getCount());
        // null means resuming started no activity at all once the PIN is removed.
        assertNull(backgroundAndReturn(main));
    }

    @Test
    public void forgottenPinClearsTheStoresAndTheLock() throws Exception {
        // A stored connection is added so that clearing the stores and the current connection has
        // something to remove.
        TestSupport.addConnection("shop.example", "Shop");
        ActivityController<OnePaneActivity> main = startMainScreen();
        // Sets the passcode directly instead of going through the settings screens, since only the
        // forgot path is under test.
        LockManager.getInstance().getAppLock().setPasscode("1234");

        CustomPinActivity lock = backgroundAndReturn(main);
        // The forgot button opens a confirmation dialog; its positive button runs the clearing.
        lock.findViewById(R.id.stubs_pin_forgot).performClick();
        TestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(lock.isFinishing());
        assertTrue(new StoreDao(MainApp.getInstance()).getAllStores().isEmpty());
        assertNull(MainApp.getInstance().getCurrentConnection());
        // The drawer header falls back to the no-connections text once no store is left.
        assertEquals(main.get().getString(R.string.conn_error_no_connections),
                ((TextView) main.get().findViewById(R.id.head_connection_title)).getText().toString());

        // The next start turns the lock on again (MainApp.onCreate): the forgotten PIN is not asked any more.
        LockManager.getInstance().enableAppLock(MainApp.getInstance(), CustomPinActivity.class);
        assertNull(backgroundAndReturn(main));
    }

    /** The main screen as MainActivity opens it. */
    private static ActivityController<OnePaneActivity> startMainScreen() {
        // MainActivity only routes. The intent it started is reused, so the main screen gets the
        // same extras as in the app.
        MainActivity router = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(router).getNextStartedActivity();
        ActivityController<OnePaneActivity> main = Robolectric.buildActivity(OnePaneActivity.class, intent).setup();
        TestSupport.idle();
        return main;
    }

    /** Pauses the screen, waits past the 500 ms timeout, resumes it; returns the lock screen it started, if any. */
    private static CustomPinActivity backgroundAndReturn(ActivityController<OnePaneActivity> main) throws Exception {
        // Drains every intent already queued, so the check after resume sees only what the resume
        // started.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // drop what was started before
        }
        main.pause().stop();
        // Sleeps 600 ms, longer than the 500 ms timeout, so the lock treats the return as a return
        // from the background.
        Thread.sleep(600);
        main.restart().start().resume();
        TestSupport.idle();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        assertEquals(CustomPinActivity.class.getName(), next.getComponent().getClassName());
        // The type extra must be 4 for the lock prompt that this path starts.
        assertEquals(4, next.getIntExtra("type", 0));
        return (CustomPinActivity) TestSupport.start(next);
    }

    private static Activity openPinHeader(PreferencesActivity settings) throws Exception {
        ListView headers = settings.getListView();
        // Headers are matched by title resource rather than position, so their order in the list
        // does not matter.
        for (int i = 0; i < headers.getAdapter().getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) headers.getAdapter().getItem(i);
            if (header.titleRes == R.string.lock_app_by_pin) {
                settings.onHeaderClick(header, i);
                return TestSupport.start(shadowOf(settings).getNextStartedActivity());
            }
        }
        throw new AssertionError("no PIN header");
    }

    private static ListView rows(PinConfigActivity pinConfig) {
        return pinConfig.findViewById(android.R.id.list);
    }

    /** Taps an option row; returns the PIN pad it opened for the expected request. */
    private static CustomPinActivity choose(PinConfigActivity pinConfig, int row, int requestCode) throws Exception {
        ListView list = rows(pinConfig);
        // performItemClick needs a row view; a view made by the adapter is enough for the list's
        // click handling.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                shadowOf(pinConfig).getNextStartedActivityForResult();
        // The request code ties the tapped row to the action the config screen will expect when
        // the result comes back.
        assertEquals(requestCode, started.requestCode);
        return (CustomPinActivity) TestSupport.start(started.intent);
    }

    private static void returnResult(PinConfigActivity pinConfig, CustomPinActivity pad, int requestCode) {
        assertTrue(pad.isFinishing());
        // The pad must have finished with RESULT_OK before its result is handed back. The result
        // is delivered by hand with null data, because the test does not route results between
        // activities.
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        pinConfig.onActivityResult(requestCode, Activity.RESULT_OK, null);
        TestSupport.idle();
    }

    private static void type(Activity pad, String pin) {
        android.view.ViewGroup keypad = pad.findViewById(R.id.stubs_pin_keypad);
        for (char digit : pin.toCharArray()) {
            for (int i = 0; i < keypad.getChildCount(); i++) {
                View key = keypad.getChildAt(i);
                // Presses the keypad button whose label equals the digit; a digit with no matching
                // button is skipped.
                if (((Button) key).getText().toString().equals(String.valueOf(digit))) {
                    key.performClick();
                    break;
                }
            }
        }
        TestSupport.idle();
    }

    private static String step(Activity pad) {
        // The pad's step label holds the current prompt, such as the confirm or wrong-PIN text.
        return ((TextView) pad.findViewById(R.id.stubs_pin_step)).getText().toString();
    }
}
