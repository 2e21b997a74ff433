package com.tordabex.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.R;

/**
 * Ask user to rate an app
 */
public class AppRater {

	/**
	 * Count app launches and show the rating dialog once the app has been launched at least 20 times
	 * and at least 5 days have passed since the first launch, unless the dialog has been turned off.
	 *
	 * @param context - the Activity context
	 */
	public static void rateAppIfDue(Context context) {
		// 5 days of 86,400,000 ms each give 432,000,000 ms. The long type keeps the product from
		// overflowing int arithmetic.
		final long DAYS_UNTIL_PROMPT = 5;
		final long LAUNCHES_UNTIL_PROMPT = 20;
		final long MILLIS_UNTIL_PROMPT = DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000;

		// Mode 0 is Context.MODE_PRIVATE. All rating state lives in the "app_rater" file under the
		// keys used below.
		final SharedPreferences prefs = context.getSharedPreferences("app_rater", 0);

		// Do not show rate dialog again if it has been turned off
		if (prefs.getBoolean("do_not_show_again", false)) {
			return;
		}

		// One editor is shared with the dialog listeners. The buttons can write to it after the
		// apply() below has already run.
		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// A stored value of 0 means the first launch has not been recorded yet.
		long dateFirstLaunch = prefs.getLong("date_first_launch", 0);

		if (dateFirstLaunch == 0) {
			dateFirstLaunch = System.currentTimeMillis();
			editor.putLong("date_first_launch", dateFirstLaunch);
		}

		// Both thresholds must hold. Once they do, the dialog shows on every launch until a
		// listener changes the stored state.
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// Wait at least n days before opening
			if (System.currentTimeMillis() >= (dateFirstLaunch + (MILLIS_UNTIL_PROMPT))) {
				showRateDialog(context, editor);
			}
		}

		// This saves the incremented count and the first-launch date. It runs whether or not the
		// dialog was shown.
		editor.apply();
	}

	/**
	 * Show the rating dialog
	 *
	 * @param context - the Activity context
	 * @param editor  - shared preferences editor
	 */
	private static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {

		// All button and title texts come from the app's string resources. The dialog style comes
		// from the support design library's R.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ThemeOverlay_AppCompat_Dialog);
		builder.setTitle(context.getResources().getString(com.Magento.MobileAssistant.R.string.rate_us));
		builder.setMessage(context.getResources().getString(com.Magento.MobileAssistant.R.string.rate_message,
				context.getResources().getString(com.Magento.MobileAssistant.R.string.app_name)));
		builder.setPositiveButton(context.getResources().getString(com.Magento.MobileAssistant.R.string.rate_now),
				new RateAppDialogListener(editor, context));
		builder.setNegativeButton(context.getResources().getString(com.Magento.MobileAssistant.R.string.no_thanks),
				new DoNotShowAgainListener(editor));
		builder.setNeutralButton(context.getResources().getString(com.Magento.MobileAssistant.R.string.later),
				new ResetLaunchCountListener(editor));

		// Tapping outside cancels the dialog. That goes through the cancel listener, not the
		// neutral button.
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(new ResetLaunchCountCancelListener(editor));
		dialog.show();
	}
}
