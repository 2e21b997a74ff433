// Stand-in for Play services ads' AdListener (AdMob, not served by a registry): the callbacks of
// an ad load.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * Only two callbacks exist here; the real listener also has onAdOpened and onAdClosed.
     */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
