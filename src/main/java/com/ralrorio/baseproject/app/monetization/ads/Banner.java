/*
 * Base for banner ads placed in a BannerLayout; subclasses take ad unit ids, test device ids and a
 * format before load.
 */
package com.ralrorio.baseproject.app.monetization.ads;

/**
 * A banner ad shown inside a BannerLayout.
 */
public abstract class Banner {
    protected BannerLayout bannerLayout;

    public Banner(BannerLayout bannerLayout) {
        this.bannerLayout = bannerLayout;
    }

    public abstract void addAdUnit(String adunitID);

    public abstract void addTestDevice(String deviceID);

    public abstract void setFormat(int format);

    public abstract void load();
}
