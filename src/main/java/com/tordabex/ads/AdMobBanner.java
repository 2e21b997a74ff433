/*
 * Loads an AdMob ad into the adMobView inside a container and logs each request, failure and
 * success as an analytics event. On failure it reveals the container's adAlternativeView and asks
 * the owning AdBannerController to fill it with a bundled banner; on success it hides that view
 * again.
 */
package com.tordabex.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;

import timber.log.Timber;

public class AdMobBanner {
    private AdBannerController owner;

    private ViewGroup container;

    public AdMobBanner(AdBannerController owner, ViewGroup container, Activity activity) {
        this.owner = owner;
        this.container = container;

        // The ads SDK is initialized with the app id every time a banner object is created.
        MobileAds.initialize(activity, activity.getString(R.string.ad_mob_app_id));
    }

    public void load() {
        // The container must hold a view with id adMobView, or this cast and the calls after it
        // fail.
        AdView adView = (AdView) container.findViewById(R.id.adMobView);

        // The listener is attached before the request so that the load result always reaches it.
        adView.setAdListener(new AdMobListener());

        sendRequest(adView);
    }

    private void sendRequest(AdView adView) {
        MainApp.getInstance().getTracker().send(new HitBuilders.EventBuilder().setCategory("Banner Ad").setAction("AdMob banner request").build());

        adView.loadAd(new AdRequest.Builder().build());
    }

    private class AdMobListener extends AdListener {

        @Override
        public void onAdFailedToLoad(int errorCode) {
            String error;

            // Turns the SDK's numeric error code into a short label for the log and the analytics
            // event; unlisted codes become "Unknown error".
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    error = "Internal error";
                    break;

                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    error = "Invalid request";
                    break;

                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    error = "Network error";
                    break;

                case AdRequest.ERROR_CODE_NO_FILL:
                    error = "No fill";
                    break;

                default:
                    error = "Unknown error";
                    break;
            }

            Timber.e("AdMob -> " + error);

            MainApp.getInstance().getTracker().send(new HitBuilders.EventBuilder().setCategory("Banner Ad").setAction("AdMob banner fail").setLabel(error).build());

            // Show the bundled banner instead
            container.findViewById(R.id.adAlternativeView).setVisibility(View.VISIBLE);

            owner.showLocalBanner(container);
        }

        @Override
        public void onAdLoaded() {
            Timber.d("AdMob -> Ad load success");

            // A successful load hides the alternative area so only the ad shows.
            container.findViewById(R.id.adAlternativeView).setVisibility(View.GONE);

            MainApp.getInstance().getTracker().send(new HitBuilders.EventBuilder().setCategory("Banner Ad").setAction("AdMob banner shown").build());
        }
    }
}
