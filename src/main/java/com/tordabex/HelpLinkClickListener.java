/*
 * When a dialog button is pressed, opens the installation instructions web page in whichever app
 * handles ACTION_VIEW for that link.
 */
package com.tordabex;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class HelpLinkClickListener implements DialogInterface.OnClickListener {

    final ParentActivity activity;

    HelpLinkClickListener(ParentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("https://help.example/installation-instructions");
        // ACTION_VIEW with an https URI is normally handled by a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }
}
