/*
 * Decides which banner appears in a container. showBanner waits 7 seconds before deciding: offline
 * it shows a bundled banner only when the "show_ads" preference is set; online it loads an AdMob
 * ad unless the app has ads disabled, in which case the container is hidden. setPaused later finds
 * the AdMob view in the remembered container to pause or resume it.
 */
package com.tordabex.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.connection.ServerConnection;
import timber.log.Timber;
import com.tordabex.preferences.PreferenceController;
import com.google.android.gms.ads.AdView;

public class AdBannerController {

    private AdVisibilityCallback callback;

    private Activity activity;

    private ViewGroup container;

    public AdBannerController(Activity activity) {
        this.activity = activity;
    }

    public void showLocalBanner(final ViewGroup container) {
        new LocalBannerView(activity, container).show();
    }

    public void showBanner(final ViewGroup container) {
        // The container is remembered here so setPaused can find the ad view later.
        this.container = container;
        final Handler handler = new Handler();

        // The choice is made 7000 ms after this call, so network state and preferences are read at
        // that moment, not when showBanner is called.
        handler.postDelayed(() -> {
            // Offline: fall back to the bundled banner if ads are enabled
            if (!ServerConnection.isNetworkAvailable(MainApp.getInstance())) {
                PreferenceController controller = new PreferenceController(MainApp.getInstance().getApplicationContext());
                if (controller.getBoolean("show_ads")) {
                    container.setVisibility(View.VISIBLE);
                    new LocalBannerView(activity, container).show();
                }
                return;
            }

            if (!MainApp.getInstance().isAdsDisabled()) {
                Timber.d("BANNER_SOURCE: 1");
                container.setVisibility(View.VISIBLE);
                new AdMobBanner(this, container, activity).load();
            } else {
                container.setVisibility(View.GONE);
            }
        }, 7000);
    }

    /**
     * Pauses or resumes the AdMob view of the banner container, if one was shown.
     */
    public void setPaused(boolean paused) {
        // The container is null until showBanner has run, and the AdMob view may be absent; both
        // cases make this a no-op.
        AdView adView = container == null ? null : (AdView) container.findViewById(R.id.adMobView);
        if (adView == null) {
            return;
        }
        if (paused) {
            adView.pause();
        } else {
            adView.resume();
        }
    }

    public void notifyVisibility(boolean visible) {
        // Does nothing when no callback is set.
        if (callback != null) {
            callback.onVisibilityChanged(visible);
        }
    }
}
