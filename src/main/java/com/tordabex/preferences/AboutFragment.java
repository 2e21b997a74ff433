/*
 * Builds the About screen. It inflates the about layout, fills the version label from the package
 * manager, and hides the push app-id row. It wires the Facebook, Twitter and developer views to
 * click listeners that each receive this fragment. Creating the fragment also sends a screen-view
 * hit to the analytics tracker.
 */
package com.tordabex.preferences;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.google.android.gms.analytics.HitBuilders;

public class AboutFragment extends Fragment {
    final static String URL_EMAGICONE = "https://vendor.example";
    final static String URL_FACEBOOK = "https://www.facebook.com/ExampleVendor";
    final static String URL_TWITTER = "https://twitter.com/ExampleVendor";
    View rootView;

    final static String GA_MY_NAME = "About Screen";

    /**
     * Reads versionName from this app's own package info. If the package lookup fails it returns
     * an empty string instead of throwing.
     */
    static String VersionName(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any analytics failure is swallowed, so the screen opens even when the tracker is
        // unavailable.
        try {
            MainApp.getInstance().getTracker().setScreenName(GA_MY_NAME);
            MainApp.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.aboutbox, container, false);
        Activity _activity = getActivity();
        TextView aboutVersion = (TextView) rootView.findViewById(R.id.aboutVersion);
        // The label is the localized prefix, a space, then the version name. If the lookup failed,
        // only the prefix and a trailing space appear.
        aboutVersion.setText(_activity.getString(R.string.about_version) + " " + AboutFragment.VersionName(_activity));
        View puchAppIdLayout = rootView.findViewById(R.id.puch_AppId);
        // The row is hidden every time this view is created.
        puchAppIdLayout.setVisibility(View.GONE);

        View btn = rootView.findViewById(R.id.btn_facebook);
        // The same btn variable is reused for all three views; each listener holds a reference to
        // this fragment.
        btn.setOnClickListener(new FacebookClickListener(this));

        btn = rootView.findViewById(R.id.btn_twitter);
        btn.setOnClickListener(new TwitterClickListener(this));

        btn = rootView.findViewById(R.id.developedBy_layout);
        btn.setOnClickListener(new WebsiteClickListener(this));

        return rootView;
    }
}
