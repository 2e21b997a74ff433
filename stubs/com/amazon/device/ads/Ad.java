// Stand-in for the Amazon Mobile Ads SDK (not served by a registry), for the app files in this package:
// an ad built from its configuration; no ad ever loads.
package com.amazon.device.ads;

public class Ad {
    private final AdConfig adConfig;

    public Ad(AdConfig adConfig) {
        this.adConfig = adConfig;
    }
}
