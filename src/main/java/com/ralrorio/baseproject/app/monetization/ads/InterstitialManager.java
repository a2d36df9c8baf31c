/*
 * Keeps one static registry of interstitials by placement name, and init has to run before show.
 * init registers a single preloaded AdMob interstitial under "intersticial". show plays a
 * placement's ad if it has loaded, and otherwise continues the given event right away.
 */
package com.ralrorio.baseproject.app.monetization.ads;

import android.app.Activity;
import android.content.Context;

import com.ralrorio.baseproject.app.Event;

import java.util.HashMap;

public class InterstitialManager {

    private static InterstitialManager instance;
    private HashMap<String,Interstitial> placements;

    public static void init(Context context){
        instance=new InterstitialManager();
        instance.placements=new HashMap<>();
        Interstitial interstitial=new InterstitialAdmob(context);
        interstitial.addAdUnit("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitial.preload();
        instance.placements.put("intersticial",interstitial);
    }

    public static void show(String placementID, Event event,Activity activity){
        Interstitial interstitial=instance.placements.get(placementID);
        // An unknown placement and an unloaded ad both fall through to prepareNextFunction, so the
        // caller's flow goes on either way.
        if(interstitial!=null && interstitial.isReady()){
            interstitial.show(new InterstitialListener() {
                @Override
                public void onAdClosed() {
                    interstitial.preload();
                    if(event!=null) event.prepareNextFunction();
                }
            },activity);
        }
        else if(event!=null) event.prepareNextFunction();
    }

}
