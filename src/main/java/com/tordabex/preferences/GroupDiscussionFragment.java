/*
 * Shows no preferences at all. onCreate sends an analytics screen view, launches an ACTION_VIEW
 * intent for a community page URL and then finishes the host activity, so nothing of its own is
 * displayed. Analytics failures are logged and otherwise ignored.
 */
package com.tordabex.preferences;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.tordabex.MainApp;
import com.google.android.gms.analytics.HitBuilders;

import timber.log.Timber;

public class GroupDiscussionFragment extends PreferenceFragment {

    private static final String GA_MY_NAME = "Group Discussion Screen";

    private static final String EMAGICONE_GOOGLE_PLUS_URL = "https://plus.googleapis.com/+ExampleVendor";
    private static final String OPENCART_COMMUNITY_URL = "https://plus.google.com/communities/110638659894808360796";
    private static final String MAGENTO_COMMUNITY_URL = "https://plus.google.com/communities/106854893426899090615";
    private static final String PRESTASHOP_COMMUNITY_URL = "https://plus.google.com/communities/113378589945589682194";
    private static final String WOOCOMMERCE_COMMUNITY_URL = "https://plus.google.com/communities/100631389570518639789";
    private static final String ARASTTA_COMMUNITY_URL = "https://plus.google.com/communities/110265672498235085298";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            MainApp.getInstance().getTracker().setScreenName(GA_MY_NAME);
            MainApp.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            Timber.e(e);
        }

        // The URL is fixed at this constant; no choice is made at run time.
        String url = MAGENTO_COMMUNITY_URL;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // If no installed app handles ACTION_VIEW for this URL, startActivity throws
        // ActivityNotFoundException, which nothing here catches.
        startActivity(intent);

        // Finishing the host right after the launch means that returning from the viewer does not
        // show this screen again.
        getActivity().finish();
    }
}
