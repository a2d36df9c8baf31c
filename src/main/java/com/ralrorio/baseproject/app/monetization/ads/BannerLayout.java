/*
 * A RelativeLayout that hosts a banner ad. setFormat turns a format name into one of the byte size
 * codes, and load builds an AdMob banner for that code and fills this layout with it. setFormat
 * has to run before load, because load hands the stored code on to the banner.
 */
package com.ralrorio.baseproject.app.monetization.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralrorio.baseproject.app.monetization.ads.admob.BannerAdmob;

public class BannerLayout extends RelativeLayout {

    public static final byte REGULAR=1;
    public static final byte SMART=2;
    public static final byte LARGE=3;
    public static final byte RECTANGLE=4;
    public static final byte LEADERBOARD=5;
    byte format;

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFormat(String format){
        if(format==null){
            this.format=REGULAR;
            return;
        }
        // A null name gives REGULAR, but an unknown name such as "Smart" keeps the previous code.
        // On a fresh layout that code is 0, which matches no size, so BannerAdmob falls back to a
        // smart banner.
        if(format.equals("regular"))
            this.format=REGULAR;
        else if(format.equals("smart"))
            this.format=SMART;
        else if(format.equals("large"))
            this.format=LARGE;
        else if(format.equals("rectangle"))
            this.format=RECTANGLE;
        else if(format.equals("leaderboard"))
            this.format=LEADERBOARD;
    }

    public void load(String type){
        Banner banner=null;
        switch (type){
            case "banner":
                banner=new BannerAdmob(this);
                banner.addAdUnit("YOUR_BANNER_AD_UNIT_ID");
                break;
        }
        if(banner!=null){
            banner.setFormat(format);
            banner.load();
        }
    }
}
