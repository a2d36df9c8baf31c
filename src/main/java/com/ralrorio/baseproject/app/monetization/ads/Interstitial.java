/*
 * Base for full-screen ads: it collects ad unit ids and test device ids in the order they are
 * added, and subclasses override preload, isReady and show. Here isReady is always false and show
 * only stores the listener.
 */
package com.ralrorio.baseproject.app.monetization.ads;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public class Interstitial {
    public Context context;
    public InterstitialListener listener;
    public ArrayList<String> adunits;
    public ArrayList<String> testDevices;

    public Interstitial(Context context){
        this.context=context;
        adunits=new ArrayList<>();
        testDevices=new ArrayList<>();
    }

    public void addAdUnit(String adunitId){
        adunits.add(adunitId);
    }

    public void addTestDevice(String deviceId){
        testDevices.add(deviceId);
    }

    public void preload(){

    }

    public boolean isReady(){ return false; }

    public void show(InterstitialListener listener, Activity activity){
        this.listener=listener;
    }
}
