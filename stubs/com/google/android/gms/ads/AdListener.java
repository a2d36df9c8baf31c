// Stand-in for the ads SDK's banner listener.
package com.google.android.gms.ads;

/**
 * Lacks the SDK listener's onAdClosed, onAdClicked and onAdImpression.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }
}
