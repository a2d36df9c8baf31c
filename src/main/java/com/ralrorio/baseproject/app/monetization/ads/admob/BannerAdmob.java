/*
 * Fills a BannerLayout with an AdMob banner, trying each ad unit id in order until one loads. Ids
 * come from addAdUnit or setConfig, and setFormat maps a BannerLayout size code to an AdSize. load
 * walks a copy of the ids with a Handler: each message builds a fresh AdView for the next id, a
 * load failure posts another message, and a successful load puts that AdView into the layout.
 */
package com.ralrorio.baseproject.app.monetization.ads.admob;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.ralrorio.baseproject.app.monetization.ads.Banner;
import com.ralrorio.baseproject.app.monetization.ads.BannerLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerAdmob extends Banner {
    AdView adView;
    AdSize size=null;
    AdListener adListener;

    ArrayList<String> adunits;
    ArrayList<String> testDevices;

    public BannerAdmob(BannerLayout bannerLayout) {
        super(bannerLayout);
        adunits=new ArrayList<>();
        testDevices=new ArrayList<>();
    }

    /**
     * Accepts banner_id either as one string or as an array of strings, and appends the ids in
     * order. Returns false when the key is missing, has another type or reading it throws; ids
     * read before an error stay added.
     */
    public boolean setConfig(JSONObject json) {
        try{
            if(json.has("banner_id")){
                if(json.get("banner_id") instanceof String)
                    addAdUnit(json.getString("banner_id"));
                else if(json.get("banner_id") instanceof JSONArray){
                    JSONArray adunits=json.getJSONArray("banner_id");
                    int len=adunits.length();
                    for (int i=0;i<len;i++) addAdUnit(adunits.getString(i));
                }
                else return false;
                return true;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void addAdUnit(String adunitID){
        adunits.add(adunitID);
    }

    @Override
    public void addTestDevice(String deviceID){
        testDevices.add(deviceID);
    }

    public void setAdSize(AdSize size){
        this.size=size;
    }

    @Override
    public void setFormat(int format) {
        // Codes outside the five BannerLayout constants, such as 0, leave size unchanged, so load
        // uses SMART_BANNER when no size was ever set.
        switch (format){
            case BannerLayout.REGULAR:
                setAdSize(AdSize.FULL_BANNER);
                break;
            case BannerLayout.LARGE:
                setAdSize(AdSize.LARGE_BANNER);
                break;
            case BannerLayout.RECTANGLE:
                setAdSize(AdSize.MEDIUM_RECTANGLE);
                break;
            case BannerLayout.SMART:
                setAdSize(AdSize.SMART_BANNER);
                break;
            case BannerLayout.LEADERBOARD:
                setAdSize(AdSize.LEADERBOARD);
                break;
        }
    }

    @Override
    public void load() {
        // The old banner is removed before loading starts, so it doesn't stay on screen while the
        // new ids are tried.
        bannerLayout.removeAllViews();
        // A clone is consumed, so adunits stays whole for later calls to load.
        ArrayList<String> adunitsTemp=(ArrayList<String>) adunits.clone();
        Handler handler=new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // With ids A and B where A fails, the first message loads A. The failure posts a
                // second message that loads B, and a third message would find the copy empty and
                // stop.
                if(adunitsTemp.size()==0) return;
                // Each try gets a new AdView, and adView points to the latest one, which is the
                // one onAdLoaded adds.
                adView=new AdView(bannerLayout.getContext());
                adView.setAdUnitId(adunitsTemp.get(0));
                adunitsTemp.remove(0);
                if(size!=null) adView.setAdSize(size);
                else adView.setAdSize(AdSize.SMART_BANNER);

                adView.setAdListener(adListener);
                adView.loadAd(buildRequest());
            }
        };

        adListener=new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The layout is cleared again before adding, so it holds one banner at a time.
                bannerLayout.removeAllViews();
                bannerLayout.addView(adView);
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
}
