/*
 * Button handler that sets do_not_show_again, commits it synchronously, and then opens the app's
 * store listing through an ACTION_VIEW market intent. With a null editor the flag is skipped, but
 * the activity still starts.
 */
package com.tordabex.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

final class RateAppDialogListener implements DialogInterface.OnClickListener {
    final SharedPreferences.Editor editor;
    final Context context;

    RateAppDialogListener(SharedPreferences.Editor editor, Context context) {
        this.editor = editor;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (editor != null) {
            editor.putBoolean("do_not_show_again", true);
            editor.commit();
        }
        // startActivity throws ActivityNotFoundException when no installed app handles market
        // links.
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.Magento.MobileAssistant")));
    }
}
