/*
 * Builds and shows one of three bundled promotional banners inside the container's
 * adAlternativeView. show picks a banner number from 1 to 3 at random, sets the matching image,
 * sizes it from integer dp resources, logs an analytics event and opens a tracking link in a
 * browser when tapped. The same number selects both the image and the link, so the two always
 * match.
 */
package com.tordabex.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.google.android.gms.analytics.HitBuilders;

import timber.log.Timber;

import java.util.Random;

public class LocalBannerView {

    private Activity activity;

    private ViewGroup container;

    public LocalBannerView(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    /**
     * Ids 1 to 3 each map to one landing page; any other id returns an empty string. The
     * utm_source tag is "apptable" in two-pane mode and "app" otherwise.
     */
    private String buildUrl(int bannerId) {
        String url = "";
        String utmSource;

        // The utm_source value depends on the pane mode, so clicks from the
        // two modes are tracked separately.
        if (MainApp.getInstance().isTwoPane()) {
            utmSource = "apptable";
        } else {
            utmSource = "app";
        }

        if (bannerId == 1) {
            url = "http://www.store-tools.example/order/?utm_source=" + utmSource + "&utm_medium=magento&utm_campaign=mobileassistant";
        } else if (bannerId == 2) {
            url = "http://www.store-tools.example/free-download/?utm_source=" + utmSource + "&utm_medium=magento&utm_campaign=mobileassistant";
        } else if (bannerId == 3) {
            url = "http://www.store-tools.example/remote-desktop-assistance/?utm_source=" + utmSource + "&utm_medium=magento&utm_campaign=mobileassistant";
        }

        return url;
    }

    public void show() {
        Timber.d("Show local banner");

        MainApp.getInstance().getTracker().send(new HitBuilders.EventBuilder().setCategory("Banner Ad").setAction("App banner shown").build());

        ImageView imageView = new ImageView(MainApp.getInstance());

        int width = getDimensionPx(R.integer.banner_width);
        int height = getDimensionPx(R.integer.banner_height);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width, height);

        imageView.setLayoutParams(imageParams);

        // Pick one of the three bundled banners at random
        int bannerSet = new Random().nextInt(3) + 1;
        imageView.setBackgroundResource(bannerSet == 3 ? R.drawable.banner3 : bannerSet == 2 ? R.drawable.banner2 : R.drawable.banner1);

        final String url = buildUrl(bannerSet);

        imageView.setOnClickListener(v -> {
            Uri uri = Uri.parse(url);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            // NEW_TASK lets the browser start as a separate task from this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            activity.startActivity(intent);
        });

        addToContainer(imageView, width, height);
    }

    private void addToContainer(View imageView, int width, int height) {
        // The image is wrapped in a RelativeLayout of the same size, and the container must hold a
        // RelativeLayout with id adAlternativeView, or the cast fails.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

        RelativeLayout relativeLayout = new RelativeLayout(MainApp.getInstance());

        relativeLayout.setLayoutParams(params);
        relativeLayout.addView(imageView);

        RelativeLayout adContainer = (RelativeLayout) container.findViewById(R.id.adAlternativeView);

        Timber.d("Ads container -> adAlternativeView");

        adContainer.addView(relativeLayout);
    }

    private int getDimensionPx(int dimensionId) {
        // The resource is an integer in dp converted to pixels and truncated; for example 50 at
        // density 2.0 gives 100 px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                MainApp.getInstance().getResources().getInteger(dimensionId),
                MainApp.getInstance().getResources().getDisplayMetrics()
        );
    }
}
