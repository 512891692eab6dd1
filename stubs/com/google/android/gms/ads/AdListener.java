// Stand-in for Google Mobile Ads (an ad service, not rebuilt): serves a plain ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError error) {}
}
