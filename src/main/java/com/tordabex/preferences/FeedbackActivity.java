/*
 * Opens an email chooser addressed to the contact address with a localized subject, then finishes
 * immediately, so the activity shows no screen of its own. If starting the chooser throws, the
 * error is logged, a toast is shown and the activity stays open. A screen-view hit is sent to the
 * analytics tracker first, and its failures are only logged.
 */
package com.tordabex.preferences;

import android.content.Intent;
import android.os.Bundle;

import com.Magento.MobileAssistant.R;
import com.tordabex.BaseActivity;
import com.tordabex.MainApp;
import com.tordabex.util.AppHelper;
import com.google.android.gms.analytics.HitBuilders;

import timber.log.Timber;

public class FeedbackActivity extends BaseActivity {
    final static String GA_MY_NAME = "Feedback Screen";
    private static final String CONTACT_EMAIL = "contact@vendor.example";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.getInstance().applyLanguage();
        AppHelper.getInstance().applyLanguage();
        Timber.i("FeedbackActivity - onCreate");

        try {
            MainApp.getInstance().getTracker().setScreenName(GA_MY_NAME);
            MainApp.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            Timber.e(e);
        }

        // For example, an app name "Shop" and a feedback label "Feedback" give the subject "[Shop]
        // Feedback".
        String subject = "[" + getString(R.string.app_name) + "] " + getString(R.string.str_feedback);

        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type narrows the chooser to apps that handle email messages.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{CONTACT_EMAIL});
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            startActivity(Intent.createChooser(i, getString(R.string.str_send_mail)));
            // finish is reached only when startActivity did not throw.
            finish();
        } catch (Exception ex) {
            Timber.e(ex);
            showToast(R.string.str_send_mail_error);
        }
    }
}
