/*
 * Loads an AdMob interstitial by trying each ad unit id in order until one loads, then shows it on
 * request. preload copies the ids, and each Handler message loads the next one; a load failure
 * posts another message, so tries continue until the copy runs out. The loaded ad is kept in
 * interstitialAd, which isReady checks and show displays. Dismissing the ad clears it, starts a
 * new preload and tells the listener.
 */
package com.ralrorio.baseproject.app.monetization.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;

public class InterstitialAdmob extends Interstitial {
    InterstitialAd interstitialAd;
    InterstitialAdLoadCallback adListener;
    FullScreenContentCallback fullscreenListener;

    public InterstitialAdmob(Context context) {
        super(context);
    }

    @Override
    public void preload() {
        // Works on a clone, so removing tried ids leaves adunits whole for the next preload.
        ArrayList<String> adunitsTemp=(ArrayList<String>) adunits.clone();
        Handler handler=new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if(adunitsTemp.size()==0) return;
                // The first remaining id is loaded and then dropped, so a failure message moves on
                // to the next id. With ids A and B, a failed A leads to a load of B, and a failed
                // B ends the chain.
                InterstitialAd.load(context, adunitsTemp.get(0),buildRequest(), adListener);
                adunitsTemp.remove(0);
            }
        };

        // Assigned before the first message is sent at the end, so the handler never passes a null
        // callback to the load.
        adListener=new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                InterstitialAdmob.this.interstitialAd=interstitialAd;
                // fullscreenListener is also assigned before the first load starts, so the loaded
                // ad gets the dismissal handling.
                InterstitialAdmob.this.interstitialAd.setFullScreenContentCallback(fullscreenListener);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                handler.sendEmptyMessage(0);
            }

            public void onAdClosed() {
                if(listener!=null) listener.onAdClosed();
            }
        };

        fullscreenListener=new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The next load starts before the shown ad is cleared, then the listener is told.
                // isReady stays false until that new load finishes.
                preload();
                interstitialAd=null;
                if(listener!=null) listener.onAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // A failed show only drops the ad and starts no new preload, so isReady stays
                // false until preload runs again.
                interstitialAd=null;
            }

            @Override
            public void onAdShowedFullScreenContent() {

            }

            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdClicked() {

            }
        };

        handler.sendEmptyMessage(0);
    }

    private AdRequest buildRequest(){
        // Test devices are set for the whole SDK; an empty list keeps those that another ad set
        if(!testDevices.isEmpty())
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDevices).build());
        return new AdRequest.Builder().build();
    }

    @Override
    public boolean isReady() {
        return interstitialAd!=null;
    }

    @Override
    public void show(InterstitialListener listener, Activity activity) {
        // The listener is stored first so the dismissal callback can reach it. With no loaded ad,
        // nothing is shown and the listener is not called.
        super.show(listener, activity);
        if(interstitialAd!=null)
            interstitialAd.show(activity);
    }
}
