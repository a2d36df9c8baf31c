/*
 * Callback declared for when an interstitial ad is closed.
 */
package com.ralrorio.baseproject.app.monetization.ads;

public interface InterstitialListener {
    void onAdClosed();
}
