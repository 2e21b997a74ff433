// Stand-in for Play services ads' MobileAds (AdMob, not served by a registry): initialising
// records the app id only; no ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String applicationId;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        applicationId = applicationCode;
    }
}
