// Stand-in for the Amazon Mobile Ads SDK (not served by a registry), for the app files in this package:
// the banner view; its ad view stays empty, so a reload shows nothing.
package com.amazon.device.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout {
    final WebView adView;

    public AdLayout(Context context) {
        this(context, null);
    }

    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        adView = new WebView(context);
        addView(adView);
    }
}
